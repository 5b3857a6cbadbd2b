/*
 * Receives push messages handed over by GcmBroadcastReceiver and turns them into system
 * notifications. onHandleIntent keeps only normal messages, and only while the application's
 * isSendGCMNotifiaction is null, then calls sendNotification. That method either posts a plain
 * title from a cmsg field or builds an alarm title and a local time line from the event fields.
 * showNotification posts the result, picking a custom tone and a longer vibration when the isAlarm
 * field, set by sendNotification just before, marks the event. onHandleIntent ends by releasing
 * the wake lock through completeWakefulIntent.
 */
package com.selnevik.gcm;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meltazo.h4plus.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private static final Log LOG = Log.getLog();
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    private MainApplication mApp;
    /**
     * Channel id used by both posting methods on Android O and later; creating the channel again
     * with the same id on each post does not add a second channel.
     */
    public static final String  id = "channel_1";

    public static final String  name = "channel_name_1";
    /**
     * This flag is set to true by alarm events and is cleared before each event is handled. It
     * decides whether showNotification uses a custom tone.
     */
    boolean isAlarm = false;

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    /**
     * sendNotification's switch names only the tamper, low battery and AC connected codes, but
     * every parsed code still goes to SystemUtility.getAlarmTypeString to build the title.
     */
    public class AW1_ALARM_TYPE {
        public static final int AW1_USER_TRIG_DISARMED = 0;
        public static final int AW1_USER_TRIG_ARMED = 1;
        public static final int AW1_USER_TRIG_HOME = 2;
        public static final int AW1_REMOTE_TRIG_DISARMED = 3;
        public static final int AW1_REMOTE_TRIG_ARMED = 4;
        public static final int AW1_REMOTE_TRIG_HOME = 5;
        public static final int AW1_TIMER_TRIG_DISARMED = 6;
        public static final int AW1_TIMER_TRIG_ARMED = 7;
        public static final int AW1_TIMER_TRIG_HOME = 8;
        public static final int AW1_TRIG_ALARM = 9;
        public static final int AW1_TAMPER_ALARM = 10;
        public static final int AW1_LOW_BATTERY = 11;
        public static final int AW1_USER_SOS_ALARM = 12;
        public static final int AW1_REMOTE_SOS_ALARM = 13;
        public static final int AW1_AC_DISCONNECTED = 14;
        public static final int AW1_AC_CONNECTED = 15;
        public static final int AW1_DEVICE_OFFLINE = 16;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        mApp = MainApplication.getInstance();
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // deleted messages on the server are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                LOG.e("Completed work @ " + SystemClock.elapsedRealtime());
                LOG.e("Received:------ " + extras.toString());
                try {
                    // A non-null isSendGCMNotifiaction on the application suppresses every
                    // notification; a JSONException from parsing itemDef is caught below and only
                    // printed, so the wake lock is still released.
                    if(mApp.isSendGCMNotifiaction == null)
                        sendNotification(extras);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Unicode转码转成中文
     *
     * @param s hex string, four hex digits per character
     * @return the decoded characters
     */

    public String UniChangeUTF(String s) {

        StringBuffer sb = new StringBuffer();

        // Array size is the length divided by four, so the input length must be a multiple of
        // four; a shorter last group makes substring throw StringIndexOutOfBoundsException.
        String[] ss = new String[s.length() / 4];

        String l = "";

        System.out.println(ss.length);

        for (int i = 0; i < s.length(); i += 4)
            ss[i / 4] = s.substring(i, i + 4);

        for (int i = 0; i < ss.length; i++) {

            // Each group is read as a base 16 number and cast to one UTF-16 char, so "0041" gives
            // code 65 and "00410042" gives two characters.
            int n = Integer.parseInt(ss[i], 16);

            sb.append((char) n);

        }

        System.out.println(l);

        return sb.toString();

    }

    /**
     * Put the message into a notification and post it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotification(Bundle extras) throws JSONException {
        // A cmsg field takes a separate short path: its text becomes the title of a plain
        // notification with the default sound, and none of the alarm fields below are read.
        if (extras.containsKey("gcm.notification.cmsg")) {
            String title = extras.getString("gcm.notification.cmsg");
            NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "com.selnevik.activity.LoginActivity");
            // Request code 100 and the target class match showNotification, so with
            // FLAG_UPDATE_CURRENT both share one PendingIntent whose extras are replaced by the
            // newest post.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder selnevikBuilder;
            // Notification channels exist only from Android O; older versions use the builder
            // without a channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                mNM.createNotificationChannel(mChannel);
                selnevikBuilder = new Notification.Builder(this, id);
            } else {
                selnevikBuilder = new Notification.Builder(this);
            }
            selnevikBuilder.setContentIntent(contentIntent);
            selnevikBuilder.setSmallIcon(R.drawable.icon);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            selnevikBuilder.setLargeIcon(bm);
            selnevikBuilder.setWhen(System.currentTimeMillis());
            selnevikBuilder.setAutoCancel(true);
            selnevikBuilder.setOngoing(true);
            selnevikBuilder.setContentTitle(title);
            Notification selnevikNotification = selnevikBuilder.build();
            // Applied after build() because defaults is a field of the built Notification; |=
            // keeps any other default flags already set.
            selnevikNotification.defaults |= Notification.DEFAULT_SOUND;
            // The string resource id doubles as the notification id, and showNotification uses the
            // same one, so each new post replaces the previous notification instead of stacking.
            mNM.notify(R.string.app_name,selnevikNotification);
            return;
        }
        String itemEvent = "";
        String deviceID = null;
        String deviceAlias = "";
        String timeZone="";
        String ringValue = null;
        Long sentTime = System.currentTimeMillis();
        if (extras.containsKey("google.sent_time")){
            sentTime = extras.getLong("google.sent_time");
        }

        if (extras.containsKey("gcm.notification.itemEvent")) {
            itemEvent = extras.getString("gcm.notification.itemEvent");
        }
        if (extras.containsKey("gcm.notification.deviceID")) {
            deviceID = extras.getString("gcm.notification.deviceID");
        }

        String appID = "";
        if (extras.containsKey("gcm.notification.appID")) {
            appID = extras.getString("gcm.notification.appID");
        }
        if (extras.containsKey("gcm.notification.deviceAlias")) {
            deviceAlias = extras.getString("gcm.notification.deviceAlias");
        }
        // An absent alias and an empty one are both replaced by the fixed name used in titles.
        if(TextUtils.equals(deviceAlias, "")){
            deviceAlias = "Smart Home System";
        }
        if (extras.containsKey("gcm.notification.timeZone")) {
            timeZone = extras.getString("gcm.notification.timeZone");
        }

        String soundindex = null;
        if (extras.containsKey("gcm.notification.tone")) {
            soundindex = extras.getString("gcm.notification.tone");
        }
        // The tone arrives as a display name and is matched against the app's localized tone
        // names. The classic name gives "1" and so on up to woof, which gives "5". The default
        // name or any unrecognised text gives "0", which showNotification treats as the default
        // sound.
        if (soundindex!=null&&soundindex.length()!=0){
            String[] prompt_value=new  String[6];
            prompt_value[0]=getString(R.string.aw1_ip116_set_Default);
            prompt_value[1]=getString(R.string.aw1_ip116_set_classic);
            prompt_value[2]=getString(R.string.aw1_ip116_set_bleep);
            prompt_value[3]=getString(R.string.aw1_ip116_set_flow);
            prompt_value[4]=getString(R.string.aw1_ip116_set_warning);
            prompt_value[5]=getString(R.string.aw1_ip116_set_woof);
            if (soundindex.equals(prompt_value[1])){
                ringValue = "1";
            }else if (soundindex.equals(prompt_value[2])){
                ringValue = "2";
            }else if (soundindex.equals(prompt_value[3])){
                ringValue = "3";
            }else if (soundindex.equals(prompt_value[4])){
                ringValue = "4";
            }else if (soundindex.equals(prompt_value[5])){
                ringValue = "5";
            }else {
                ringValue = "0";
            }
        }
        // The per-device ringtone from the cache is used only when the message carries no tone;
        // deviceID may still be null here if the message had none.
        if(ringValue == null || ringValue.length() == 0) {
            ringValue=MainApplication.getInstance().getCache().getPusMsgAW1Ringtone(deviceID);
        }
        String senderID = "";
        if (extras.containsKey("from")) {
            senderID = extras.getString("from");
        }
        String messageID = "";
        if (extras.containsKey("google.message_id")) {
            messageID = extras.getString("google.message_id");
        }
        // Defaults to the current time in whole seconds, the unit the timeStamp field must also
        // use, since it is later multiplied by 1000.
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        if (extras.containsKey("gcm.notification.timeStamp")) {
            timeStamp = extras.getString("gcm.notification.timeStamp");
        }
        String itemDef = null;
        if (extras.containsKey("gcm.notification.itemDef")) {
            itemDef = extras.getString("gcm.notification.itemDef");
        }
        int itemNameCode = -1;
        int num = -1;
        if (itemDef!=null){
            // itemDef must be a JSON object with integer itemNameCode and num keys; bad JSON or a
            // missing key throws JSONException, which ends this method and is printed by
            // onHandleIntent.
            JSONObject jsonObject = new JSONObject(itemDef);
            itemNameCode = jsonObject.getInt("itemNameCode");
            num = jsonObject.getInt("num");
        }
        String itemName = extras.getString("gcm.notification.itemName");
        String dst = extras.getString("gcm.notification.dst");
        int rawValue = extras.getInt("android.support.content.wakelockid");
        String title = "";
        // An offset such as "+8" becomes "GMT+8", an empty value becomes plain "GMT", and the
        // exact value "GMT" is left as it is; TimeZone.getTimeZone falls back to GMT for ids it
        // cannot parse.
        if (timeZone == null || !timeZone.contentEquals("GMT")) {
            timeZone = "GMT" + timeZone;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss ");
        TimeZone tzone = TimeZone.getTimeZone(timeZone);
        format.setTimeZone(tzone);
        // timeStamp must parse as a decimal long. For example, "3600" with dst "1" becomes 7200
        // seconds, which is 02:00 UTC and formats as "10:00:00 " in GMT+8; the time line then adds
        // the zone and " DST".
        long second = Long.valueOf(timeStamp);
        if (dst!=null&&dst.equals("1")){
            second = second+3600;
        }
        java.util.Date date = new Date(second*1000);
        String time_str = format.format(date);
        String dst_str = "";
        if (dst!=null&&dst.equals("1")){
            dst_str = " DST";
        }
        if (itemEvent.length() == 0) {
            return;
        } else {
            int event = 0;
            String time = "";
            isAlarm = false;
            // Any event containing "A" counts as an alarm for the tone choice, but only "A0" and
            // "A1" get a title and time; other such events post with an empty title and empty
            // text.
            if (itemEvent.contains("A")){
                if (itemEvent.equals("A0")|| itemEvent.equals("A1")) {
                    title = "Activity detected by HD Wifi Camera at";
                    time = time_str + " " + timeZone + " " + dst_str;
                }
                isAlarm = true;
            }else{
                // Events without "A" must be decimal integers, or Integer.valueOf throws
                // NumberFormatException; only the four codes listed below turn on the custom tone.
                event = Integer.valueOf(itemEvent);
                switch (event){
                    case AW1_ALARM_TYPE.AW1_TAMPER_ALARM:
                    case AW1_ALARM_TYPE.AW1_LOW_BATTERY:
                    case AW1_ALARM_TYPE.AW1_AC_CONNECTED:
                    case 17:
                        isAlarm = true;
                        break;
                    default:

                        break;
                }
                // With an itemDef, the sensor name is built from its code and number; without one,
                // the raw itemName field, which may be null, is passed instead.
                if (itemNameCode!=-1){
                    String sensorName = SystemUtility.getItmeNameCodeString(this,itemNameCode,num);
                    title = deviceAlias + " : " + SystemUtility.getAlarmTypeString(this,event,sensorName);
                }else{
                    title = deviceAlias + " : " + SystemUtility.getAlarmTypeString(this,event,itemName);
                }
                time = time_str + " " + timeZone + " " + dst_str;
            }
            // showNotification reads isAlarm, so it must be set above before this call.
            showNotification(this,time, title, deviceID, ringValue);
        }
    }

    /**
     * show Notification Bar Message
     * @param context context used for the notification manager and pending intent
     * @param time text shown below the title
     * @param msg notification title
     * @param deviceID device passed to the login activity
     * @param soundValue ringtone index, 1 to 5 selects a custom sound
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected void showNotification(Context context, String time, String msg, String deviceID, String soundValue) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(getPackageName(), "com.selnevik.activity.LoginActivity");
        intent.putExtra("notificationDeviceID", deviceID);
        // The device id travels as the notificationDeviceID extra; because the PendingIntent is
        // shared and updated, only the newest device id is delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder selnevikBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            mNM.createNotificationChannel(mChannel);
            selnevikBuilder = new Notification.Builder(this, id);
        } else {
            selnevikBuilder = new Notification.Builder(this);
        }
        selnevikBuilder.setContentIntent(contentIntent);
        selnevikBuilder.setSmallIcon(R.drawable.icon_gcm);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        selnevikBuilder.setLargeIcon(bm);
        selnevikBuilder.setWhen(System.currentTimeMillis());
        selnevikBuilder.setAutoCancel(true);
        selnevikBuilder.setOngoing(true);
        selnevikBuilder.setContentTitle(msg);
        selnevikBuilder.setContentText(time);
        String pkgName = "android.resource://"+getPackageName()+"/";
        // Vibration pattern in milliseconds: a zero delay first, then alternating on and off,
        // which here gives one second on, one off and one on.
        long [] pattern = new long[]{0, 1000, 1000, 1000};

        Notification selnevikNotification;
        // Non-alarm events, or a missing ringtone value, use the default sound and the short
        // vibration.
        if (soundValue==null||soundValue.isEmpty() || !isAlarm) {

            selnevikNotification = selnevikBuilder.build();
            selnevikNotification.defaults |= Notification.DEFAULT_SOUND;
        }else{
            // soundValue must be a decimal integer here, or Integer.valueOf throws
            // NumberFormatException.
            int values = Integer.valueOf(soundValue);
            // Values 1 to 5 index the raw sounds from zero. For "3" the index is 2, which picks
            // R.raw.flow, and the URI is the package resource prefix followed by that resource's
            // numeric id.
            if (values>0&&values<6){
                Integer[] sounds = new Integer[]{R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof};
                Uri soundUri = Uri.parse(pkgName + sounds[values-1]);
                selnevikBuilder.setSound(soundUri);
                selnevikNotification = selnevikBuilder.build();
                // Custom tones get a longer pattern of eight one-second buzzes with one-second
                // gaps.
                pattern = new long[]{0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
            }else{
                // Out-of-range values, including "0", fall back to the default sound with the
                // short pattern.
                selnevikNotification = selnevikBuilder.build();
                selnevikNotification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // Set on the built Notification rather than the builder, so the chosen pattern applies on
        // every branch.
        selnevikNotification.vibrate = pattern;
        mNM.notify(R.string.app_name,selnevikNotification);
    }

}
