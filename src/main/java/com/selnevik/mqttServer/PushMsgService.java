/*
 * Runs as a foreground Android service that links the MQTT client in NativeAgent with the rest of
 * the app through EventBusFactory events. A LoginMessage subscribes to a device's "set" topic, and
 * a SendMessage publishes to a "post" topic chosen by device type. Incoming MQTT or LAN messages
 * are routed by topic to user-account handling, to the alarm analyzer, or to JSON parsing that
 * updates Account online state and the memory cache before forwarding them to screens. It also
 * fetches the device list over HTTP, shows reminder dialogs through static helpers, and posts a
 * notification when the account logs in on another phone. onCreate must run before any handler or
 * static connect method, because it registers with the bus and fills the static mApp and acMger
 * fields they read.
 */
package com.selnevik.mqttServer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.LoginMessage;
import com.selnevik.event.OnLANMsg;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.PhoneNumberEvent;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.SendMessage;
import com.selnevik.event.TimeSynchronizeEvent;
import com.selnevik.event.UpdateTimeEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgService extends Service {
    private static final Log LOG = Log.getLog();
    /**
     * Static so that static methods such as onConnectUserMqtt can reach the cache; it stays null
     * until onCreate has run at least once.
     */
    private static MainApplication mApp;
    /**
     * Assigned in onCreate from MainApplication and shared by every handler that reads or saves
     * Account objects; also passed to devicesAnalyzeMsg.
     */
    private static AccountManager acMger;
    /**
     * Channel id and name are shared by the foreground notification in onCreate and by
     * showNotification, so both post to the same channel.
     */
    public static final String id = "channel_1";
    public final static String name = "channel_name_1";

    /**
     * Device topics are built as TOPIC + deviceId + suffix, and OnMessageCallback reads them back
     * with SystemUtility.getTopicUID at indices 4 and 6.
     */
    public static String TOPIC = "00s/01/x/300/";
    /**
     * One Dialog per device id, reused by showBuild so that repeated reminders for a device show
     * in the same dialog object.
     */
    public static HashMap<String,Dialog>  DialogHashMap = new HashMap<String,Dialog>();
    /**
     * Maps each OK button to the dialog it belongs to, so the click listener in showBuild can
     * close the right dialog.
     */
    public static HashMap<Button,Dialog>  ButtonHashMap = new HashMap<Button,Dialog>();
    /**
     * When set to "MainActivity", the login notification opens MainActivity; any other value, null
     * included, opens LoginActivity.
     */
    public static String pushActivity;
    /**
     * The user topic is USER_TOPIC + username, and any incoming topic containing this string is
     * treated as an account message, not a device message.
     */
    public static String USER_TOPIC = "/t0/s2c/";

    /**
     * These three analyzers are created in onCreate with this service as their context; the
     * handlers below hand them the messages they own.
     */
    private devicesAnalyzeMsg mDevicesAnalyzeMsg;
    private k1AnalyzeMsg mK1AnalyzeMsg;
    private alarmAnalyzeMsg mAlarmAnalyzeMsg;
    /**
     * ACTION_TIME_TICK is sent by the system once a minute and only reaches receivers registered
     * at runtime, so this one is registered in onCreate and removed in onDestroy; each tick
     * becomes an UpdateTimeEvent.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)){
                EventBusFactory.postEvent(new UpdateTimeEvent());
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new MyBinder; clients cast the IBinder and call getServiceInstance to
        // use the running service directly.
        return  new MyBinder();
    }

    /**
     * Gives clients in the same process a direct reference to the outer service instance.
     */
    public class MyBinder extends  Binder{
        public PushMsgService getServiceInstance(){
            return  PushMsgService.this;
        }
    }

    public int onStartCommand(Intent intent, int flags , int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // We want this service to continue running until it is explicitly
        // stopped; on restart the last intent is redelivered.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // From API 26 a foreground notification must name a channel, so the channel is created
        // first; older versions take a plain Notification. Id 1 keeps this notification apart from
        // the one in showNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));
            startForeground(1, new Notification.Builder(this, id).setSmallIcon(R.drawable.icon_gcm).build());
        } else {
            startForeground(1, new Notification());
        }
        // Registering before the fields below are set is safe only while no event arrives before
        // onCreate returns; onDestroy undoes this.
        EventBusFactory.getInstance().register(this);
        mApp = MainApplication.getInstance();
        acMger = MainApplication.AccountManager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
        // Built after acMger is assigned, since devicesAnalyzeMsg is given acMger and would
        // otherwise receive null.
        mK1AnalyzeMsg = new k1AnalyzeMsg(this);
        mAlarmAnalyzeMsg = new alarmAnalyzeMsg(this);
        mDevicesAnalyzeMsg = new devicesAnalyzeMsg(this,acMger);
    }

    /**
     * 用于订阅设备
     * @param msg
     */
    public void onEventMainThread(LoginMessage msg) {

        // A LoginMessage without a device id does nothing. For gid "ABC" the subscription topic is
        // TOPIC + "ABC/set/#", where "#" is the MQTT multi-level wildcard.
        String gid = msg.getDeviceId();
        String ip =  msg.getIP();


        if (gid != null)
        {
            String topic = TOPIC + gid + "/set/#";
            onConnectMqttDIB(gid, topic,ip);
        }
    }

    /**
     * Opens an MQTT client keyed by deviceID on port 8883, the standard MQTT-over-TLS port. It
     * logs in as "and_" + deviceID (for "D1", "and_D1") with SystemUtility.AMToken as password,
     * and returns early when ip or mTopic is null.
     */
    public static void onConnectMqttDIB(String deviceID,String mTopic,String ip){
        if (ip == null || mTopic == null || ip == null) return;
        // Math.random() is below 1, so the truncated value lies from 0 to 99,999,999; its decimal
        // text becomes the client id.
        int rand2 = (int) (Math.random() * 100000000);
        int port = 8883;
        String pwd = SystemUtility.AMToken;
        String clientId = "" + rand2;
        String username = "and_" + deviceID;
        NativeAgent.getInstance().NativeAddMqttClientDIB(deviceID, ip, port, username, pwd, clientId, mTopic);
    }
    /**
     * 用于订阅用户登录信息
     */
    public static void onConnectUserMqtt()  {
        // Connects the account-level client, keyed by username, with the cached username and
        // password; mApp must already be set by onCreate.
        int rand2 = (int) (Math.random() * 100000000);
        int port = 8883;
        String pwd = mApp.getCache().getPassword();
        String clientId = "" + rand2;
        String username = mApp.getCache().getUsername();
        // For username "u1" the subscribed topic is "/t0/s2c/u1", matched again by the USER_TOPIC
        // check in OnMessageCallback.
        String topic = USER_TOPIC + username;
        String ip = "mqtt.broker.example";
        NativeAgent.getInstance().NativeAddMqttClientDIB(username, ip, port, username, pwd, clientId, topic);
    }

    public void onEventMainThread(SendMessage msg) {

        String mMsg = msg.getBody();
        String deviceID = msg.getDeviceId();

        // A message without a device id is dropped. deviceID must have at least four characters,
        // or substring throws StringIndexOutOfBoundsException.
        if (deviceID != null) {
            String _type = deviceID.substring(0, 4);
            String topic = null;
            // H4 devices publish to "/post/110", IP116 and DB20 devices to "/post/111"; other
            // device types leave topic null, and that null is passed to NativePublishMessage as
            // is.
            if (SystemUtility.isH4Device(deviceID))
                topic = TOPIC + deviceID + "/post/110";
            else if (SystemUtility.isIP116Device(deviceID))
                topic = TOPIC + deviceID + "/post/111";
            else if (SystemUtility.isDB20Device(deviceID))
                topic = TOPIC + deviceID + "/post/111";
            NativeAgent.getInstance().NativePublishMessage(deviceID, topic, mMsg);
        }
    }

    /**
     * MQTT and LAN messages share one routing path; a JSONException thrown while parsing leaves
     * this handler.
     */
    public void onEvent(OnMessageCallbackDIB event) throws JSONException {
        String topic = event.getTopic();
        String msg = event.getMsg();
        OnMessageCallback(topic, msg);
    }
    public void onEvent(OnLANMsg event) throws JSONException {
        String topic = event.getTopic();
        String msg = event.getMsg();
        OnMessageCallback(topic, msg);
    }

    /**
     * Routes one incoming message by its topic: account messages go to parseResponseUserMsg, alarm
     * topics to the alarm analyzer, and everything else with a known account to parseResponseMsg.
     */
    private void OnMessageCallback(String topic, String msg) throws JSONException {
        String deviceId = "";
        String armtopic = "";
        // Checked before the "/" test because user topics also contain slashes and would otherwise
        // be split as device topics.
        if (topic.contains(USER_TOPIC)) {
            parseResponseUserMsg(msg);
        } else if (topic.contains("/")) {
            deviceId = SystemUtility.getTopicUID(topic, 4);
            armtopic = SystemUtility.getTopicUID(topic, 6);
        } else {
            // A topic without any slash is taken whole as the device id, and armtopic stays empty.
            deviceId = topic;
        }
        Account account = acMger.getAccount(deviceId);
        // Messages for devices with no stored account are ignored.
        if (account != null) {

            // Only a topic segment of "101" goes to the alarm analyzer; an empty armtopic, as on
            // slash-free topics, goes to parseResponseMsg.
            if (armtopic.equals("101")) {
                mAlarmAnalyzeMsg.AnalyzeMsg(account, deviceId, msg);
            } else {
                parseResponseMsg(account, deviceId, msg);
            }

        }
    }

    /**
     * Expects JSON with "param" and "msg" keys. A param longer than one character is parsed as a
     * nested object carrying udid and deviceID; a one-character param such as "0" or "1" means
     * deviceID sits at the top level. getString throws if a key is missing.
     */
    private void parseResponseUserMsg(String msg) throws JSONException{
        JSONObject responseMsg = new JSONObject(msg);
        String userParam = responseMsg.getString("param");
        String udid = null;
        String deviceID = null;
        if (userParam != null && userParam.length() > 1){
            JSONObject userParamMsg = new JSONObject(userParam);
            Iterator<?> it1 = userParamMsg.keys();
            while (it1.hasNext()) {
                String key = it1.next().toString();
                if(key.equals("udid")){
                    udid = userParamMsg.getString(key);
                }else if (key.equals("userEmail")){
                    String userEmail = userParamMsg.getString(key);
                }else if (key.equals("deviceID")){
                    deviceID = userParamMsg.getString(key);
                }
            }
        }else{
            deviceID = responseMsg.getString("deviceID");
        }

        String userMsg = responseMsg.getString("msg");
        if(userMsg.equals("acc_login")){
            // Reacts only when the login came from another phone, meaning a udid that differs from
            // this phone's own UUID. The event goes to the screen when the app is in the
            // foreground; otherwise a notification is shown.
            if (udid != null && !udid.equals(SystemUtility.getMyUUID())){
                if (SystemUtility.isAppOnForeground(this)){
                    EventBusFactory.postEvent(new OnUserMsgEvent(userMsg));
                }else {
                    showNotification(getString(R.string.selnevik_user_login));
                }
            }
        }else if(userMsg.equals("logout_acc")){
        }else if(userMsg.equals("online")){
            // A status change for an unknown device is ignored. A param other than "0" or "1"
            // leaves the online flag as it was, but the account is still saved and the view update
            // still posted.
            Account account = acMger.getAccount(deviceID);
            if (account == null) return;
            if (userParam.equals("0")) {
                account.setOnline(0);
            } else if (userParam.equals("1")) {
                account.setOnline(1);
            }
            acMger.setAccount(deviceID,account);
            EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
        }else if (userMsg.equals("devad") || userMsg.equals("devmv")){
            // A device was added or moved, so the list is fetched again 200 ms later through the
            // GetDeviceList handler further down.
            String email  = mApp.getCache().getUsername();
            String pwd  = mApp.getCache().getPassword();
            EventBusFactory.getInstance().postDelayed(new GetDeviceList(this,email,pwd),200);
        }

    }

    /**
     * Matches the raw text by substring in a fixed order, so the first matching branch wins. The
     * forwarding block after the try runs for every path except the early return for H4 list
     * messages.
     */
    public void parseResponseMsg(Account account, String deviceId, String message) {
        String mMsg = message;
        try {

            if (mMsg.contains("DevicesList") || mMsg.contains("Del_Device") ||
                    mMsg.contains("UpdateSmartAssocs") || mMsg.contains("RecordsList")) {
                // List-type messages are parsed only for H4 devices, and that path returns early;
                // for other devices such a message skips parsing and is only forwarded.
                if (SystemUtility.isH4Device(deviceId)) {
                    mK1AnalyzeMsg.AnalyzeMsg(deviceId,mMsg );
                    return;
                }
        }else if(mMsg.contains("message") || mMsg.contains("msg")){
            JSONObject reMsg = new JSONObject(mMsg);
            String response = "";
            // The response is either nested as {"message":{"response":...}} or sits top-level as
            // "msg".
            if (mMsg.contains("message")){
                JSONObject jsonObj = reMsg.getJSONObject("message");
                response = jsonObj.getString("response");
            }else if (mMsg.contains("msg")){
                response = reMsg.getString("msg");
            }

            if (response != null && response.equals("online")) {
                // param "1" sets the device online, and for IP116 and DB20 devices also starts
                // FindDevice. param "0" sets it offline. An empty param changes nothing and posts
                // nothing.
                if (mMsg.contains("param")) {
                    String param = reMsg.getString("param");
                    if (param != null && param.length() != 0) {
                        if (param.equals("0")) {
                            account.setOnline(0);
                        } else if (param.equals("1")) {
                            account.setOnline(1);
                            if (SystemUtility.isIP116Device(deviceId) || SystemUtility.isDB20Device(deviceId))
                            {
                                NativeAgent.getInstance().FindDevice(deviceId);
                            }
                        }
                        acMger.setAccount(deviceId, account);
                        EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
                        EventBusFactory.postEvent(new DeviceListEvent());
                    }

                }
            }else {

                // Any other response must itself be a JSON object text; if not, the JSONException
                // is caught below. Each key's value is cached under deviceId + key.
                JSONObject responseMsg = new JSONObject(response);
                Iterator<?> it1 = responseMsg.keys();
                while (it1.hasNext()) {
                    String key = it1.next().toString();
                    String value = responseMsg.getString(key);
                    // Object values are flattened one level. For deviceId "D" and response
                    // {"a":{"b":"2"}}, the cache gets "Db" = "2" as well as "Da" holding the
                    // object's text; values containing "[" are not split.
                    if (value.contains("{") && !value.contains("[")) {
                        JSONObject responseValue = new JSONObject(value);
                        Iterator<?> Value_it1 = responseValue.keys();
                        while (Value_it1.hasNext()) {
                            String key2 = Value_it1.next().toString();
                            String value2 = responseValue.getString(key2);
                            LOG.i("key: " + key2 + "  value:" + value2);
                            mApp.getMemoryCache().set(deviceId + key2, value2);
                        }
                    }
                    LOG.i("key: " + key + " value:" + value);
                    mApp.getMemoryCache().set(deviceId + key, value);
                    // For DB20 devices the online and offline keys are only cached and never
                    // change Account state.
                    if (SystemUtility.isDB20Device(deviceId)){
                        //nothing to do
                    }else {
                        // offline "1" marks the device offline; any other value keeps the flag,
                        // but the account is still saved and both events still posted.
                        if (key.equals("offline")) {
                            if (value.equals("1")) {
                                account.setOnline(0);
                            }
                            acMger.setAccount(deviceId, account);
                            EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
                            EventBusFactory.postEvent(new DeviceListEvent());
                        } else if (key.equals("online")) {
                            if (value.equals("0")) {
                                account.setOnline(0);
                            } else if (value.equals("1")) {
                                account.setOnline(1);
                                if (SystemUtility.isIP116Device(deviceId)) {
                                    NativeAgent.getInstance().FindDevice(deviceId);
                                }
                            }
                            acMger.setAccount(deviceId, account);
                            EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
                            EventBusFactory.postEvent(new DeviceListEvent());
                        }
                    }

                    // The whole response object, not just this key's value, is posted for the
                    // phone-number screen.
                    if(key.equals("GsmPhoneNumberList")){
                        EventBusFactory.postEvent(new PhoneNumberEvent(responseMsg.toString()));
                    }
                }
            }
        }

        } catch (JSONException e) {
            // Parse errors are only printed, and forwarding below still runs with the original
            // message.
            e.printStackTrace();
        }
        // Forwards the raw message to whichever screen owns the cached current device id; a DB20
        // message containing "timezone_set" also triggers a time-sync event.
        String H4 =  mApp.getCache().getH4Gid();
        String Ip116 = mApp.getCache().getIP116DeviceId();
        String db20 = mApp.getCache().getDB20DeviceId();
        if (H4 != null  && H4.equals(deviceId)){
            EventBusFactory.postEvent(new ResponseMessageEvent(deviceId,message));
        }
        if(Ip116 != null  && Ip116.equals(deviceId)){
            EventBusFactory.postEvent(new ResponseMessageIP116Event(deviceId,message));
        }
        if(db20 != null && db20.equals(deviceId)){
            EventBusFactory.postEvent(new ResponseMessageEvent(deviceId,message));
            if (mMsg.contains("timezone_set")){
                EventBusFactory.postEvent(new TimeSynchronizeEvent(mMsg));
            }
        }
    }


    public void onEventMainThread(GetDeviceList msg) {

        // The list is fetched for the cached username with the URL from
        // SystemUtility.getDevicelist2.
        final String email  = mApp.getCache().getUsername();
        final String url = SystemUtility.getDevicelist2(email);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null){
                    String response = new String(responseBody);
                    try {
                        // getString throws when "reqAMSvr" is absent, so the list below is parsed
                        // only when that key is present.
                        String reqAMSvr = new JSONObject(response).getString("reqAMSvr");
                        if (reqAMSvr != null && reqAMSvr.equals("1")){
                        }
                        String mresponse = new JSONObject(response).getString("list");
                        // Only a non-empty "list" string reaches devicesAnalyzeMsg.
                        if (mresponse != null && mresponse.length() != 0){
                            mDevicesAnalyzeMsg.AnalyzeMsg(mresponse);
                            LOG.i("AM DeviceList" + mresponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure body whose "status" is "467" clears every stored account and posts
                // DeviceListEvent so screens redraw with an empty list; any other status is only
                // logged.
                if (responseBody != null){
                    String response = new String(responseBody);
                    LOG.i("AM DeviceList" + response);
                    try {
                        String mresponse = new JSONObject(response).getString("status");
                        LOG.i("Push getDeviceList" + mresponse);
                        if (mresponse != null && mresponse.length() != 0){
                            if(mresponse.equals("467")){
                                LOG.i("Push getDeviceList" + mresponse);
                                MainApplication.AccountManager.clearAccountList();
                                EventBusFactory.getInstance().post(new DeviceListEvent());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Holds at most one reminder dialog; a new call dismisses the previous one before replacing
     * it.
     */
    private static Dialog k1Build;
    /**
     * Fills the shared layout with the reminder label in pushmsg_name, name in pushmsg_time and
     * time in user_login_name. The dialog ignores outside touches, so only the OK button closes
     * it.
     */
    public static void showAW1Build(String deviceid,String time ,String name, final Context mContext)
    {
        if(k1Build != null){
            k1Build.dismiss();
        }
        k1Build = new Dialog(mContext, R.style.dialog);

        // The window is sized and given its layout after show(); findViewById below finds nothing
        // until setContentView has run.
        k1Build.show();
        Window window = k1Build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        k1Build.setCanceledOnTouchOutside(false);
        TextView reminderText = (TextView) k1Build.findViewById(R.id.pushmsg_name);
        TextView nameText = (TextView) k1Build.findViewById(R.id.pushmsg_time);
        TextView timeText = (TextView) k1Build.findViewById(R.id.user_login_name);
        timeText.setVisibility(View.VISIBLE);
        reminderText.setText(mContext.getString(R.string.selnevik_reminder));
        nameText.setText(name);
        timeText.setText(time);
        timeText.setTextColor(mContext.getResources().getColor(R.color.h4_record_calend_done));
        final Button buildButton = (Button) k1Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                k1Build.dismiss();

            }
        });
    }


    private static Dialog pushMsgBuild;
    /**
     * Dismisses whatever dialog was last shown, then reuses or creates the dialog kept for
     * deviceid in DialogHashMap. Unlike showAW1Build, a touch outside closes it.
     */
    public static void showBuild(String deviceid,String time ,String name, final Context mContext)
    {
        if(pushMsgBuild != null){
            pushMsgBuild.dismiss();
        }
        pushMsgBuild =  DialogHashMap.get(deviceid);

        if (pushMsgBuild == null)
        {
            pushMsgBuild = new Dialog(mContext, R.style.dialog);
            DialogHashMap.put(deviceid,pushMsgBuild);
        }
        pushMsgBuild.show();
        Window window = pushMsgBuild.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setContentView inflates fresh views on every call, so the button found below is new each
        // time and needs its own map entry and listener.
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        pushMsgBuild.setCanceledOnTouchOutside(true);
        TextView reminderText = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_name);
        TextView nameText = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_time);
        TextView timeText = (TextView) pushMsgBuild.findViewById(R.id.user_login_name);
        timeText.setVisibility(View.VISIBLE);
        reminderText.setText(mContext.getString(R.string.selnevik_reminder));
        nameText.setText(name);
        timeText.setText(time);
        timeText.setTextColor(mContext.getResources().getColor(R.color.h4_record_calend_done));
        final Button buildButton = (Button) pushMsgBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // The listener looks the dialog up through this map rather than the static field, so it
        // closes its own dialog even after pushMsgBuild points to another device's dialog.
        ButtonHashMap.put(buildButton,pushMsgBuild);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Dialog mDialog = ButtonHashMap.get(buildButton);
                if (mDialog != null)
                {
                    mDialog.dismiss();
                }
            }
        });
    }

    private static Dialog DialogBuild;
    /**
     * Shows the login-on-another-phone notice: the time line is hidden, the login text is shown,
     * and only the OK button dismisses it.
     */
    public static void showUserBuild(Context mContext)
    {
        if(DialogBuild != null){
            DialogBuild.dismiss();
        }
        DialogBuild = new Dialog(mContext, R.style.dialog);

        DialogBuild.show();
        Window window = DialogBuild.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        DialogBuild.setCanceledOnTouchOutside(false);
        TextView user_login_name = (TextView) DialogBuild.findViewById(R.id.user_login_name);
        TextView nameText = (TextView) DialogBuild.findViewById(R.id.pushmsg_name);
        TextView timeText = (TextView) DialogBuild.findViewById(R.id.pushmsg_time);
        nameText.setText(R.string.selnevik_reminder);
        nameText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        user_login_name.setText(R.string.selnevik_user_login);
        user_login_name.setVisibility(View.VISIBLE);
        final Button buildButton = (Button) DialogBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogBuild.dismiss();

            }
        });
    }





    /**
     * <p/>
     * 将显示通知(Notification)的代码与Activity分开，并使用NotificationManager显示通知
     *
     * @param cmsg
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected void showNotification(String cmsg) {
        // The tap target is fixed by pushActivity at the moment the notification is built.
        String classname = null;
        if(pushActivity != null && pushActivity.equals("MainActivity")){

            classname = "com.selnevik.activity.MainActivity";
        }else {
            classname = "com.selnevik.activity.LoginActivity";
        }
        // 创建一个NotificationManager的引用
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// 1. 创建渠道
        //检查版本是否兼容
        Notification.Builder builder = null;
        // Creating a channel whose id already exists does not add a second channel, so repeating
        // this on each call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            //向notification manager 提交channel
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this,id);
        }else{
            builder = new Notification.Builder(this);
        }

        Intent intent = new Intent();
        intent.setClassName(getPackageName(), classname);
        // Request code 100 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent, with
        // the latest intent replacing the earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

//2. 创建一个通知
        builder.setContentIntent(contentIntent);

        builder.setSmallIcon(R.drawable.icon_gcm); //设置小图标
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        builder.setLargeIcon(bmp); //设置大图标
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);  //点击后在通知栏自动消失
        builder.setOngoing(true);  //设置为一个正在进行的通知
        builder.setContentTitle(cmsg);
        Notification note = builder.build();
// 3. 建吧Notification提交给NotificationManager
        note.defaults |= Notification.DEFAULT_SOUND; //使用默认声音
        // The fixed id R.string.app_name makes each new notification replace the previous one
        // instead of stacking.
        manager.notify(R.string.app_name, note);

    }




    /**
     * Alarm event codes 0 to 16: codes 0 to 8 combine a trigger source (user, remote, timer) with
     * a mode (disarmed, armed, home), and 9 to 16 are alarm and power or connection events.
     */
    public class AW1_ALARM_TYPE{

        public static final int AW1_USER_TRIG_DISARMED        =0;
        public static final int AW1_USER_TRIG_ARMED           =1;
        public static final int AW1_USER_TRIG_HOME            =2;
        public static final int AW1_REMOTE_TRIG_DISARMED      =3;
        public static final int AW1_REMOTE_TRIG_ARMED         =4;
        public static final int AW1_REMOTE_TRIG_HOME          =5;
        public static final int AW1_TIMER_TRIG_DISARMED       =6;
        public static final int AW1_TIMER_TRIG_ARMED          =7;
        public static final int AW1_TIMER_TRIG_HOME           =8;
        public static final int AW1_TRIG_ALARM                =9;
        public static final int AW1_TAMPER_ALARM              =10;
        public static final int AW1_LOW_BATTERY               =11;
        public static final int AW1_USER_SOS_ALARM            =12;
        public static final int AW1_REMOTE_SOS_ALARM          =13;
        public static final int AW1_AC_DISCONNECTED           =14;
        public static final int AW1_AC_CONNECTED              =15;
        public static final int AW1_DEVICE_OFFLINE            =16;
    }

    @Override
    public void onDestroy() {
        // Mirrors onCreate by leaving the bus and removing the time-tick receiver; the static mApp
        // and acMger keep their values.
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        unregisterReceiver(receiver);
    }
}
