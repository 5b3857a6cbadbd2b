/*
 * Parses one JSON alarm push and posts it as an OnAlarmPushMsgEvent on the event bus. The raw text
 * is read for the event code, sensor naming, stamp and zone. The stamp is formatted in the
 * device's own GMT offset, with an hour added under DST. A title is built either from fixed camera
 * text or from the device name plus the alarm type text. A push that cannot be parsed as JSON is
 * logged and nothing is posted.
 */
package com.selnevik.mqttServer;

import android.content.Context;

import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an alarm push from a device's sub-topic 101 and hands it to the main screen, which shows
 * the alarm dialog or, for a doorbell ring (itemEvent "35"), the call screen.
 */
public class alarmAnalyzeMsg {
    private static final Log LOG = Log.getLog();
    private Context mContext;

    public alarmAnalyzeMsg(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * msg carries the push fields: {itemEvent, itemName, itemDef:{itemNameCode, num}, timeStamp
     * (epoch s), timeZone, dst}. The dialog text is "<device name> : <alarm text>" and the time is
     * shown in the device's zone as the notification does.
     */
    public void AnalyzeMsg(Account account, String gid, String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String itemEvent = json.optString("itemEvent");
            // A push without an event code is dropped silently, so no event is posted for it.
            if (itemEvent.length() == 0) {
                return;
            }
            String itemName = json.optString("itemName");
            String timeZone = json.optString("timeZone");
            String dst = json.optString("dst");
            // With no stamp, the current time in seconds is used.
            long timeStamp = json.optLong("timeStamp", System.currentTimeMillis() / 1000);
            int itemNameCode = -1;
            int num = -1;
            if (json.has("itemDef")) {
                // A present itemDef must carry both itemNameCode and num; otherwise getInt throws
                // and the whole push is dropped through the catch.
                JSONObject itemDef = new JSONObject(json.getString("itemDef"));
                itemNameCode = itemDef.getInt("itemNameCode");
                num = itemDef.getInt("num");
            }

            // An offset such as "+8" becomes "GMT+8", and an empty zone becomes plain "GMT". A
            // bare "GMT" is left as it is.
            if (!timeZone.contentEquals("GMT")) {
                timeZone = "GMT" + timeZone;
            }
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss ");
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
            long second = timeStamp;
            String dst_str = "";
            // Only the displayed time is shifted: a stamp of 1000 with dst "1" is shown as 4600 s
            // and gets a " DST" suffix.
            if (dst.equals("1")) {
                second = second + 3600;
                dst_str = " DST";
            }
            String time = "";
            String name = "";
            // Camera codes contain "A". Only A0 and A1 get text, so other A codes are posted with
            // an empty name and time.
            if (itemEvent.contains("A")) {
                if (itemEvent.equals("A0") || itemEvent.equals("A1")) {
                    name = "Activity detected by HD Wifi Camera at";
                    time = format.format(new Date(second * 1000)) + " " + timeZone + " " + dst_str;
                }
            } else {
                int event = Integer.valueOf(itemEvent);
                String sensorName = itemName;
                // A code from itemDef takes priority over the plain itemName text.
                if (itemNameCode != -1) {
                    sensorName = SystemUtility.getItmeNameCodeString(mContext, itemNameCode, num);
                }
                String deviceName = account.getNickName();
                // Without a nickname, the device id titles the alarm.
                if (deviceName == null) {
                    deviceName = gid;
                }
                name = deviceName + " : " + SystemUtility.getAlarmTypeString(mContext, event, sensorName);
                time = format.format(new Date(second * 1000)) + " " + timeZone + " " + dst_str;
            }

            OnAlarmPushMsgEvent alarmEvent = new OnAlarmPushMsgEvent(gid, time, name, msg);
            alarmEvent.setItemEvent(itemEvent);
            // The unshifted stamp is kept for the doorbell, even when DST moved the displayed
            // time.
            alarmEvent.setDb20TimeStamp(timeStamp);
            EventBusFactory.postEvent(alarmEvent);
        } catch (JSONException e) {
            LOG.e("alarm " + e.getMessage());
        }
    }
}
