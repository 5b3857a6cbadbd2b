/*
 * Edits two delays, exit (arm) and entry (alarm), each held as a seconds value plus a tone flag of
 * "1" or "0" in string fields. onCreate asks for the current settings. initView seeds the fields
 * from the memory cache under keys made of the device's H4Gid plus the setting name, and defaults
 * missing values to "0". While the fragment is between onResume and onStop, replies on the
 * "key_device_info_msg" LiveDataBus channel for this device update the fields and widgets. A wheel
 * popup picks seconds and reports back through callback. The confirm button sends both settings
 * and pops the back stack.
 */
package com.h4s.H4fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.h4s.view.DelayTimeWheelPopupWindow;
import com.module.h4s.R;
import com.view.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingDelayFragment extends SelnevikBaseFragment implements
        View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private FragmentManager fm;
    private ImageButton actionBack;
    private ImageButton actionRightEdit;
    private DelayTimeWheelPopupWindow mDelayTimePopWin;

    private String mEntryDelay;
    private String mEntryTone;
    private String mExitDelay;
    private String mExitTone;

    private SwitchButton exit_delay_switchBtn;
    private SwitchButton entry_delay_switchBtn;
    public TextView mExitDelayValue;
    public TextView mEntryDelayValue;
    private RelativeLayout mExitDelayRl;
    private RelativeLayout mEntryDelayRl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests go out before the view exists. Their replies touch widgets, and that works
        // only because the observer is attached in onResume, after onCreateView.
        sendGetArmDelayCurreny();
        sendGetAlarmDelayCurreny();
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(
                R.layout.aw1_fragment_setting_delay, null);
        initView(view);
        initActionTitle();
        return view;
    }

    /**
     * observeForever is not tied to a lifecycle, so the observer has to be removed by hand. onStop
     * does this, and onResume adds it back.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    /**
     * Header widgets come from the host activity. The back slot shows a close icon, and the right
     * slot is shown as the confirm button.
     */
    private void initActionTitle() {

        actionBack = (ImageButton) getActivity().findViewById(
                R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(
                R.id.action_right_right_image);
        TextView actionTitle = (TextView) getActivity().findViewById(
                R.id.action_center_title_name);
        actionTitle.setVisibility(View.VISIBLE);
        actionTitle.setTextColor(getResources().getColor(
                R.color.color_FFFFFFFF));
        actionTitle.setText(R.string.aw1_set_delay);

        actionBack.setImageResource(R.drawable.aw1c_close);

        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
        actionRightEdit.setOnClickListener(this);

    }

    /**
     * Replies for other devices are ignored. Only messages whose device id equals the cached H4Gid
     * are parsed.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg pushMsg) {
            LOG.e("----KEY_DEVICE_INFO_MSG----" + pushMsg);
            if (pushMsg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())) {
                parseRecordListMsg(pushMsg.getMsg());
            }
        }
    };

    /**
     * Expects an outer JSON object whose "message" is a JSON string whose "response" is another
     * JSON string holding the fields. The branch is chosen by a substring search on the raw text.
     * For example, "get_alarm_delay" with a response of
     * {"AlarmDelayTone":"1","AlarmDelayTime":"30"} turns the entry switch on, sets mEntryDelay to
     * "30" and shows "30s".
     */
    public void parseRecordListMsg(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            String message = jobj.getString("message");
            String response = new JSONObject(message).getString("response");
            if (msg.contains("get_alarm_delay")) {

                // The tone field is assigned before the time is read. If the time key is missing,
                // the JSONException skips the rest, and the tone field no longer matches the
                // switch.
                mEntryTone = new JSONObject(response).getString("AlarmDelayTone");
                String entryDelay = new JSONObject(response).getString("AlarmDelayTime");
                
                if (mEntryTone != null && mEntryTone.equals("1")) {
                    entry_delay_switchBtn.setChecked(true);
                } else {
                    entry_delay_switchBtn.setChecked(false);
                }
                
                // An empty time leaves the previous delay and label in place.
                if (entryDelay != null && entryDelay.length() != 0) {
                    mEntryDelay = entryDelay;
                    mEntryDelayValue.setText(mEntryDelay + "s");
                }
            } else if (msg.contains("get_arm_delay")) {
                mExitTone = new JSONObject(response).getString("ArmDelayTone");
                String exitDelay = new JSONObject(response).getString("ArmDelayTime");

                if (mExitTone != null && mExitTone.equals("1")) {
                    exit_delay_switchBtn.setChecked(true);
                } else {
                    exit_delay_switchBtn.setChecked(false);
                }
                
                if (exitDelay != null && exitDelay.length() != 0) {
                    mExitDelay = exitDelay;
                    mExitDelayValue.setText(mExitDelay + "s");
                }
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {

        mExitDelayRl = (RelativeLayout) view
                .findViewById(R.id.rl_exit_delay_time);
        mExitDelayRl.setOnClickListener(this);

        mExitDelayValue = (TextView) view
                .findViewById(R.id.text_exit_delay_time_value);

        mEntryDelayRl = (RelativeLayout) view
                .findViewById(R.id.rl_entry_delay_time);
        mEntryDelayRl.setOnClickListener(this);

        mEntryDelayValue = (TextView) view
                .findViewById(R.id.text_entry_delay_time_value);
        exit_delay_switchBtn = (SwitchButton) view
                .findViewById(R.id.switch_exit_delay);
        entry_delay_switchBtn = (SwitchButton) view
                .findViewById(R.id.switch_entry_delay);

        // The tone strings mirror the switch state, and sure() sends exactly these. Because the
        // listeners are set before the cached values below are applied, the setChecked calls in
        // this method and in parseRecordListMsg also pass through them.
        exit_delay_switchBtn
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button,
                            boolean isChecked) {
                        if (isChecked) {
                            exit_delay_switchBtn.setChecked(true);
                            mExitTone = "1";
                        } else {
                            exit_delay_switchBtn.setChecked(false);
                            mExitTone = "0";
                        }

                    }
                });
        entry_delay_switchBtn
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button,
                            boolean isChecked) {
                        if (isChecked) {
                            entry_delay_switchBtn.setChecked(true);
                            mEntryTone = "1";
                        } else {
                            entry_delay_switchBtn.setChecked(false);
                            mEntryTone = "0";
                        }

                    }
                });
        
        
        // Cache keys are the device's H4Gid followed by the setting name. A missing tone becomes
        // "0" and the switch is off. A missing time becomes "0", and the label keeps its layout
        // text.
        mEntryTone = H4sCtrl.getMemoryCache().get(getCache().getH4Gid() + "AlarmDelayTone");
        mEntryDelay = H4sCtrl.getMemoryCache().get(getCache().getH4Gid() + "AlarmDelayTime");

        if (mEntryTone != null && mEntryTone.equals("1")) {
            entry_delay_switchBtn.setChecked(true);
        } else {
            entry_delay_switchBtn.setChecked(false);
            mEntryTone = "0";
        }
        
        // The "0" default keeps the delay a numeric string, which Integer.valueOf in onClick
        // relies on.
        if (mEntryDelay != null && mEntryDelay.length() != 0) {
            mEntryDelayValue.setText(mEntryDelay + "s");
        } else {
            mEntryDelay = "0";
        }
        
        
        mExitTone = H4sCtrl.getMemoryCache().get(getCache().getH4Gid() + "ArmDelayTone");
        mExitDelay = H4sCtrl.getMemoryCache().get(getCache().getH4Gid() + "ArmDelayTime");
        if (mExitTone != null && mExitTone.equals("1")) {
            exit_delay_switchBtn.setChecked(true);
        } else {
            exit_delay_switchBtn.setChecked(false);
            mExitTone = "0";
        }
        
        if (mExitDelay != null && mExitDelay.length() != 0) {
            mExitDelayValue.setText(mExitDelay + "s");
        } else {
            mExitDelay = "0";
        }
        
    }

    public void onResume() {
        super.onResume();
        onLiveDataEventForever();
    }

    @Override
    public void onClick(View v) {
        int key = v.getId();
        // Back goes through onBack. Confirm sends both settings, then pops here, because sure()
        // itself does not pop.
        if (key == R.id.action_menuAndback) {
            onBack();
        } else if (key == R.id.action_right_right_image) {
            sure();
            fm.popBackStack();
        } else if (key == R.id.rl_exit_delay_time) {
            // The popup opens at the current exit delay and gets this fragment plus isExit true,
            // so its result comes back through callback to the exit fields.
            mDelayTimePopWin = new DelayTimeWheelPopupWindow(getActivity(), H4SettingDelayFragment.this, Integer.valueOf(mExitDelay), true);
            mDelayTimePopWin
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Anchored to the activity's RelativeLayout01 at bottom center, with no offset.
            mDelayTimePopWin.showAtLocation(
                    getActivity().findViewById(R.id.RelativeLayout01),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (key == R.id.rl_entry_delay_time) {
            // Same as above for the entry delay, with isExit false.
            mDelayTimePopWin = new DelayTimeWheelPopupWindow(getActivity(), H4SettingDelayFragment.this, Integer.valueOf(mEntryDelay), false);
            mDelayTimePopWin
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDelayTimePopWin.showAtLocation(
                    getActivity().findViewById(R.id.RelativeLayout01),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
    
    /**
     * Exit values go to the arm setter and entry values to the alarm setter, as the strings
     * currently held, whether they came from the cache, a reply or the popup.
     */
    private void sure() {
        sendSetArmDelayCurreny(mExitDelay, mExitTone);
        sendSetAlarmDelayCurreny(mEntryDelay, mEntryTone);
    }

    /**
     * The picked index is used as seconds. For example, index 45 with isExit true shows "45s" and
     * stores "45". Nothing is sent until confirm.
     */
    public void callback(int index, boolean isExit) {
        if (isExit) {
            mExitDelayValue.setText((index * 1) + "s");
            mExitDelay = (index * 1) + "";
        } else {
            mEntryDelayValue.setText((index * 1) + "s");
            mEntryDelay = (index * 1) + "";
        }
        
    }

    /**
     * Pops this screen, then defers to the base class for the return value.
     */
    @Override
    public boolean onBack() {
        fm.popBackStack();
        return super.onBack();
    }

    /**
     * From here until the next onResume, replies are no longer parsed.
     */
    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
