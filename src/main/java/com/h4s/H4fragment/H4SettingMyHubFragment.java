/*
 * Shows and edits one hub's settings: its name, siren volume and duration, arm beep, cellular data
 * and its APN, tampering alarm, jamming detection, open-door notification, test mode and removal.
 * Setting values arrive as JSON messages on the key_device_info_msg bus. pushDeviceInfoobserver
 * keeps only messages for the current hub, and deviceInfoMsg parses them into string fields, and
 * for GPRS into the memory cache. updateCache then merges cached values into those fields, and
 * updateTime puts them into the views without overwriting the name or the three tagged switches
 * once the user has changed them. The confirm icon runs sure, which sends the changed switches
 * plus the unlock and siren settings, then leaves the screen.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.am.AMpubReq;
import com.base.jninative.NativeAgent;
import com.base.livebus.LiveDataBus;
import com.base.utils.Account;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.GetUUID;
import com.base.utils.Log;
import com.base.utils.appConfig;
import com.h4s.ByteLimitWatcher;
import com.h4s.H4bean.K1DeviceListCache;
import com.h4s.H4bean.K1ManagerSensor;
import com.h4s.H4bean.K1Sensor;
import com.h4s.H4sCtrl;
import com.h4s.StatusBarUtils;
import com.h4s.fragment.SelnevikBaseFragment;
import com.h4s.view.MyHubWheelPopupWindow;
import com.module.h4s.R;
import com.view.SwitchButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the hub settings screen. It handles its own clicks and those of the host activity's
 * action bar icons through onClick.
 */
public class H4SettingMyHubFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private String[] tone_values;
    private View view;
    private TextView networkName;
    private EditText mHubNameEdit;
    private ImageView mDeleteImage;
    private ImageView mEditImage;
    private TextView mVolumeStateText;
    private TextView mPealStateText;
    private RelativeLayout mNameRl,volumeRl,peallenthRl,peallenthStateRl,storePhoneRl,apnRl,jammingRl;
    private LinearLayout unclosed_rl;
    private Button delBtn;
    private FragmentManager fm;
    private MyCountDownTimer mc;
    private MyHubWheelPopupWindow myHubWheelPopupWindow;
    private Dialog build;
    boolean isVolumeHide = true;
    boolean isPealHide = true;
    /**
     * Labels for volume wheel positions 0 to 2. Device volume codes 0, 1 and 3 map onto these
     * positions in updateTime and back again in callback.
     */
    private String[] volume;
    /**
     * Labels for 1 to 5 minutes. The wheel position equals the device time value minus one.
     */
    private String[] duration;
    /**
     * Volume wheel position last shown or picked. It is passed as the popup's start position, so
     * the wheel reopens where it was left.
     */
    private int voumeIndex = 0;
    private int durationIndex = 0;
    /**
     * Set to 0 when the volume wheel opens and 1 for the duration wheel. callback uses it to
     * decide which list a picked position indexes.
     */
    private int popupWindowIndex;
    private RelativeLayout mTitlt_rl;
    private String gid;
    private ImageButton actionRightEdit;
    private ImageView actionBack;
    /**
     * Last known device values for jamming detection, GPRS and tampering, as "1" or "0", or empty
     * if never loaded. sure compares the switches with these so that unchanged settings are not
     * sent again.
     */
    String JammingDetectEn = "";
    String gprsEn = "";
    String tamperEn = "";
    /**
     * Siren volume code, duration in minutes and arm beep flag. sure sends all three together on
     * every confirm.
     */
    String volumn = "";
    String time = "";
    String indicate = "";
    /**
     * APN settings loaded from a message or the cache. They are only handed on to the APN screen's
     * arguments.
     */
    String apnApn = "";
    String apnName = "";
    String apnPwd = "";
    private boolean isTestMode;
    private Account ac;
    private SwitchButton jamming_detection_switchBtn,switch_unclosed,arm_beep_switchBtn,gprs_switchBtn,tampering_switchBtn;
    /**
     * Account name as last loaded in updateTime. sure renames the hub only when the edited text
     * differs from it.
     */
    private String mNickName;
    private TextView unclosed_text;
    /**
     * Shared sensor manager that parseDevicesListMsg fills with associated sensors and controls.
     */
    private K1ManagerSensor k1MgerSensor;
    /**
     * Raw GPRS value from the latest message. It is written to the memory cache, and updateCache
     * copies it into gprsEn from there.
     */
    String GPRSEnable = "";

    /**
     * Builds the volume and duration label arrays and resolves the hub id and account before
     * onCreateView runs. initView reads gid, and the wheels and updateTime read the arrays.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two requests are sent once per fragment creation. The per-setting queries in
        // onCreateView are sent again each time the view is rebuilt.
        sendGetAllDevices();
        sendGetUnlockNotify();
        k1MgerSensor = H4sCtrl.getManagerSensor();
        volume = new String[]{getString(R.string.h4_text_myhub_volume_mute),
                getString(R.string.h4_text_myhub_volume_low),
                getString(R.string.h4_text_myhub_volume_high)};
        duration = new String[]{getString(R.string.h4_text_myhub_volume_1min),
                getString(R.string.h4_text_myhub_volume_2min),
                getString(R.string.h4_text_myhub_volume_3min),
                getString(R.string.h4_text_myhub_volume_4min),
                getString(R.string.h4_text_myhub_volume_5min)};
        // gid is the prefix of every memory-cache key read or written in this class.
        gid = H4sCtrl.getCache().getH4Gid();
        ac = H4sCtrl.getAcMger().getAccount(gid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Action bar views belong to the host activity, so they are looked up through getActivity
        // rather than through the inflated view.
        fm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.aw1_fragment_setting_myhub, null);
        initView();
        initActionTitle();
        // Each query asks for one setting group. deviceInfoMsg recognises the answer by the key
        // its response carries.
        sendGetHostSiren();
        sendGetGPRS();
        sendGetApn();
        sendGetTamper();
        sendGetJamming();
        return view;
    }
    /**
     * Receives every message posted to key_device_info_msg and passes on only those whose device
     * id equals the hub id. That id is read from the cache on each call, not taken from the gid
     * field.
     */
    private  Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg object) {
            LOG.e("----KEY_DEVICE_INFO_MSG----"+object.getMsg());

            String DeviceId = object.getDeviceId();
            String H4Gid = H4sCtrl.getCache().getH4Gid();
            if (DeviceId.equals(H4Gid)) {
                deviceInfoMsg(H4Gid,object.getMsg());
            }
        }
    } ;
    /**
     * Undoes onLiveDataEventForever. onStop calls it, so the observer is registered only from
     * onResume to onStop.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume and removed on every stop, so pairs stay balanced when the
        // user returns from the APN or phone screen.
        onLiveDataEventForever();

        // Redraws from cached values on each resume. A screen opened with replace rebuilds this
        // view through onCreateView when it is popped, and the new views need these values.
        updateCache();
    }



    /**
     * Restyles the activity's action bar for this screen: a close icon on the left and a confirm
     * icon on the right, both handled by this fragment's onClick.
     */
    private void initActionTitle() {
        mTitlt_rl = getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
        StatusBarUtils.setWindowStatusBarColor(this.getActivity(),StatusBarUtils.H4TitltColor);
        actionBack = getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);

        TextView TiltView  = getActivity().findViewById(R.id.action_center_title_name);
        TiltView.setVisibility(View.VISIBLE);
        TiltView.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        TiltView.setText(R.string.h4_set_myhub);

        actionBack.setImageResource(R.drawable.aw1c_close);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        delBtn = view.findViewById(R.id.btn_delete);
        delBtn.setOnClickListener(this);
        mNameRl = (RelativeLayout) view.findViewById(R.id.rl_set_myhub_name);
        // Touching the name row moves focus to the row and locks the field again, restoring the
        // edit icon. Returning false lets the touch continue to the row's normal handling.
        mNameRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mNameRl.setFocusable(true);
                mNameRl.setFocusableInTouchMode(true);
                mNameRl.requestFocus();
                mHubNameEdit.setEnabled(false);
                mEditImage.setVisibility(View.VISIBLE);
                mDeleteImage.setVisibility(View.GONE);
                return false;
            }
        });
        mHubNameEdit = (EditText) view.findViewById(R.id.edit_myhub);
        // The name field stays disabled until the edit icon is clicked in onClick.
        mHubNameEdit.setEnabled(false);
        ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(mHubNameEdit);
        mHubNameEdit.addTextChangedListener(byteLimitWatcher);

        mHubNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action hides the keyboard. Returning false keeps the editor's
                // default handling.
                if (id == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);

                }
                return false;
            }
        });
        mEditImage = (ImageView) view.findViewById(R.id.image_edit);
        mEditImage.setOnClickListener(this);
        mDeleteImage = (ImageView) view.findViewById(R.id.image_delete);
        mDeleteImage.setOnClickListener(this);
        jammingRl = (RelativeLayout) view.findViewById(R.id.jamming_rl);
        jammingRl.setOnClickListener(this);
        jamming_detection_switchBtn = (SwitchButton) view.findViewById(R.id.switch_jamming);
        volumeRl = (RelativeLayout) view.findViewById(R.id.rl_set_volume);
        volumeRl.setOnClickListener(this);

        mVolumeStateText = (TextView) view.findViewById(R.id.text_volume_state);

        arm_beep_switchBtn = (SwitchButton) view.findViewById(R.id.switch_arm_beep);
        gprs_switchBtn = (SwitchButton) view.findViewById(R.id.switch_gprs);
        tampering_switchBtn = (SwitchButton) view.findViewById(R.id.switch_tampering_alarm);

        apnRl = (RelativeLayout) view.findViewById(R.id.apn_rl);
        // Hidden at first. The GPRS switch listener and updateTime show it only while cellular
        // data is on.
        apnRl.setVisibility(View.GONE);
        apnRl.setOnClickListener(this);

        peallenthRl = (RelativeLayout) view.findViewById(R.id.rl_set_tip_length);
        peallenthRl.setOnClickListener(this);

        mPealStateText = (TextView)view.findViewById(R.id.text_length_value);
        peallenthStateRl = (RelativeLayout) view.findViewById(R.id.rl_peal_length_state);

        networkName  = (TextView)view.findViewById(R.id.networkName);
        // gid must have at least four characters, because substring(0,4) throws otherwise. When
        // gid starts with 000f, the network label text is replaced.
        if(gid.substring(0,4).equals("000f")){
            networkName.setText(getResources().getString(R.string.h4_text_myhub_3g4g));
        }
        //布防提示音
        arm_beep_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the indicate field changes here. The hub receives it when sure sends the
                // siren settings.
                if (isChecked) {
                    indicate = "1";
                } else {
                    indicate = "0";
                }
            }
        });
        //蜂窝网络
        gprs_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Showing the APN row follows the switch at once, before anything is confirmed.
                if(isChecked){
                    apnRl.setVisibility(View.VISIBLE);
                }else{
                    apnRl.setVisibility(View.GONE);
                }
            }
        });
        //Jammming
        jamming_detection_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        unclosed_text = (TextView) view.findViewById(R.id.unclosed_text);
        unclosed_rl = (LinearLayout)view.findViewById(R.id.unclosed_lyt);
        switch_unclosed = (SwitchButton) view.findViewById(R.id.switch_unclosed);
        
        RelativeLayout test_mode_rl = view.findViewById(R.id.test_mode_rl);
        test_mode_rl.setOnClickListener(this);
    }
    @Override
    public boolean onBack() {
        // Pops this fragment off the back stack first, then lets the base class handle the back
        // event.
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The two action bar icons come from the activity and the other
        // targets from this fragment's layout.
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.action_right_right_image) {
            sure();
        } else if (id == R.id.btn_delete) {
            logOut();
        } else if (id == R.id.image_edit) {
            // Unlocks the name field with the cursor placed after the last character, and swaps
            // the edit icon for the clear icon.
            mHubNameEdit.setEnabled(true);
            mHubNameEdit.requestFocus();
            mHubNameEdit.setSelection(mHubNameEdit.getText().length());
            mEditImage.setVisibility(View.GONE);
            mDeleteImage.setVisibility(View.VISIBLE);
        } else if (id == R.id.image_delete) {
            mHubNameEdit.setText("");
        } else if (id == R.id.phone_number_rl) {

            H4SettingPhoneFragment h4SettingPhoneFragment = new H4SettingPhoneFragment();
            fm.beginTransaction()
                    .replace(R.id.content_frame, h4SettingPhoneFragment)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.rl_set_volume) {
            // popupWindowIndex tells callback which list the picked position belongs to. The wheel
            // opens at the last chosen volume.
            popupWindowIndex = 0;
            myHubWheelPopupWindow = new MyHubWheelPopupWindow(getActivity(), this, voumeIndex, volume);
            myHubWheelPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            myHubWheelPopupWindow.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.rl_set_tip_length) {
            // Same as the volume wheel but over duration. callback turns a picked position p into
            // time p + 1.
            popupWindowIndex = 1;
            myHubWheelPopupWindow = new MyHubWheelPopupWindow(getActivity(), this, durationIndex, duration);
            myHubWheelPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            myHubWheelPopupWindow.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.apn_rl) {
            // Passes the APN values currently held here to the APN screen through its arguments.
            H4SettingApnFragment h4SettingApnFragment = new H4SettingApnFragment();
            Bundle bundle = new Bundle();
            bundle.putString("apnApn",apnApn);
            bundle.putString("apnName",apnName);
            bundle.putString("apnPwd",apnPwd);
            h4SettingApnFragment.setArguments(bundle);
            fm.beginTransaction()
                    .replace(R.id.content_frame, h4SettingApnFragment)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.test_mode_rl) {
            // Starts hub test mode. MyCountDownTimer.onFinish sends "0" to end it after 10 minutes.
            isTestMode = true;
            sendSetTestMode("1");
            mc = new MyCountDownTimer(600000, 1000);
            mc.start();
        }
    }


    /**
     * Applies the screen's edits to the hub, then leaves the screen. Switches are sent only when
     * changed; the unlock notification and siren values are always sent.
     */
    private void sure(){

        String hubPws = mHubNameEdit.getText().toString();
        String Gid = getCache().getH4Gid();
        mMemoryCache.get(Gid + "system_info");

        // A rename needs non-empty text that differs from the loaded name. If mNickName is still
        // null, nothing is renamed. The server record, the hub, the local account and its manager
        // are all updated, and then the device list is requested again.
        if (hubPws != null && !hubPws.isEmpty() && mNickName != null && !mNickName.equals(hubPws)) {
            if (ac != null ) {
                String loginName = H4sCtrl.getCache().getUsername();
                AMpubReq.INSTANCE.setDeviceNikeName(CGI.getUacIp(), loginName,gid,hubPws);
                sendSetDeviceName(hubPws);
                ac.setNickName(hubPws);
                acMger.updateAccount(ac.getGid(),ac);
                AMpubReq.INSTANCE.getDeviceList(CGI.getUacIp(),CGI.getUacToken(),loginName);

            }
        }
        //JammingDetectEn
        if(jamming_detection_switchBtn.isChecked()){
            if(!"1".equals(JammingDetectEn)){
                sendSetJamming("1");
            }
        }else{
            if(!"0".equals(JammingDetectEn)){
                sendSetJamming("0");
            }
        }
        if(gprs_switchBtn.isChecked()){
            if(!"1".equals(gprsEn)){
                sendSetGPRS("1");
            }
        }else{
            if(!"0".equals(gprsEn)){
                sendSetGPRS("0");
            }
        }
        if(tampering_switchBtn.isChecked()){
            if(!"1".equals(tamperEn)){
                sendSetTamper("1");
            }
        }else{
            if(!"0".equals(tamperEn)){
                sendSetTamper("0");
            }
        }
        // Sent on every confirm, whether or not the switch was touched.
        if(switch_unclosed.isChecked()){
            sendSetUnlockNotify("1");
        }else{
            sendSetUnlockNotify("0");
        }
        // Siren volume, duration and beep are sent as one call with whatever the fields hold,
        // whether loaded or picked on the wheels.
        sendSetHostSiren(volumn,time,indicate);

        // Hides the keyboard opened for the name field, then returns to the previous back-stack
        // entry.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mHubNameEdit.getWindowToken(),0);
        fm.popBackStack();
    }

    /**
     * Merges memory-cache values into the state fields, then redraws the views through updateTime.
     * A switch field changes only when its cached string is non-empty. For the siren and APN
     * groups, any one non-null key makes all three fields take their cached values, so a key
     * missing from the cache sets its field to null. updateTime skips a null time or volume.
     */
    private void updateCache(){
        String JammingDetectEncache = H4sCtrl.getMemoryCache().get(gid + "JammingDetectEn");
        if (JammingDetectEncache != null && JammingDetectEncache.length()!=0) {
            JammingDetectEn = JammingDetectEncache;
        }
        String gprsEncache = H4sCtrl.getMemoryCache().get(gid + "GPRSEnable");
        if (gprsEncache != null && gprsEncache.length()!=0) {
            gprsEn = gprsEncache;
        }
        String tamperEncache = H4sCtrl.getMemoryCache().get(gid + "TamperDetectEn");
        if (tamperEncache != null && tamperEncache.length()!=0) {
            tamperEn = tamperEncache;
        }
        String volumnCache = H4sCtrl.getMemoryCache().get(gid + "HostSirenVolumn");
        String timeCache = H4sCtrl.getMemoryCache().get(gid + "HostSirenTime");
        String indicateCache = H4sCtrl.getMemoryCache().get(gid + "HostSirenIndicate");
        if (volumnCache != null || timeCache != null || indicateCache != null) {
            volumn = volumnCache;
            time = timeCache;
            indicate = indicateCache;
        }
        String apnApncache = H4sCtrl.getMemoryCache().get(gid + "GsmApn");
        String apnNamecache = H4sCtrl.getMemoryCache().get(gid + "GsmApnUseranme");
        String apnPwdcache = H4sCtrl.getMemoryCache().get(gid + "GsmApnPasswd");
        if (apnApncache != null || apnNamecache != null || apnPwdcache != null) {
            apnApn = apnApncache;
            apnName = apnNamecache;
            apnPwd = apnPwdcache;
        }

        updateTime();
    }
    /**
     * Routes a hub message by substring first. DevicesList content goes to parseDevicesListMsg.
     * Any text containing "message" is parsed as JSON whose message.response holds one setting
     * group.
     */
    public void deviceInfoMsg(String gid,String msg)
    {
        if(msg.contains("DevicesList")){
            parseDevicesListMsg(gid,msg);
        }
        if(msg.contains("message")){
            try {
                JSONObject json = new JSONObject(msg);
                String message = json.getString("message");
                if(msg.contains("subject")){
                    JSONObject jsonObject = new JSONObject(message);
                    String subject = jsonObject.getString("subject");
                    if (subject != null && subject.equals("Alarm")) {
                        JSONObject jsonAlarm = new JSONObject(message);
                        String response = jsonAlarm.getString("response");

                        JSONObject Alarmjsonalarm = new JSONObject(response);
                        String itemName = Alarmjsonalarm.getString("itemName");
                        String itemID = Alarmjsonalarm.getString("itemID");


                    }
                }

                // Only the first matching key in this chain is read, so a response carrying
                // several groups updates just one field group. The siren and APN branches need all
                // three keys: getString throws at the first missing one, after the earlier fields
                // of that branch were already overwritten.
                JSONObject jsonObject = json.getJSONObject("message").getJSONObject("response");

                //MyHUb
                if(jsonObject.has("JammingDetectEn")){//干扰检测状态1 0
                    JammingDetectEn = jsonObject.getString("JammingDetectEn");
                }else if(jsonObject.has("GPRSEnable")){//GPRS状态1 0
                    // GPRS is the only value this method writes to the memory cache. updateCache,
                    // run in finally, then copies it into gprsEn.
                    GPRSEnable = jsonObject.getString("GPRSEnable");
                    H4sCtrl.getMemoryCache().set(this.gid + "GPRSEnable",GPRSEnable);
                    Log.e("GPRSEnable",GPRSEnable);
                }else if(jsonObject.has("DoorUnlockNotifyEn")){
                    // DoorUnlockNotifyEn is not read from this message here. UnlockNotifyAnalysis
                    // takes it from the memory cache.
                    UnlockNotifyAnalysis();
                }else if(jsonObject.has("TamperDetectEn")){//防拆报警状态 1 0
                    tamperEn = jsonObject.getString("TamperDetectEn");

                }else if(jsonObject.has("HostSirenVolumn") || jsonObject.has("HostSirenTime") ||jsonObject.has("HostSirenIndicate")){
                    volumn = jsonObject.getString("HostSirenVolumn");
                    time = jsonObject.getString("HostSirenTime");
                    indicate = jsonObject.getString("HostSirenIndicate");
                }
                else if(jsonObject.has("GsmApn") || jsonObject.has("GsmApnUseranme") ||jsonObject.has("GsmApnPasswd")){//GsmApn
                    apnApn = jsonObject.getString("GsmApn");
                    apnName = jsonObject.getString("GsmApnUseranme");
                    apnPwd = jsonObject.getString("GsmApnPasswd");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                // Runs even after a parse error, so the views are redrawn for every message that
                // contains "message".
                updateCache();
            }

        }
    }
    /**
     * Turns a device list reply into K1DeviceListCache entries, each holding the device's nodes as
     * K1Sensor objects, and files them in the shared sensor manager. message.response arrives as a
     * JSON string and is parsed again before use.
     */
    public void parseDevicesListMsg(String gid,String msg)
    {
        final String messageStr = "message";
        final String responseStr = "response";
        final String actionStr = "action";
        final String Get_All_Devices = "get_all_devices";

        final String DevicesList_str = "DevicesList";
        final String Node_List = "NodesList";
        final String newNick_VALUE = "newNick";
        try {
            JSONObject json = new JSONObject(msg);
            JSONObject response = json.getJSONObject(messageStr);
            String response_message = response.getString(responseStr);
            response = new JSONObject(response_message);
            String actionMessage = response.getString(actionStr);

            // For get_all_devices replies, the lists are cleared only when page_flag is "1", so
            // later pages append to what earlier pages built.
            if (actionMessage.equals(Get_All_Devices)) {
                String page_flag = new JSONObject(response_message).getString("page_flag");
                if (page_flag.equals("1")) {
                    k1MgerSensor.K1AssocSensorListclear();
                    k1MgerSensor.K1AssocCtrlListclear();
                }
            }
            JSONArray devicesJson;
            devicesJson = new JSONObject(response_message).getJSONArray(DevicesList_str);
            int devicesJsonLenght = devicesJson.length();
            // An empty DevicesList clears the K1 manager and both associated lists, then returns,
            // whatever the page.
            if(devicesJsonLenght ==0){
                H4sCtrl.getK1Manager(getActivity()).clear();
                k1MgerSensor.K1AssocSensorListclear();
                k1MgerSensor.K1AssocCtrlListclear();
                return;
            }
            for (int i = 0; i < devicesJsonLenght; i++) {
                String deviceListJson = devicesJson.getString(i);
                JSONObject object = new JSONObject(deviceListJson);
                Iterator<String> keys = object.keys();
                K1DeviceListCache k1DeviceListCache = new K1DeviceListCache();
                // Keys are matched one by one. Unknown keys are ignored, and a key the device
                // lacks leaves the K1DeviceListCache default in place.
                while (keys.hasNext()) {
                    String key = keys.next().toString();  //获取键的值
                    String value = object.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }
                    if (key.equals("DevId")) {
                        k1DeviceListCache.setmDeviceId(value);
                    } else if (key.equals("DevName")) {
                        k1DeviceListCache.setmDevName(value);
                    } else if (key.equals("RF")) {
                        k1DeviceListCache.setmDevType(value);
                    } else if (key.equals("NoticeFlag")) {
                        k1DeviceListCache.setmNoticeFlag(value);
                    } else if (key.equals("OFFLine")) {
                        k1DeviceListCache.setmStatus(value);
                    }else if (key.equals("GID")) {
                        k1DeviceListCache.setmGid(value);
                    } else if (key.equals(newNick_VALUE)) {
                        k1DeviceListCache.setmNewNick(value);
                    }else if (key.equals(Node_List)) {

                        // NodesList is itself a JSON array. Each entry becomes one K1Sensor, with
                        // FTCode read as an int and the other fields as trimmed strings.
                        JSONArray Node_ListJson = new JSONArray(value);
                        int lenght = Node_ListJson.length();
                        List<K1Sensor> k1SensorList = new ArrayList<>();
                        for(int Node_List_i =0;Node_List_i<lenght;Node_List_i++){
                            String Node = Node_ListJson.getString(Node_List_i);
                            JSONObject object2 = new JSONObject(Node);

                            Iterator<String> keys2 = object2.keys();
                            K1Sensor k1Sensor = new K1Sensor(getActivity());
                            while (keys2.hasNext()){
                                String key2 = keys2.next().toString();  //获取键的值
                                String value2 = object2.getString(key2).trim();
                                if (key2 == null) {
                                    key2 = "";
                                }
                                if (value2 == null) {
                                    value2 = "";
                                }
                                if(key2.equals("RF")){
                                    k1Sensor.setRfType(value2);
                                }else if (key2.equals("FTCode")){
                                    k1Sensor.setFTCode(object2.getInt(key2));
                                }else if(key2.equals("UUID")){
                                    k1Sensor.setUid(value2);
                                }else if(key2.equals("FuncType")){
                                    k1Sensor.setFuncType(value2);
                                }else if(key2.equals("Value")){
                                    k1Sensor.setValue(value2);
                                }else if(key2.equals("Alarm24H")){
                                    k1Sensor.setAlarm24H(value2);
                                }else if(key2.equals("Unit")){
                                    k1Sensor.setUnit(value2);
                                }else if(key2.equals("ModeEnableList")){
                                    k1Sensor.setModeEnableList(value2);
                                }else if(key2.equals("DisableSOS")){
                                    k1Sensor.setDisableSOS(value2);
                                }else if(key2.equals("Chime")){
                                    k1Sensor.setChime(value2);
                                }else if(key2.equals("AlarmDelayEnable")){
                                    k1Sensor.setAlarmDelay(value2);
                                }else if(key2.equals("newNick")){
                                    k1Sensor.setNewNick(value2);
                                }else if(key2.equals("UserName")){
                                    k1Sensor.setUserName(value2);
                                }else if(key2.equals("Update")){
                                    k1Sensor.setUpdate(value2);
                                }
                            }
                            k1SensorList.add(k1Sensor);
                            // OD nodes keep H4sCtrl.SDDevNodes in step. A node with Value "1" and
                            // DisableSOS "1" replaces the entry with the same UUID, or is appended
                            // if none matches. Any other OD node has the loop remove entries with
                            // its UUID.
                            if(k1Sensor.getFuncType().equals("OD")){
                                List<K1Sensor> SDDevNodes =  H4sCtrl.SDDevNodes;
                                if(k1Sensor.getValue()!=null&& k1Sensor.getValue().equals("1") &&k1Sensor.getDisableSOS().equals("1")){
                                    boolean isOd = false;

                                    for(int index_OD = 0;index_OD < SDDevNodes.size(); index_OD++){
                                        if(SDDevNodes.get(index_OD).getUid().equals(k1Sensor.getUid())){
                                            SDDevNodes.set(index_OD,k1Sensor);
                                            isOd = true;
                                        }
                                    }
                                    if(!isOd){
                                        SDDevNodes.add(k1Sensor);
                                    }

                                }else{
                                    for(int index_OD = 0;index_OD < SDDevNodes.size(); index_OD++){
                                        if(SDDevNodes.get(index_OD).getUid().equals(k1Sensor.getUid())){
                                            SDDevNodes.remove(index_OD);
                                        }
                                    }
                                }
                            }
                        }
                        k1DeviceListCache.setmDevNodeslist(k1SensorList);
                    }

                }
                // The device is classified by its first node only. FTCode 1 to 35 makes it an
                // associated sensor, 73 makes it an associated control, and any other code is not
                // added. A device without NodesList, or with an empty one, is skipped.
                if (k1DeviceListCache.getmDevNodeslist() == null || k1DeviceListCache.getmDevNodeslist().isEmpty()) {
                    continue;
                }
                int node_ftCode = ((K1Sensor) k1DeviceListCache.getmDevNodeslist().get(0)).getFTCode();
                if (node_ftCode > 0 && node_ftCode < 36) {
                    k1MgerSensor.addAssocSensor(k1DeviceListCache);
                } else if (node_ftCode == 73) {
                    k1MgerSensor.addAssocStrl(k1DeviceListCache);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the user names of associated sensors whose first node has FuncType OD, DisableSOS
     * "1" and ModeEnableList 1 or 0x11. Integer.valueOf reads decimal text, so "17" matches 0x11.
     * The open-door row is shown only if at least one name is found, and its switch is set from
     * the cached DoorUnlockNotifyEn.
     */
    private void UnlockNotifyAnalysis(){
        String DoorUnlockEn = H4sCtrl.getMemoryCache().get(gid + "DoorUnlockNotifyEn");
        List<K1DeviceListCache> K1AssocSensorlList =  H4sCtrl.getManagerSensor().getK1AssocSensorlList();
        List<String> UserName_List = new ArrayList<>();
        UserName_List.clear();
        if(K1AssocSensorlList!=null && K1AssocSensorlList.size()!=0) {
            for (int index_K1DeviceList = 0; index_K1DeviceList < K1AssocSensorlList.size(); index_K1DeviceList++) {
                K1DeviceListCache k1DeviceList = K1AssocSensorlList.get(index_K1DeviceList);
                K1Sensor k1Sensor = (K1Sensor) (k1DeviceList.getmDevNodeslist()).get(0);
                String FuncType = k1Sensor.getFuncType();
                if(FuncType!=null && FuncType.equals("OD") ){
                    if(k1Sensor.getDisableSOS().equals("1")) {
                        int modeEnable = Integer.valueOf(k1Sensor.getModeEnableList());
                        if(modeEnable == 1 || modeEnable == 0x11){
                            UserName_List.add(k1Sensor.getUserName());
                        }
                    }
                }
            }
        }
        if(UserName_List.size()!=0){
            unclosed_rl.setVisibility(View.VISIBLE);
            if(DoorUnlockEn != null && DoorUnlockEn.equals("1")){
                switch_unclosed.setChecked(true);
            }else{
                switch_unclosed.setChecked(false);
            }

            String unlock_Notification_Value = getString(R.string.h4_text_myhub_unclosed_notification1);
            // Names are quoted and separated by commas, and the last one is followed by a period.
            // For names A and B the text becomes the prefix, then ' “A”,', then ' “B”. '.
            for (int i =0;i<UserName_List.size();i++){
                unlock_Notification_Value = unlock_Notification_Value+" "+"\u201C"+UserName_List.get(i)+"\u201D";
                if(i == (UserName_List.size()-1)){
                    unlock_Notification_Value = unlock_Notification_Value+". ";
                }else{
                    unlock_Notification_Value = unlock_Notification_Value+",";
                }
            }
            unclosed_text.setText(unlock_Notification_Value);
        }else{
            unclosed_rl.setVisibility(View.GONE);
        }
    }
    /**
     * Reloads the account and redraws the name, switches, duration and volume from the state
     * fields.
     */
    private void updateTime() {
        ac = H4sCtrl.getAcMger().getAccount(gid);

        if (ac != null) {
            mNickName = ac.getNickName();
            // The tag holds the name last written by code. A new name replaces the text only on
            // first use or while the text still equals that tag. For example, with tag "Hub" and
            // typed text "Hub2", the user's text is kept.
            Object shownName = mHubNameEdit.getTag(R.id.edit_myhub);
            if (mNickName != null && mNickName.length() > 0
                    && (shownName == null || shownName.equals(mHubNameEdit.getText().toString()))) {
                mHubNameEdit.setText(mNickName);
                mHubNameEdit.setTag(R.id.edit_myhub, mNickName);
            }
        }

        applySwitch(jamming_detection_switchBtn, "1".equals(JammingDetectEn));
        applySwitch(gprs_switchBtn, "1".equals(gprsEn));
        // The APN row follows the switch as it is shown, which applySwitch may have left at the
        // user's choice.
        apnRl.setVisibility(gprs_switchBtn.isChecked() ? View.VISIBLE : View.GONE);
        applySwitch(tampering_switchBtn, "1".equals(tamperEn));

        // The arm beep switch is set directly, without the tag check, so every redraw shows
        // indicate. A null or empty indicate shows it off.
        if("1".equals(indicate)){
            arm_beep_switchBtn.setChecked(true);
        }else {
            arm_beep_switchBtn.setChecked(false);
        }
        // Time is clamped to 1..5 before indexing duration. "0" shows 1 min at index 0, "7" shows
        // 5 min at index 4, and "3" shows index 2.
        if (time != null && time.length() != 0) {
            int times = Integer.valueOf(time);
            if (times == 0) {
                times = 1;
            }
            if (times >= 5) {
                times = 5;
            }
            mPealStateText.setText(duration[times - 1]);
            durationIndex = times - 1;
        }
        if (volumn != null && volumn.length() != 0) {
            // Device codes 0, 1 and 3 map to wheel positions 0, 1 and 2. Any other code leaves the
            // label and index as they were.
            switch (volumn) {
                case "0":
                    mVolumeStateText.setText(volume[0]);
                    voumeIndex = 0;
                    break;
                case "1":
                    mVolumeStateText.setText(volume[1]);
                    voumeIndex = 1;
                    break;
                case "3":
                    mVolumeStateText.setText(volume[2]);
                    voumeIndex = 2;
                    break;
            }

        }
    }

    /**
     * The tag keyed by the switch's own id remembers the state last applied by code. A new value
     * is applied only if none was applied yet or the switch still shows that state. For example,
     * with tag true and the user having turned it off, a value of "1" leaves it off until sure
     * sends the user's choice.
     */
    private void applySwitch(SwitchButton btn, boolean on) {
        Object shown = btn.getTag(btn.getId());
        if (shown == null || shown.equals(btn.isChecked())) {
            btn.setChecked(on);
            btn.setTag(btn.getId(), on);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends message handling while the fragment is stopped. onResume registers the observer
        // again.
        onLiveDataEventRemove();
    }

    /**
     * Asks for confirmation in a full-screen dialog. The button given the selnevik_ok text and
     * gray style runs the removal; the button given selnevik_cancle only closes the dialog.
     */
    private void logOut() {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button btnOk = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        Button btnCancle = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        TextView prv_warning = build.findViewById(R.id.prv_warning);
        TextView dialog_tv = build.findViewById(R.id.dialog_tv);
        btnCancle.setText(R.string.selnevik_ok);
        btnCancle.setBackground(getResources().getDrawable(R.drawable.w120_bt_gray_selector_right));
        btnCancle.setTextColor(getResources().getColor(R.color.color_939399));

        btnOk.setText(R.string.selnevik_cancle);


        btnOk.setBackground(getResources().getDrawable(R.drawable.w120_bt_blue_selector_left));
        btnOk.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));

        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.h4_btn_myhub_delete_conent);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal deletes the hub on the server for the logged-in user, calls
                // sendPsbUserRemoveSub with sn built from the device UUID and package name, and
                // destroys the hub's MQTT connection. It then posts "1" on key_select_device_event
                // and replaces the content with H4MainFragment.
                build.dismiss();
                String gw_id = H4sCtrl.getCache().getH4Gid();
                String loginName = H4sCtrl.getCache().getUsername();
                AMpubReq.INSTANCE.onDelDevice(CGI.getPsbIp(), CGI.getUacToken(), loginName, gw_id);

                String sn = GetUUID.id(getActivity()) + "-" + FCI.getPackageName(getActivity());
                AMpubReq.INSTANCE.sendPsbUserRemoveSub(CGI.getPsbIp(), gw_id, appConfig.APP_TYPE, FCI.getPackageName(getActivity()), sn);
                NativeAgent.getInstance().destroyMqtt(gw_id);

                LiveDataBus.get("key_select_device_event", String.class).post("1");

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction();
                H4MainFragment mainFragment = new H4MainFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, mainFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
    /**
     * Applies a position picked on the wheel opened last in onClick. For volume, position 2 is
     * stored as code "3" and 0 or 1 as themselves. For duration, position p is stored as time p +
     * 1, so position 4 gives "5". Nothing reaches the hub until sure runs.
     */
    public void callback(int position) {
        if (popupWindowIndex == 0) {
            mVolumeStateText.setText(volume[position]);
            voumeIndex = position;
            if (voumeIndex == 0 || voumeIndex == 1) {
                volumn = voumeIndex + "";
            } else if (voumeIndex == 2) {
                volumn = "3";
            }

        } else if (popupWindowIndex == 1) {
            durationIndex = position;
            mPealStateText.setText(duration[position]);
            time = (durationIndex + 1) + "";
        }
    }

    /**
     * Timer used to end test mode. Only onFinish does any work; onTick is empty, so the one-second
     * interval has no effect on what is sent.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if(build!=null)
                build.dismiss();
            sendSetTestMode("0");
        }
    }
}
