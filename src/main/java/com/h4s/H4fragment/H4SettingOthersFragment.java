/*
 * Builds the "others" settings screen for the current H4 device: test mode, network diagnosis,
 * feedback, and main and MCU firmware updates. initView reads the installed versions from the
 * memory cache under the device gid plus "system_info" and then requests the latest versions.
 * getDeviceLateFWObserver compares the offered versions with the installed ones and shows the
 * update badges. Tapping an update row opens a confirmation dialog that checks the cached AC power
 * flag before sending the update, and device messages drive the test-mode signal view and detect a
 * finished MCU update. Both bus observers are added in onResume and removed in onStop.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.base.am.AMpubReq;
import com.base.am.mode.LateFwBean;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.ToastUtil;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back button, the five setting rows and the test dialog
 * button ids; onClick dispatches on the view id.
 */
public class H4SettingOthersFragment extends SelnevikBaseFragment implements View.OnClickListener {

    /**
     * Taken from the hosting activity in onCreateView; every screen switch and back navigation in
     * this fragment goes through it.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;
    private Dialog mTestModeDialog;
    private LinearLayout mTestPreLL, mTestLL;
    private TextView mSensorText;
    private ImageView mSingleImage;
    /**
     * A new timer is created for each test-mode session; the quit branches of onClick cancel it.
     */
    private MyCountDownTimer mc;
    private Dialog mUpdateDialog;
    /**
     * Shared by connectedPword and showBuild, so it holds whichever dialog was built last;
     * closeDialog and the timeout task act on that one.
     */
    private Dialog build;
    private static final Log LOG = Log.getLog();

    private View buildProgessBer;
    private View resultImage;
    private TextView buildContent;
    private TextView buildtitle;

    /**
     * Installed main firmware version; after initView it is never null or empty, because a default
     * replaces a missing value.
     */
    private String current_Fw;
    protected String latest_Fw;
    protected String latest_url;
    private String fw_url;
    private String result;
    /**
     * Static, so it is shared by every instance of this fragment; closeDialog and the task's own
     * onPostExecute cancel it.
     */
    public static AsyncTask<Void, Void, Void> thread;
    private Button buildButton;
    private TextView updateFlag_tv;
    /**
     * Set by getDeviceLateFWObserver when a newer main firmware is offered; the firmware row does
     * nothing while it is false.
     */
    private boolean isUpgrade = false;
    private boolean isMcuUpgrade = false;
    private String currentGid;
    private final int TIME_OUT = 1;
    private TextView versionText;

    private TextView mcuVersionText;
    private TextView mcuUpdateFlag_tv;
    private String mcu_url;
    protected String latest_McuFw;
    private String mcuCurrentFw;
    /**
     * Set only after the device replies to do_mcu_fwupdate with status ok; together with a changed
     * cached MCU version, it marks the MCU update as finished.
     */
    private boolean isSendMcuUpdate = false;
    /**
     * MCU version re-read from the cache on each device message and compared with mcuCurrentFw
     * from initView.
     */
    private String mcuNewVersion;
    /**
     * Set when a newer MCU firmware is offered and cleared once deviceInfoMsg sees the update
     * finish.
     */
    private boolean isMcuUpdate = false;
    /**
     * Selects which update the dialogs act on: 1 for main firmware, 2 for MCU, 0 before any update
     * row is tapped. The row click sets it before the availability check, so it stays set even
     * when no dialog opens.
     */
    private int updateType = 0;

    //Mode 数据给更新UI用
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        // Only messages whose device id equals the cached H4 gid reach deviceInfoMsg; messages for
        // other devices are dropped. A non-null message is expected, since it is dereferenced
        // directly.
        @Override
        public void onChanged(@Nullable ResqMsg msg) {
            LOG.e("----KEY_DEVICE_INFO_MSG----" + msg.getMsg());
            if(msg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())){
                deviceInfoMsg(msg.getMsg());
            }
        }
    };
    // 获取最新固件版本号
    private Observer<LateFwBean> getDeviceLateFWObserver = new Observer<LateFwBean>() {
        @Override
        public void onChanged(@Nullable LateFwBean fwBean) {
            // Closes the uploading dialog, stores the offered versions and URLs, and raises a
            // badge only when that URL is non-null and compareVer finds the offered version
            // higher. Example: installed "v0.01.0" (10) and offered "v0.02.0" (20) shows the
            // firmware badge and sets isUpgrade.
            LOG.e("----getDeviceLateFWObserver----" + fwBean);
            SelnevikDialog.showUploading.close();
            latest_Fw = fwBean.getFwVer();
            latest_url = fwBean.getLatestUrl();
            mcu_url = fwBean.getMcuUrl();
            latest_McuFw = fwBean.getMcufwVersion();
            fwBean.getForceUpdate();
            fwBean.getDeviceId();
            fwBean.getCurVer();
            if (latest_url != null) {
                if (compareVer(current_Fw, latest_Fw)) {
                    updateFlag_tv.setVisibility(View.VISIBLE);
                    isUpgrade = true;
                }
            }
             if (mcu_url != null) {
                 if (compareVer(mcuCurrentFw, latest_McuFw)) {
                     mcuUpdateFlag_tv.setVisibility(View.VISIBLE);
                     isMcuUpdate = true;
                 }
             }
        }
    };


    /**
     * On TIME_OUT it closes the test dialog and any update dialog, so a test dialog must exist
     * when one is delivered. The quit buttons and onStop remove pending TIME_OUT messages so a
     * stale one cannot close a later dialog.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT){
                mTestModeDialog.dismiss();
                if(mUpdateDialog != null){
                    mUpdateDialog.dismiss();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        // Inflated with a null parent, so no layout parameters from the container are applied to
        // the root view.
        View view = inflater.inflate(R.layout.aw1_fragment_setting_others, null);
        initView(view);
        showActionTitle();
        initActionTitle();
        // initView must run before this, because it reads the cached versions and sends the
        // latest-firmware request.
        sendGetAllDevices();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // observeForever ignores the fragment lifecycle, so these registrations stay live until
        // onLiveDataEventRemove runs in onStop; each resume adds them again after the previous
        // stop removed them.
        onLiveDataEventForever();
    }

    private void onLiveDataEventRemove() {
        // Removal needs the same observer instances that were passed to observeForever; a
        // different instance would leave the registration in place.
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
        LiveDataBus.get("AM_key_get_late_fw", LateFwBean.class).removeObserver(getDeviceLateFWObserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
        LiveDataBus.get("AM_key_get_late_fw", LateFwBean.class).observeForever(getDeviceLateFWObserver);
    }

    private void initActionTitle() {
        // These views belong to the activity's shared action bar, so the fragment reconfigures
        // them each time its view is created: white title, back icon, right button hidden.
        ImageButton backButton = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);

        ImageButton rightButton = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView centerText = (TextView) getActivity().findViewById(R.id.action_center_title_name);

        centerText.setVisibility(View.VISIBLE);
        centerText.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        centerText.setText(R.string.aw1s_others_wifi_others);
        backButton.setImageResource(R.drawable.selnevik_ic_back);
        backButton.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        rightButton.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
    }

    private void initView(View view) {
        RelativeLayout test = (RelativeLayout) view.findViewById(R.id.rl_test_mode);
        RelativeLayout wifi = (RelativeLayout) view.findViewById(R.id.rl_network_dia);
        RelativeLayout feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        RelativeLayout mFirmWare  = (RelativeLayout) view.findViewById(R.id.rl_firmware_update);
        RelativeLayout mcuFirmWare  = (RelativeLayout) view.findViewById(R.id.rl_mcu_update);
        updateFlag_tv = (TextView)view.findViewById(R.id.text_update_flag);
        updateFlag_tv.setVisibility(View.GONE);
        versionText = (TextView) view.findViewById(R.id.text_version);

        mcuUpdateFlag_tv = (TextView)view.findViewById(R.id.text_mcu_update_flag);
        mcuUpdateFlag_tv.setVisibility(View.GONE);
        mcuVersionText = (TextView) view.findViewById(R.id.text_mcu_version);

        test.setOnClickListener(this);
        wifi.setOnClickListener(this);
        feedback.setOnClickListener(this);
        mFirmWare.setOnClickListener(this);
        mcuFirmWare.setOnClickListener(this);

        // All cache keys below are built by appending a suffix to this gid.
        currentGid = getCache().getH4Gid();

        // If the info is missing or parsing fails, current_Fw stays null and the default below
        // applies. The MCU version block that follows works the same way.
        try {
            String systemInfo = H4sCtrl.getMemoryCache().get(currentGid + "system_info");
            if (systemInfo != null) {
                JSONObject systemInfoJson = new JSONObject(systemInfo);
                current_Fw = systemInfoJson.getString("fw_version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Parses the same cached JSON again, this time for the MCU version; a missing
        // "mcu_fw_version" key throws JSONException and leaves mcuCurrentFw unset, so the default
        // applies.
        try {
            String systemInfo = H4sCtrl.getMemoryCache().get(currentGid + "system_info");
            if (systemInfo != null) {
                JSONObject systemInfoJson = new JSONObject(systemInfo);
                mcuCurrentFw = systemInfoJson.getString("mcu_fw_version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The defaults give compareVer and getLatestfw a value that parses: "v0.01.0" becomes 10
        // and "00.01" becomes 1 after the "v" and dots are stripped.
        if(TextUtils.equals(current_Fw,"") || current_Fw == null){
            current_Fw = "v0.01.0";
        }
        if(TextUtils.equals(mcuCurrentFw,"") || mcuCurrentFw == null){
            mcuCurrentFw = "00.01";
        }
        // Sent only after the defaults are applied, because the request carries current_Fw.
        getLatestfw();
        versionText.setText(current_Fw);
        mcuVersionText.setText(mcuCurrentFw);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            fm.popBackStack();
        } else if (id == R.id.rl_test_mode) {
            // Opens the dialog, tells the device to enter test mode with "1", then starts a
            // 600,000 ms timer ticking every second whose finish closes the dialog.
            TestModeDialog();

            sendSetTestMode("1");

            mc = new MyCountDownTimer(10 * 60 * 1000, 1000);
            mc.start();
        } else if (id == R.id.btn_one_quit) {
            sendSetTestMode("0");

            mTestModeDialog.dismiss();
            mc.cancel();
        } else if (id == R.id.btn_quit) {
            sendSetTestMode("0");

            mTestModeDialog.dismiss();
            mc.cancel();
        } else if (id == R.id.btn_reset) {
            // Returns the dialog to its waiting panel and re-sends test mode "1"; the result panel
            // comes back when deviceInfoMsg receives an itemName.
            mTestPreLL.setVisibility(View.VISIBLE);
            mTestLL.setVisibility(View.GONE);

            sendSetTestMode("1");

        } else if (id == R.id.rl_network_dia) {
            switchFragments(new H4SettingNetworkFragment());
        } else if (id == R.id.rl_feedback) {
            switchFragments(new H4SettingFeedbackFragment());
        } else if (id == R.id.rl_firmware_update) {
            updateType = 1;

            // Without a newer version reported by getDeviceLateFWObserver, tapping the row only
            // records updateType.
            if(!isUpgrade){
                return;
            }

            showUpdateDialog();

        } else if (id == R.id.rl_mcu_update) {
            updateType = 2;

            if(!isMcuUpdate){
                return;
            }

            showUpdateDialog();
        }
    }


    /**
     * 测试模式弹出框
     */
    private void TestModeDialog() {
        // Any earlier test dialog is dismissed before the field is replaced, so only one is on
        // screen.
        if (mTestModeDialog != null) {
            mTestModeDialog.dismiss();
        }
        if (mTestModeDialog != null) {
            mTestModeDialog.dismiss();
        }
        mTestModeDialog = new Dialog(getActivity(), R.style.dialog);
        mTestModeDialog.show();
        // With both cancel paths off, the dialog closes only through its buttons, the ten-minute
        // timer or a TIME_OUT message.
        mTestModeDialog.setCancelable(false);
        Window window = mTestModeDialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_test_mode);
        mTestModeDialog.setCanceledOnTouchOutside(false);


        // These views are assigned only here, and deviceInfoMsg writes to them, so that method
        // needs this dialog to have been built first.
        mTestPreLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_1);
        mTestLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_2);
        mSensorText = (TextView) mTestModeDialog.findViewById(R.id.text_sensor_title);
        mSingleImage = (ImageView) mTestModeDialog.findViewById(R.id.image_sensor_singal);
        mSingleImage.setVisibility(View.VISIBLE);

        // Starts on the waiting panel; deviceInfoMsg switches to the result panel when a sensor
        // report arrives.
        mTestPreLL.setVisibility(View.VISIBLE);
        mTestLL.setVisibility(View.GONE);

        Button btnOne = (Button) mTestModeDialog.findViewById(R.id.btn_one_quit);
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetTestMode("0");

                mTestModeDialog.dismiss();
                // Clears a pending TIME_OUT so it cannot fire against a later dialog.
                handler.removeMessages(TIME_OUT);
            }
        });
        Button btnQuit = (Button) mTestModeDialog.findViewById(R.id.btn_quit);
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetTestMode("0");

                mTestModeDialog.dismiss();
                handler.removeMessages(TIME_OUT);
            }
        });
        Button btnReset = (Button) mTestModeDialog.findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestPreLL.setVisibility(View.VISIBLE);
                mTestLL.setVisibility(View.GONE);

                sendSetTestMode("1");
            }
        });
    }

    /**
     * Only onFinish acts; ticks do nothing.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reads the field when the countdown ends, so it closes whichever test dialog is
            // current at that moment.
            mTestModeDialog.dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    private void switchFragments(Fragment fragment) {
        // Begins a new transaction for each switch, since a committed transaction cannot be
        // reused; addToBackStack lets back return to this screen.
        ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }



    private void showUpdateDialog() {
        if(mUpdateDialog != null){
            mUpdateDialog.dismiss();
        }
        mUpdateDialog = new Dialog(getActivity(), R.style.dialog);
        mUpdateDialog.show();
        Window window = mUpdateDialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_format);
        mUpdateDialog.setCanceledOnTouchOutside(false);

        Button cancleButton = mUpdateDialog.findViewById(R.id.btn_left);
        Button okButton = mUpdateDialog.findViewById(R.id.btn_right);
        TextView buildtitle = mUpdateDialog.findViewById(R.id.text_title);
        TextView buildDes = mUpdateDialog.findViewById(R.id.text_content);

        buildtitle.setText(getString(R.string.aw1s_others_firmware_update));
        buildDes.setText(R.string.aw1s_others_update_content);

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the AC power flag at tap time; only the exact string "1" counts as
                // connected, and any other value, including none, leads to connectedPword.
                String currentGid = H4sCtrl.getCache().getH4Gid();
                String plug = H4sCtrl.getMemoryCache().get(currentGid + "ac_power_connected");
                if(plug != null && plug.equals("1") ){
                    mUpdateDialog.dismiss();
                    // The branch follows updateType together with its availability flag. The
                    // firmware path shows the progress screen before sending the update with the
                    // offered URL. The MCU path shows the uploading dialog, which deviceInfoMsg
                    // closes when it sees the MCU update finish.
                    if (isUpgrade && updateType == 1) {
                        FragmentTransaction ft2 = fm.beginTransaction();
                        H4sUpdateProgressFragment fg = new H4sUpdateProgressFragment();
                        ft2.replace(R.id.content_frame, fg);
                        ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft2.addToBackStack(null);
                        ft2.commit();

                        sendUpdate(latest_url);
                    } else if(isMcuUpdate && updateType == 2){
                        SelnevikDialog.showUploading.show(getActivity(), 20000);
                        sendMcuUpdate(mcu_url);
                    }
                }else{
                    connectedPword();
                }

            }
        });

    }

    /**
     * Shows a reminder dialog about AC power. Its confirm button re-reads the flag but treats a
     * missing or empty value as "1", so it proceeds when the cache holds nothing. Only a stored
     * value other than "1" reopens this same dialog.
     */
    private void connectedPword() {
        // Any open update dialog and earlier reminder are closed first, so one prompt shows at a
        // time.
        if(mUpdateDialog != null){
            mUpdateDialog.dismiss();
        }
        if(build != null ){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window1 = build.getWindow();
        window1.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window1.setContentView(R.layout.h4_custom_dialog);
        build.setCanceledOnTouchOutside(false);

        Button left      = build.findViewById(R.id.custom_dialog_cancel_1);
        Button right     = build.findViewById(R.id.custom_dialog_ok_1);
        TextView title   = build.findViewById(R.id.prv_warning);
        TextView content = build.findViewById(R.id.dialog_tv);

        // The left button is the confirm action, styled blue with white text; the right one is
        // cancel, styled gray.
        left.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        right.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);

        left.setTextColor(
                getResources().getColor(R.color.color_FFFFFFFF));
        right.setTextColor(
                getResources().getColor(R.color.color_939399));

        build.setCanceledOnTouchOutside(false);
        left.setText(getString(R.string.selnevik_connected));
        right.setText(getString(R.string.selnevik_cancle));
        title.setText(getString(R.string.selnevik_reminder));
        content.setText(getString(R.string.selnevik_main_update_power));

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentGid = H4sCtrl.getCache().getH4Gid();
                String plug = H4sCtrl.getMemoryCache().get(currentGid + "ac_power_connected");
                if(plug == null || plug.length() == 0){
                    plug = "1";
                }
                if(plug != null && plug.equals("1") ){
                    if (isUpgrade && updateType == 1) {
                        FragmentTransaction ft2 = fm.beginTransaction();
                        H4sUpdateProgressFragment fg = new H4sUpdateProgressFragment();
                        ft2.replace(R.id.content_frame, fg);
                        ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft2.addToBackStack(null);
                        ft2.commit();

                        sendUpdate(latest_url);
                    } else if(isMcuUpdate && updateType == 2){
                        sendMcuUpdate(mcu_url);
                    }
                    // Dismissed only after the update request is sent; on the else path, the
                    // recursive call dismisses this dialog itself before building a new one.
                    build.dismiss();
                }else{
                    connectedPword();
                }
            }
        });

    }


    /**
     * @Description: 信号图标
     */
    public void deviceInfoMsg(String message) {
        // Reads message.response and handles up to three independent parts in one message: a
        // sensor report for the test dialog, a device list with signal values, and an action
        // reply. The first JSONException skips everything after it, including the MCU completion
        // check.
        try {
            JSONObject deviceSell = new JSONObject(message);
            JSONObject response = deviceSell.getJSONObject("message").getJSONObject("response");
            // itemID is read with getString, so a report with deviceID and itemName but no itemID
            // throws and ends processing.
            if (response.has("deviceID") && response.has("itemName")) {
                String itemName = response.getString("itemName");
                String itemID = response.getString("itemID");
                mTestPreLL.setVisibility(View.GONE);
                mTestLL.setVisibility(View.VISIBLE);
                mSensorText.setText(itemName);
                // Signal strengths cached by item id come from earlier DevicesList entries; with
                // none cached, the icon falls back to signal01, the same drawable setSignImage
                // uses above 80.
                if(H4sCtrl.getMemoryCache().get(itemID)!=null){
                    String sign = H4sCtrl.getMemoryCache().get(itemID).trim();
                    setSignImage(sign);
                }else{
                    mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal01));
                }
            }
            // Each device with a Signal entry has its trimmed value cached under its DevId and
            // drawn, so with several devices the last one in the array decides the icon.
            if (response.has("DevicesList")) {
                JSONArray deviceArray = response.getJSONArray("DevicesList");
                for (int i = 0; i < deviceArray.length(); i++) {
                    JSONObject jsonObject = deviceArray.getJSONObject(i);
                    String DevId = jsonObject.getString("DevId");
                    if (jsonObject.has("Signal")) {
                        JSONObject signalobject = jsonObject.getJSONObject("Signal");
                        String sign = signalobject.getString("AttrValue");
                        H4sCtrl.getMemoryCache().set(DevId,sign.trim());
                        setSignImage(sign);
                    }
                }
            }
            if(response.has("action")){
                String action = response.getString("action");
                String status = response.getString("status");
                // Only a successful do_mcu_fwupdate reply arms completion detection; other actions
                // or statuses leave isSendMcuUpdate unchanged.
                if(action.equals("do_mcu_fwupdate") && status.equals("ok")){
                    isSendMcuUpdate = true;
                }

            }

            try {
                String systemInfo = H4sCtrl.getMemoryCache().get(currentGid + "system_info");
                if (systemInfo != null) {
                    JSONObject systemInfoJson = new JSONObject(systemInfo);
                    mcuNewVersion = systemInfoJson.getString("mcu_fw_version");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs on every device message, not only after the action reply. The MCU update counts
            // as finished only when the cached mcu_fw_version differs from the one read in
            // initView and a do_mcu_fwupdate "ok" reply has been seen. If the cache read above
            // fails, mcuNewVersion keeps its previous value; while it is still null nothing is
            // checked.
            if(mcuNewVersion != null && !mcuNewVersion.equals(mcuCurrentFw)){
                if(isSendMcuUpdate) {
                    isMcuUpdate = false;
                    SelnevikDialog.showUploading.close();
                    // Example: installed "00.01" and cache now "00.02" after an ok reply. The
                    // badge is hidden, the label shows "00.02", and isMcuUpdate false keeps the
                    // row from offering the update again.
                    ToastUtil.showToast(getActivity(), R.string.selnevik_toast_status_ok);
                    mcuVersionText.setText(mcuNewVersion);
                    mcuUpdateFlag_tv.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Buckets the value by strict thresholds: above 80 uses signal01, 61 to 80 signal02, 41 to 60
     * signal03, 21 to 40 signal04, and 20 or less, including negatives, signal05. Example: "75"
     * gives signal02. A non-numeric string throws NumberFormatException, which the JSONException
     * handlers in deviceInfoMsg do not catch.
     */
    private void setSignImage(String sign) {
        int sigle = Integer.valueOf(sign.trim());
        if(sigle > 80){
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal01));
        }else if(sigle > 60 ){
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal02));
        }else if(sigle > 40 ){
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal03));
        }else if(sigle > 20 ){
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal04));
        }else {
            mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal05));
        }
    }


    /**
     * Shows a progress dialog and starts a background task that waits 60,000 ms. If the dialog is
     * still showing after that, it is closed and a timeout message appears.
     */
    private void showBuild() {
        thread = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(60000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Acting only while the dialog is still showing means a dialog already closed
                // elsewhere produces no timeout message.
                if (build.isShowing()) {
                    if (build.isShowing()) {
                        build.dismiss();
                        SelnevikDialog.showMessageDialog(getActivity(), R.string.chaoshi);
                        if (thread != null) {
                            thread.cancel(true);
                        }
                    }
                }
            }
        };
        // The task starts before build is assigned below; onPostExecute reads build only after the
        // wait, by which time it holds the new dialog.
        thread.execute();

        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window1 = build.getWindow();
        window1.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window1.setContentView(R.layout.aw1s_dialog_progressbar);
        build.setCanceledOnTouchOutside(false);

        buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
        buildtitle.setText("Updating...");
        buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        resultImage = (ImageView) build.findViewById(R.id.image_result);
        buildContent = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
        buildContent.setText("Updating...");
        buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);

        // At first only the progress bar and bottom text are visible; the title set above and the
        // button stay hidden.
        buildtitle.setVisibility(View.GONE);
        buildProgessBer.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.GONE);
        buildContent.setVisibility(View.VISIBLE);
        buildButton.setVisibility(View.GONE);

        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    public void getLatestfw() {
        // Sends the device gid and installed version to the server address from CGI.
        // getDeviceLateFWObserver reads latest-version results from the "AM_key_get_late_fw" bus
        // key.
        String uuid = getCache().getH4Gid();
        AMpubReq.INSTANCE.sendGetLateFw(CGI.getUacIp(), uuid, current_Fw);
    }

    /**
     * Strips every "v" and dot and parses what is left as one integer, so both arguments must be
     * non-null digit strings once stripped. Example: "v0.01.0" gives 10 and "v0.02.0" gives 20, so
     * the result is true. An empty latest becomes "0" and returns false for any valid current
     * version.
     */
    public boolean compareVer(String current_Fw, String latest) {
        if ("".equals(latest)) {
            latest = "0";
        }
        int current = Integer.valueOf(current_Fw.replace("v", "").replace(".", ""));
        int latestfw = Integer.valueOf(latest.replace("v", "").replace(".", ""));
        return latestfw > current ? true : false;
    }

    /**
     * Cancels the task only when the dialog was showing; cancel(true) interrupts the sleep, and
     * AsyncTask then skips onPostExecute.
     */
    private void closeDialog() {
        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null) {
                thread.cancel(true);
            }
        }
    }

    @Override
    public void onStop() {
        // Pairs with onResume: it removes the bus observers and drops any pending TIME_OUT, so
        // neither acts while the fragment is stopped.
        super.onStop();
        onLiveDataEventRemove();
        handler.removeMessages(TIME_OUT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBack() {
        // Pops the back stack before the base class handles back.
        fm.popBackStack();
        return super.onBack();
    }

}
