/*
 * Edits two delay settings: the exit delay (sent as the arm delay) and the entry delay (sent as
 * the alarm delay), each made of a tone switch plus a number of seconds. onCreate registers for
 * bus events and requests both current settings. initView first fills the screen from the
 * in-memory cache, and onEventMainThread later overwrites it with the replies. Tapping a row opens
 * a DelayTimeWheelPopupWindow, and callback stores the picked value. The confirm image sends both
 * settings and closes; the close icon pops without sending.
 */
package com.selnevik.H4fragment;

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

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.DelayTimeWheelPopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingDelayFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private RelativeLayout mExitDelayRl;
    private RelativeLayout mEntryDelayRl;
    private ImageButton actionBack, actionRightEdit;
    public TextView mExitDelayValue;
    public TextView mEntryDelayValue;
    private DelayTimeWheelPopupWindow mDelayTimePopWin;
    private SwitchButton entry_delay_switchBtn;
    private SwitchButton exit_delay_switchBtn;

    /**
     * Tone fields hold "1" for on and "0" for off. Delay fields hold a whole number of seconds as
     * a decimal string, the form Integer.valueOf in onClick needs.
     */
    private String mEntryTone;
    private String mEntryDelay;
    private String mExitTone;
    private String mExitDelay;
    private FragmentManager fm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the two requests so their replies can reach onEventMainThread.
        EventBusFactory.getInstance().register(this);
        sendGetArmDelayCurreny();
        sendGetAlarmDelayCurreny();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_delay, null);
        initView(view);
        initActionTitle();
        return view;
    }

    /**
     * Both actions live in the activity's title bar here: a close icon on the left and a visible
     * confirm image on the right.
     */
    private void initActionTitle() {
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);

        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.aw1_set_delay);

        actionBack.setImageResource(R.drawable.aw1c_close);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
        actionRightEdit.setOnClickListener(this);

    }


    /**
     * Each reply is unwrapped in layers: the event text is JSON whose "message" field is a JSON
     * string, and that string's "response" field is a further JSON string holding the settings.
     * Routing is by substring of the raw text, alarm first, so a reply containing both names is
     * treated as the entry delay. Example: response {"AlarmDelayTone":"1","AlarmDelayTime":"30"}
     * turns the entry switch on and shows "30s". A missing key throws JSONException, which is
     * printed and ends handling of that event.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();
        String deviceId = event.getDeviceId();
        try {
            JSONObject json = new JSONObject(msg);
            String message = json.getString("message");
            String response = new JSONObject(message).getString("response");

            if (msg.contains("get_alarm_delay")) {
                mEntryTone = new JSONObject(response).getString("AlarmDelayTone");
                String entryDelay = new JSONObject(response).getString("AlarmDelayTime");
                if (mEntryTone != null && mEntryTone.equals("1")) {
                    entry_delay_switchBtn.setChecked(true);
                } else {
                    entry_delay_switchBtn.setChecked(false);
                }
                // An empty time keeps the previous delay and its text.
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

        mExitDelayRl = (RelativeLayout) view.findViewById(R.id.rl_exit_delay_time);
        mExitDelayRl.setOnClickListener(this);
        mExitDelayValue = (TextView) view.findViewById(R.id.text_exit_delay_time_value);
        mEntryDelayRl = (RelativeLayout) view.findViewById(R.id.rl_entry_delay_time);
        mEntryDelayRl.setOnClickListener(this);
        mEntryDelayValue = (TextView) view.findViewById(R.id.text_entry_delay_time_value);
        exit_delay_switchBtn = (SwitchButton) view.findViewById(R.id.switch_exit_delay);
        entry_delay_switchBtn = (SwitchButton) view.findViewById(R.id.switch_entry_delay);
        // The switch state is mirrored into the tone string that sure sends, so mExitTone follows
        // every toggle.
        exit_delay_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    exit_delay_switchBtn.setChecked(true);
                    mExitTone = "1";
                } else {
                    exit_delay_switchBtn.setChecked(false);
                    mExitTone = "0";
                }
            }
        });
        entry_delay_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    entry_delay_switchBtn.setChecked(true);
                    mEntryTone = "1";
                } else {
                    entry_delay_switchBtn.setChecked(false);
                    mEntryTone = "0";
                }
            }
        });
        // Cache keys are the device gid followed by the setting name; a gid "G1" gives
        // "G1AlarmDelayTone". Any tone other than "1" counts as off.
        mEntryTone = mApp.getMemoryCache().get(getCache().getH4Gid() + "AlarmDelayTone");

        mEntryDelay = mApp.getMemoryCache().get(getCache().getH4Gid() + "AlarmDelayTime");
        if (mEntryTone != null && mEntryTone.equals("1")) {
            entry_delay_switchBtn.setChecked(true);
        } else {
            entry_delay_switchBtn.setChecked(false);
            mEntryTone = "0";
        }

        if (mEntryDelay != null && mEntryDelay.length() != 0) {
            mEntryDelayValue.setText(mEntryDelay + "s");
        } else {
            // Defaulting to "0" keeps Integer.valueOf in onClick from failing when nothing is
            // cached and no reply has arrived; the value text is left as the layout shows it.
            mEntryDelay = "0";
        }

        mExitTone = mApp.getMemoryCache().get(getCache().getH4Gid() + "ArmDelayTone");
        mExitDelay = mApp.getMemoryCache().get(getCache().getH4Gid() + "ArmDelayTime");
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_exit_delay_time:
                // The popup gets this fragment, the current seconds and true for exit; callback's
                // isExit flag uses the same meaning.
                mDelayTimePopWin = new DelayTimeWheelPopupWindow(getActivity(), this, Integer.valueOf(mExitDelay), true);
                mDelayTimePopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mDelayTimePopWin.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_entry_delay_time:
                mDelayTimePopWin = new DelayTimeWheelPopupWindow(getActivity(), this, Integer.valueOf(mEntryDelay), false);
                mDelayTimePopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mDelayTimePopWin.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.action_menuAndback:
                onBack();
                break;
            case R.id.action_right_right_image:
                // sure only sends; this pop is what closes the screen after confirming.
                sure();
                fm.popBackStack();
                break;
        }
    }

    private void sure() {
        // Exit (arm) settings are sent before entry (alarm) settings, each as seconds then tone.
        sendSetArmDelayCurreny(mExitDelay, mExitTone);
        sendSetAlarmDelayCurreny(mEntryDelay, mEntryTone);
    }


    /**
     * Stores the picked value twice, as display text and as the string later sent by sure: picking
     * 20 shows "20s" and sets the delay to "20". Multiplying by 1 leaves the number unchanged.
     */
    public void callback(int delayValue, boolean isExit) {
        if (isExit) {
            mExitDelayValue.setText(delayValue * 1 + "s");
            mExitDelay = "" + delayValue * 1;
        } else {
            mEntryDelayValue.setText(delayValue * 1 + "s");
            mEntryDelay = "" + delayValue * 1;
        }

    }


    @Override
    public boolean onBack() {
        // Closing pops the fragment without calling sure, so changes made here are not sent.
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so bus events stop reaching this fragment once
        // it is destroyed.
        EventBusFactory.getInstance().unregister(this);
        super.onDestroy();
    }
}
