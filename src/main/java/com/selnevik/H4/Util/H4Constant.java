/*
 * Holds the values used to talk to the device: its address and port, sequence number, model, app
 * type, login and password type, and the cmd codes (queries in the 1000s, settings in the 2000s).
 * It also holds two app-wide flags. All of these are public, static and not final, so any code can
 * reassign them.
 */
package com.selnevik.H4.Util;

public class H4Constant {

	/**
	 * Names the SharedPreferences file that every save and get helper in H4Utility opens.
	 */
	public static String FileSp = "W020_Pro";
	
	public static String DEVICE_IP = com.selnevik.SystemUtility.reach("192.168.2.1");
	public static int DEVICE_PORT = 20003;
	public static int SEQ = 23;
	public static String MODEL = "W020";
	public static String APP_TYPE = "android";
	public static String DEV_USER = "deviceuser";
	public static String DEV_PW = "<DEVICE_PASSWORD>";
	public static int PW_TYPE = 0;
	public static int AP_CMD = 1010;// 获取主机ap指令
	public static int CONFIG_CMD = 1011;

	public static int QUERY_HOST_PARA_CMD = 1001;// 获取主机参数指令
	public static int HOST_ALARM_CMD = 1002;// 主机报警上报指令
	public static int HOST_OFFLINE_CMD = 1003;// 主机离线指令
	public static int QUERY_FIT_LIST_CMD = 1004;// 获取配件列表指令
	public static int QUERY_HISTORY_CMD = 1005;// 获取历史列表指令

	public static int SET_HOST_PARA_CMD = 2000;// 主机配置指令
	public static int SET_FIT_PARA_CMD = 2001;// 配件配置指令
	public static int SET_HOST_ACTION_CMD = 2002;// 设备动作指令
	public static int ADD_FIT_CMD = 2003;// 增加配件指令
	public static int DELETE_FIT_CMD = 2004;// 删除配件指令
	public static int SET_FIT_LIST_CMD = 2005;// 设置配件列表指令
	// 取消报警
	public static int REMOVE_HOST_ALARM_CMD=2006;
	
	
	// true表示连接断开
	public  static boolean ConnectLost=false;
	//设置是否是Fragment类
	public static boolean  Fragment=false;
	
}
