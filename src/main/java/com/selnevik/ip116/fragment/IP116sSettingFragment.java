/*
 * Drives the settings screen for one IP116 camera, whose id comes from the shared cache. Every
 * value shown is read from the inherited memory cache under keys built as deviceId plus a suffix
 * such as "fw_version" or "video_mode". These reads happen in onResume and again whenever a
 * ResponseMessageIP116Event arrives. User choices from popups or the motion switch are sent to the
 * camera through inherited send methods. The matching label and selection index are updated at
 * once, and sub-screens replace the activity's content frame. A firmware check over HTTP decides
 * whether the update row is active, and a confirmation dialog guards both the firmware update and
 * device deletion.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.ip116.SetVideoFlipWindow;
import com.selnevik.ip116.SetVideoFrequencyWindow;
import com.selnevik.ip116.SetVideoQualityWindow;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself as the click listener for rows and title views, so it is an
 * OnClickListener through its base type. The caches, acMger, mApp and the send methods it uses are
 * inherited, not declared here.
 */
public class IP116sSettingFragment extends IP116sSettingBaseFragment{
    private static final Log LOG = Log.getLog();
    /**
     * These labels show the cached values; setFlipAndQuality and the popup handlers rewrite them.
     */
    private TextView  fireware_update_version_tv, video_quality_tv, video_flip_tv,video_standard_tv;
    private EditText name_et;
    private ImageButton actionBack;
    private TextView actionCenterTitleName;
    private RelativeLayout mNetworkConfig, mFireWareUpdate, mTimeSetting, mSDcard,
            video_quality_rlt,flip_rlt,video_standard_rlt ,push_message_rlt;
    private Button delete_device_rlt;
    /**
     * Holds the raw cached firmware version, which may be null, empty or "FAIL", and is shown as
     * is. It is also passed to the firmware info URL.
     */
    private String current_Fw = null;
    private FragmentManager ftm;
    /**
     * Current only takes a firmware version that is non-null, non-empty and not "FAIL", and
     * otherwise keeps its previous value. getLatestfw compares the server version against it.
     */
    private String deviceId,Current;
    private View view;
    private ImageView new_firmware_imgv,et_del;
    /**
     * latest_url stays empty until a firmware reply carries a "url" key. The firmware confirm
     * button sends it to the camera.
     */
    private String latest_url = "",mtimeZone;
    private ImageView editName_imgv;
    /**
     * isUpgrade is cleared in onResume and set only when the server reports a newer version. It
     * gates the firmware row.
     */
    private boolean isUpgrade = false;
    /**
     * build holds the dialog most recently opened by update(); its buttons dismiss whatever this
     * field points to.
     */
    private Dialog build;
    private SwitchButton motion_SwitchBtn;
    private String pirMode_status;
    private Account account;
    private String video_mode;

    /**
     * Mirror and flip state; flipIndex maps them as
     * 0 : Normal
     * 1 : Mirror
     * 2 : Flip
     * 3 : Flip + Mirror
     */
    private int mirror = 0;
    private int flip = 0;

    private boolean isNameEditable = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here pairs with unregister in onDestroy, so response events reach this
        // fragment for its whole lifetime, not only while it is visible.
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ip116s_frag_setting, null);
        // ftm is the activity's manager, so sub-screens replace R.id.content_frame in the activity
        // layout, not a container inside this fragment.
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        showActionTitle();
        // initView searches the inflated view, so it must run after the inflate above. The title
        // views belong to the activity and are found through getActivity().
        initView();

        return view;
    }

    /**
     * Shows the title bar with a back icon and the settings caption and routes both clicks to
     * onClick. The title text id has no case there, so tapping it only runs the shared prelude,
     * which ends name editing.
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.action_settings);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        actionCenterTitleName.setOnClickListener(this);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        et_del = (ImageView) view.findViewById(R.id.ip116_set_editName_del);
        mNetworkConfig = (RelativeLayout) view.findViewById(R.id.ip116s_network_config_rlt);
        video_standard_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_standard_rlt);
        mFireWareUpdate = (RelativeLayout) view.findViewById(R.id.ip116s_fireware_update_rlt);
        mTimeSetting = (RelativeLayout) view.findViewById(R.id.ip116s_time_setting_rlt);
        mSDcard = (RelativeLayout) view.findViewById(R.id.ip116s_sd_card_rlt);
        video_standard_tv = (TextView) view.findViewById(R.id.ip116s_video_standard_tv);
        video_quality_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_quality_rlt);
        flip_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_flip_rlt);
        video_flip_tv= (TextView) view.findViewById(R.id.ip116s_video_flip_tv);
        video_quality_tv = (TextView) view.findViewById(R.id.ip116s_video_quality_tv);
        fireware_update_version_tv = (TextView) view.findViewById(R.id.ip116s_fireware_update_version_tv);
        name_et = (EditText) view.findViewById(R.id.ip116s_home_et);
        new_firmware_imgv = (ImageView) view.findViewById(R.id.ip116s_new_firmware_imgv);
        editName_imgv = (ImageView) view.findViewById(R.id.ip116_set_editName_imgv);
        delete_device_rlt = (Button) view.findViewById(R.id.ip116s_delete_device_rlt);
        motion_SwitchBtn = (SwitchButton) view.findViewById(R.id.ip116_motion_SwitchBtn);

        // Tints the pencil icon white.
        editName_imgv.setColorFilter(getResources().getColor(R.color.white));
        push_message_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_push_message_rlt);
        // The motion row is kept as a local because it only needs a click listener; tapping it
        // opens the motion sensor screen.
        RelativeLayout ip116_motion_rlt = (RelativeLayout) view.findViewById(R.id.ip116_motion_rlt);
        ip116_motion_rlt.setOnClickListener(this);
        push_message_rlt.setOnClickListener(this);
        mNetworkConfig.setOnClickListener(this);
        video_standard_rlt.setOnClickListener(this);
        mTimeSetting.setOnClickListener(this);
        mFireWareUpdate.setOnClickListener(this);
        mSDcard.setOnClickListener(this);
        video_quality_rlt.setOnClickListener(this);
        delete_device_rlt.setOnClickListener(this);
        flip_rlt.setOnClickListener(this);

        // deviceId is the prefix of every memory cache key this screen reads or writes, for
        // example deviceId + "pir_sn_mode".
        deviceId = getCache().getIP116DeviceId();
        // account may be null. The name then shows the default text, and the back button skips
        // saving the nickname.
        account = acMger.getAccount(deviceId);

        String name = null;
        if (account != null) {
            name = account.getNickName();
        }
        if(name!=null){
            name_et.setText(name);
        }else{
            name_et.setText("HD WiFi Camera");
        }

        // The name stays read-only until the pencil icon calls showEdit(true).
        name_et.setEnabled(false);

        editName_imgv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the soft keyboard for this screen's window before the field becomes
                // editable and focused.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(IP116sSettingFragment.this.view.getWindowToken(), 0, 0);
                showEdit(true);
            }
        });

        et_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field; the button is visible only in edit mode. An empty name is not
                // saved on back.
                name_et.setText("");
            }
        });

        name_et.setOnEditorActionListener(userNameActionListener);
        name_et.addTextChangedListener(watcher);

        // Besides the early return above, this handler also ends name editing for any toggle.
        motion_SwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                showEdit(false);
                // onResume and device messages set the switch to the cached state: that is not
                // sent again (it would reset the motion time window)
                if ((isOpen ? "1" : "0").equals(mMemoryCache.get(deviceId + "pir_sn_mode"))) {
                    return;
                }
                // The cache is written before sending, so when the camera's reply or onResume
                // later sets the switch to this same state, the early return skips a second send.
                // The two calls differ only in their first argument, 1 for on and 0 for off; the
                // other four values are passed unchanged.
                if (isOpen) {
                    mMemoryCache.set(deviceId + "pir_sn_mode", "1");
                    sendSetInternalPirMode_H(1, 1, 0, 2400, 1);
                } else {
                    mMemoryCache.set(deviceId + "pir_sn_mode", "0");
                    sendSetInternalPirMode_H(0, 1, 0, 2400, 1);
                }
            }
        });

    }

    /**
     * With true, enables the field, focuses it, puts the cursor at the end and swaps the pencil
     * icon for the clear icon; false reverses all of it. onClick, the motion switch and the Done
     * key call it with false, so any of those ends editing. The name itself is only saved by the
     * back button.
     */
    private void showEdit(boolean visible) {
        if(visible) {
            isNameEditable = true;
            name_et.setEnabled(true);
            name_et.requestFocus();
            name_et.findFocus();
            name_et.setSelection(name_et.getText().length());
            editName_imgv.setVisibility(View.GONE);
            et_del.setVisibility(View.VISIBLE);
        } else {
            editName_imgv.setVisibility(View.VISIBLE);
            et_del.setVisibility(View.GONE);
            isNameEditable = false;
            name_et.setEnabled(false);
        }
    }

    /**
     * Only onTextChanged acts: it trims the name after each edit. The trim calls setText, which
     * triggers this watcher again, so the trimmed text is checked once more.
     */
    TextWatcher watcher = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {
            limitEditTextSize(name_et);
        }
    };

    /**
     * Empty text is left alone. Text that hasChineseText flags is cut once calculateLength reports
     * more than 20, at the index indextOfString gives for 20. Any other text is cut to its first
     * 30 characters once calculateLength reports more than 30.
     */
    private void limitEditTextSize(EditText editText) {
        Editable s = editText.getText();
        String str = s.toString();
        if(!TextUtils.isEmpty(str)) {
            int length = SystemUtility.calculateLength(str);
            if(SystemUtility.hasChineseText(str)) {
                if(length > 20) {
                    int limitSize = SystemUtility.indextOfString(20, str);
                    limitEditTextSize(editText, s, limitSize);
                }
            } else {
                if(length > 30) {
                    limitEditTextSize(editText, s, 30);
                }
            }
        }
    }

    /**
     * Replaces the text with its first num characters and puts the cursor back where it was, moved
     * in to the new end if needed. For example, a cursor at 34 with num 30 ends at 30, while a
     * cursor at 12 stays at 12.
     */
    private void limitEditTextSize(EditText editText, Editable s, int num) {
        int selEndIndex = editText.getSelectionEnd();
        Log.e("tag", "index ===== " + selEndIndex + ",,,num ===== " + num);
        String str = s.toString().substring(0, num);
        editText.setText(str);
        editText.getText();
        int newLength = str.length();
        if (selEndIndex > newLength) {
            selEndIndex = newLength;
        }
        editText.setSelection(selEndIndex);
    }

    /**
     * Handles the keyboard's Done action by hiding the keyboard if an input method is active and
     * leaving edit mode. It returns false, so the event is not marked consumed and default
     * handling still runs.
     */
    TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromInputMethod(IP116sSettingFragment.this.view.getWindowToken(), 0);
                }
                showEdit(false);
            }
            return false;
        }
    };


    /**
     * Runs on each return to this screen, including when a sub-screen is popped off the back
     * stack, and refreshes every label from the memory cache.
     */
    public void onResume() {
        super.onResume();
        mtimeZone = getMemoryCache().get(deviceId+"timezone");
        current_Fw = mMemoryCache.get(deviceId + "fw_version");
        // The label shows whatever is cached, including "FAIL". Current below is updated only from
        // a usable value.
        fireware_update_version_tv.setText(current_Fw);
        if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length()!=0) {
            Current = current_Fw;
        }
        // Cleared before the new check, so the firmware row does nothing until getLatestfw
        // confirms a newer version.
        isUpgrade = false;

        setFlipAndQuality();

        pirMode_status = mMemoryCache.get(deviceId + "pir_sn_mode");

        // Only "0" and "1" change the switch; a missing or other value leaves it as it was.
        if (pirMode_status != null) {
            if (pirMode_status.equals("0")) {
                motion_SwitchBtn.setChecked(false);
            } else if (pirMode_status.equals("1")) {
                motion_SwitchBtn.setChecked(true);
            }
        }

        // The firmware check runs only when a version string is cached.
        if (current_Fw != null) {
            getLatestfw();
        }

    }

    /**
     * Turns cached values into labels and into the index fields that the popups get as their
     * current choice. A video_freq of "0" gives 50 Hz at index 0, and any other non-empty value
     * gives 60 Hz at index 1. Quality indexes run in the opposite order to the device modes: mode
     * 2 is index 0 (high), mode 1 is index 1, and mode 0 is index 2 (low). A number outside 0..2
     * leaves the index and label unchanged, and a non-numeric value makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void setFlipAndQuality() {
        String frep = mMemoryCache.get(deviceId + "video_freq");
        if(frep != null && frep.length()!=0) {
            if (frep.equals("0")) {
                frepIndex = 0;
                video_standard_tv.setText(R.string.ip116_frequency_50hz);
            } else {
                frepIndex = 1;
                video_standard_tv.setText(R.string.ip116_frequency_60hz);
            }
        }
        video_mode = mMemoryCache.get(deviceId + "video_mode");
        if (video_mode != null && !video_mode.isEmpty()) {
            int mode = Integer.valueOf(video_mode);
            if (mode == 2) {
                qualityIndex = 0;
                video_quality_tv.setText(R.string.ip116_quality_high);
            } else if (mode == 1) {
                qualityIndex = 1;
                video_quality_tv.setText(R.string.ip116_quality_middle);
            } else if (mode == 0) {
                qualityIndex = 2;
                video_quality_tv.setText(R.string.ip116_quality_low);
            }
        }
        // An empty cache entry keeps the mirror or flip value already held in the field. For
        // example, "1" and "0" give flipIndex 1 and the mirror label. A pair outside 0/1 matches
        // no branch and leaves flipIndex and the label as they were.
        String mirror_str = mMemoryCache.get(deviceId + "mirror_state");
        String flip_str = mMemoryCache.get(deviceId + "flip_state");
        if (mirror_str != null && !mirror_str.isEmpty()) {
            mirror = Integer.valueOf(mirror_str);
        }
        if(flip_str != null && !flip_str.isEmpty()) {
            flip = Integer.valueOf(flip_str);
        }
        if (mirror == 0 && flip == 0) {
            flipIndex = 0;
            video_flip_tv.setText(R.string.ip116_flip_tv_normal);
        } else if (mirror == 1 && flip == 0) {
            flipIndex = 1;
            video_flip_tv.setText(R.string.ip116_flip_tv_mirror);
        } else if (mirror == 0 && flip == 1) {
            flipIndex = 2;
            video_flip_tv.setText(R.string.ip116_flip_tv_flip);
        } else if (mirror == 1 && flip == 1) {
            flipIndex = 3;
            video_flip_tv.setText(R.string.ip116_flip_tv_flip_mirror);
        }
    }

    /**
     * frepIndex is 0 for 50 Hz and 1 for 60 Hz, and is passed to SetVideoFrequencyWindow as its
     * current choice.
     */
    private int frepIndex=0 ;
    private SetVideoFrequencyWindow menuWindowSetVideo;
    /**
     * Closes the popup first, then sends the chosen value and updates the index and label without
     * waiting for the camera. A later response event re-reads the cache and may overwrite them.
     * Only the second and third popup buttons have cases, sending 0 and 1.
     */
    private OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            menuWindowSetVideo.dismiss();
            switch (v.getId()) {
                case R.id.ip116s_popwind_two_btn:
                    sendSetVideoFrep_H(0);
                    frepIndex=0;
                    video_standard_tv.setText(R.string.ip116_frequency_50hz);
                    break;
                case R.id.ip116s_popwind_three_btn:
                    sendSetVideoFrep_H(1);
                    frepIndex=1;
                    video_standard_tv.setText(R.string.ip116_frequency_60hz);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * flipIndex is the current choice given to SetVideoFlipWindow; setFlipAndQuality sets it from
     * the cached mirror and flip values.
     */
    private int flipIndex=0 ;
    private SetVideoFlipWindow menuWindowFlip;
    private OnClickListener itemsFlipOnClick = new OnClickListener() {
        public void onClick(View v) {
            menuWindowFlip.dismiss();
            switch (v.getId()) {
                // Each case sets the mirror and flip fields, so the device receives the same pair
                // the label shows.
                case R.id.ip116s_popwind_one_btn:
                    flipIndex=0;
                    mirror=0;
                    flip=0;
                    sendSetMirrorFlip_H(mirror,flip);
                    video_flip_tv.setText(R.string.ip116_flip_tv_normal);
                    break;
                case R.id.ip116s_popwind_two_btn:
                    flipIndex=1;
                    mirror=1;
                    flip=0;
                    sendSetMirrorFlip_H(mirror,flip);
                    video_flip_tv.setText(R.string.ip116_flip_tv_mirror);
                    break;
                case R.id.ip116s_popwind_three_btn:
                    flipIndex=2;
                    flip=1;
                    mirror=0;
                    sendSetMirrorFlip_H(mirror,flip);
                    video_flip_tv.setText(R.string.ip116_flip_tv_flip);

                    break;
                case R.id.ip116s_popwind_four_btn:
                    flipIndex=3;
                    flip=1;
                    mirror=1;
                    sendSetMirrorFlip_H(mirror,flip);
                    video_flip_tv.setText(R.string.ip116_flip_tv_flip_mirror);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * qualityIndex counts from high quality: index 0 sends mode 2, index 1 sends mode 1 and index
     * 2 sends mode 0.
     */
    private int qualityIndex = 0;
    private SetVideoQualityWindow menuWindowQuality;
    /**
     * For example, the third button sets index 2, sends mode 0 and shows the low quality label.
     * The popup is dismissed before the switch in every case.
     */
    private OnClickListener itemsQualityOnClick = new OnClickListener() {
        public void onClick(View v) {
            menuWindowQuality.dismiss();
            switch (v.getId()){
                case R.id.ip116s_popwind_one_btn:
                    qualityIndex = 0;
                    sendSetVideoMode_H(2);
                    video_quality_tv.setText(R.string.ip116_quality_high);
                    break;
                case R.id.ip116s_popwind_two_btn:
                    qualityIndex = 1;
                    sendSetVideoMode_H(1);
                    video_quality_tv.setText(R.string.ip116_quality_middle);
                    break;
                case R.id.ip116s_popwind_three_btn:
                    qualityIndex = 2;
                    sendSetVideoMode_H(0);
                    video_quality_tv.setText(R.string.ip116_quality_low);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared handler for the title views and every settings row. Each click first ends name
     * editing and opens a transaction, but only the navigation cases commit that transaction.
     */
    @Override
    public void onClick(View view) {
        showEdit(false);
        FragmentTransaction ft = ftm.beginTransaction();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {

            // The name is saved only when it is non-empty and an account exists. It goes to
            // SystemUtility.deviceNikeName and then onto the account. A JSONException is printed,
            // and the account still takes the new name. The keyboard is hidden before the back
            // stack is popped.
            case R.id.ip116s_title_left_imgb:
                String nickName = name_et.getText().toString();
                if (nickName != null && !nickName.isEmpty() && account != null) {
                    try {
                        SystemUtility.deviceNikeName(nickName, deviceId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    account.setNickName(nickName);
                }
                imm.hideSoftInputFromWindow(name_et.getWindowToken(), 0);
                ftm.popBackStack();
                break;
            // The quality, flip and frequency popups are built anew on each tap with the current
            // index, and shown at the bottom centre of the activity's RelativeLayout01.
            case R.id.ip116s_video_quality_rlt:
                menuWindowQuality = new SetVideoQualityWindow(getActivity(), itemsQualityOnClick, qualityIndex);
                menuWindowQuality.showAtLocation((View) getActivity().findViewById(
                        R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ip116s_video_flip_rlt:
                menuWindowFlip = new SetVideoFlipWindow(getActivity(), itemsFlipOnClick, flipIndex);
                menuWindowFlip.showAtLocation((View) getActivity().findViewById(
                        R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ip116s_video_standard_rlt:
                menuWindowSetVideo = new SetVideoFrequencyWindow(getActivity(), itemsOnClick, frepIndex);
                menuWindowSetVideo.showAtLocation((View) getActivity().findViewById(
                        R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // Each navigation case replaces the content frame with a fade and adds the change to
            // the back stack, so back returns here and onResume refreshes the values.
            case R.id.ip116_motion_rlt:
                IP116sMotionSeneorFragment motion = new IP116sMotionSeneorFragment();
                ft.replace(R.id.content_frame, motion);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.ip116s_push_message_rlt:
                ft.replace(R.id.content_frame, new IP116sPushMessFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.ip116s_network_config_rlt:
                ft.replace(R.id.content_frame, new IP116sNetworkConfiFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.ip116s_time_setting_rlt:
                ft.replace(R.id.content_frame, new IP116sDeviceTimeFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            // Asks for firmware update confirmation only after getLatestfw has found a newer
            // version; otherwise the tap does nothing.
            case R.id.ip116s_fireware_update_rlt:
                if (isUpgrade) {
                    update(0);
                }
                break;
            case R.id.ip116s_sd_card_rlt:
                ft.replace(R.id.content_frame, new IP116sSdCardManageFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            // Deleting the device always goes through the confirmation dialog first.
            case R.id.ip116s_delete_device_rlt:
                update(1);
                break;
        }
    }

    /**
     * Opens a full-screen confirmation dialog: type 0 is the firmware update and type 1 is device
     * deletion. The blue and gray styles are swapped between the two types: for the update, Yes is
     * blue, and for deletion, No is blue. Yes runs the chosen action, and both buttons close the
     * dialog.
     */
    private void update(final int type) {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.ip116s_formatsd_dialog);
        Button cancelButton, okButton;
        cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        if(type == 0) {
            cancelButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
            cancelButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
            okButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
            okButton.setTextColor(getResources().getColor(R.color.ip116_button_tv_white));
        } else {
            cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
            cancelButton.setTextColor(getResources().getColor(R.color.ip116_button_tv_white));
            okButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
            okButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
        }

        TextView prv_warning = ((TextView) build.findViewById(R.id.prv_warning));
        TextView dialog_tv = ((TextView) build.findViewById(R.id.dialog_tv));

        okButton.setText(R.string.selnevik_yes);
        cancelButton.setText(R.string.selnevik_no);
        if (type == 0) {
            prv_warning.setText(R.string.aw1s_others_firmware_update);
            dialog_tv.setText(R.string.pt180_set_other_update_device2);
        } else if (type == 1) {
            prv_warning.setText(R.string.ip116_setting_delete_device);
            dialog_tv.setText(R.string.ip116s_set_del_device2);

        }

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IP116sSettingFragment.this.build.dismiss();
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    FragmentTransaction ft = ftm.beginTransaction();
                    // Sends the download URL from the last firmware reply before switching to the
                    // update progress screen.
                    sendSetFirmwareUpdate_H(latest_url);
                    ft.replace(R.id.content_frame, new IP116sFirewareUpdateFragment());
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                } else if (type == 1) {
                    // The cached username is passed as the email that identifies the account in
                    // the delete request.
                    String email = mApp.getCache().getUsername();
                    delDevice(deviceId, email);
                }
                IP116sSettingFragment.this.build.dismiss();
            }
        });
    }

    /**
     * Repeats onResume's refresh from the memory cache whenever the camera sends a response.
     * Unlike onResume, it neither clears isUpgrade nor starts a firmware check.
     */
    public void onEventMainThread(ResponseMessageIP116Event event) {
        Log.e("Ip116SettingFragment","receive ip116 message");
        current_Fw = mMemoryCache.get(deviceId + "fw_version");
        fireware_update_version_tv.setText(current_Fw);
        if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length()!=0) {
            Current = current_Fw;
        }
        setFlipAndQuality();

        pirMode_status = mMemoryCache.get(deviceId + "pir_sn_mode");
        if (pirMode_status != null) {
            if (pirMode_status.equals("0")) {
                motion_SwitchBtn.setChecked(false);
            } else if (pirMode_status.equals("1")) {
                motion_SwitchBtn.setChecked(true);
            }
        }
    }
    /**
     * Requests firmware info for this device and version asynchronously. The reply's "mcuFW" value
     * is a string that holds a second JSON object, whose keys are read one by one. When "fwVer" is
     * non-empty and compareVersion(Current, fwVer) is -1 or less, the new firmware badge is shown
     * and isUpgrade is set. "url" is stored for the update; "summary" and "forceUpdate" are read
     * but not kept.
     */
    public void getLatestfw() {
        String url = SystemUtility.getfwInfo(deviceId, current_Fw);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // Closes the shared uploading dialog. The failure path closes it only when the
                // reply carries a body.
                SelnevikDialog.showUploading.close();
                try {
                    JSONObject json = new JSONObject(response);
                    String ret = json.getString("mcuFW");
                    JSONObject jsonfwinfo = new JSONObject(ret);
                    Iterator<?> it2 = jsonfwinfo.keys();
                    while (it2.hasNext()) {
                        String resultKey = it2.next().toString();
                        if (resultKey.equals("fwVer")) {
                            String latest_Fw = jsonfwinfo.getString(resultKey);
                            if (!latest_Fw.isEmpty()
                                    && SystemUtility.compareVersion(Current, latest_Fw) <= -1) {
                                new_firmware_imgv.setVisibility(View.VISIBLE);
                                isUpgrade = true;
                            }
                        } else if (resultKey.equals("summary")) {
                            jsonfwinfo.getString(resultKey);
                        } else if (resultKey.equals("forceUpdate")) {
                            jsonfwinfo.getString(resultKey);
                        } else if (resultKey.equals("url")) {
                            latest_url = jsonfwinfo.getString(resultKey);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                if (responseBody != null) {
                    SelnevikDialog.showUploading.close();
                }
            }
        });
    }

    /**
     * The server delete runs asynchronously. On a reply with a body, the device list is requested
     * again for this account; on success the device is then removed locally. Failures keep the
     * device and show a message.
     */
    public void delDevice(final String gid, final String email) {
        // The delete request URL is built from the account email and the device id passed in.
        String url = SystemUtility.delteDevice2(email, gid);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a reply with a body triggers a device list refresh, using the cached
                // password.
                if (responseBody != null) {
                    String response = new String(responseBody);
                    LOG.i("dle Device request" + response);
                    String mPassword = mApp.getCache().getPassword();
                    EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mPassword));
                }
                // These steps run for every successful reply: stop this device's MQTT session,
                // remove its push subscription, clear the cached current device id and drop the
                // local account. The activity is finished only if the fragment is still attached.
                NativeAgent.destroyMqtt(deviceId);
                SystemUtility.sendPsbUserRemoveSub(deviceId);
                getCache().setIP116DeviceId("");
                acMger.removeAccount(account);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // The callback can arrive after the fragment has left its activity, so the message
                // is shown only while one is attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Delete failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the screen stops, so it does not stay open over the next
        // screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onEvent(EventMessage msg) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; after this, response events no longer reach the
        // fragment.
        EventBusFactory.getInstance().unregister(this);
    }
}
