/*
 * Holds app-wide static settings chosen by a variant code. initApp copies the variant's album
 * folder name and file-provider authority into static fields and records the variant in
 * APP_PACKAGT_NAME. isCheckDevice, returnAPPName and getLoginActivity then switch on that shared
 * field: the first decides whether a device name is accepted, and the other two map the variant to
 * an AP name or a MODULE route. Call initApp before the getters; until then the H4PLUS variant and
 * the fields' initial values apply.
 */
package com.base.utils;

import android.content.Context;

import com.base.utils.task.MODULE;
import com.daldeVio.CGI;
import com.selnevik.SystemUtility;

public class appConfig {
    /**
     * Variant codes passed to initApp and kept in APP_PACKAGT_NAME; the code only compares against
     * them for equality.
     */
    public static final int APP_AW1PLUS = 1;
    public static final int APP_H4PLUS = 2;
    public static final int APP_OX = 3;
    public static final int APP_OV2 = 4;
    public static final int APP_AWV = 5;
    public static final int APP_AW1PLUS_AGL=6;

    /**
     * Current variant. Its initial value is H4PLUS, so the switches act as H4PLUS before initApp
     * runs, while ALBUM_NAME and fileprovider keep their own initial values below.
     */
    public static int APP_PACKAGT_NAME = APP_H4PLUS;
    //AP设备名
    public static String APP_NAMEAw1s="aw1_plus";

    public static String APP_NAMEH4s="h4_plus";

    public static String APP_TYPE="dc";

    public static String ALBUM_NAME="AWVPlus";//相册文件名

    public static String PHOTO_FILE_NAME="head.jpg";//头像文件名
    public static String fileprovider="com.meltazo.aw1ip116.fileprovider";

    //初始化信息
    public static void initApp(int APP_NAME) {

        // A code not listed here leaves all three fields unchanged.
        if (APP_NAME==APP_AW1PLUS) {

            ALBUM_NAME="AW1Plus";
            fileprovider="com.meltazo.aw1ip116.fileprovider";
            APP_PACKAGT_NAME=APP_AW1PLUS;
        } else if (APP_NAME==APP_H4PLUS) {
            ALBUM_NAME="H4Plus";
            fileprovider = "com.meltazo.h4plus.fileprovider";
            APP_PACKAGT_NAME=APP_H4PLUS;
        } else if (APP_NAME==APP_OX) {
            ALBUM_NAME="OX";
            fileprovider = "com.meltazo.ox.fileprovider";
            APP_PACKAGT_NAME=APP_OX;
        } else if (APP_NAME==APP_OV2) {
            ALBUM_NAME="OV2";
            fileprovider = "com.meltazo.ov2.fileprovider";
            APP_PACKAGT_NAME=APP_OV2;
        } else if (APP_NAME==APP_AWV) {
            ALBUM_NAME="AWV";
            fileprovider = "com.meltazo.awv.fileprovider";
            APP_PACKAGT_NAME=APP_AWV;
        }else if (APP_NAME==APP_AW1PLUS_AGL) {
            ALBUM_NAME="AW1Plus_AGL";
            fileprovider = "com.agl.awplus.fileprovider";
            APP_PACKAGT_NAME=APP_AW1PLUS_AGL;
        }


    }

    /**
     * 对应主控型号判断
     */
    public static boolean isCheckDevice(String deviceName,Context context){

        // This stays false for variants without a case (OX, OV2, AWV), so those variants accept no
        // device name.
        boolean isMatch=false;

        switch (APP_PACKAGT_NAME){
            case APP_AW1PLUS_AGL:
                // The AGL variant accepts WDC560 names but not WDB70 or WDB80 names, unlike plain
                // AW1PLUS below.
                if (CGI.isAW1Device(deviceName)||CGI.isIP116Device(deviceName)||CGI.isWDC560(deviceName)){
                    isMatch=true;

                }

                break;
            case APP_AW1PLUS:

                if (CGI.isAW1Device(deviceName)||CGI.isIP116Device(deviceName)||CGI.isWDB70Device(deviceName)||CGI.isWDB80Device(deviceName)){
                    isMatch=true;

                }

                break;
            case APP_H4PLUS:

                // When the language is "zh" or "cn", WDB70 names are left out of the accepted set;
                // any other language also accepts them.
                if(SystemUtility.getLanguage().equals("zh")||SystemUtility.getLanguage().equals("cn")){

                    if (CGI.isH4plusDevice(deviceName)||CGI.isIP116Device(deviceName)||CGI.isWDB80Device(deviceName)){
                        isMatch=true;

                    }

                }else {

                    if (CGI.isH4plusDevice(deviceName)||CGI.isIP116Device(deviceName)||CGI.isWDB70Device(deviceName)||CGI.isWDB80Device(deviceName)){
                        isMatch=true;

                    }
                }



                break;

            default:
                break;
        }

        return isMatch;

    }

    /**
     * 返回AP 设备名
     */
    public static String returnAPPName() {

        // Only AW1PLUS and H4PLUS have an AP name, so every other variant gets the empty string.
        String appName = "";
        switch (APP_PACKAGT_NAME) {
            case APP_AW1PLUS:
                appName=APP_NAMEAw1s;

                break;
            case APP_H4PLUS:
                appName=APP_NAMEH4s;

                break;

            default:

                break;
        }
        return appName;
    }

    /**
     * 返回APPACTITITY跳转的路由
     */
    public static String getLoginActivity() {
        // Other variants get "", which matches no prefix in StartModuleActivity, so turn2Acitivity
        // then starts nothing.
        String activityRoute = "";
        switch (APP_PACKAGT_NAME) {
            case APP_AW1PLUS:
                activityRoute = MODULE.AW1S_LoginActivity;
                break;
            case APP_H4PLUS:
                activityRoute =MODULE.H4_LoginActivity;
                break;

        }
        return activityRoute;
    }


    /**
     * 返回获取的相册文件夹名称
     */
    public static String getAbumName() {
        return ALBUM_NAME;
    }

    /**
     * 返回获取保存文件的位置
     */
    public static String getFileProvider() {
        // This is the value set by the last initApp call, or the initial value if initApp has not
        // run.
        return fileprovider;
    }

}
