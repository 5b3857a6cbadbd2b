/*
 * Runs the screen for adding a bridge. It calls sendSetBindBridhe at creation. Tapping search sets
 * isSendCheck, calls sendGetBindBrideName and shows a connecting dialog backed by a 60-second
 * countdown. Replies arrive through an observer registered with observeForever on the
 * "key_device_info_msg" LiveDataBus channel between onResume and onStop. Messages whose device id
 * matches the cached H4Gid are parsed by deviceInfoMsg, which picks a success, failure, excess or
 * delete-prompt dialog from the JSON response and cancels the countdown. If the countdown finishes
 * first, the failure dialog appears. Each exit path pops the activity's fragment back stack and
 * calls showActionTitle.
 */
package com.h4s.H4hue;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueAddFragment  extends SelnevikBaseFragment implements View.OnClickListener {
    private final static Log LOG = Log.getLog();

    private View view;

    private FragmentManager ftm;

    private Button searchBtn;
    private ImageView back_iv;
    /**
     * Countdown started by showBuild; it is cancelled when a bind, delete or bridge-info reply is
     * handled, when showBuild starts a new one, and in onDestroy.
     */
    private MyCountDownTimer mc;
    /**
     * Dialog currently shown by this screen. Each method that stores a dialog here first dismisses
     * the previous one, so the stored dialogs never stack up; deleteBridge keeps its dialog in a
     * local variable instead.
     */
    private Dialog build;
    /**
     * Starts false and is set to true only in onClick for the search button. It gates the failure
     * dialog for the "failed", "canceled" and "not_find_new_bridge" results, so those replies open
     * no dialog until the user has tapped search.
     */
    private boolean isSendCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent once at creation, before onResume registers the observer that handles its replies.
        sendSetBindBridhe();
        // The activity's support fragment manager is used so that popBackStack removes this screen
        // from the activity's back stack.
        ftm = getActivity().getSupportFragmentManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters on the layout's root are not
        // resolved against the container.
        view = inflater.inflate(R.layout.selnevik_hue_add, null);
        // The title bar is hidden while this screen is up; every exit path below calls
        // showActionTitle to restore it.
        hideActionTitle();
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // observeForever is not tied to a lifecycle, so the registration here must be paired with
        // the removeObserver in onStop, or replies would still reach a stopped fragment.
        onLiveDataEventForever();
    }

    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops onFinish from trying to build a failure dialog after the fragment
        // is destroyed.
        if (mc != null){
            mc.cancel();
        }
        super.onDestroy();
    }
    private void onLiveDataEventRemove(){
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever(){
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    private void initView() {
        searchBtn = (Button) view.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        back_iv = (ImageView) view.findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Search path: mark that a check was requested, send the request, then show the connecting
        // dialog, which also restarts the 60-second countdown.
        if (id == R.id.search_btn) {
            // Button click to send check
            isSendCheck = true;
            sendGetBindBrideName();
            showBuild();
        } else if (id == R.id.back_iv) {
            // The back icon leaves the same way as onBack: pop the back stack and restore the
            // title bar.
            ftm.popBackStack();
            showActionTitle();
        }
    }

    @Override
    public boolean onBack() {
        // Pops the back stack itself, then returns whatever the base class decides.
        ftm.popBackStack();
        showActionTitle();
        return super.onBack();
    }

    /**
     * Handler for the device-info channel. Only messages whose device id equals the cached H4Gid
     * reach deviceInfoMsg; all others are logged and dropped.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg resqMsg) {
            LOG.e("----KEY_DEVICE_INFO_MSG----"+resqMsg);
            if (resqMsg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())){
                deviceInfoMsg(resqMsg.getMsg());
            }
        }
    };

    /**
     * Expects msg shaped like {"message":{"response":"..."}}, where response is itself a JSON
     * string that is parsed again for action, result and bridge. For example, a response of
     * {"action":"bind_bridge","result":"successful"} shows the success dialog and then cancels the
     * countdown. A missing key makes getString throw JSONException; it is printed, no dialog
     * changes, and the countdown keeps running. Messages without "hue" anywhere in their text are
     * skipped before any parsing.
     */
    public void deviceInfoMsg(String msg) {
        if (msg.contains("hue")) {
            try {
                final String response = new JSONObject(msg)
                        .getJSONObject("message")
                        .getString("response");
                String action = new JSONObject(response)
                        .getString("action");
                if (action != null && action.equals("bind_bridge")) {
                    String result = new JSONObject(response)
                            .getString("result");
                    if (result != null) {
                        // Maps each bind result to a dialog. "successful", "bridge_data_excess",
                        // "bridge_hub_data_existed" and "bridge_num_over" act whether or not
                        // search was tapped; the three failure-like results act only after a
                        // search.
                        switch (result) {

                            case "failed":
                                if (isSendCheck) {
                                    addHueFailed();
                                }
                                break;
                            case "canceled":
                                if (isSendCheck) {
                                    addHueFailed();
                                }
                                break;
                            case "successful":
                                addHueSuccess();
                                break;
                            case "bridge_data_excess":
                                addHueBridgeExcess();
                                break;
                            case "bridge_hub_data_existed":
                                addHueBridgeExcessHub();
                                break;
                            case "bridge_num_over":
                                deleteBridge();
                                break;
                            case "not_find_new_bridge":
                                if (isSendCheck) {
                                    addHueFailed();
                                }
                                break;
                            default:
                                break;
                        }
                        // The countdown is cancelled for every result, including ones the switch
                        // does not recognise.
                        if (mc != null){
                            mc.cancel();
                        }
                    }
                }else if(action != null && action.equals("delete_bridge")) {
                    String bridge = new JSONObject(response).getString("bridge");
                    if (bridge != null && bridge.length() > 0) {
                        sendSetBindBridhe();
                    }
                    if (mc != null){
                        mc.cancel();
                    }
                }else if (msg.contains("return_bridges_info")) {// 获取所有的桥接信息
                    String bridge = new JSONObject(response)
                            .getString("bridge");
                    if (bridge != null && bridge.length() != 0) {
                        // The raw bridge string from the response is handed on unparsed; an empty
                        // value is ignored.
                        H4sCtrl.updateBridgeInfo(bridge);
                    }
                    if (mc != null){
                        mc.cancel();
                    }
                }else if (msg.contains("add_bridge_info")) {// 更新桥接信息
                    String bridge = new JSONObject(response)
                            .getString("bridge");
                    if (bridge != null && bridge.length() != 0) {
                        H4sCtrl.updateBridgeInfo(bridge);
                    }
                    if (mc != null){
                        mc.cancel();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the excess message with a single button, hiding the two-button row llt. The button
     * closes the dialog and leaves the screen.
     */
    private void addHueBridgeExcess(){
        if (build != null){
            build.dismiss();
        }
        // The dialog is shown first and then its window is stretched to full screen and given the
        // shared h4_custom_dialog layout; the views below are looked up in that layout.
        build = new Dialog(getActivity(), R.style.dialog); // Create a new Dialog object
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        // Set to point outside the dialog
        build.setCanceledOnTouchOutside(false);
        LinearLayout llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
        Button ok1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        Button cancel1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_ok);
        TextView wd = (TextView) build.findViewById(R.id.prv_warning);
        TextView tv = (TextView) build.findViewById(R.id.dialog_tv);
        ok1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
        cancel1.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        ok1.setTextColor(getResources().getColor(R.color.color_939399));
        cancel1.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        cancel1.setText(R.string.selnevik_yes);
        ok1.setText(R.string.selnevik_no);
        wd.setText(R.string.selnevik_reminder);
        llt.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        // The single visible button is labelled with the cancel string and exits the screen.
        cancel.setText(getString(R.string.selnevik_cancle));
        tv.setText(getString(R.string.selnevik_hue_add_excess));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
                showActionTitle();
            }
        });
    }

    /**
     * Two-button dialog for the "bridge_hub_data_existed" result. Cancel leaves the screen;
     * continue calls sendForceAddBridge and only closes the dialog, so the user stays on this
     * screen.
     */
    private void addHueBridgeExcessHub(){
        if (build != null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog); // Create a new Dialog object
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        // Set to point outside the dialog
        build.setCanceledOnTouchOutside(false);
        LinearLayout llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
        Button ok1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        Button cancel1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_ok);
        TextView wd = (TextView) build.findViewById(R.id.prv_warning);
        TextView tv = (TextView) build.findViewById(R.id.dialog_tv);
        ok1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
        cancel1.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        ok1.setTextColor(getResources().getColor(R.color.color_939399));
        cancel1.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        ok1.setText(R.string.selnevik_hue_add_continue);
        cancel1.setText(R.string.selnevik_cancle);
        wd.setText(R.string.selnevik_reminder);
        llt.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.GONE);
        cancel.setText(getString(R.string.selnevik_cancle));
        tv.setText(getString(R.string.selnevik_hue_add_excess));
        // This second setText replaces the one above, so the visible message is
        // selnevik_hue_add_delete_hue.
        tv.setText(getString(R.string.selnevik_hue_add_delete_hue));
        cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
                showActionTitle();
            }
        });
        ok1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No connecting dialog or countdown is started on this path.
                sendForceAddBridge();

                build.dismiss();
            }
        });
    }

    /**
     * Failure dialog, reached from deviceInfoMsg and from the countdown's onFinish. Its single
     * button is relabelled retry. Tapping it closes the dialog, calls sendSetBindBridhe and
     * reopens the connecting dialog, which restarts the 60-second countdown.
     */
    private void addHueFailed(){
        if (build != null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog); // Create a new Dialog object
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        // Set to point outside the dialog
        build.setCanceledOnTouchOutside(false);
        LinearLayout llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
        Button ok1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        Button cancel1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_ok);
        TextView wd = (TextView) build.findViewById(R.id.prv_warning);
        TextView tv = (TextView) build.findViewById(R.id.dialog_tv);
        ok1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
        cancel1.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        ok1.setTextColor(getResources().getColor(R.color.color_939399));
        cancel1.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        cancel1.setText(R.string.selnevik_yes);
        ok1.setText(R.string.selnevik_no);
        wd.setText(R.string.selnevik_reminder);
        llt.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(getString(R.string.selnevik_cancle));
        // Replaces the label set on the line above, so the button reads retry.
        cancel.setText(getString(R.string.selnevik_retry));
        tv.setText(getString(R.string.selnevik_hue_add_failed));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                sendSetBindBridhe();
                showBuild();
            }
        });
    }
    /**
     * Success dialog with one button, relabelled OK; tapping it closes the dialog and leaves the
     * screen.
     */
    private void addHueSuccess(){
        if (build != null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog); // Create a new Dialog object
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        // Set to point outside the dialog
        build.setCanceledOnTouchOutside(false);
        LinearLayout llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
        Button ok1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        Button cancel1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_ok);
        TextView wd = (TextView) build.findViewById(R.id.prv_warning);
        TextView tv = (TextView) build.findViewById(R.id.dialog_tv);
        ok1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
        cancel1.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        ok1.setTextColor(getResources().getColor(R.color.color_939399));
        cancel1.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        cancel1.setText(R.string.selnevik_yes);
        ok1.setText(R.string.selnevik_no);
        wd.setText(R.string.selnevik_reminder);
        llt.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(getString(R.string.selnevik_cancle));
        // Replaces the label set on the line above, so the button reads OK.
        cancel.setText(getString(R.string.selnevik_ok));
        tv.setText(getString(R.string.selnevik_toast_status_ok));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
                showActionTitle();
            }
        });

    }

    /**
     * Prompt for the "bridge_num_over" result. The new dialog lives only in this local variable,
     * which shadows the field, so only the two listeners below close it. The field still holds the
     * dialog that was just dismissed. Unlike the other dialogs, outside touches are not disabled
     * here and llt's visibility is left as the layout sets it. ok1 is labelled cancel and exits;
     * cancel1 is labelled continue.
     */
    private void deleteBridge() {
        if (this.build != null){
            this.build.dismiss();
        }
        Dialog build = new Dialog(getActivity(), R.style.dialog); // Create a new Dialog object
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button cancel1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView wd = (TextView) build.findViewById(R.id.prv_warning);
        TextView tv = (TextView) build.findViewById(R.id.dialog_tv);
        cancel1.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
        ok1.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
        cancel1.setTextColor(getResources().getColor(R.color.color_939399));
        ok1.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        ok1.setText(R.string.selnevik_cancle);
        ok1.setTextSize(16);
        cancel1.setText(R.string.selnevik_hue_add_continue);
        cancel1.setTextSize(16);
        wd.setText(R.string.selnevik_reminder);

        tv.setText(getString(R.string.selnevik_hue_add_delete_hue));
        ok1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
                showActionTitle();
            }
        });
        cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is treated as "no id". Otherwise the id is wrapped in a one-element array (id
                // 7 becomes [7]) for sendDeleteBride. In every case the dialog closes and
                // sendGetAllBride is called before sendSetBindBridhe.
                if(H4sCtrl.K1HueBean.getHueID() != -1) {
                    JSONArray id = new JSONArray();
                    int k1ID = H4sCtrl.K1HueBean.getHueID();
                    id.put(k1ID);
                    sendDeleteBride(id);
                }
                build.dismiss();
                sendGetAllBride();
                sendSetBindBridhe();
            }
        });
    }

    /**
     * Connecting dialog built from the pt180_wifi_dialog_connecting layout, with a visible
     * progress bar and one cancel button. Cancelling calls sendSetCanaelBindBride and closes the
     * dialog.
     */
    private void showBuild() {
        if (build != null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog); // Create a new Dialog object
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);
        // Set to point outside the dialog
        build.setCanceledOnTouchOutside(false);
        TextView tvOthers = (TextView) build.findViewById(R.id.login_wifi_others);
        TextView tvCancel = (TextView) build.findViewById(R.id.login_center);
        tvCancel.setText(R.string.selnevik_process_connecting);
        tvOthers.setText(R.string.selnevik_reminder);
        tvOthers.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Button otherCancel = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        otherCancel.setVisibility(View.VISIBLE);
        Button slowCancel = (Button) build.findViewById(R.id.wifi_slow_dialog_cancel_1);
        slowCancel.setVisibility(View.GONE);
        otherCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetCanaelBindBride();
                build.dismiss();
            }
        });
        // Any running countdown is cancelled before a new one is made, so only one timer can fire
        // addHueFailed. 60*1000 gives 60000 ms in total, with 1000 ms ticks.
        if (mc != null){
            mc.cancel();
        }
        mc = new MyCountDownTimer(60*1000,1000);
        mc.start();
    }
    /**
     * Inner, non-static class, so onFinish can reach the enclosing fragment's addHueFailed. onTick
     * is empty, so only expiry matters.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // A timeout shows the failure dialog even when isSendCheck is false.
            addHueFailed();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
