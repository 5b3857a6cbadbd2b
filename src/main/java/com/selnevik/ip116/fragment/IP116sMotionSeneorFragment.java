/*
 * Edits the motion-detection settings of the current IP116 device: an on/off switch, an optional
 * time window with start and end times, and a link to the motion-zone screen. updateViewDevice
 * fills the controls from memory-cache entries keyed by the device gid, on resume and on each
 * ResponseMessageEvent, and it also re-derives the hour and minute fields from the time labels.
 * Picking a time opens a wheel popup tagged START or END, and the result comes back through
 * onBirthCallBack. onStop gathers the switches, the HH:MM labels and indexDistance and sends them
 * in one sendSetInternalPirMode_H call. Event-bus registration lasts from onCreate to onDestroy.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.SetPirDistanceWindow;
import com.selnevik.custom.view.SetPirTimingWheelPopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.event.EventMessage;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

public class IP116sMotionSeneorFragment extends IP116sSettingBaseFragment {

    private static final Log LOG = Log.getLog();
    /**
     * Tags put on the wheel popup, so that onBirthCallBack knows whether the start or the end time
     * was picked.
     */
    private static final String START = "START";
    private static final String END = "END";
    private View view;
    private String pirMode_status;
    private	String pirstrength_status;
    private	String pirTime_status;
    private	String pirStart;
    private FragmentManager ftm;
    private ImageButton actionok;
    private String gid;
    private TextView pir_set_star_tv;
    private TextView pir_set_end_tv;
    private LinearLayout pir_time;
    private SwitchButton mMotionSwitchBtn;
    private SwitchButton mMotionTimingSwitchBtn;
    private LinearLayout pir_set_star;
    private LinearLayout pir_set_end;
    private TextView time_tv;
    private SetPirTimingWheelPopupWindow DeviceWindow;
    /**
     * Two-character hour and minute of the start and end labels. onClick opens the wheel at these
     * values, and onBirthCallBack and updateViewDevice replace them.
     */
    private String hour_start;
    private String minute_start;
    private String hour_end;
    private String minute_end;
    private int hourint,minint;
    private LinearLayout pir_time_set;
    /**
     * Start and end times rebuilt by updateViewDevice as "HH:MM" from the cached HHMM numbers.
     * They keep their value between calls.
     */
    private String pir_start_tm;
    private String pir_end_tm;
    private TextView distance_tv;
    private RelativeLayout Distance_rl;
    private SetPirDistanceWindow menuWindowSelectPic;
    /**
     * Sensitivity level passed last to sendSetInternalPirMode_H. itemsOnClick sets it to 0, 1 or
     * 2, and updateViewDevice sets it from the cached pir_sensitivity.
     */
    private int indexDistance;
    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){
        public void onClick(View v) {
            // Each popup button dismisses the window and picks a level: btn_take_photo gives 0
            // with the low label, btn_pick_photo gives 1 with medium, and btn_cancel gives 2 with
            // high. Other ids change nothing.
            menuWindowSelectPic.dismiss();
            int id = v.getId();
            switch(id){
                case R.id.btn_take_photo:
                    indexDistance=0;

                    distance_tv.setText(R.string.h4_text_myhub_volume_low);
                    break;
                case R.id.btn_pick_photo:
                    indexDistance=1;
                    distance_tv.setText(R.string.pt180_set_motion_mediun);
                    break;
                case R.id.btn_cancel:
                    indexDistance=2;
                    distance_tv.setText(R.string.h4_text_myhub_volume_high);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ip116s_frag_motion_senesor, null);
        gid = getCache().getIP116DeviceId();
        ftm = getActivity().getSupportFragmentManager();
        // Locks the host activity to portrait while this screen is built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initActionTitle();
        initView();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.ip116_frag_motion_detecton);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping this fragment stops it, and onStop then sends the current settings.
                ftm.popBackStack();
            }
        });
    }

    private void initView() {
        pir_time_set = (LinearLayout) view.findViewById(R.id.pir_time_set);
        // The time-window rows start hidden. The timing switch listener or updateViewDevice shows
        // them.
        pir_time_set.setVisibility(View.GONE);
        pir_set_star = (LinearLayout) view.findViewById(R.id.pir_set_star);
        pir_set_star.setOnClickListener(this);
        pir_set_end = (LinearLayout) view.findViewById(R.id.pir_set_end);
        pir_set_end.setOnClickListener(this);
        pir_set_star_tv = (TextView) view.findViewById(R.id.pir_set_star_tv);
        pir_set_end_tv = (TextView) view.findViewById(R.id.pir_set_end_tv);
        pir_time = (LinearLayout) view.findViewById(R.id.pir_time);
        distance_tv = (TextView) view.findViewById(R.id.distance_tv);
        Distance_rl = (RelativeLayout) view.findViewById(R.id.Distance_rl);
        Distance_rl.setOnClickListener(this);
        mMotionTimingSwitchBtn= (SwitchButton) view.findViewById(R.id.MotionTimingSwitchBtn);
        mMotionSwitchBtn= (SwitchButton) view.findViewById(R.id.NightVisionSwitchBtn);
        mMotionSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The main switch shows or hides both the time row and the zone row together.
                if (isChecked){
                    pir_time.setVisibility(View.VISIBLE);
                    Distance_rl.setVisibility(View.VISIBLE);
                }else{
                    pir_time.setVisibility(View.GONE);
                    Distance_rl.setVisibility(View.GONE);
                }
            }
        });

        mMotionTimingSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked){
                    pir_time_set.setVisibility(View.VISIBLE);
                }else{

                    pir_time_set.setVisibility(View.GONE);
                }

            }

        });
        // Seeds the hour and minute fields from the labels' initial text: the first two characters
        // are the hour and the last two the minute, so "08:30" gives "08" and "30". The same
        // string variable is then reused for the end label.
        pirStart = pir_set_star_tv.getText().toString();
        hour_start = pirStart.substring(0, 2);
        minute_start = pirStart.substring(pirStart.length() - 2, pirStart.length());
        pirStart = pir_set_end_tv.getText().toString();
        hour_end = pirStart.substring(0, 2);
        minute_end = pirStart.substring(pirStart.length() - 2,pirStart.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pir_set_star:
                time_tv = pir_set_star_tv;
                // The wheel opens at the current start time, and the START tag routes its result
                // to the start label.
                hourint = Integer.valueOf(hour_start);
                minint = Integer.valueOf(minute_start);
                DeviceWindow = new SetPirTimingWheelPopupWindow(getActivity(), this, hourint, minint);
                DeviceWindow.showAtLocation((View) getActivity().findViewById(
                        R.id.RelativeLayout01), Gravity.CENTER | Gravity.BOTTOM, 0, 0);
                DeviceWindow.setTag(START);
                break;
            case R.id.pir_set_end:
                time_tv = pir_set_end_tv;
                hourint= Integer.valueOf(hour_end);
                minint= Integer.valueOf(minute_end);
                // End hours of 24 or more open the wheel at 24:00. For example, hour "25" with
                // minute "10" opens at 24 and 0.
                if(hourint>=24){
                    hourint=24;
                    minint=0;
                }
                DeviceWindow= new SetPirTimingWheelPopupWindow(getActivity(),this, hourint, minint);
                DeviceWindow.showAtLocation((View) getActivity().findViewById(
                        R.id.RelativeLayout01), Gravity.CENTER | Gravity.BOTTOM, 0, 0);
                DeviceWindow.setTag(END);
                break;
            case R.id.Distance_rl:
                // Opens the motion-zone screen in the activity's content_frame with a back-stack
                // entry, so Back returns here. Replacing this fragment stops it, which sends the
                // current settings first.
                FragmentTransaction ft = ftm.beginTransaction();
                IP116sMotionZoneFragment motionZone = new IP116sMotionZoneFragment();
                ft.replace(R.id.content_frame, motionZone);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                break;
        }

    }


    /**
     * Builds the command from the current UI. Each switch becomes "1" or "0", is stored in its
     * status field and is parsed back to an int. Each label is read at fixed positions 0-2 and 3-5
     * as HHMM, so "08:30" becomes 8*100+30 = 830 and "24:00" becomes 2400. Both labels must
     * therefore hold a two-digit hour and minute around a colon.
     */
    private void setPirPT180H() {
        int state ;
        int pir_tm_state;
        int pir_start_tm;
        int pir_end_tm;
        if(mMotionSwitchBtn.isChecked()){
            pirMode_status= "1";
        }else{
            pirMode_status= "0";
        }
        if(mMotionTimingSwitchBtn.isChecked()){
            pirTime_status = "1";
        }else{
            pirTime_status= "0";
        }
        state = Integer.valueOf(pirMode_status);
        pir_tm_state = Integer.valueOf(pirTime_status);
        String startTime = pir_set_star_tv.getText().toString();
        String endTime = pir_set_end_tv.getText().toString();
        pir_start_tm = 0;
        pir_end_tm = 0;
        if(startTime != null && endTime != null )
        {
            String pir_start_tm_h = startTime.substring(0, 2);
            String pir_start_tm_min = startTime.substring(3, 5);
            pir_start_tm = Integer.valueOf(pir_start_tm_h) *100 +Integer.valueOf(pir_start_tm_min);
            String pir_end_tm_h = endTime.substring(0, 2);
            String pir_end_tm_min = endTime.substring(3, 5);
            pir_end_tm = Integer.valueOf(pir_end_tm_h) *100 +Integer.valueOf(pir_end_tm_min);
        }
        // Argument order is mode, timing state, start, end, sensitivity index.
        sendSetInternalPirMode_H(state, pir_tm_state, pir_start_tm, pir_end_tm, indexDistance);
    }
    @Override
    public void onResume() {
        super.onResume();
        updateViewDevice();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Settings are sent each time the fragment stops, not on each change, so leaving the
        // screen by Back or by the zone screen is what applies them.
        setPirPT180H();
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        updateViewDevice();
    }

    private void updateViewDevice() {
        // All five entries are read under gid + key. The start and end times are stored as HHMM
        // numbers.
        pirMode_status = mMemoryCache.get(gid + "pir_sn_mode");
        pirstrength_status = mMemoryCache.get(gid + "pir_sensitivity");
        pirTime_status = mMemoryCache.get(gid + "pir_tm_state");
        String pir_start_tm_pt180h = mMemoryCache.get(gid + "pir_start_tm");
        String pir_end_tm_pt180h = mMemoryCache.get(gid + "pir_end_tm");
        int h, m;
        if (pir_start_tm_pt180h != null) {
            // Splits HHMM and zero-pads each part. For example, 930 gives h 9 and m 30, so
            // "09:30", and 5 gives "00:05".
            int starttime = Integer.valueOf(pir_start_tm_pt180h);
            h = starttime / 100;
            m = starttime % 100;
            String h_str = "", m_str = "";
            if (h < 10) {
                h_str = "0" + h;
            } else {
                h_str = "" + h;
            }
            if (m < 10) {
                m_str = "0" + m;
            } else {
                m_str = "" + m;
            }
            pir_start_tm = h_str + ":" + m_str;

        }
        if (pir_end_tm_pt180h != null) {
            int endtime = Integer.valueOf(pir_end_tm_pt180h);
            h = endtime / 100;
            m = endtime % 100;
            String h_str = "", m_str = "";
            if (h < 10) {
                h_str = "0" + h;
            } else {
                h_str = "" + h;
            }
            if (m < 10) {
                m_str = "0" + m;
            } else {
                m_str = "" + m;
            }
            pir_end_tm = h_str + ":" + m_str;
        }
        LOG.i("pirMode=="+pirMode_status);
        // With no cached mode, both dependent rows are hidden and nothing else is updated,
        // including the labels and the hour and minute fields.
        if (pirMode_status==null || pirMode_status.length()==0) {
            pir_time.setVisibility(View.GONE);
            Distance_rl.setVisibility(View.GONE);
        } else {

            // Labels change only when a time string exists; a time converted in an earlier call
            // stays in the field and is applied again.
            if(pir_start_tm!=null && pir_start_tm.length()!=0){
                pir_set_star_tv.setText(pir_start_tm);
            }
            if(pir_end_tm!=null && pir_end_tm.length()!=0){
                pir_set_end_tv.setText(pir_end_tm);
            }
            LOG.i("pirstrength_status=="+pirstrength_status);
            if (pirstrength_status != null && pirstrength_status.length() != 0) {
                // indexDistance keeps its previous value when pir_sensitivity is missing or empty.
                indexDistance = Integer.valueOf(pirstrength_status);
            }
            LOG.i("pirTime_status=="+pirTime_status);
            // Mode and timing state act only on "0" or "1"; any other value leaves the switch and
            // its rows as they are.
            if (pirMode_status.equals("0")) {
                mMotionSwitchBtn.setChecked(false);
                pir_time.setVisibility(View.GONE);
                Distance_rl.setVisibility(View.GONE);
            } else if (pirMode_status.equals("1")) {
                mMotionSwitchBtn.setChecked(true);
                pir_time.setVisibility(View.VISIBLE);
                Distance_rl.setVisibility(View.VISIBLE);
            }
            if(pirTime_status.equals("0")){
                mMotionTimingSwitchBtn.setChecked(false);
                pir_time_set.setVisibility(View.GONE);
            }else if(pirTime_status.equals("1")){
                mMotionTimingSwitchBtn.setChecked(true);
                pir_time_set.setVisibility(View.VISIBLE);
            }
            // Re-derives the hour and minute fields from the labels just set, so the wheel later
            // opens at the cached times.
            pirStart = pir_set_star_tv.getText().toString();
            hour_start = pirStart.substring(0, 2);
            minute_start = pirStart.substring(pirStart.length() - 2, pirStart.length());
            pirStart = pir_set_end_tv.getText().toString();
            hour_end = pirStart.substring(0, 2);
            minute_end = pirStart.substring(pirStart.length() - 2,pirStart.length());
        }
    }

    /**
     * Full-screen tip dialog (setLayout MATCH_PARENT both ways). It closes through OK or
     * a touch outside.
     */
    private void showBuild(int resId) {
        final Dialog build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_tips);
        build.setCanceledOnTouchOutside(true);
        TextView tips = (TextView) build.findViewById(R.id.tips_tv);
        tips.setText(resId);
        Button okBtn = (Button) build.findViewById(R.id.selnevik_tips_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }
    public void onBirthCallBack(String hour, String minute) {
        // The tag set in onClick decides which label and which pair of fields receive the picked
        // time.
        String tag = DeviceWindow.getTag();
        if(START.equals(tag)){
            // start and end are computed only for the log line; they place no limit on the chosen
            // time.
            int start = time2Num(hour, minute);
            int end = time2Num(hour_end, minute_end);
            LOG.e("start = " + start + ",,,end = " + end);
            hour_start = hour;
            minute_start = minute;
            // The label is written as hour + ":" + minute. setPirPT180H later reads it at fixed
            // positions, so the hour and the minute need two characters each.
            pir_set_star_tv.setText(hour+ ":"+ minute);
        }else{
            int start = time2Num(hour_start, minute_start);
            int end = time2Num(hour, minute);
            LOG.e("start = "+start+",,,end = "+end);
            hour_end = hour;
            minute_end = minute;
            pir_set_end_tv.setText(hour+ ":"+ minute);
        }
    }

    /**
     * Turns a time into an HHMM-style number by dropping one leading zero from the hour and
     * appending the minute. For example, "08" and "30" give "830" and so 830, and "12" and "05"
     * give 1205.
     */
    private int time2Num(String hour, String minute){
        String result;
        if(hour.startsWith("0"))
            result = hour.substring(1);
        else
            result = hour;
        result += minute;
        return Integer.valueOf(result);
    }

    public void onEvent(EventMessage msg) {

    }

    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

}
