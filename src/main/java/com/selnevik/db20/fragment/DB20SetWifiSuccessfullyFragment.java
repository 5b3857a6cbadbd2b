/*
 * Shows the final step of the access-point Wi-Fi setup and, when the start button is pressed,
 * hands the new device over to the main screen. onResume reads the device id from the fragment
 * arguments. onClick uses that id to post a time-zone message through the event bus, fetch the
 * device's notification settings over HTTPS and store the device as the current one. It then
 * resets the guide's static state and finishes the hosting activity. The HTTP reply comes back
 * asynchronously and is parsed into a ringtone index that is saved in the application cache.
 */
package com.selnevik.db20.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.database.Account;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.event.DB20WifiSetEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.SendMessage;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20SetWifiSuccessfullyFragment extends Fragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * Device id for the whole click flow; starts empty and becomes null if the arguments lack
     * "deviceId", and TextUtils.isEmpty treats both cases as no device.
     */
    private String mGid = "";
    private Button start;
        private Button retry;
    private Button cancel;
    private View view;
    private FragmentManager ftm;
    private DB20APWifiActivity apActivity;
    private String timeZoneID;
    private ProgressBar progressBar1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ftm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.db20_frag_setwifisuccessfully, null);
        apActivity = (DB20APWifiActivity) getActivity();
        start = (Button) view.findViewById(R.id.star_tbtn);
        start.setOnClickListener(this);
        // The registered handler does nothing except return true on each back press.
        apActivity.setOnBackClickListener(new DB20APWifiActivity.OnBackClickListener() {

            @Override
            public boolean onBack() {
                return true;
            }
        });
        return view;
    }

    public void onResume() {
        super.onResume();
        // The id is read here rather than in onCreateView, so it is refreshed each time the
        // fragment resumes, before any click can use it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGid = getArguments().getString("deviceId");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.star_tbtn:
                String email = MainApplication.getInstance().getCache().getUsername();
                String pwd = MainApplication.getInstance().getCache().getPassword();
                // Posted after 200 ms on every start click, even when no device id is known.
                EventBusFactory.getInstance().postDelayed(new GetDeviceList(getActivity(), email, pwd),
                        200);

                // All device-specific work needs an id; with none, the user is only sent out of
                // the setup flow.
                if (!TextUtils.isEmpty(mGid)) {
                    Log.e("tag", "gid = " + mGid);

                    // Uses the phone's current zone ID, so the device follows the phone's time
                    // zone.
                    TimeZone tz = TimeZone.getDefault();
                    timeZoneID = tz.getID();
                    sendSetTimezone(timeZoneID);

                    sendGetPsbInfo(email, pwd, mGid);

                    // Marks the new device as the active DB20 account and device id before the
                    // main screen starts, so that screen can read them.
                    Account ac = MainApplication.AccountManager.getAccount(mGid);
                    MainApplication.mApp.setmDB20Account(ac);
                    MainApplication.mApp.getCache().setDB20DeviceId(mGid);

                    EventBusFactory.getInstance().post(new DB20WifiSetEvent());
                    Intent intent = new Intent(getActivity(), DB20MainActivity.class);
                    startActivity(intent);

                }
                // These static fields of the guide fragment are reset on every click, with or
                // without an id, so a later setup run starts again from its first page.
                DB20APGuideFragment.pageCount = 1;
                DB20APGuideFragment.AP = 0;
                DB20APGuideFragment.isSetAp = false;

                // Finishing here means the HTTP reply from sendGetPsbInfo can arrive after the
                // fragment is detached.
                apActivity.finish();
                break;
            default:
                break;
        }

    }

    /**
     * 时区设置
     */
    public void sendSetTimezone(String timezone) {
        // Sends the zone under the action "timezone_set" for the device in mGid; with no id,
        // doSendChat drops the message.
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("action", "timezone_set");
            jsonObjRequest.put("timezone", timezone);
        } catch (Exception e) {
        }
        String msgbody = buildMessage(jsonObjRequest);
        doSendChat(mGid, msgbody);
    }

    /**
     * Wraps a request as {"message": {"request": <request>, "subject": "video"}} and returns it as
     * a JSON string; a put failure is swallowed and leaves that key out.
     */
    private String buildMessage(JSONObject jsonObjRequest) {
        JSONObject jsonObjMessage = new JSONObject();

        JSONObject jsonObjValue = new JSONObject();

        try {
            jsonObjValue.put("request", jsonObjRequest);
            jsonObjValue.put("subject", "video");
            jsonObjMessage.put("message", jsonObjValue);
        } catch (Exception e) {
        }
        return jsonObjMessage.toString();
    }

    /**
     * Sends nothing if either argument is null; otherwise the SendMessage event is posted with a
     * 100 ms delay.
     */
    protected void doSendChat(String deviceId, String body) {
        if (null == deviceId || null == body) {
            return;
        }
        EventBusFactory.getInstance().postDelayed(new SendMessage(deviceId, body), 100);
    }

    /**
     * 获取提示音
     */
    private void sendGetPsbInfo(String email, String pwd, final String gid) {
        // The URL is built from the email and device id; the password goes in a header, not in the
        // URL.
        String url = SystemUtility.getPsbInfo2(email, gid);

        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // If encoding fails, the raw password is still sent in the header.
            pwd = URLEncoder.encode(pwd, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("dcsn", pwd);

        client.setURLEncodingEnabled(true);// 是否会进行一个Encode的过程
        client.setSSLSocketFactory(sf);

        // Only a successful reply with a body is parsed; failures are ignored, so no ringtone
        // index is stored.
        client.get(url, new AsyncHttpResponseHandler() {
            // 请求成功会调用这个方法
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Response(response, gid);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Parses the notification-settings reply and, when it matches gid, saves which ringtone label
     * the device uses as an index from 0 to 5.
     */
    private void Response(String response, String gid) {
        Log.e("db20 notification", "gid ======= " + gid + "response ====== " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "status" or "data" key throws JSONException, which is caught below, so
            // nothing is saved.
            String status = jsonObject.getString("status");
            if (status != null && status.equals("467")) {
            } else {
                JSONArray jsonArrayResult = jsonObject.getJSONArray("data");
                int AccountCount = jsonArrayResult.length();// 账号个数
                if (AccountCount > 0) {
                    // Only the first entry of "data" is looked at.
                    JSONObject pushObj = jsonArrayResult.getJSONObject(0);
                    String tone = pushObj.optString("tone", "");
                    String deviceID = pushObj.optString("deviceID", "");
                    String prompt_value[];
                    // getString needs the fragment to be attached. When it is detached, the labels
                    // are read from the application instead.
                    if (isAdded()) {
                        prompt_value = new String[]{getString(R.string.db20_set_notification_ringtone),
                                getString(R.string.db20_set_notification_doorbell1),
                                getString(R.string.db20_set_notification_doorbell2),
                                getString(R.string.db20_set_notification_doorbell3),
                                getString(R.string.db20_set_notification_doorbell4),
                                getString(R.string.db20_set_notification_doorbell5)};
                    } else {
                        MainApplication app = MainApplication.getInstance();
                        prompt_value = new String[]{app.getString(R.string.db20_set_notification_ringtone),
                                app.getString(R.string.db20_set_notification_doorbell1),
                                app.getString(R.string.db20_set_notification_doorbell2),
                                app.getString(R.string.db20_set_notification_doorbell3),
                                app.getString(R.string.db20_set_notification_doorbell4),
                                app.getString(R.string.db20_set_notification_doorbell5)};
                    }

                    // Nothing is stored if the entry belongs to another device.
                    if (deviceID.equals(gid)) {
                        // A missing or empty tone counts as the first label.
                        if (tone == null || tone.length() == 0) {
                            tone = prompt_value[0];
                        }
                        // The tone is matched against the localized labels; for example, a tone
                        // equal to the third doorbell label gives index 3, stored as "3", and an
                        // unknown tone falls back to 0.
                        int prompt_index;
                        if (tone.equals(prompt_value[0]))// 默认
                        {
                            prompt_index = 0;
                        } else if (tone.equals(prompt_value[1])) {
                            prompt_index = 1;
                        } else if (tone.equals(prompt_value[2])) {
                            prompt_index = 2;
                        } else if (tone.equals(prompt_value[3])) {
                            prompt_index = 3;
                        } else if (tone.equals(prompt_value[4])) {
                            prompt_index = 4;
                        } else if (tone.equals(prompt_value[5])) {
                            prompt_index = 5;
                        } else {
                            prompt_index = 0;
                        }
                        MainApplication.getInstance().getCache().setPusMsgAW1Ringtone(gid,
                                prompt_index + "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
