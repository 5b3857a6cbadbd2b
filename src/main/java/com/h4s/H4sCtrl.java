/*
 * Holds shared static state for the h4s module and fills it from server and bridge data. The
 * updateBridge methods parse JSON array text into the shared Hue bean, the where and light maps
 * and the scene list. Apart from an empty info array replacing the bean, these methods only add to
 * or overwrite that state and never clear it. armPushMsg routes an incoming AlarmInfo by device
 * type to a call activity, the shared alarm popup, or nothing, using the cache and account manager
 * that the getters wrap. getFailType turns server status codes into localized toast text, and two
 * lazy getters create the K1 managers on first use.
 */
package com.h4s;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.daldeVio.AlarmInfo;
import com.daldeVio.DeviceAlarmPopupDialogDialog;
import com.base.jninative.CMCache;
import com.base.jninative.Cache;
import com.base.jninative.MemoryCache;
import com.base.utils.Account;
import com.base.utils.AccountMger;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.acMger;
import com.base.utils.task.StartModuleActivity;
import com.h4s.H4bean.HueBean;
import com.h4s.H4bean.HueLightBean;
import com.h4s.H4bean.HueModeSettingBean;
import com.h4s.H4bean.HueSceneBean;
import com.h4s.H4bean.HueWhereBean;
import com.h4s.H4bean.K1ManagerCtrlSensor;
import com.h4s.H4bean.K1ManagerSensor;
import com.h4s.H4bean.K1Sensor;
import com.h4s.H4bean.PushBean;
import com.module.h4s.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4sCtrl {
    public static int getFixLenth;// 管理码长度限制
    public static int getFixLenth2;// 服务码长度限制
    public static int getFixLenth3;//子云账号长度限制

    public static String SHARE_GID = "" ;
    public static String SHARE_USER = "" ;

    public static String[] prompt_value = {"Default", "Classic", "Bleep", "Flow", "Warning Alarm", "Woof"};

    private static String titleFeedback;//反馈标题
    private static String contentFeedback;//反馈内容
    private static String aboutFeedback;//相关话题

    public static K1ManagerCtrlSensor mK1Manager;

    public static K1ManagerSensor sensorInstant;

    /**
     * Shared bridge record that updateBridgeInfo fills in place. It is replaced with a new bean
     * only when that method gets an empty array, so fields missing from a later update keep their
     * earlier values.
     */
    public static HueBean K1HueBean = new HueBean();

    public static HueModeSettingBean k1HueSettingBean = null;

    /**
     * Keyed by each where entry's id; a later entry with the same id replaces the earlier one.
     */
    public static Map<String, HueWhereBean> k1HueWhereMap = new HashMap<String, HueWhereBean>();

    /**
     * Keyed by light id, with the same replace-on-duplicate rule as the where map.
     */
    public static Map<String, HueLightBean> k1HueLightMap = new HashMap<String, HueLightBean>();

    /**
     * Scenes in arrival order. updateBridgeScenes appends without clearing, so parsing the same
     * text twice leaves every scene in the list twice.
     */
    public static List<HueSceneBean> k1HueSceneList = new ArrayList<HueSceneBean>();


    public static boolean mAuthDeviceLoading = false;

    public static PushBean pBean = new PushBean();
    public static boolean isAW1Auth;  //是否授权
    public static boolean is_from_Ap_set;//AP邦迪，子云搜索过来的
    public static boolean isSetWifiFromSetting;//从设置子云Wifi进入AP绑定
    private static ArrayList<Bitmap> mfeedBacktList = new ArrayList<>();

    public static List<K1Sensor> SDDevNodes = new ArrayList<>();

    private List<String> mGroupIndex = new ArrayList<String>();

    /**
     * Returns the shared list itself, not a copy. The lock covers only this return, not any later
     * reads or writes by callers.
     */
    public static synchronized ArrayList<Bitmap> getFeedBacktList() {
        return mfeedBacktList;
    }

    /**
     * Feedback text lives in static fields, so every caller shares it until it is overwritten.
     */
    public static void setTitleFeedback(String title){
        titleFeedback = title;
    }
    public static String getTitleFeedback(){
        return titleFeedback;
    }
    public static void setContentFeedback(String content){
        contentFeedback = content;
    }
    public static String getContentFeedback(){
        return contentFeedback;
    }
    public static void setAboutFeedback(String about){
        aboutFeedback = about;
    }
    public static String getAboutFeedback(){
        return aboutFeedback;
    }


    /**
     * 根据错误码返回对应的提示文字
     * @param mcode
     * @return
     */
    public static String getFailType(Context mContext, String mcode){
        // Codes are compared as exact strings, so "400" matches but " 400" does not. A null code
        // matches nothing and falls through to the bad-request text.
        if ("400".equals(mcode)){
            return mContext.getString(R.string.selnevik_toast_status_badrequest);
        }else if ("401".equals(mcode)) {
            return mContext.getString(R.string.selnevik_toast_status_unauthorized);

        }else if ("463".equals(mcode)) {
            return mContext.getString(R.string.selnevik_toast_status_useralreadyexist);

        }else if ("460".equals(mcode)) {
            return mContext.getString(R.string.selnevik_toast_status_yanzhengmacuowu);

        }else if ("461".equals(mcode)) {
            return mContext.getString(R.string.selnevik_toast_status_yanzhengmashixiao);

        }else if ("462".equals(mcode)) {
            return mContext.getString(R.string.selnevik_toast_status_accounterror);

        }else if ("404".equals(mcode)) {
            // 404 shares the bad-request text with 400.
            return mContext.getString(R.string.selnevik_toast_status_badrequest);

        }else if ("464".equals(mcode)) {
            return mContext.getString(R.string.selnevik_toast_status_jiumimacuowu);

        }else if ("466".equals(mcode)) {
            return mContext.getString(R.string.selnevik_toast_zhanghaoweizhuce);

        }
        // Any unlisted code, for example "500", gets the same bad-request text as 400.
        return mContext.getString(R.string.selnevik_toast_status_badrequest);
    }




    /**
     * These three getters only delegate to the static accessors of CMCache and acMger.
     */
    static public Cache getCache() {
        return CMCache.getCache();
    }

    static public MemoryCache getMemoryCache() {
        return CMCache.getMemoryCache();
    }

    static public AccountMger getAcMger() {
        return acMger.getAcMger();
    }

    /**
     * Record type codes. isAlarm treats the values of RECD_NON, RECD_USER_OP and RECD_OP as
     * non-alarms and every other id as an alarm.
     */
    public static class AlarmType {
        public static final int RECD_NON = 0;
        public static final int RECD_USER_OP = 1;
        public static final int RECD_OP = 32;
        public static final int RECD_TEST_MODE_ALARM = 33;
        public static final int RECD_DEV_DELAY_ALARM = 34;
        public static final int RECD_DEV_ALARM = 64;
        public static final int RECD_HOST_ALARM = 65;
    }

    /**
     * Reads only the first element of the array and copies its id, ip, uniqueid, username and
     * nickname into K1HueBean, ignoring other keys. Values come through getString, which coerces
     * numbers to text, so an id of 7 arrives as "7" and Integer.valueOf parses it back.
     */
    public static void updateBridgeInfo(String hueInfo){
        try {
            JSONArray array = new JSONArray(hueInfo);

            // An empty array swaps in a fresh bean. getString(0) then throws JSONException, which
            // the catch prints, so the result is a blank bean.
            if(array.length() == 0){
                K1HueBean = new HueBean();
            }
            String str = array.getString(0);
            JSONObject object = new JSONObject(str);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = object.getString(key);
                if (key == null) {
                    key = "";
                }
                if (value == null) {
                    value = "";
                }

                if (key.equals("id")) {
                    K1HueBean.setHueID(Integer.valueOf(value));
                } else if (key.equals("ip")) {
                    K1HueBean.setHueIP(value);
                } else if (key.equals("uniqueid")) {
                    K1HueBean.setHueunqueID(value);
                } else if (key.equals("username")) {
                    K1HueBean.setHueUserName(value);
                } else if (key.equals("nickname")) {
                    K1HueBean.setHueNickName(value);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses every element into a new HueWhereBean stored in k1HueWhereMap under its id. The map
     * is not cleared first, so entries absent from this text remain from earlier calls. A
     * JSONException stops the loop, and entries stored before it are kept.
     */
    public static void updateBridgeWhere(String hueWheres){
        try {
            JSONArray array = new JSONArray(hueWheres);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String str = array.getString(i);
                JSONObject object = new JSONObject(str);
                Iterator<String> iterator = object.keys();
                // A new bean per element, so a key missing from one element leaves defaults, not
                // the previous element's value.
                HueWhereBean hueWhereBean = new HueWhereBean();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = object.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }

                    if (key.equals("id")) {
                        hueWhereBean.setHueWhereID(value);
                    } else if (key.equals("name")) {
                        hueWhereBean.setHueWhereName(value);
                    } else if (key.equals("class")) {
                        hueWhereBean.setHueWhereClass(value);
                    }  else if (key.equals("lights")) {
                        // getString turned the lights array back into JSON text, so it is parsed
                        // again here.
                        JSONArray lights = new JSONArray(value);
                        int light_length = lights.length();
                        List<String> lightList = new ArrayList<>();
                        for (int j = 0; j < light_length; j++) {
                            Object light = lights.get(j);
                            // Each light id is kept as its string form and duplicates are skipped:
                            // [1, "1", 2] gives ["1", "2"].
                            if(!lightList.contains("" + light)) {
                                lightList.add("" + light);
                            }
                        }
                        hueWhereBean.setHueWhereLightMap(lightList);
                    }

                }

                k1HueWhereMap.put(hueWhereBean.getHueWhereID(),hueWhereBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as updateBridgeWhere: each element becomes a new HueLightBean with id, name, type
     * and modelid, keyed in k1HueLightMap by id, and other keys are ignored.
     */
    public static void updateBridgeLights(String hueLights){
        try {
            JSONArray array = new JSONArray(hueLights);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String str = array.getString(i);
                JSONObject object = new JSONObject(str);
                Iterator<String> iterator = object.keys();
                HueLightBean hueLightBean = new HueLightBean();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = object.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }

                    if (key.equals("id")) {
                        hueLightBean.setHueLightID(value);
                    } else if (key.equals("name")) {
                        hueLightBean.setHueLightName(value);
                    } else if (key.equals("type")) {
                        hueLightBean.setHueLightType(value);
                    }  else if (key.equals("modelid")) {
                        hueLightBean.setHueLightModelid(value);
                    }

                }

                k1HueLightMap.put(hueLightBean.getHueLightID(),hueLightBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element becomes a HueSceneBean appended to k1HueSceneList. seq_id is parsed as an
     * integer, id and name stay text, and nothing is de-duplicated.
     */
    public static void updateBridgeScenes(String hueScenes){
        try {
            JSONArray array = new JSONArray(hueScenes);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String str = array.getString(i);
                JSONObject object = new JSONObject(str);
                Iterator<String> iterator = object.keys();
                HueSceneBean hueSceneBean = new HueSceneBean();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = object.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }

                    if (key.equals("seq_id")) {
                        hueSceneBean.setSceneSepID(Integer.valueOf(value));
                    } else if (key.equals("id")) {
                        hueSceneBean.setSceneID(value);
                    } else if (key.equals("name")) {
                        hueSceneBean.setSceneName(value);
                    }

                }

                k1HueSceneList.add(hueSceneBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Created on first call; later calls return that same instance unless the public field is
     * reassigned.
     */
    public static K1ManagerSensor getManagerSensor(){
        if(sensorInstant == null){
            sensorInstant = new K1ManagerSensor();
        }
        return sensorInstant;
    }

    /**
     * Same lazy creation as getManagerSensor, for the K1 control manager.
     */
    public static K1ManagerCtrlSensor getK1Manager(Context context){
        if(mK1Manager == null){
            mK1Manager = new K1ManagerCtrlSensor();
        }
        return mK1Manager;
    }


    /**
     * "0", "1" and "32", the values of RECD_NON, RECD_USER_OP and RECD_OP, give false; anything
     * else, such as "64", gives true. A null id throws NullPointerException, as switching on a
     * null String does.
     */
    public static boolean isAlarm(String msg_id) {

        switch (msg_id) {
            case "1": {
                return false;
            }
            case "0": {
                return false;
            }
            case "32": {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Handles one incoming device message by device type: it opens a call activity, shows the
     * shared alarm popup, or returns without showing anything. lastGetLastDeviceAlmMsgTime is
     * compared with the current time in seconds, so it is expected in epoch seconds, with 0
     * bypassing the age check.
     */
    public static void armPushMsg(Context context, AlarmInfo alarmInfo, long lastGetLastDeviceAlmMsgTime) {
        String gid = alarmInfo.getDeviceID();

        Account acclient = getAcMger().getAccount(gid);
        // Only accounts with auth value 2 are date-checked, and a failed check drops the message.
        // A missing account skips this check.
        if (acclient != null && acclient.getAuth() == 2 && !DateUtils.myChecAuthDate(acclient)) {
            //授权过期
            return;
        }
        // Without an account, the device id is used as the display name.
        String nickName = acclient != null ? acclient.getNickName() : gid;

        if (CGI.isH4sDevice(gid)) {
            String eventStr =  alarmInfo.getItemEvent();
            int actionId = 0;
            // Non-numeric events stay 0, which is outside 12–14, so they always reach the popup.
            if(FCI.isNumeric(eventStr)){
                actionId = Integer.valueOf(eventStr);
            }
            String notifyEn = getCache().getDeviceNotifyEn(gid);
            String alarmTriggerUser = alarmInfo.getUsr();
            //非报警列表关注设备消息,或该操作由本人引起（本地和本人账号ID对比），且事件为12~14时不处理显示
            if((notifyEn.equals("0") || (alarmTriggerUser!= null && getCache().getUsername().equals(alarmTriggerUser)))
                    && actionId >= 12 && actionId <= 14){
                // Example: event "13" with notifyEn "1" but usr equal to the cached username
                // returns here; the same event from another user shows the popup.
                return;
            }

            DeviceAlarmPopupDialogDialog.INSTANCE.showDialog(context, alarmInfo, getCache().getUsername(), nickName);
        }else if(CGI.isWDB70Device(gid)) {
            String eventStr = alarmInfo.getItemEvent();
            long timeStampLong = alarmInfo.getTimeStamp();
            // Only event "35" opens the call activity, with no age check unlike WDB80 below; every
            // other event shows the popup.
            if (eventStr != null && "35".equals(eventStr)) {
                //设置正在来电的gid，方便视频界面获取来电gid
                H4sCtrl.getCache().setWDB70Gid(gid);
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                bundle.putLong("timeStamp", timeStampLong);
                StartModuleActivity.turn2Acitivity(context, "module_prisaTec/DB20CallActivity", gid, bundle);
            } else {
                DeviceAlarmPopupDialogDialog.INSTANCE.showDialog(context, alarmInfo, getCache().getUsername(), nickName);
            }
        }else if(CGI.isWDB80Device(gid)) {
            String eventStr = alarmInfo.getItemEvent();
            // Seconds, to match lastGetLastDeviceAlmMsgTime.
            long timeStampNow = System.currentTimeMillis() / 1000;
            long timeStampLong = alarmInfo.getTimeStamp();
            String mTimeZone = alarmInfo.getTimeZone();
            String mDst = alarmInfo.getDst();

            // While this is non-null, WDB80 messages show nothing at all, not even the popup.
            if (FCI.wdb80ForceUpdate != null)
                return;

            //时间相隔大于39秒，不弹来电界面
            if (eventStr != null && "35".equals(eventStr)
                    && (lastGetLastDeviceAlmMsgTime == 0 || timeStampNow - lastGetLastDeviceAlmMsgTime < 39) ) {
                //设置正在来电的gid，方便视频界面获取来电gid
                H4sCtrl.getCache().setWDB80Gid(gid);
                // Example: now 1000 and last 970 differ by 30, under 39, so the call screen opens;
                // a last time of 950 gives 50 and falls through to the popup.
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                bundle.putString("itemEvent", eventStr);
                bundle.putLong("timeStamp", timeStampLong);
                bundle.putString("timeZone", mTimeZone);
                bundle.putString("dst", mDst);
                // Unlike WDB70, the bundle also carries the event, time zone and dst.
                StartModuleActivity.turn2Acitivity(context, "module_qWdb80/CallActivity", gid, bundle);
            } else {
                DeviceAlarmPopupDialogDialog.INSTANCE.showDialog(context, alarmInfo, getCache().getUsername(), nickName);
            }
        }else{
            // Every other device type goes straight to the popup with no event filtering.
            DeviceAlarmPopupDialogDialog.INSTANCE.showDialog(context, alarmInfo, getCache().getUsername(), nickName);
        }
    }

}
