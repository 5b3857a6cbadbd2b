/*
 * Lets the user edit the motion sensor settings of the device chosen by gid and send them to it as
 * one message. Each switch and picker writes its value straight into mMemoryCache under gid plus a
 * fixed key. onResume reads those keys back into the fields and views, so the cache is the state
 * kept between visits. The title-bar confirm button shows a progress dialog and sends a
 * pir_sensor_switch action built from five fields. onEventMainThread closes the dialog when the
 * matching reply arrives, and leaves the screen when that reply contains OK.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.custom.view.DB20SetGroupTimeWheelPopupWindow;
import com.selnevik.custom.view.IGroupTimeCallback;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.db20.view.MotionSensorWheek;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.utils.Log;

public class DB20MotionSensorFragment extends DB20SettingBaseFragment implements IGroupTimeCallback{
	private View view;
	private FragmentManager ftm;
    private SwitchButton pirSwitchBtn,db20_timing_sb;
	private LinearLayout sensor_ll;
    private RelativeLayout pirDistanceRelative;
	
	String initHourOn = "00";
	String initMinOn = "00";
	String initHourOff = "00";
	String initMinOff = "00";
	int pirState = 0;
	private Dialog build;
	private final static Log LOG = Log.getLog();
	//选择的是start,end时间
	private int index = 1;
	/**
	 * Tags handed to the time picker through setTag and read back in onBirthCallBack, so one
	 * picker can edit either the start or the end time.
	 */
	private final static int START = 1;
	private final static int END = 2;
	//检测运动模式的状态
	private boolean pirDisable = false;
	/**
	 * Held as strings because that is how the cache stores them: mode is "0" or "1", and
	 * sensitivity is an index into sensitivities. They stay null or empty until read from the
	 * cache or set by the user, and setSensorMotion sends nothing while any of them is empty.
	 */
	private String pirMode_status,pir_sensitivity;
	
	/**
	 * Times are HHMM numbers in string form, so "930" means 09:30. The defaults 0 and 2359 span
	 * the whole day, and they are what gets sent when timing is off.
	 */
	private String pir_tm_state,pir_start_tm = "0",pir_end_tm = "2359";
	
	private RelativeLayout week_time_start,week_time_end;
	private TextView time_start_tv,time_end_tv;
    private TextView pirTextDistance;
    /**
     * Positions match the sensitivity index kept in the cache and reported by the picker: 0 is
     * Near, 1 is Medium, 2 is Far.
     */
    private String[] sensitivities = new String[]{"Near","Medium","Far"};
	
	private MotionSensorWheek menuWindow;
	private DB20SetGroupTimeWheelPopupWindow deviceWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_motionsensor, null);
		// This is the activity's manager, so popBackStack on it removes this fragment and shows
		// whatever was on screen before.
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		findViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Runs on every resume, so values picked earlier and written to the cache reappear in the
        // switches and labels.
        getPirSwitch();
        getPirTimeState();
        getPirSensitity();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	private void initActionTitle() {
		setActionTitle();

		// The title-bar views belong to the hosting activity, not to view. This fragment relabels
		// them and routes their clicks to its own onClick.
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		TextView actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_motionsensor);
		actionCenterName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		
		ImageButton action_right = (ImageButton)getActivity().findViewById(R.id.db20_action_right_right_image);
		action_right.setImageResource(R.drawable.db20_sure);
		action_right.setVisibility(View.VISIBLE);
		action_right.setOnClickListener(this);

	}

	private void findViews(){
		sensor_ll = (LinearLayout) view.findViewById(R.id.db20_sensor_setting_ll);
		// Stays hidden until the mode switch is on, either from the user or from a cached "1" in
		// getPirSwitch.
		sensor_ll.setVisibility(View.GONE);
		pirTextDistance = (TextView) view.findViewById(R.id.pirTextDistance);
		pirSwitchBtn = (SwitchButton) view.findViewById(R.id.pirSwitchButton);
        pirDistanceRelative = (RelativeLayout) view.findViewById(R.id.pirDistanceRelative);
        pirDistanceRelative.setOnClickListener(this);

		pirSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// While pirDisable is true a switch change is ignored, so neither the panel nor
				// the cache is updated.
				if(pirDisable) {}
				else {
					if(isChecked) {
						sensor_ll.setVisibility(View.VISIBLE);
						pirMode_status = "1";
					}else{
						sensor_ll.setVisibility(View.GONE);
						pirMode_status = "0";
					}
                    // The value is cached at once, not on confirm, so leaving without confirming
                    // still keeps the choice for the next onResume.
                    mMemoryCache.set(gid + "pir_sn_mode",pirMode_status);

				}
			}
		});
		
		week_time_start = (RelativeLayout) view.findViewById(R.id.week_time_start);
		week_time_end = (RelativeLayout) view.findViewById(R.id.week_time_end);
		db20_timing_sb = (SwitchButton) view.findViewById(R.id.db20_timming_sb);
		db20_timing_sb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					pir_tm_state = "1";
					week_time_start.setVisibility(View.VISIBLE);
					week_time_end.setVisibility(View.VISIBLE);
				}else{
					pir_tm_state = "0";
					week_time_start.setVisibility(View.GONE);
					week_time_end.setVisibility(View.GONE);
				}
				mMemoryCache.set(gid + "pir_tm_state",pir_tm_state);
			}
		});
		
		time_start_tv = (TextView) view.findViewById(R.id.time_start_tv);
		time_end_tv = (TextView) view.findViewById(R.id.time_end_tv);
		
		week_time_start.setOnClickListener(this);
		week_time_end.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:
            ftm.popBackStack();
			break;
			case R.id.db20_action_right_right_image:
				// The dialog is shown before the send. It is closed by onEventMainThread when the
				// reply comes, or by its own cancel button.
				showBuild();
				setSensorMotion();
				break;
			case R.id.week_time_start:
				showPopWindow(pir_start_tm,START);
				break;
			case R.id.week_time_end:
				showPopWindow(pir_end_tm,END);
				break;
			case R.id.pirDistanceRelative:
				// The cached index preselects the picker's entry; the user's choice comes back
				// through onBirthCallBack(int, String).
				menuWindow = new MotionSensorWheek(getActivity(),this, Integer.valueOf(pir_sensitivity));
				menuWindow.showAtLocation((View) getActivity().findViewById(
                        R.id.db20mainRelayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
		}
	}
	private void showBuild(){
		// Dismissing any earlier dialog first keeps at most one progress dialog on screen.
		if(build != null){
			build.dismiss();
			build = null;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		// With outside touches ignored, the dialog stays until a reply arrives or the cancel
		// button is pressed.
		build.setCanceledOnTouchOutside(false);
		TextView view = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);
		buildProgessBer_conn.setMax(60);
		Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setBackgroundResource( R.drawable.db20_button_blue_selector);
		buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the dialog; a message already sent is not withdrawn, and a later
				// reply is still handled in onEventMainThread.
				build.dismiss();
			}
		});

	}

	private void showPopWindow(String time,int tag){
		// Turns an HHMM string such as "2359" into "23:59", then splits it at the colon into the
		// picker's start hour and minute.
		String mTime = hhmm2Time(time);

		String hh = mTime.substring(0,mTime.indexOf(":"));
		String mm = mTime.substring(mTime.indexOf(":") + 1, mTime.length());
		// Clamps the values to the picker's range: "2460" becomes 24 and 60, which opens the
		// picker at 23:59.
		if (Integer.valueOf(hh) >= 24) {
			hh = "23";
		}
		if (Integer.valueOf(mm) > 59) {
			mm = "59";
		}
		deviceWindow = new DB20SetGroupTimeWheelPopupWindow(getActivity(),this,Integer.valueOf(hh), Integer.valueOf(mm));
		deviceWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The tag is stored on the window so that onBirthCallBack knows whether the picked time is
		// the start or the end.
		deviceWindow.setTag(tag);
	}
	private String hhmm2Time(String time){
		// Integer division splits the number: "930" gives 9 hours and 30 minutes, which shows as
		// "09:30".
		int hhmm = Integer.valueOf(time);
		int hour_time = hhmm / 100;
		int minute_time = hhmm % 100;

		return formatNumber(hour_time) + ":" + formatNumber(minute_time);
	}
	/**
	 * 时间格式化
	 */
	private String formatNumber(int number){

		// Pads to two digits: 0 gives "00", 7 gives "07", 15 gives "15".
		return number == 0 ?"00":number < 10 ?"0"+number:""+number;
	}
	/**
	 * 设定按钮，保存选项
	 */
	private void setSensorMotion(){
		// The message is sent only when mode, timing state and sensitivity all hold a value.
		if(!TextUtils.isEmpty(pirMode_status) && !TextUtils.isEmpty(pir_tm_state) && !TextUtils.isEmpty(pir_sensitivity)){
			setPirSwitch();
		}
	}
	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return super.onBack();
	}

	public void onEventMainThread(ResponseMessageEvent e) {
		LOG.e("Response DB20Motion sensor............" + e.getMsg());
		String msg = e.getMsg();
		// Replies are matched by substring, so any message naming pir_sensor_switch closes the
		// dialog whether it succeeded or not.
		if(!TextUtils.isEmpty(msg) && msg.contains("pir_sensor_switch")) {
			if(build!=null)
				build.dismiss();
			// Only a reply containing OK leaves the screen; otherwise the user stays here with the
			// current values.
			if(msg.contains("OK")) {
				ftm.popBackStack();
			}
		}
	}
	
	/**
	 * 读取摄像头运动监测联动开关状态
	 */
	private void getPirSwitch() {
		pirMode_status = mMemoryCache.get(gid+"pir_sn_mode");
		if(pirMode_status != null) {
			// Values other than "0" or "1" leave the switch and panel as they are.
			if(pirMode_status.equals("0")) {
				pirSwitchBtn.setChecked(false);
				sensor_ll.setVisibility(View.GONE);
			}else if(pirMode_status.equals("1")) {
				sensor_ll.setVisibility(View.VISIBLE);
				pirSwitchBtn.setChecked(true);
			}
		}
	}
	/**
	 * 读取联动的定时状态和起止时间
	 */
	private void getPirTimeState() {
		pir_tm_state = mMemoryCache.get(gid + "pir_tm_state");
		if(!TextUtils.isEmpty(pir_tm_state)) {
			// Only "0" means timing is off. The times then reset to the full-day defaults but are
			// not written back to the cache; any other value turns timing on.
			if("0".endsWith(pir_tm_state)) {
				db20_timing_sb.setChecked(false);
				pir_start_tm = "0";
				pir_end_tm = "2359";
				week_time_start.setVisibility(View.GONE);
				week_time_end.setVisibility(View.GONE);
			}else{
				db20_timing_sb.setChecked(true);
                // With timing on, both times must be in the cache; a missing one makes hhmm2Time
                // throw below.
                pir_start_tm = mMemoryCache.get(gid + "pir_start_tm");
                pir_end_tm = mMemoryCache.get(gid + "pir_end_tm");
				week_time_start.setVisibility(View.VISIBLE);
				week_time_end.setVisibility(View.VISIBLE);
			}
			time_start_tv.setText(hhmm2Time(pir_start_tm));
			time_end_tv.setText(hhmm2Time(pir_end_tm));
		}
	}
	
	/**
	 * 设置摄像头运动监测联动
	 */
	private void setPirSwitch() {
		String touid;
		// With no gid or no account, nothing is sent and no error is shown.
		if (gid == null)
			return;
		Account ac = MainApplication.AccountManager.getAccount(gid);
		if (ac == null) {
			return;
		}
		touid = ac.getClientId();
		String msgbody;
		Bundle b = new Bundle();
		LOG.e("state = " + pirMode_status + "...pir_start_tm = " + pir_start_tm+"....pir_end_tm = " + pir_end_tm);
		b.putString("action", "pir_sensor_switch");
		// Each cached string is parsed to an int for the message, so a start time of "930" is sent
		// as 930.
		b.putInt("state", Integer.valueOf(pirMode_status));
		b.putInt("pir_tm_state", Integer.valueOf(pir_tm_state));
        b.putInt("pir_start_tm", Integer.valueOf(pir_start_tm));
        b.putInt("pir_end_tm", Integer.valueOf(pir_end_tm));
		b.putInt("pir_sensitivity",Integer.valueOf(pir_sensitivity));
		// The message is addressed to the account's client id and sent through doSendChat for this
		// gid.
		msgbody = BcpMessage.buildActionMessage_H(touid, gid, b);
		doSendChat(gid, msgbody);
	}
	private void getPirSensitity() {
		pir_sensitivity = mMemoryCache.get(gid+"pir_sensitivity");
		if(!TextUtils.isEmpty(pir_sensitivity)) {
            // The cached index selects the label, so "2" shows Far.
            pirTextDistance.setText(sensitivities[Integer.valueOf(pir_sensitivity)]);
		}
	}

	/**
	 * Sensitivity picker callback: mPosition becomes the stored index and name the shown label.
	 */
	public void onBirthCallBack(int mPosition,String name) {
		pir_sensitivity = "" + mPosition;
		pirTextDistance.setText(name);
		mMemoryCache.set(gid + "pir_sensitivity", "" + mPosition);
	}

	@Override
	public void onBirthCallBack(String hour, String minute) {
		// The tag set in showPopWindow decides which time the picked value replaces.
		int tag = deviceWindow.getTag();
		LOG.e("hour = " + hour + ",,,,,minute = " + minute);
		switch(tag) {
			case START:
				// Rebuilds the HHMM number: hour "7" and minute "5" give 705, which shows as
				// "07:05".
				pir_start_tm = "" + (Integer.valueOf(hour) * 100 + Integer.valueOf(minute));
				time_start_tv.setText(hhmm2Time(pir_start_tm));
                mMemoryCache.set(gid + "pir_start_tm", pir_start_tm);
				break;
			case END:
				pir_end_tm = "" + (Integer.valueOf(hour) * 100 + Integer.valueOf(minute));
				time_end_tv.setText(hhmm2Time(pir_end_tm));
                mMemoryCache.set(gid + "pir_end_tm", pir_end_tm);
				break;
			default:
				break;
		}

		
	}

}
