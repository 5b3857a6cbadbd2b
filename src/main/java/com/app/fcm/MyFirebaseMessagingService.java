/*
 * Turns Firebase data messages into local device-event notifications for a logged-in user.
 * onMessageReceived checks for a cached password and the application's isSendGCMNotifiaction flag.
 * sendNotification then reads the payload keys and builds three things: a title from localized
 * item, event and device names, a time line in the device's time zone, and a ringtone index.
 * showNotification picks the activity to open from appConfig.APP_PACKAGT_NAME, chooses a raw sound
 * resource or the system default, and posts under one fixed ID. The mApp field is shared between
 * the receive path and the display path.
 */
package com.app.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.app.MainApplication;
import com.base.jninative.CMCache;
import com.base.utils.CGI;
import com.base.utils.Log;
import com.base.utils.StringUtils;
import com.base.utils.appConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.module.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jelly Bean is the API level where Notification.Builder.build(), used below, is available.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public static final int NOTIFICATION_ID = 1;
    private static final Log LOG = Log.getLog();
    /**
     * Doorbell sounds for WDB70 devices, in the same order as the doorbell tone names matched in
     * sendNotification, so a matched tone index 0 to 5 selects the sound here.
     */
    private static Integer[] sound_db20 = {
            R.raw.ringtone1,R.raw.doorbell1, R.raw.doorbell2,
            R.raw.doorbell3, R.raw.doorbell4, R.raw.doorbell5
    };
    boolean isAlarm = false;
    private NotificationManager mNotificationManager;
    /**
     * Set on each received message; showNotification calls getApplication() instead if it is still
     * null.
     */
    private MainApplication mApp;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();//接收到的数据
        Log.e("aaaa", "firebaseMessagingService--->> "+ data.toString());

        mApp = MainApplication.getInstance();
        String pwd = CMCache.getCache().getPassword();
        LOG.e("----->>>>>>pwd " + !TextUtils.isEmpty(pwd));
        //未登录，不处理
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        LOG.e("----->>>>>>isSendGCMNotifiaction " + mApp.isSendGCMNotifiaction);
        // A null flag or "2" lets the message through, and "2" also makes showNotification open
        // the main activity instead of login; an empty payload is dropped.
        if ((mApp.isSendGCMNotifiaction == null
                || mApp.isSendGCMNotifiaction.equals("2"))
                && data != null && data.size() > 0) {
            sendNotification(data);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }


    private void sendNotification(Map<String, String> data) {
        // Every field comes from the data payload as a string, and any of them may be null.
        String deviceName = data.get("deviceAlias");
        String itemEvent = data.get("itemEvent");
        String deviceID = data.get("deviceID");
        String timeZone = data.get("timeZone");
        String timeStamp = data.get("timeStamp");
        String dst = data.get("dst");//是否开启夏令时
        String tone = data.get("tone");//铃声
        long currentTime = -1;
        String descStr = "";
        String itemName = data.get("itemName");
        String toneStr = null;
        String alarmType = data.get("alarmType");
        boolean alert = false;
        String itemDef = data.get("itemDef");
        // itemDef is a JSON object that can replace the item name through itemNameCode and add a
        // number suffix through num.
        if (itemDef != null && itemDef.length() > 0 ) {
            try {
                JSONObject jsonObject = new JSONObject(itemDef);
                if (itemDef.contains("itemNameCode")) {
                    String prevString = jsonObject.getString("itemNameCode");
                    // isNumeric accepts the empty string, hence the length check; a code such as
                    // "3" selects names[3].
                    boolean numeric = isNumeric(prevString) && prevString.length() > 0;

                    int code = numeric ? Integer.valueOf(prevString).intValue() : -1;
                    String[] names = MainApplication.getInstance().getResources().getStringArray(
                            R.array.itemnamecode_list);

                    // An empty, non-numeric or out-of-range code keeps the itemName
                    // from the payload.
                    if (code >= 0 && code < names.length) {
                        itemName = names[code];
                    }

                }
                //如果itemDef里带有num的字段则Pir name：num,
                if (itemDef.contains("num")) {
                    // The contains test scans raw text, so any key or value containing "num"
                    // reaches getString, which throws JSONException when no num key exists; the
                    // catch then keeps the itemName set so far.
                    String num = jsonObject.getString("num");
                    itemName = itemName + " " + num;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // tone arrives as a localized tone name, not an index, and is mapped to its position in
        // this list; the Default name or any unmatched name gives "0".
        if (tone != null && tone.length() != 0) {
            String[] stringArray = new String[]{
                    getString(R.string.aw1_ip116_Default),
                    getString(R.string.aw1_ip116_classic),
                    getString(R.string.aw1_ip116_bleep),
                    getString(R.string.aw1_ip116_flow),
                    getString(R.string.aw1_ip116_warning),
                    getString(R.string.aw1_ip116_woof)
            };
            if (tone.equals(stringArray[1])) {
                toneStr = "1";
            } else if (tone.equals(stringArray[2])) {
                toneStr = "2";
            } else if (tone.equals(stringArray[3])) {
                toneStr = "3";
            } else if (tone.equals(stringArray[4])) {
                toneStr = "4";
            } else if (tone.equals(stringArray[5])) {
                toneStr = "5";
            } else {
                toneStr = "0";
            }

            // WDB70 doorbells have their own name list; a match there overrides the index found
            // above, while no match keeps the value from the alarm list.
            if (CGI.isWDB70Device(deviceID)) {
                String[] arrsTones = new String[]{
                        getString(R.string.db20_set_notification_ringtone),
                        getString(R.string.db20_set_notification_doorbell1),
                        getString(R.string.db20_set_notification_doorbell2),
                        getString(R.string.db20_set_notification_doorbell3),
                        getString(R.string.db20_set_notification_doorbell4),
                        getString(R.string.db20_set_notification_doorbell5)
                };

                for (int i = 0; i < arrsTones.length; i++) {
                    if (arrsTones[i].equals(tone)) {
                        toneStr = i + "";
                        break;
                    }
                }
            }
        }

        // Only empty when the payload had no tone, because any given tone yields at least "0"; the
        // per-device ringtone stored in CMCache is used instead.
        if (toneStr == null || toneStr.length() == 0) {
            toneStr = CMCache.getCache().getPusMsgRingtone(deviceID);
        }

        if (timeZone == null) {
            timeZone = "";
        }
        // The display label is made before the GMT prefix is added, since timeZoneStr adds its
        // own; "+08:00" gives the label "GMT+8" while timeZone becomes "GMT+08:00" for the
        // TimeZone lookup.
        String dateStr = timeZoneStr(timeZone);
        if (!timeZone.contains("GMT")) {
            timeZone = "GMT" + timeZone;
        }

        String time = null;
        SimpleDateFormat f = null;
        // Without a timestamp no notification is shown.
        if (timeStamp == null)
            return;
        // timeStamp is in seconds since the epoch and is multiplied by 1000 for Date below.
        long timeStampLong = Long.valueOf(timeStamp);

        f = new SimpleDateFormat("HH:mm:ss ");

        // TimeZone.getTimeZone falls back to GMT for an ID it cannot parse.
        f.setTimeZone(TimeZone.getTimeZone(timeZone));

        if (dst != null) {//是否开启夏令时
            if (dst.equals("1")) {
                // DST adds one hour (3600 s) to the seconds value, and the shifted value is also
                // what is passed on as the timeStamp extra.
                timeStampLong = timeStampLong + 3600;
            }
        }
        currentTime = timeStampLong;

        time = f.format(new Date(timeStampLong * 1000));
        // Example: timeStamp "0", zone "+08:00" and dst "1" give "09:00:00  GMT+8 DST", with two
        // spaces because the date pattern ends in one.
        String timeInfo = time + " " + dateStr;
        if (dst != null) {
            if (dst.equals("1")) {
                timeInfo += " DST";
            }
        }
        // A missing alias falls back to the product name of a recognized device family; otherwise
        // a null name prints as "null" in the title.
        if (deviceName == null || deviceName.equals("")) {
            if (CGI.isIP116Device(deviceID)) {
                deviceName = getString(R.string.ip116s_name);
            } else if (CGI.isAW1Device(deviceID)) {
                deviceName = getString(R.string.aw1s_name);
            } else if (CGI.isH4sDevice(deviceID)) {
                deviceName = getString(R.string.h4s_name);
            } else if (CGI.isWDB70Device(deviceID)) {
                deviceName = getString(R.string.db70_name);
            } else if (CGI.isWDB80Device(deviceID)) {
                deviceName = getString(R.string.db80_name);
            }
        }

        if (itemEvent != null) {
            // isNumeric also matches the empty string, so emptiness is checked separately.
            if (isNumeric(itemEvent) && !itemEvent.isEmpty()) {
                int code = Integer.valueOf(itemEvent).intValue();
                String[] stringArray = MainApplication.getInstance().getResources().getStringArray(
                        R.array.itemevent_list);
                Resources rs = MainApplication.getInstance().getResources();
                String eventStr;
                // A code inside itemevent_list indexes it directly, 51 to 53 have their own
                // strings, and any other code gives an empty event text.
                if (code < stringArray.length) {
                    eventStr = stringArray[code];
                } else if (code == 51) {
                    eventStr = rs.getString(R.string.itemevent_fail);
                } else if (code == 52) {
                    eventStr = rs.getString(R.string.itemevent_user_add);
                } else if (code == 53) {
                    eventStr = rs.getString(R.string.itemevent_inter_sig_dete);
                } else {
                    eventStr = "";
                }
                // Codes 10, 11 and 15 mark an alarm, which lets showNotification play the chosen
                // alarm sound.
                if (code == 10 || code == 11 ||
                        code == 15) {
                    alert = true;
                }
                // Timer-driven events carry AutoTimer in the item name. The marker is stripped and
                // the rest fills the %@ slot of the disarm (12), arm (13) or home (14) template,
                // and other codes keep the list text.
                if (itemName != null && itemName.contains("AutoTimer")) {
                    String auto_name = StringUtils.StringReplaceAll(itemName, "AutoTimer", "");
                    if (code == 12) {
                        String aw1_h_disarm_auto = MainApplication.getInstance().getResources().
                                getString(R.string.aw1_h_disarm_auto);
                        eventStr = StringUtils.StringReplaceAll(aw1_h_disarm_auto, "%@", auto_name);
                    } else if (code == 13) {
                        String aw1_h_arm_auto = MainApplication.getInstance().getResources().
                                getString(R.string.aw1_h_arm_auto);
                        eventStr = StringUtils.StringReplaceAll(aw1_h_arm_auto, "%@", auto_name);
                    } else if (code == 14) {
                        String aw1_h_home_auto = MainApplication.getInstance().getResources()
                                .getString(R.string.aw1_h_home_auto);
                        eventStr = StringUtils.StringReplaceAll(aw1_h_home_auto, "%@", auto_name);
                    }
                } else {
                    if (itemName != null) {
                        // Item-driven events put the item name into the %@ placeholder of the list
                        // text.
                        eventStr = eventStr.replace("%@", itemName);
                    }
                }
                descStr = deviceName + ": " + eventStr;

            } else {
                // The non-numeric codes A0 and A1 are activity detections and also count as
                // alarms; any other non-numeric code leaves descStr empty.
                if (itemEvent.equals("A0") || itemEvent.equals("A1")) {
                    String ipc = MainApplication.getInstance().getResources().getString(R.string.itemevent_activity_detected);
                    descStr = ipc + " " + deviceName;
                    alert = true;
                }
            }
        }

        // Doorbell devices rebuild the title after the generic pass; a code that matches none of
        // the branches below keeps the text built above.
        if(CGI.isWDB70Device(deviceID) || CGI.isWDB80Device(deviceID)) {
            String[] stringArray = MainApplication.getInstance().getResources().getStringArray(
                    R.array.itemevent_list);

            // An empty or missing event is treated as code 0.
            if (TextUtils.isEmpty(itemEvent)) {
                itemEvent = "0";
            }
            int eventCode = isNumeric(itemEvent) ? Integer.parseInt(itemEvent) : -1;

            // The string tests come first, so 35 and 36 get doorbell wording although they are
            // numeric. The numeric ranges then set where the device name goes: code 12 gives the
            // event text then the name, and code 5 gives the name then the event text.
            if(("A0".equals(itemEvent) || "36".equals(itemEvent))) {
                descStr = getString(R.string.itemevent_front_doorbell)+" "+deviceName;
            } else if("35".equals(itemEvent)){
                descStr = getString(R.string.itemevent_press_doorbell)+" "+deviceName;
            } else if(eventCode >= 0 && eventCode <= 10){
                descStr = deviceName+" "+stringArray[Integer.parseInt(itemEvent)];
            } else if(eventCode > 10 && eventCode < 15) {
                descStr = stringArray[Integer.parseInt(itemEvent)]+" "+deviceName;
            } else if(eventCode >= 15 && eventCode < 20) {
                descStr = deviceName+" "+stringArray[Integer.parseInt(itemEvent)];
            } else if("20".equals(itemEvent)) {
                descStr = deviceName+" "+getString(R.string.itemevent_power_disconnect);
            } else if("21".equals(itemEvent)) {
                descStr = deviceName+" "+getString(R.string.itemevent_power_connect);
            } else if(eventCode > 21 && eventCode < 35) {
                descStr = deviceName+" "+stringArray[Integer.parseInt(itemEvent)];
            }
        }

        showNotification(this, timeInfo, descStr, deviceID, alert,
                toneStr, itemEvent, currentTime);
    }

    protected void showNotification(Context context, String timeinfoStr, String n,
                                    String deviceID, boolean alert, String tone, String  itemEvent, long currentTime) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();


        // The default target is the login activity, and the main activity is used only when
        // isSendGCMNotifiaction is "2"; for an unknown APP_PACKAGT_NAME both helpers return an
        // empty class name.
        String targetActive = getTargetActiveLogin();
        if (mApp == null) {
            mApp = (MainApplication) getApplication();
        }
        if (mApp.isSendGCMNotifiaction != null
                && mApp.isSendGCMNotifiaction.equals("2")) {
            targetActive = getTargetActiveMain();
        }
        LOG.e("----->>>>>>targetActive " + targetActive);
        // Phone time in seconds, the same unit as the timeStamp extra.
        Long phoneTime = System.currentTimeMillis()/1000;

        intent.setClassName(getPackageName(), targetActive);
        intent.putExtra("notificationDeviceID", deviceID);
        intent.putExtra("itemEvent", itemEvent);
        intent.putExtra("timeStamp", currentTime);
        intent.putExtra("phoneTime", phoneTime);//手机系统时间
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
        // are overwritten by the newest notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // API 26 and above require a channel ID, and "channel_1" is used for every alert.
        if (Build.VERSION.SDK_INT >= 26) {
             builder = new Notification.Builder(this, "channel_1");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.icon);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon);
        // Product 2 uses its own large and small icons.
        if (appConfig.APP_PACKAGT_NAME == 2) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.h4_icon);
            builder.setSmallIcon(R.drawable.h4_icon_gcm);
        }
        builder.setLargeIcon(bitmap);
        builder.setWhen(System.currentTimeMillis()); // 设置时间戳
        builder.setAutoCancel(true); // 点击是否消失
        builder.setOngoing(false); // 设置是否正在进行中
        builder.setContentTitle(n); // 设置标题
        builder.setContentText(timeinfoStr); // 设置显示的内容

        String soundUriBase = "android.resource://" + getPackageName() + "/";
        Notification notify = null;
        // WDB70 devices play a chosen doorbell sound only for event 35 with an index inside
        // sound_db20, so tone "2" picks doorbell2; every other case uses the system default sound.
        if (CGI.isWDB70Device(deviceID)) {
            int index = Integer.valueOf(TextUtils.
                    isEmpty(tone)? "0" : tone).intValue();

            if("35".equals(itemEvent) && index < sound_db20.length) {
                Uri uri = Uri.parse(soundUriBase +
                        sound_db20[index]);
                builder.setSound(uri);
                notify = builder.build();
            } else {
                notify = builder.build();
                notify.defaults |= Notification.DEFAULT_SOUND;
            }
        } else if (tone != null && !tone.isEmpty() && alert) {
            // Other devices use a custom sound only for alert events: tone 1 to 5 maps to
            // alarmSounds[tone - 1], so "1" plays classic, while "0" (Default) falls to the system
            // sound.
            int index = Integer.valueOf(tone).intValue();
            if (index > 0 && index < 6) {
                Integer[] alarmSounds = {
                        R.raw.classic, R.raw.bleep, R.raw.flow,
                        R.raw.warningalarm, R.raw.woof
                };
                Uri uri = Uri.parse(soundUriBase +
                        alarmSounds[index - 1]);
                builder.setSound(uri);
                notify = builder.build();
            } else {
                notify = builder.build();
                notify.defaults |= Notification.DEFAULT_SOUND;
            }
        } else {
            notify = builder.build();
            notify.defaults |= Notification.DEFAULT_SOUND;
        }

        // The ID is a fixed resource integer, so each notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(com.base.am.R.string.app_name, notify);
    }

    /**
     * Returns true only when every character is an ASCII digit, which includes the empty string;
     * null, signs, spaces and decimal points give false, so callers add their own emptiness
     * checks.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Builds a short GMT label from an offset. The two characters before the colon become the hour
     * without a leading zero, and the two after are the minutes, kept only when non-zero, so
     * "+05:30" gives "GMT+5:30" and "-08:00" gives "GMT-8". A colon needs two characters on each
     * side or substring throws. Input without a colon is appended to "GMT" unchanged.
     */
    public static String timeZoneStr(String s) {
        String result = "GMT" + s;
        if (!s.contentEquals("GMT")) {
            if (s.contains(":")) {
                int smin = Integer.parseInt(s.substring(s.indexOf(":") - 2,
                        s.indexOf(":")));
                String hour = s.substring(s.indexOf(":") + 1,
                        s.indexOf(":") + 3);
                int ismin = Integer.parseInt(hour);
                if (ismin > 0) {
                    if (s.contains("+"))
                        result = "GMT" + "+" + smin + ":" + hour;
                    else
                        result = "GMT" + "-" + smin + ":" + hour;
                } else {
                    if (s.contains("+"))
                        result = "GMT" + "+" + smin;
                    else
                        result = "GMT" + "-" + smin;
                }
            } else
                result = "GMT" + s;
        }
        return result;
    }



    /**
     * Maps the product number in appConfig to the fully qualified main activity class that the
     * notification opens; 1, 2 and 6 are known, and anything else returns an empty string.
     */
    public static String getTargetActiveMain() {
        switch (appConfig.APP_PACKAGT_NAME) {
            case 1:
                return "com.aw1s.activity.MainActivity";
            case 2:
                return "com.h4s.activity.MainActivity";
            case 6:
                return "com.aw1sAgl.activity.MainActivity";
            default:
                break;
        }
        return "";
    }

    /**
     * The same mapping as getTargetActiveMain, but to each product's login activity.
     */
    public static String getTargetActiveLogin() {
        switch (appConfig.APP_PACKAGT_NAME) {
            case 1:
                return "com.aw1s.activity.LoginActivity";
            case 2:
                return "com.h4s.activity.LoginActivity";
            case 6:
                return "com.aw1sAgl.activity.LoginActivity";
            default:
                break;
        }
        return "";
    }

}
