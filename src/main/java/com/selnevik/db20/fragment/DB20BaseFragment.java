/*
 * Shared base for the main activity's fragments. onCreate gathers the application, context, memory
 * cache and the activity's gid, and registers the fragment on the event bus; onDestroy unregisters
 * it and releases the camera-sound player. Most device senders put a JSON request into
 * buildMessage's envelope and pass it to doSendChat, which posts a SendMessage event after 100 ms.
 * sendSetFirmwareUpdate_H and sendGetWiFiList_H build Bundle-based messages through BcpMessage
 * instead. The other helpers forward title-bar and bottom-bar calls to DB20MainActivity, share
 * files through a chooser, hide the keyboard, and fetch a time-zone URL over HTTP.
 */
package com.selnevik.db20.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.Cache;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.RecvIOCtrlRESP;
import com.selnevik.event.SendMessage;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DB20BaseFragment extends DB20Fragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * The host activity, obtained by casting mContext in onCreate.
     */
    protected DB20MainActivity main;
    protected boolean isBound;
    protected MainApplication mApp;
    public Context mContext;
    public MemoryCache mMemoryCache;
    /**
     * Copied once from the activity in onCreate. The JSON senders check it and send nothing when
     * it is null.
     */
    public String gid;
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up only when not already set.
        if (mApp == null) {
            mApp = (MainApplication) getActivity().getApplication();
        }
        mContext = getActivity();
        // When getActivity() returns null, the static context held by DB20MainActivity is used
        // instead.
        if (mContext == null) {
            mContext = DB20MainActivity.context;
        }
        main = (DB20MainActivity) mContext;
        mMemoryCache = mApp.getMemoryCache();
        // Pairs with the unregister in onDestroy. onEvent and onEventMainThread are empty hooks
        // that subclasses can override to handle bus events.
        EventBusFactory.getInstance().register(this);
        gid = main.gid;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation. initSnapSound keeps an existing player, so it builds a new
        // one only when none exists, as after releaseMedia.
        initSnapSound();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    public void hideBottomHistory() {
        main.hideBottomHistory();
    }


    public void showBottomHistory(String size) {
        main.showBottomHistory(size);
    }

    public final MemoryCache getMemoryCache() {
        return mApp.getMemoryCache();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final Cache getCache() {
        return mApp.getCache();
    }

    /**
     * Resets every title-bar widget: image resource 0 clears the image, empty text clears the
     * labels, and the center title is hidden. Each screen therefore starts from a blank bar before
     * setting its own items.
     */
    protected void setActionTitle() {
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        actionBack.setImageResource(0);

        TextView actionBackName = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        actionBackName.setText("");

        TextView action_center_title_name = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        action_center_title_name.setText("");
        action_center_title_name.setVisibility(View.GONE);

        ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.db20_action_right_left_image);
        actionRightEdit.setImageResource(0);

        ImageButton actionRightRightImage = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
        actionRightRightImage.setImageResource(0);

        TextView actionRightDelete = (TextView) getActivity().findViewById(R.id.db20_action_right_right_text);
        actionRightDelete.setText("");
    }


    public void hideMainBottom() {
        main.hideMainBottom();
    }

    public void showMainBottom() {
        main.showMainBotton();
    }


    /**
     * Shows the bottom bar, stores 1 in the activity's static currIndex, then asks the activity to
     * start fragment 1.
     */
    public void showHistory() {
        showMainBottom();
        DB20MainActivity.currIndex = 1;
        main.startFragment(1);
    }


    public void DB20Finish() {
        // isShow is cleared on the activity before it is finished.
        main.isShow = false;
        main.finish();
    }

    public void hideActionTitle() {
        main.hideActionTitle();
    }

    public void showActionTitle() {
        main.showActionTitle();
    }

    protected void doSendChat(String gid, final String msgbody) {
        // A null gid or body is dropped silently. Otherwise a SendMessage event is posted to the
        // bus 100 ms later for whichever subscriber sends it.
        if (gid != null && msgbody != null) {
            EventBusFactory.getInstance().postDelayed(new SendMessage(gid, msgbody), 100);

        }
    }

    public void onEvent(EventMessage msg) {

    }

    public void onEventMainThread(RecvIOCtrlRESP e) {
    }

    public void hideSoftKeyboard() {
        Context applicationContext = getActivity().getApplicationContext();
        InputMethodManager inputManager = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view with a window token, otherwise nothing happens. HIDE_NOT_ALWAYS
        // leaves the keyboard up if the user opened it explicitly.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Wildcard MIME types passed as type to shareSingleImage and shareMultipleImage.
     */
    public static String SHARE_TYPE_VODE = "video/*";
    public static String SHARE_TYPE_IMG = "image/*";

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, then stops and frees the sound player.
        EventBusFactory.getInstance().unregister(this);
        releaseMedia();
    }

    public void sendCheckTimeZone(String timezone, String timeZoneName, String url, final String setTimeZongurl) {
        // timeZoneName is appended to url as is, with no encoding, and fetched with an
        // asynchronous GET on a new client.
        String setTimeZone = url + timeZoneName;
        LOG.i("setTimeZone++" + setTimeZone);
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(setTimeZone, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the body may be null, for example when no response arrived, so it is
                // checked before decoding.
                if (responseBody != null) {
                    String result = new String(responseBody);
                }
            }
        });
    }

    public void sendCheckTimeZone(String timezoneId, String timezone) {
        // SystemUtility turns the zone id into a URL, which goes into a device message through
        // sendSetTimezone_H.
        String setTimeZone = SystemUtility.getTimeZoneUrl(timezoneId);
        sendSetTimezone_H(setTimeZone);
    }

    private void sendSetTimezone_H(String setTimeZone) {

        JSONObject jsonObjRequest = new JSONObject();
        // The request carries the action fw_up with the URL as fw_url.
        try {
            jsonObjRequest.put("action", "fw_up");
            jsonObjRequest.put("fw_url", setTimeZone);
        } catch (Exception ex) {
        }
        String msgbody = buildMessage(jsonObjRequest);
        doSendChat(gid, msgbody);
    }


    /**
     * @param type image:SHARE_TYPE_IMG   video:SHARE_TYPE_VODE
     */
    public void shareSingleImage(String filePath, String type) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getActivity(), "com.meltazo.h4plus.fileprovider",
                    new File(filePath));
        } else {
            imageUri = Uri.fromFile(new File(filePath));
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(type);
        // The chooser opens with an empty title.
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * @param type image:SHARE_TYPE_IMG   video:SHARE_TYPE_VODE
     */
    public void shareMultipleImage(List<String> filePath, String type) {
        // Each path gets the same URI choice as in shareSingleImage. An empty list still opens the
        // chooser, with no streams.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        Uri imageUri;
        for (int j = 0; j < filePath.size(); j++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getActivity(), "com.meltazo.h4plus.fileprovider",
                        new File(filePath.get(j)));
            } else {
                imageUri = Uri.fromFile(new File(filePath.get(j)));
            }
            imageUris.add(imageUri);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType(type);
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    public void sendSetFirmwareUpdate_H(String url) {
        // Addressed by the device id from the cache rather than gid. A null id sends nothing.
        String deviceId = getCache().getDB20DeviceId();

        if (deviceId != null) {
            Account ac = MainApplication.AccountManager.getAccount(deviceId);
            String clientId = ac.getClientId();

            Bundle b = new Bundle();
            b.putString("action", "fw_up");
            b.putString("fw_url", url);

            // The message comes from the account's client id, the device id and the Bundle of
            // action and fw_url.
            String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
            LOG.i("--message+" + msgbody.toString());
            doSendChat(deviceId, msgbody);
            LOG.i("dddd pt180h = " + msgbody);
        }
    }

    /**
     * 发送 更改门铃模式消息
     */
    public void sendSetRingIndex(int type) {
        if (gid != null) {
            // Body {"action":"ring_index_set","ring_index":type}, placed in buildMessage's
            // envelope.
            JSONObject jsonObjRequest = new JSONObject();
            try {
                jsonObjRequest.put("action", "ring_index_set");
                jsonObjRequest.put("ring_index", type);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }
    }

    /**
     * 同步 设置时区
     */

    public void sendSetTimezone(String time) {
        if (gid != null) {
            // time is sent unchanged as the timezone field of a timezone_set action.
            JSONObject jsonObjRequest = new JSONObject();
            try {
                jsonObjRequest.put("action", "timezone_set");
                jsonObjRequest.put("timezone", time);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }
    }

    /**
     * 发送 设置夜视
     */
    public void sendSetNightVision(int stas) {
        if (gid != null) {
            // stas is passed through as the state of night_on, with no range check.
            JSONObject jsonObjRequest = new JSONObject();
            try {
                jsonObjRequest.put("action", "night_on");
                jsonObjRequest.put("state", stas);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }
    }

    /**
     * 发送 设备日期格式
     */
    public void sendSetDeviceTimeFormat(int type) {
        if (gid != null) {
            // type is sent as format_type under the date_format action.
            JSONObject jsonObjRequest = new JSONObject();
            try {
                jsonObjRequest.put("action", "date_format");
                jsonObjRequest.put("format_type", type);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }
    }

    /**
     * 发送 设置更新频率
     */
    public void sendSetVideoFrequence(int state) {
        if (gid != null) {
            // state is sent under the video_freq action.
            JSONObject jsonObjRequest = new JSONObject();
            try {
                jsonObjRequest.put("action", "video_freq");
                jsonObjRequest.put("state", state);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }
    }

    /**
     * 发送 设置视频清晰度
     */
    public void sendSetVideoQuality(int mode) {
        if (gid != null) {
            // mode is sent as video_mode under the video_switch action.
            JSONObject jsonObjRequest = new JSONObject();
            try {
                jsonObjRequest.put("action", "video_switch");
                jsonObjRequest.put("video_mode", mode);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }

    }

    /**
     * Puts the request under request, next to subject video, inside message. For night_on with
     * state 1 the result is
     * {"message":{"request":{"action":"night_on","state":1},"subject":"video"}}. A JSON error is
     * swallowed and the partly filled object's text is returned.
     */
    private String buildMessage(JSONObject jsonObjRequest) {

        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {
            jsonObjValue.put("request", jsonObjRequest);
            jsonObjValue.put("subject", "video");

            jsonObjMessage.put("message", jsonObjValue);
        } catch (Exception ex) {
        }
        return jsonObjMessage.toString();
    }

    public void sendGetWiFiList_H() {
        if (gid != null) {
            // The account for gid supplies the client id that BcpMessage needs. Only the action
            // wifi_scan is sent.
            Account ac = MainApplication.AccountManager.getAccount(gid);
            String clientId = ac.getClientId();

            Bundle b = new Bundle();
            b.putString("action", "wifi_scan");

            String msgbody = BcpMessage.buildActionMessage_H(clientId, gid, b);
            LOG.e("--message+" + msgbody.toString());
            doSendChat(gid, msgbody);
        }
    }

    /**
     * 发送 设置 配置WIFI
     */
    public void sendSetWifi(String ssid, String pwd, String authMode) {
        if (gid != null) {
            // ssid, pwd and authMode are sent unchanged as ssid, passwd and auth_mode.
            JSONObject jsonObjRequest = new JSONObject();
            try {
                jsonObjRequest.put("action", "wifi_config");
                jsonObjRequest.put("ssid", ssid);
                jsonObjRequest.put("passwd", pwd);
                jsonObjRequest.put("auth_mode", authMode);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }
    }

    public void sendSetTamper(int sw) {
        if (gid != null) {
            JSONObject jsonObjRequest = new JSONObject();
            try {
                // sw is sent as the state of tamper_sw_set.
                jsonObjRequest.put("action", "tamper_sw_set");
                jsonObjRequest.put("state", sw);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }
    }

    /**
     * Sends the voice message switch (0 off, 1 on) and when it plays after a ring (index of the
     * play-when wheel).
     */
    public void sendSetVoiceMessage(int state, int index) {
        if (gid != null) {
            // Both values go into one voice_msg_set request, so the switch and the timing always
            // travel together.
            JSONObject jsonObjRequest = new JSONObject();
            try {
                jsonObjRequest.put("action", "voice_msg_set");
                jsonObjRequest.put("voice_msg_state", state);
                jsonObjRequest.put("voice_msg_index", index);
            } catch (Exception ex) {
            }
            String msgbody = buildMessage(jsonObjRequest);
            doSendChat(gid, msgbody);
        }
    }

    public void Capture() {
        // Plays the prepared camera sound. Does nothing if initSnapSound failed, was never called,
        // or the player has been released.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

    }

    public void initSnapSound() {
        // Without an activity the method returns without building a player, and Capture stays
        // silent until a later call succeeds.
        if (getActivity() == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor file = getActivity().getResources().openRawResourceFd(R.raw.camera);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // MediaPlayer lets the descriptor be closed once setDataSource returns. On
                // IOException the catch closes it instead, and the player is released and nulled.
                file.close();

                // Both channels at 60 percent.
                mediaPlayer.setVolume(0.6f, 0.6f);
                // prepare is synchronous, so the sound is ready when Capture calls start.
                mediaPlayer.prepare();
            } catch (IOException e) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    public void releaseMedia() {
        // The player is nulled after release so Capture skips it and initSnapSound can build a new
        // one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
