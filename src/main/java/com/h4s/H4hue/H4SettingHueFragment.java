/*
 * Shows the settings screen for one Hue bridge: whether a bridge is configured, four mode entries
 * (disarm, arm, home, alarm) and a delete action. On creation it clears the shared H4sCtrl light,
 * scene and room caches and requests the bridge list. Replies arrive through a LiveDataBus
 * observer, which is attached in onResume and detached in onStop. deviceInfoMsg parses each reply
 * and passes the rooms, lights, scenes or bridge to H4sCtrl; after a bridge reply it posts message
 * 2, which re-reads the bridge ID and then either requests lights and rooms or shows the empty
 * state. Tapping a mode sends an event code and opens HueModeFragment, unless the bridge was
 * reported unreachable.
 */
package com.h4s.H4hue;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingHueFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private TextView no_hue_tv;
    /**
     * The activity-level manager, taken in onCreateView. The back button, the delete flow and
     * onBack pop its back stack, and the add-Hue transaction is built on it.
     */
    private FragmentManager fm;
    private RelativeLayout hue_disarm_rl, hue_arm_rl, hue_alarm_rl, hue_home_rl;
    /**
     * The bridge identifier from H4sCtrl.K1HueBean, read in onCreate and read again on every
     * message 2. A value of -1 is treated as no bridge configured; any other value is sent as
     * "bridgeid" in each mode event.
     */
    private int hueID;
    /**
     * onClick begins a fresh transaction before the add-Hue navigation, because a
     * FragmentTransaction can be committed only once.
     */
    private FragmentTransaction ft;
    private View view;
    /**
     * Holds the current unreachable-bridge dialog so showBuild can dismiss the previous one first,
     * which keeps at most one on screen.
     */
    private Dialog build;
    private LinearLayout hue_mode_lit;
    private Button delete_hue;
    /**
     * Set to true when a hue reply says the bridge network is unreachable or not in the LAN.
     * Nothing in this class sets it back, so from then on every mode tap shows the warning dialog
     * instead of sending an event.
     */
    private boolean isBridgeNetwor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the shared caches before the bridge request means the lights, scenes and rooms
        // stored afterwards come only from replies received while this screen is open.
        H4sCtrl.k1HueLightMap.clear();
        H4sCtrl.k1HueSceneList.clear();
        H4sCtrl.k1HueWhereMap.clear();
        hueID = H4sCtrl.K1HueBean.getHueID();
        // An inherited request. In deviceInfoMsg a return_bridges_info reply leads to message 2.
        sendGetAllBride();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        view = inflater.inflate(R.layout.h4_fragment_setting_hue, null);
        initActionTitle();
        initView();
        // Message 2 chooses between the mode list and the empty text from the current bridge ID,
        // so the layout is right before any reply arrives. It must run after initView because it
        // touches hue_mode_lit and no_hue_tv.
        handler.sendEmptyMessage(2);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // observeForever ignores the lifecycle, so this registration is paired with the removal in
        // onStop; each resume adds the same observer instance again.
        onLiveDataEventForever();
    }

    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    /**
     * Only messages whose device ID equals the cached H4 gateway ID are handled; other posts on
     * this shared bus key are ignored.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg resqMsg) {
            if (resqMsg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())) {
                deviceInfoMsg(resqMsg.getMsg());
            }
        }
    };


    private void initActionTitle() {
        ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton rightButton = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        title.setText(getString(R.string.selnevik_set_hue_add));
        menu.setImageResource(R.drawable.selnevik_ic_back);
        menu.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        rightButton.setVisibility(View.GONE);
        menu.setOnClickListener(this);
    }

    private void initView() {
        RelativeLayout hue_rl = (RelativeLayout) view.findViewById(R.id.add_hue_rl);
        hue_rl.setOnClickListener(this);
        hue_mode_lit = (LinearLayout) view.findViewById(R.id.hue_mode_lit);
        no_hue_tv = (TextView) view.findViewById(R.id.no_hue);
        delete_hue = (Button) view.findViewById(R.id.delete_hue);
        hue_disarm_rl = (RelativeLayout) view.findViewById(R.id.hue_disarm_rl);
        hue_arm_rl = (RelativeLayout) view.findViewById(R.id.hue_arm_rl);
        hue_home_rl = (RelativeLayout) view.findViewById(R.id.hue_home_rl);
        hue_alarm_rl = (RelativeLayout) view.findViewById(R.id.hue_alarm_rl);
        hue_disarm_rl.setOnClickListener(this);
        hue_arm_rl.setOnClickListener(this);
        hue_home_rl.setOnClickListener(this);
        hue_alarm_rl.setOnClickListener(this);
        delete_hue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {//返回按钮
            fm.popBackStack();
        } else if (id == R.id.add_hue_rl) {//添加hue
            HueAddFragment hueAddFragment = new HueAddFragment();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, hueAddFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (id == R.id.hue_disarm_rl) {//hue disarm mode
            // Every mode branch follows the same pattern. If the bridge was reported unreachable,
            // only the warning dialog appears. Otherwise a {"bridgeid": hueID, "event": code}
            // request is sent and HueModeFragment opens with the same code as a string; for
            // example, disarm sends event 12 and mode "12".
            if (isBridgeNetwor) {
                showBuild();
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bridgeid", hueID);
                    jsonObject.put("event", 12);
                    sendGstBrideSetting(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Navigation sits after the try block, so a JSONException from put only skips the
                // request, not the screen change.
                stardModeFragment("12");
            }
        } else if (id == R.id.hue_arm_rl) {//hue arm mode
            if (isBridgeNetwor) {
                showBuild();
            } else {
                JSONObject jsonObject13 = new JSONObject();
                try {
                    jsonObject13.put("bridgeid", hueID);
                    jsonObject13.put("event", 13);
                    sendGstBrideSetting(jsonObject13);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stardModeFragment("13");
            }
        } else if (id == R.id.hue_home_rl) {//hue home mode
            if (isBridgeNetwor) {
                showBuild();
            } else {
                JSONObject jsonObject14 = new JSONObject();
                try {
                    jsonObject14.put("bridgeid", hueID);
                    jsonObject14.put("event", 14);
                    sendGstBrideSetting(jsonObject14);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stardModeFragment("14");
            }
        } else if (id == R.id.hue_alarm_rl) {//hue alarm mode
            // Alarm uses code 10 rather than continuing the 12 to 14 run; in every branch the
            // event number and the mode string must match.
            if (isBridgeNetwor) {
                showBuild();
            } else {
                JSONObject jsonObject10 = new JSONObject();
                try {
                    jsonObject10.put("bridgeid", hueID);
                    jsonObject10.put("event", 10);
                    sendGstBrideSetting(jsonObject10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stardModeFragment("10");
            }
        } else if (id == R.id.delete_hue) {//删除
            deleteBridge();
        }
    }

    /**
     * Builds a confirmation dialog. The button with id custom_dialog_ok_1 shows the "no" string
     * and only closes the dialog, while custom_dialog_cancel_1 shows the "yes" string and carries
     * out the deletion.
     */
    private void deleteBridge() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button custom_dialog_CANCEL_1 = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        Button custom_dialog_OK_1 = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) dialog.findViewById(R.id.prv_warning);//标题
        TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);//内容
        custom_dialog_CANCEL_1.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
        custom_dialog_OK_1.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
        custom_dialog_CANCEL_1.setTextColor(getResources().getColor(R.color.color_939399));
        custom_dialog_OK_1.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        custom_dialog_OK_1.setText(R.string.selnevik_no);
        custom_dialog_CANCEL_1.setText(R.string.selnevik_yes);
        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(getString(R.string.selnevik_hue_delete_hue));
        custom_dialog_OK_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        custom_dialog_CANCEL_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete is sent only for a real bridge ID. With -1 the dialog still closes and
                // the screen still pops.
                if (H4sCtrl.K1HueBean.getHueID() != -1) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(H4sCtrl.K1HueBean.getHueID());
                    sendDeleteBride(jsonArray);
                }
                dialog.dismiss();
                fm.popBackStack();
                // After leaving the screen, the bridge list is requested again so the shared
                // bridge data can reflect the deletion.
                sendGetAllBride();
            }
        });
    }

    private void showBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        // Touching outside the dialog does not close it; only the OK button dismisses it.
        build.setCanceledOnTouchOutside(false);
        TextView dialog_connect_title = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar bar2 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        // Both progress bars of the reused connecting layout are hidden, so it reads as a plain
        // message with a single button.
        bar.setVisibility(View.GONE);
        bar2.setVisibility(View.GONE);
        Button back = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        dialog_connect_title.setVisibility(View.VISIBLE);
        back.setText(getString(R.string.selnevik_ok));
        dialog_connect_title.setText("" + getResources().getString(R.string.selnevik_hue_bridge_network));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    private void stardModeFragment(String mode) {
        // The shared setting bean is reset before each mode screen opens, so whatever it held for
        // an earlier mode is not carried over from here.
        H4sCtrl.k1HueSettingBean = null;
        HueModeFragment hueModeFragment = new HueModeFragment();
        // Uses this fragment's own manager, unlike the add-Hue path, which uses the activity
        // manager fm.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Bundle b = new Bundle();
        b.putString("mode", mode);
        hueModeFragment.setArguments(b);
        transaction.replace(R.id.content_frame, hueModeFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Handles only payloads containing "hue". The expected shape is {"message":{"response":"<json
     * text>"}}, where the response text holds an "action" and a payload key. For example, a
     * response of {"action":"respond_lights_info","lights":[...]} passes the array's JSON text to
     * H4sCtrl.updateBridgeLights. Missing keys or malformed JSON raise a JSONException, which is
     * caught below and ends handling of that message.
     */
    public void deviceInfoMsg(String deviceInfoMsg) {
        if (deviceInfoMsg.contains("hue")) {
            try {
                // The unreachable check runs on the raw text before parsing, so the flag is set
                // and the icons greyed even if the parse later fails. UpdateHue touches views,
                // hence runOnUiThread.
                if (deviceInfoMsg.contains("bridge network unreachable") || deviceInfoMsg.contains("bridge not in LAN")) {
                    isBridgeNetwor = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateHue();
                        }
                    });
                }
                JSONObject jsonObject = new JSONObject(deviceInfoMsg);
                JSONObject data = jsonObject.getJSONObject("message");
                String response = data.getString("response");
                String actionStr = new JSONObject(response).getString("action");
                // Rooms are matched on the parsed action, while lights, scenes and bridges are
                // matched as substrings of the whole raw message, tested in that order; the first
                // branch that matches wins.
                if (actionStr != null && actionStr.equals("respond_rooms_info")) {
                    String rooms = new JSONObject(response).getString("rooms");
                    // getString throws when the key is absent, so this length test only skips an
                    // empty string value.
                    if (rooms != null && rooms.length() != 0) {
                        H4sCtrl.updateBridgeWhere(rooms);
                    }
                } else if (deviceInfoMsg.contains("respond_lights_info")) {
                    String lights = new JSONObject(response).getString("lights");
                    if (lights != null && lights.length() != 0) {
                        H4sCtrl.updateBridgeLights(lights);
                    }

                } else if (deviceInfoMsg.contains("respond_scenes_info")) {
                    String scenes = new JSONObject(response).getString("scenes");
                    if (scenes != null && scenes.length() != 0) {
                        H4sCtrl.updateBridgeScenes(scenes);
                    }
                } else if (deviceInfoMsg.contains("return_bridges_info")) {
                    String bridge = new JSONObject(response).getString("bridge");
                    if (bridge != null && bridge.length() != 0) {
                        H4sCtrl.updateBridgeInfo(bridge);
                    }
                    // Sent only after a bridge reply and after the bridge cache update, so message
                    // 2 reads the updated bridge ID.
                    handler.sendEmptyMessage(2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void UpdateHue() {
        // Greys all four mode icons and labels using the offline drawables and a light text
        // colour; nothing in this class restores the normal look.
        if (isBridgeNetwor) {
            ImageView iv_2 = (ImageView) view.findViewById(R.id.iv_2);
            TextView disarm_tv = (TextView) view.findViewById(R.id.disarm_tv);
            ImageView iv_3 = (ImageView) view.findViewById(R.id.iv_3);
            TextView arm_tv = (TextView) view.findViewById(R.id.arm_tv);
            ImageView iv_4 = (ImageView) view.findViewById(R.id.iv_4);
            TextView home_tv = (TextView) view.findViewById(R.id.home_tv);
            ImageView iv_5 = (ImageView) view.findViewById(R.id.iv_5);
            TextView alarm_tv = (TextView) view.findViewById(R.id.alarm_tv);
            iv_2.setImageDrawable(getResources().getDrawable(R.drawable.hue_disarm_offile));
            disarm_tv.setTextColor(getResources().getColor(R.color.color_cccccc));
            iv_3.setImageDrawable(getResources().getDrawable(R.drawable.hue_arm_offile));
            arm_tv.setTextColor(getResources().getColor(R.color.color_cccccc));
            iv_4.setImageDrawable(getResources().getDrawable(R.drawable.hue_home_offile));
            home_tv.setTextColor(getResources().getColor(R.color.color_cccccc));
            iv_5.setImageDrawable(getResources().getDrawable(R.drawable.hue_alarm_offile));
            alarm_tv.setTextColor(getResources().getColor(R.color.color_cccccc));
        }
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. deviceInfoMsg posts through it to reach that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Read again each time because a bridge reply may have changed K1HueBean since
                    // onCreate.
                    hueID = H4sCtrl.K1HueBean.getHueID();
                    if (hueID != -1) {
                        // Only lights and rooms are requested here; scenes are not requested in
                        // this class, though deviceInfoMsg still accepts scene replies.
                        sendGetLightsInfo(hueID);
                        sendGetRoomsInfo(hueID);
                        hue_mode_lit.setVisibility(View.VISIBLE);
                        no_hue_tv.setVisibility(View.GONE);
                    } else {
                        no_hue_tv.setVisibility(View.VISIBLE);
                        hue_mode_lit.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Removes the observer added in onResume. The anonymous observer holds a reference to this
        // fragment, so removing it also stops bus messages reaching a stopped screen.
        onLiveDataEventRemove();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBack() {
        // Pops the activity back stack itself, then defers to the base implementation and passes
        // its return value through.
        fm.popBackStack();
        return super.onBack();
    }
}
