/*
 * Static helpers around the device protocol: the phone's Wi-Fi SSID and gateway, a ping of that
 * gateway, time and timezone strings, number padding, alarm icon indexes, and typed reads and
 * writes to the private preferences file named by H4Constant.FileSp.
 */
package com.selnevik.H4.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnevik.MainApplication;
import com.selnevik.utils.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class H4Utility {

	public static String GetCurrentWifi() {

		WifiManager wm = (WifiManager) MainApplication.getInstance()
				.getSystemService(Context.WIFI_SERVICE);

		if (wm != null) {

			WifiInfo wi = wm.getConnectionInfo();

			if (wi != null) {

				String ssid = wi.getSSID();

				// Android wraps a UTF-8 SSID in double quotes, so the quotes are stripped here.
				// The method returns "" when there is no WifiManager or connection info.
				if (ssid.length() > 2 && ssid.startsWith("\"")
						&& ssid.endsWith("\""))
					ssid = ssid.substring(1, ssid.length() - 1);

				return ssid;

			}

		}
		return "";

	}

	/**
	 * 获取当前年月日
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Calendar numbers Sunday 1 to Saturday 7, so after the subtraction and the remap the
		// suffix runs Monday 1 to Sunday 7. A Wednesday ends with " #3".
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		if (week == 0) {
			week = 7;
		}
		return df.format(new Date()) + " #"
				+ String.valueOf(week);
	}

	/**
	 * 获取手机本地语言（格式为en、zh等）
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getLocalLanguage() {
		Locale l = Locale.getDefault();
		return l.getLanguage();
	}

	/**
	 * 获取本地时区(如北京时区为+08:00)
	 * 
	 * @return
	 */
	public static String getTimeZone() {
		// The daylight flag is false, so the standard-time offset is used even in summer. For
		// example, "GMT-05:00" becomes "-05:00".
		String result = TimeZone.getDefault().getDisplayName(false,
				TimeZone.SHORT); // GMT+08:00
		result = result.replace("GMT", "");
		return result;
	}

	/**
	 * 获取本地Unix时间戳
	 * 
	 * @return
	 */
	public static long getUnixTime() {
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * Unlike getUnixTime, this returns milliseconds. It subtracts the raw, non-daylight offset
	 * from the current epoch time, for example 28,800,000 in a UTC+8 zone.
	 */
	public static long getGMTUnixTimeByCalendar() {
		Calendar cal = Calendar.getInstance();
		long timeUnix = cal.getTimeInMillis();
		timeUnix -= TimeZone.getDefault().getRawOffset();
		return timeUnix;
	}

	public static String getFormatedDateString(float TimeZones) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		TimeZone timeZone = null;

		// Offsets outside -12 to +13 hours fall back to UTC.
		if (TimeZones > 13 || TimeZones < -12) {
			TimeZones = 0;
		}

		// Hours become milliseconds, so 5.5 gives 19,800,000. The first matching zone ID only
		// names a fixed-offset SimpleTimeZone with no daylight rules. If no ID matches, the
		// default zone is used.
		int gmtCount = (int) (TimeZones * 60 * 60 * 1000);

		String[] tmp = TimeZone.getAvailableIDs(gmtCount);
		if (tmp.length == 0) {
			timeZone = TimeZone.getDefault();
		} else {
			timeZone = new SimpleTimeZone(gmtCount, tmp[0]);
		}

		// 得到指定时区的时间
		sdf.setTimeZone(timeZone);

		try {
			sdf.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(new Date());
	}

	/**
	 * 转换 UNIXTIME 到 String
	 * 
	 * @param Unixtime
	 * @return
	 */
	public static String getUnixtoTime(long Unixtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		// Seconds are scaled to milliseconds, and SimpleDateFormat formats the Number as epoch
		// time in the default zone.
		return sdf.format(Unixtime * 1000);
	}

	public static String getUnixtoTime2(long Unixtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss",
				Locale.getDefault());
		return sdf.format(Unixtime * 1000);
	}
	
	
	

	public static int getUnixtoWeek(long Unixtime) {
		Calendar c = Calendar.getInstance();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date date = sdf.parse(sdf.format(Unixtime * 1000));

			c.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Returns Sunday 0 through Saturday 6, unlike getCurrentTime's Sunday 7. If parsing fails,
		// the calendar keeps the current time.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	// 补零为四位
	public static String getTimer(int value) {
		// For example, 5 gives "0005", 42 gives "0042" and 123 gives "0123". Values of 1000 and
		// above come back unpadded.
		if (value >= 100 && value < 1000) {
			return "0" + value;
		} else if (value >= 10 && value < 100) {
			return "00" + value;
		} else if (value < 10) {
			return "000" + value;
		}
		return "" + value;
	}

	// 左补零至七位
	public static String getchanges(String value) {
		String st = "";
		// Pads on the left to seven characters, so "101" becomes "0000101". Longer values pass
		// through unchanged.
		if (value.length() < 7) {
			for (int i = 0; i < 7 - value.length(); i++) {
				st = st + "0";
			}
		}
		return st + value;
	}
	
	
	public static String gettoBinary(int value){
		
		return Integer.toBinaryString(value);
	}

	public static int gettoInt(String text){
		
		// Parses base 2, so leading zeros are accepted: "0000101" gives 5. Any other digit throws
		// NumberFormatException.
		return Integer.parseInt(text, 2);
	}
	public static String getChangeStr(int value) {
		// Zero becomes "000", but other values under 100 get one zero: 7 gives "07" and 42 gives
		// "042".
		if (value == 0) {
			return "000";
		} else if (value < 100) {
			return "0" + value;
		} else {
			return "" + value;
		}
	}

	public static String getWeek(String week) {
		return week;
	}

	public static int Alarm_ModeIcon(String mode) {
		// Maps "arm" to 0, "disarm" to 1 and any other string to 2. A null mode throws
		// NullPointerException.
		if (mode.equals("arm")) {
			return 0;
		} else if (mode.equals("disarm")) {
			return 1;
		} else {
			return 2;
		}
	}

	public static int Alarm_TypeIcon(int type) {
		if (type == 3) {
			return 5;
		} else {
			return 4;
		}
	}

	public static String Alarm_Content(int type) {

		return null;
	}

	public static String getHistoryWeek(int week) {

		return null;
	}

	private static String getWifiGateway() {
		WifiManager wm = (WifiManager) MainApplication.getInstance()
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null && wm.getDhcpInfo() != null) {
			int g = wm.getDhcpInfo().gateway;
			return (g & 0xFF) + "." + ((g >> 8) & 0xFF) + "."
					+ ((g >> 16) & 0xFF) + "." + ((g >> 24) & 0xFF);
		}
		return "";
	}

	// Ping 网络
	public static final boolean NetWorkPing() {
		String result = null;
		Process p = null;
		try {
			String ip = getWifiGateway();
			// Sends three packets with a 100-second deadline and blocks in waitFor. Only exit
			// status 0 returns true.
			p = Runtime.getRuntime().exec(
					new String[] { "ping", "-c", "3", "-w", "100", ip });// ping 3次
			// ping的状态
			int status = p.waitFor();
			if (status == 0) {
				result = "success";
				return true;
			} else {
				result = "failed";
			}
		} catch (IOException e) {
			result = "IOException";
		} catch (InterruptedException e) {
			result = "InterruptedException";
		} finally {
			// Runs on every path, including the early true return, so the process is always
			// destroyed and the outcome logged.
			if (p != null) {
				p.destroy();
			}
			Log.d("----result---", "result = " + result);
		}
		return false;
	}

	public static void saveuid(String uid) {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		// Uses the same file and key that getString("UID") reads. commit writes synchronously on
		// the calling thread.
		sp.edit().putString("UID", uid).commit();
	}

	public static String getuid() {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		return sp.getString("UID", "");
	}

	public static void saveusr(String usr) {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		sp.edit().putString("USR", usr).commit();
	}

	public static String getusr() {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		return sp.getString("USR", "");
	}

	public static void saveString(String key, String value) {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static String getString(String key) {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		// Missing keys read back as "" here and as 0 from getInt and getLong.
		return sp.getString(key, "");
	}

	public static void saveInt(String key, int value) {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

	public static int getInt(String key) {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public static void saveLong(String key, long value) {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		sp.edit().putLong(key, value).commit();
	}

	public static long getLong(String key) {
		SharedPreferences sp = MainApplication.getInstance()
				.getSharedPreferences(H4Constant.FileSp, Context.MODE_PRIVATE);
		return sp.getLong(key, 0);
	}

}
