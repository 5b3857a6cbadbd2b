/*
 * Edits how one device is shared with one user: full access, access limited by weekday hours or by
 * a date range, or stopping the share. onCreate finds the share record for the user and device id
 * held in static fields on MainApplication. It looks first in the app's per-user share map, then
 * in the app's other share list, and otherwise makes a blank record; it saves the record's auth so
 * that onBack can restore it. onResume copies the record's auth, time, day and period into the
 * checkboxes and pickers. Clicks and the picker callbacks edit the week_star, week_end, date_star
 * and date_end strings and the record's auth. The OK button runs setShareDevice, which writes
 * those values into the record, sends an update, add or delete request, adjusts the in-memory
 * lists and pops the back stack.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.AMShareDevice;
import com.selnevik.H4bean.H4Calender;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.ShareAcSetWeekWheelPopupWindow;
import com.selnevik.database.Account;
import com.selnevik.ip116.view.ICalenderCallback;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.StatusBarUtils;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcessSettingFragment extends SelnevikBaseFragment implements
		View.OnClickListener, ICalenderCallback {

	private Log LOG = Log.getLog();
	private View view;
	/**
	 * The weekday mode and the date-range mode; their listeners in initView keep at most one of
	 * them checked.
	 */
	private CheckBox mWeek_checkBox,mDate_checkBox;
	private ImageView admin_full_iv,admin_time_iv,stop_share_iv;
	/**
	 * Progress dialog created by showBuild(); the save paths in setShareDevice dismiss it through
	 * this field.
	 */
	private Dialog  build;
	private RelativeLayout week_time_star, week_time_end,date_time_star, date_time_end,stop_share_rlt;
	private TextView week_time_star_tv, week_time_end_tv,date_time_end_tv,date_time_star_tv,tv;
	private H4Calender menuH4Calender;
	private AMShareDevice shareDevice = null;
	/**
	 * week_star and week_end hold HHMM strings and default to the whole day, 0000 to 2359.
	 * date_star and date_end hold year-month-day strings with no separators, filled in by
	 * initView.
	 */
	private String user,mGid,week_star = "0000",date_star = "",date_end = "";
	private String week_end = "2359";
	/**
	 * Application-wide map from user to the devices shared with that user. lShareDevices is one of
	 * its value lists and is changed in place.
	 */
	private Map<String, List<AMShareDevice>> myShareList;
	private LinearLayout access_time_ly;
	private CheckBox mSun_checkBox, mMon_checkBox,mTue_checkBox, mWed_checkBox, mThu_checkBox, mFri_checkBox, mSta_checkBox;
	private TextView  mSun_tv, mMon_tv,mTue_tv, mWed_tv, mThu_tv, mFri_tv, mSta_tv;
	/**
	 * Values of SelectIndex and of the calendar popup's tag, naming which field a picker result
	 * belongs to.
	 */
	private final static int WEEK_TIME_STAR = 1, WEEK_TIME_END = 2, DATE_TIME_STAR = 3, DATE_TIME_END = 4;
	/**
	 * -1 means no date has been picked yet. onBirthCallBack then copies the picked end into the
	 * other end.
	 */
	private int SelectIndex, mEndYear = -1, mEndMonth = -1, mEndDay = -1, mBeginYear = -1, mBeginMonth = -1,mBeginDay = -1;
	private List<AMShareDevice> lShareDevices = new ArrayList<AMShareDevice>();
	/**
	 * Selected access mode: 0 none yet, 1 full, 2 time-limited, 3 stop sharing. setShareDevice
	 * does nothing while this is 0.
	 */
	private String isAdmin_check = "0";
	private Account ac;
	/**
	 * Auth the record had on entry. The mode clicks write auth into the record at once, so onBack
	 * needs this value to undo them.
	 */
	private String mSavedAuth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The target user and device id are read from static fields, so they must be set before
		// this fragment is created.
		user = MainApplication.SHARE_USER;
		mGid = MainApplication.SHARE_GID;
		myShareList = mApp.getSareList();
		if (user != null && user.length() != 0) {
			// This user's list of shared devices; the loop picks the entry whose device id equals
			// mGid.
			lShareDevices = myShareList.get(user);
			for (int i = 0; i < lShareDevices.size(); i++) {
				String mgid = lShareDevices.get(i).getDeviceId();
				if (mgid.equals(mGid)) {
					shareDevice = lShareDevices.get(i);
					break;
				}
			}
		}
		// Not found under the user, so the app's other share list is searched by device id alone.
		if (shareDevice == null) {
			List<AMShareDevice> mshareDevices = mApp.getForSareUserList();
			for (int i = 0; i < mshareDevices.size(); i++) {
				String mgid = mshareDevices.get(i).getDeviceId();
				if (mgid.equals(mGid)) {
					shareDevice = mshareDevices.get(i);
					break;
				}
			}
		}

		// A blank record stands for a new share. initView fills in its device id, user email and
		// model.
		if (shareDevice == null)
			shareDevice = new AMShareDevice();
		mSavedAuth = shareDevice.getAuth();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent. initView relies on the user and device record set up in
		// onCreate.
		view = inflater.inflate(R.layout.selnevik_frag_access_setting, null);
		setTouchModeAboveNone();
		// Takes over the activity's action bar: both its close button and its OK button report to
		// onClick.
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.admin_full:
			// Full access hides the time section and sets the advance auth. Clicking the option
			// that is already selected does nothing.
			if (!isAdmin_check.equals("1")) {
				access_time_ly.setVisibility(View.GONE);
				admin_full_iv.setImageResource(R.drawable.selnevik_shares_icon_ac_check);
				admin_time_iv.setImageResource(R.drawable.selnevik_checkbox_icon_off);
				stop_share_iv.setImageResource(R.drawable.selnevik_checkbox_icon_off);
				shareDevice.setAuth(SystemUtility.AM_AUTH_ADVANCE);
				isAdmin_check = "1";
			}
			break;
		case R.id.admin_time:
			if (!isAdmin_check.equals("2")) {
				access_time_ly.setVisibility(View.VISIBLE);
				shareDevice.setAuth(SystemUtility.AM_AUTH_GENERAL);
				admin_full_iv.setImageResource(R.drawable.selnevik_checkbox_icon_off);
				admin_time_iv.setImageResource(R.drawable.selnevik_shares_icon_ac_check);
				stop_share_iv.setImageResource(R.drawable.selnevik_checkbox_icon_off);
				// When time mode is entered with neither sub-mode checked, weekday mode is turned
				// on. Its checked listener then ticks the saved days, or Monday to Friday.
				if (!mDate_checkBox.isChecked() && !mWeek_checkBox.isChecked()) {
					mWeek_checkBox.setChecked(true);
					week_time_star.setClickable(true);
					week_time_end.setClickable(true);
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));	
				}
				isAdmin_check = "2";
			}

			break;
		case R.id.stop_share_check:
			// Stop sharing only changes the icons and the mode flag. The record's auth is left as
			// it was until OK is pressed.
			if (!isAdmin_check.equals("3")) {
				access_time_ly.setVisibility(View.GONE);
				stop_share_iv.setImageResource(R.drawable.selnevik_shares_icon_ac_check);
				admin_full_iv.setImageResource(R.drawable.selnevik_checkbox_icon_off);
				admin_time_iv.setImageResource(R.drawable.selnevik_checkbox_icon_off);
				isAdmin_check = "3";
			}
			break;
		case R.id.week_time_star:
			// SelectIndex tells onBirthCallBackWeek which field the wheel result belongs to; the
			// wheel opens at the current HHMM value.
			SelectIndex = WEEK_TIME_STAR;
			ShareAcSetWeekWheelPopupWindow weekMenuWindow = new ShareAcSetWeekWheelPopupWindow(
					getActivity(), this, week_star);
			weekMenuWindow.showAtLocation((View) getActivity().findViewById(
					R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.week_time_end:
			SelectIndex = WEEK_TIME_END;
			ShareAcSetWeekWheelPopupWindow weekMenuWindow1 = new ShareAcSetWeekWheelPopupWindow(
					getActivity(), this, week_end);
			weekMenuWindow1.showAtLocation((View) getActivity().findViewById(
					R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.date_time_star:
			SelectIndex = DATE_TIME_STAR;
			// Both date buttons open the same calendar, seeded with the current range. The tag set
			// after showing it decides which end onBirthCallBack updates.
			menuH4Calender = new H4Calender(getActivity(), this, mBeginDay,
					mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
			menuH4Calender.setCanChooseLatterDay(true);
			menuH4Calender.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			menuH4Calender.setTag(DATE_TIME_STAR);
			break;
		case R.id.date_time_end:
			SelectIndex = DATE_TIME_END;
			menuH4Calender = new H4Calender(getActivity(), this, mBeginDay,
					mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
			menuH4Calender.setCanChooseLatterDay(true);
			menuH4Calender.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			menuH4Calender.setTag(DATE_TIME_END);
			break;
		case R.id.action_right_right_image:
			setShareDevice();
			break;
		case R.id.action_menuAndback:
			onBack();
			break;
		default:
			break;
		}

	}

	/**
	 * Applies the selected access rule to the share device, then saves it or stops sharing.
	 * */
	private void setShareDevice() {
		// With no option picked yet, OK leaves the screen open and changes nothing.
		if (!isAdmin_check.equals("0")) {
			if (!isAdmin_check.equals("3")) {
				boolean isCeck = false;
				// Full access clears every time limit on the record.
				if (shareDevice.getAuth().equals(SystemUtility.AM_AUTH_ADVANCE)) {
					shareDevice.setTime("");
					shareDevice.setDay("");
					shareDevice.setPeriod("");

				} else {
					// In weekday mode, time becomes "HHMM-HHMM", for example 0800-1730. day
					// becomes a digit string in the order Monday 1 through Saturday 6, then Sunday
					// 7; Monday, Wednesday and Sunday give "137".
					if (mWeek_checkBox.isChecked()) {
						// If either time is empty, the method returns without saving and the
						// screen stays open.
						if (week_star.length() == 0 || week_end.length() == 0)
							return;
						shareDevice.setTime(week_star + "-" + week_end);
						String week = "";
						if (mMon_checkBox.isChecked())
							week = week + "1";
						if (mTue_checkBox.isChecked())
							week = week + "2";
						if (mWed_checkBox.isChecked())
							week = week + "3";
						if (mThu_checkBox.isChecked())
							week = week + "4";
						if (mFri_checkBox.isChecked())
							week = week + "5";
						if (mSta_checkBox.isChecked())
							week = week + "6";
						if (mSun_checkBox.isChecked())
							week = week + "7";
						shareDevice.setDay(week);
					} else {
						shareDevice.setTime("");
						shareDevice.setDay("");
					}
					// In date mode, period becomes the two eight-character date strings joined by
					// a dash.
					if (mDate_checkBox.isChecked()) {
						if (date_end.length() == 0 || date_star.length() == 0)
							return;
						shareDevice.setPeriod(date_star + "-" + date_end);
					} else {
						shareDevice.setPeriod("");
					}

				}
				// The device is already shared with this user, so an update is sent with the
				// existing alias and the list entry is replaced. The request is asynchronous, so
				// the dialog closes and the screen pops before any reply arrives.
				for (int i = 0; i < lShareDevices.size(); i++) {
					String mgid = lShareDevices.get(i).getDeviceId();
					if (mgid.equals(mGid)) {
						showBuild();
						shareDevice.setShareAlias(lShareDevices.get(i).getShareAlias());
						try {
							uploadShareSettings(mGid, user, shareDevice);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lShareDevices.set(i, shareDevice);
						build.dismiss();
						getFragmentManager().popBackStack();
						return;
					}

				}
				// Reached only when the device is not yet shared with this user. The alias is
				// copied from the user's first entry, if any, before the add request is sent.
				if (!user.equals("") && user.length() != 0 && !isCeck) {
					if (!lShareDevices.isEmpty())
						shareDevice.setShareAlias(lShareDevices.get(0).getShareAlias());
					addDevice(mGid, shareDevice.getAuth(), user,
							shareDevice.getShareAlias(), shareDevice.getPeriod(),
							shareDevice.getTime(), shareDevice.getDay());
					// The user's list is stored back into the share map. It is the same list
					// object that dropShare later removes from.
					lShareDevices.add(shareDevice);
					myShareList.put(user, lShareDevices);
				}
				// The record is added to the app-wide list unless an equal one is already there;
				// contains compares with equals.
				if (!mApp.getForSareUserList().contains(shareDevice))
					mApp.getForSareUserList().add(shareDevice);
				getFragmentManager().popBackStack();
			} else {
				// Stop sharing: for each entry of this user with the matching id, a delete is sent
				// and the entry is removed from the list, which is then stored back in the share
				// map.
				for (int i = 0; i < lShareDevices.size(); i++) {
					String mgid = lShareDevices.get(i).getDeviceId();
					if (mgid.equals(mGid)) {
						showBuild();
						delDevice(mgid, user);
						lShareDevices.remove(i);
						build.dismiss();
						mApp.getSareList().put(user, lShareDevices);
					}
				}
				// Removes every record for this device id from the app-wide list. i-- keeps the
				// index on the element that shifted into the freed slot.
				List<AMShareDevice> mshareDevices = mApp.getForSareUserList();
				for (int i = 0; i < mshareDevices.size(); i++) {
					if (mshareDevices.get(i).getDeviceId().equals(mGid))
						mApp.getForSareUserList().remove(i--);
				}
				getFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public boolean onBack() {
		// Restores the auth from entry, because the mode clicks changed the shared record
		// directly.
		shareDevice.setAuth(mSavedAuth);
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	private void initView() {
		// Account for this device id; its model is copied onto the share record below.
		ac = MainApplication.AccountManager.getAccount(mGid);
		access_time_ly = (LinearLayout) view.findViewById(R.id.ac_time_ly);
		// Stays hidden until onClick or onResume selects time-limited mode.
		access_time_ly.setVisibility(View.GONE);
		stop_share_rlt = (RelativeLayout) view.findViewById(R.id.stop_share_rlt);
		admin_full_iv = (ImageView) view.findViewById(R.id.admin_full);
		admin_time_iv = (ImageView) view.findViewById(R.id.admin_time);
		stop_share_iv = (ImageView) view.findViewById(R.id.stop_share_check);
		mWeek_checkBox = (CheckBox) view.findViewById(R.id.by_week_days_checkBox);
		mDate_checkBox = (CheckBox) view.findViewById(R.id.by_date_checkBox);

		mSun_checkBox = (CheckBox) view.findViewById(R.id.checkbox_sun);
		mMon_checkBox = (CheckBox) view.findViewById(R.id.checkbox_mon);
		mTue_checkBox = (CheckBox) view.findViewById(R.id.checkbox_tue);
		mWed_checkBox = (CheckBox) view.findViewById(R.id.checkbox_wed);
		mThu_checkBox = (CheckBox) view.findViewById(R.id.checkbox_thu);
		mFri_checkBox = (CheckBox) view.findViewById(R.id.checkbox_fri);
		mSta_checkBox = (CheckBox) view.findViewById(R.id.checkbox_sta);
		
		mSun_tv = (TextView) view.findViewById(R.id.checkbox_sun_tv);
		mMon_tv = (TextView) view.findViewById(R.id.checkbox_mon_tv);
		mTue_tv = (TextView) view.findViewById(R.id.checkbox_tue_tv);
		mWed_tv = (TextView) view.findViewById(R.id.checkbox_wed_tv);
		mThu_tv = (TextView) view.findViewById(R.id.checkbox_thu_tv);
		mFri_tv = (TextView) view.findViewById(R.id.checkbox_fri_tv);
		mSta_tv = (TextView) view.findViewById(R.id.checkbox_sta_tv);
		
		week_time_star = (RelativeLayout) view.findViewById(R.id.week_time_star);
		week_time_end = (RelativeLayout) view.findViewById(R.id.week_time_end);
		date_time_star = (RelativeLayout) view.findViewById(R.id.date_time_star);
		date_time_end = (RelativeLayout) view.findViewById(R.id.date_time_end);
		week_time_star_tv = (TextView) view.findViewById(R.id.time_star_tv);
		week_time_end_tv = (TextView) view.findViewById(R.id.time_end_tv);
		date_time_end_tv = (TextView) view.findViewById(R.id.date_end_tv);
		date_time_star_tv = (TextView) view.findViewById(R.id.date_star_tv);
		stop_share_iv.setOnClickListener(this);
		admin_full_iv.setOnClickListener(this);
		admin_time_iv.setOnClickListener(this);
		week_time_star.setOnClickListener(this);
		week_time_end.setOnClickListener(this);
		date_time_end.setOnClickListener(this);
		date_time_star.setOnClickListener(this);
		ac.getNickName();
		String mode = ac.getModel();
		// The record is stamped with device id, user email and model here, so records created
		// blank in onCreate carry them too.
		shareDevice.setDeviceId(mGid);
		shareDevice.setUsetEmail(user);
		shareDevice.setModeID(mode);
		// A record that already has an auth is an existing share, so the stop-share option is
		// shown.
		if (shareDevice.getAuth() != null)
			stop_share_rlt.setVisibility(View.VISIBLE);
		// Both ends start at DateUtils.getDate(). The code below reads it as a four-digit year, a
		// two-digit month and the rest as the day.
		date_star = DateUtils.getDate() + "";
		date_end = DateUtils.getDate() + "";
		mBeginYear = Integer.valueOf(date_star.substring(0, 4));
		mBeginMonth = Integer.valueOf(date_star.substring(4, 6));
		mBeginDay = Integer.valueOf(date_star
				.substring(6, date_star.length()));

		mEndYear = Integer.valueOf(date_end.substring(0, 4));
		mEndMonth = Integer.valueOf(date_end.substring(4, 6));
		mEndDay = Integer.valueOf(date_end.substring(6, date_end.length()));

		// Shows HHMM as HH:MM, for example 2359 as 23:59.
		week_time_star_tv.setText(week_star.substring(0, 2) + ":"
				+ week_star.substring(2, week_star.length()));
		week_time_end_tv.setText(week_end.substring(0, 2) + ":"
				+ week_end.substring(2, week_end.length()));
		
		// Dates are shown as year/month/day.
		String starYearMonthDay = date_star.substring(0, 4) + "/"
				+ date_star.substring(4, 6) + "/"
				+ date_star.substring(6, date_star.length());
		String endYearMonthDay = date_end.substring(0, 4) + "/"
				+ date_end.substring(4, 6) + "/"
				+ date_end.substring(6, date_end.length());
		
		date_time_star_tv.setText(starYearMonthDay);
		date_time_end_tv.setText(endYearMonthDay);

		// Weekday mode and date mode exclude each other: checking one unchecks the other, which
		// fires that one's listener too.
		mWeek_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (mDate_checkBox.isChecked())
						mDate_checkBox.setChecked(false);
					
					mSun_checkBox.setClickable(true);
					mMon_checkBox.setClickable(true);
					mTue_checkBox.setClickable(true);
					mWed_checkBox.setClickable(true);
					mThu_checkBox.setClickable(true);
					mFri_checkBox.setClickable(true);
					mSta_checkBox.setClickable(true);
					
					week_time_star.setClickable(true);
					week_time_end.setClickable(true);
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));	
					
					// Restores the saved days from the record's day digits, 1 for Monday through 7
					// for Sunday. With no days saved, Monday to Friday are ticked.
					if (shareDevice != null) {
						String day = shareDevice.getDay();
						if (day != null && day.length() != 0) {
							char dayDigit;
							for (int s = 0; s < day.length(); s++) {
								dayDigit = day.charAt(s);
								if ("7".equals("" + dayDigit))
									mSun_checkBox.setChecked(true);
								else if ("1".equals("" + dayDigit))
									mMon_checkBox.setChecked(true);
								else if ("2".equals("" + dayDigit))
									mTue_checkBox.setChecked(true);
								else if ("3".equals("" + dayDigit))
									mWed_checkBox.setChecked(true);
								else if ("4".equals("" + dayDigit))
									mThu_checkBox.setChecked(true);
								else if ("5".equals("" + dayDigit))
									mFri_checkBox.setChecked(true);
								else if ("6".equals("" + dayDigit))
									mSta_checkBox.setChecked(true);
							}
						} else {
							mMon_checkBox.setChecked(true);
							mTue_checkBox.setChecked(true);
							mWed_checkBox.setChecked(true);
							mThu_checkBox.setChecked(true);
							mFri_checkBox.setChecked(true);
							
						}
					} else {
						mMon_checkBox.setChecked(true);
						mTue_checkBox.setChecked(true);
						mWed_checkBox.setChecked(true);
						mThu_checkBox.setChecked(true);
						mFri_checkBox.setChecked(true);
						
					}
				} else {
					// Unchecking clears every day and disables the day boxes and both time
					// buttons.
					mSun_checkBox.setChecked(false);
					mMon_checkBox.setChecked(false);
					mTue_checkBox.setChecked(false);
					mWed_checkBox.setChecked(false);
					mThu_checkBox.setChecked(false);
					mFri_checkBox.setChecked(false);
					mSta_checkBox.setChecked(false);
					
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_sccset_btn_time_clase));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_sccset_btn_time_clase));
					week_time_star.setClickable(false);
					week_time_end.setClickable(false);
					
					mSun_checkBox.setClickable(false);
					mMon_checkBox.setClickable(false);
					mTue_checkBox.setClickable(false);
					mWed_checkBox.setClickable(false);
					mThu_checkBox.setClickable(false);
					mFri_checkBox.setClickable(false);
					mSta_checkBox.setClickable(false);
						
				}
				
			}
		});
		
		mDate_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (mWeek_checkBox.isChecked())
						mWeek_checkBox.setChecked(false);
				    // Only the date buttons are enabled; date_star and date_end keep their values.
				    date_time_star.setClickable(true);
				    date_time_end.setClickable(true);
				    date_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					date_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				} else {
					date_time_end.setClickable(false);
					date_time_star.setClickable(false);
					date_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_sccset_btn_time_clase));
					date_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_sccset_btn_time_clase));
				}
			}
		});
			
			
		// All seven day boxes share one click listener, which stops the last checked day from
		// being unticked.
		mSun_checkBox.setOnClickListener(checkBoxClickListener);
		mMon_checkBox.setOnClickListener(checkBoxClickListener);
		mTue_checkBox.setOnClickListener(checkBoxClickListener);
		mWed_checkBox.setOnClickListener(checkBoxClickListener);
		mThu_checkBox.setOnClickListener(checkBoxClickListener);
		mFri_checkBox.setOnClickListener(checkBoxClickListener);
		mSta_checkBox.setOnClickListener(checkBoxClickListener);
		
		// Each day label turns white while its box is checked and gray when it is not.
		mSun_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckTextColor(mSun_tv,isChecked);
			
			}
		});
		
		mMon_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckTextColor(mMon_tv,isChecked);
				
				
			}
		});
		
		
		mTue_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckTextColor(mTue_tv,isChecked);
				
			}
		});
		
		
		mWed_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckTextColor(mWed_tv,isChecked);
				
			}
		});
		
		mThu_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckTextColor(mThu_tv,isChecked);
				
			}
		});
		
		mFri_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckTextColor(mFri_tv,isChecked);
				
			}
		});
		
		mSta_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckTextColor(mSta_tv,isChecked);
				
			}
		});
		
	}
	
	View.OnClickListener checkBoxClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {// keeps at least one day checked
			// Runs after the box has already toggled. If that left no day checked, the clicked box
			// is checked again.
			if ( isLastCheckBox()) {
				if (v instanceof CheckBox) {
					CheckBox  mycheckBox = (CheckBox) v;
					mycheckBox.setChecked(true);
				}
			}
			
		}
	};
	
	/**
	 * True only when none of the seven day boxes is checked.
	 */
	private boolean isLastCheckBox() {
		
		if (!mSun_checkBox.isChecked() && !mMon_checkBox.isChecked() && 
				!mTue_checkBox.isChecked()&& !mWed_checkBox.isChecked() &&
				!mThu_checkBox.isChecked()&& !mFri_checkBox.isChecked() &&
				!mSta_checkBox.isChecked())
			return true;
		
		return false;
		
	}
	
	/**
	 * Joins the wheel's hour and minute into HHMM and compares times as integers; for example 08
	 * and 30 give 830. A start that is not before the end shows a notice and keeps the old value,
	 * and the label is refreshed either way.
	 */
	public void onBirthCallBackWeek(String HH, String MM) {
		int star ;
		int end ;
		switch (SelectIndex) {
		case WEEK_TIME_STAR:
			String week_star_temp = HH + MM;
			star = Integer.valueOf(week_star_temp);
			end = Integer.valueOf(week_end);
			if (star > end) {
				showBuild(R.string.ip116_share_date_set_notify);
			} else if (star == end) {
				showBuild(R.string.ip116_share_time_set_notify);
			} else
				week_star = week_star_temp;
			week_time_star_tv.setText(week_star.substring(0, 2) + ":"
					+ week_star.substring(2, week_star.length()));
			break;
		case WEEK_TIME_END:
			// Same checks for the end time, compared against the current start.
			String week_end_temp = HH + MM;
			star = Integer.valueOf(week_star);
			end = Integer.valueOf(week_end_temp);
			if (star > end) {
				showBuild(R.string.ip116_share_date_set_notify);
			} else if (star == end) {
				showBuild(R.string.ip116_share_time_set_notify);
			} else
				week_end = week_end_temp;
			week_time_end_tv.setText(week_end.substring(0, 2) + ":"
					+ week_end.substring(2, week_end.length()));

			break;
		}
	}

	/**
	 * Only the begin fields carry the picked date, and -1 means nothing was chosen. The popup's
	 * tag says whether the start or the end button opened it.
	 */
	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth,
			int endmonth, int beginYear, int endYear) {
		if (beginDay != -1 && beginMonth != -1 && beginYear != -1) {
			if (menuH4Calender.getTag() == DATE_TIME_STAR) {
				mBeginDay = beginDay;
				mBeginMonth = beginMonth;
				mBeginYear = beginYear;
				date_star = time2String(mBeginDay, mBeginMonth, mBeginYear);
				date_time_star_tv.setText(timeToString(mBeginDay, mBeginMonth, mBeginYear));
				// With no end date yet, the end copies the new start.
				if (mEndDay == -1) {
					mEndDay = mBeginDay;
					mEndMonth = mBeginMonth;
					mEndYear = mBeginYear;
					date_end = time2String(mEndDay, mEndMonth, mEndYear);
					date_time_end_tv.setText(timeToString(mEndDay, mEndMonth, mEndYear));
				} else if (date_star.compareTo(date_end) > 0) {
					// If the start falls after the end, the start is pulled back to the end and a
					// notice is shown.
					mBeginDay = mEndDay;
					mBeginMonth = mEndMonth;
					mBeginYear = mEndYear;
					date_star = date_end;
					date_time_star_tv.setText(timeToString(mBeginDay, mBeginMonth, mBeginYear));
					showBuild(R.string.ip116_share_date_set_notify);
				}
			} else {
				mEndDay = beginDay;
				mEndMonth = beginMonth;
				mEndYear = beginYear;
				date_end = time2String(mEndDay, mEndMonth, mEndYear);
				date_time_end_tv.setText(timeToString(mEndDay, mEndMonth, mEndYear));
				if (mBeginDay == -1) {
					mBeginDay = mEndDay;
					mBeginMonth = mEndMonth;
					mBeginYear = mEndYear;
					date_star = date_end;
					date_time_star_tv.setText(timeToString(mBeginDay, mBeginMonth, mBeginYear));
				} else if (date_end.compareTo(date_star) < 0) {
					mEndDay = mBeginDay;
					mEndMonth = mBeginMonth;
					mEndYear = mBeginYear;
					date_end = time2String(mEndDay, mEndMonth, mEndYear);
					date_time_end_tv.setText(timeToString(mEndDay, mEndMonth, mEndYear));
					showBuild(R.string.ip116_share_date_set_notify);
				}
			}
			// The popup is dropped once handled; each date button press builds a new one.
			menuH4Calender = null;
		}
	}

	/**
	 * Formats a year-month-day string with no separators as year/month/day, taking everything
	 * after the sixth character as the day.
	 */
	private String time2String(String time) {
		String year = time.substring(0, 4);
		String month = time.substring(4, 6);
		String day = time.substring(6);
		return year + "/" + month + "/" + day;
	}
	
	/**
	 * Shows a full-screen tip dialog with the given message. It uses a local dialog, separate from
	 * the build field, that closes on its OK button or a touch outside.
	 */
	private void showBuild(int resId) {
		final Dialog build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		window.setContentView(R.layout.selnevik_tips);
		build.setCanceledOnTouchOutside(true);
		TextView  tips = (TextView) build.findViewById(R.id.tips_tv);
		tips.setText(resId);
		Button okBtn = (Button) build.findViewById(R.id.selnevik_tips_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
	
	/**
	 * Label color for a day box: white when checked, gray otherwise.
	 */
	private void setCheckTextColor(TextView textView,boolean isChecked) {
		if (isChecked) {
			textView.setTextColor(getResources().getColor(R.color.white));
		} else {
			textView.setTextColor(getResources().getColor(R.color.pt180_gray1));
		}
	}
	
	/**
	 * Styles the activity's shared action bar and wires it. Both buttons use this fragment as
	 * their listener, so they reach onClick.
	 */
	private void initActionTitle() {

		RelativeLayout action_title_background = (RelativeLayout) this
				.getActivity().findViewById(R.id.h4_actionBar_rlt);
		action_title_background.setBackgroundColor(this.getResources()
				.getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(this.getActivity(),
				R.color.h4_main_live_bg);
		ImageButton actionBack = (ImageButton) this.getActivity()
				.findViewById(R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.aw1c_close);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);

		// 标题
		TextView actionTitle = (TextView) this.getActivity().findViewById(
				R.id.action_center_title_name);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(this.getString(R.string.selnevik_left_share_access_set));
		actionTitle.setTextColor(getResources().getColor(R.color.white));
		ImageButton actionOk = (ImageButton) this.getActivity().findViewById(
				R.id.action_right_right_image);
		actionOk.setVisibility(View.VISIBLE);
		actionOk.setImageResource(R.drawable.selnevik_ic_ok);
		actionOk.setOnClickListener(this);
		actionOk.setColorFilter(getResources().getColor(R.color.white));
	}

	/**
	 * Uploads the share settings of a device for the given user.
	 * */
	public static void uploadShareSettings(String deviceId, String user,
			AMShareDevice amShareDevice) throws JSONException {
		// The body is {"devices":[{...}]} with one entry holding the user email, device id, auth,
		// share alias, period, time, day, timezone and device alias.
		JSONObject jsonObj = new JSONObject();
		JSONArray ja = new JSONArray();
		JSONObject jsonObj2 = new JSONObject();
		jsonObj2.put("userEmail", user);
		jsonObj2.put("deviceID", deviceId);
		jsonObj2.put("auth", amShareDevice.getAuth());
		jsonObj2.put("shareAlias", amShareDevice.getShareAlias());
		jsonObj2.put("period", amShareDevice.getPeriod());
		jsonObj2.put("time", amShareDevice.getTime());
		jsonObj2.put("day", amShareDevice.getDay());
		jsonObj2.put("timezone", amShareDevice.getTimeZone());
		jsonObj2.put("deviceAlias", amShareDevice.getDeviceAlias());
		ja.put(jsonObj2);
		jsonObj.put("devices", ja);
		Log.e("-----------","---------jsonObj----" + jsonObj);
		ByteArrayEntity entity = null;
		try {
			// The JSON text is sent as UTF-8 bytes with a JSON content type.
			entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posted asynchronously. Both handlers only call super, so the caller learns nothing about
		// the result.
		String url = SystemUtility.AccountListInfo2();
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		client.setSSLSocketFactory(sf);
		client.post(MainApplication.mApp, url, entity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Full-screen progress dialog stored in build so the save paths can dismiss it. Touching
	 * outside does not close it; its cancel button does.
	 */
	private void showBuild() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		View buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		// Shows the step progress bar and hides the connecting one in the shared dialog layout.
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);
		Button buildButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	/**
	 * The share alias is sent only after the add request succeeds. The OK tap has already recorded
	 * the share in the local lists, so a refused or failed add drops it there again and says so.
	 */
	public void addDevice(final String gid, String mode, final String email,
			final String shareName, String date, String time, String week) {
		// Every request parameter goes into the URL built by SystemUtility.addDevice2, which is
		// then fetched with GET.
		String url = SystemUtility.addDevice2(email, gid, "300", mode, date,
				time, week);
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		client.setSSLSocketFactory(sf);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A success reply counts as added unless its JSON body has a status other than
				// "200". A body that is not JSON, or has no status, is treated as "200".
				String status = "200";
				try {
					status = new JSONObject(new String(responseBody)).optString("status", "200");
				} catch (JSONException e) {
				}
				if (!status.equals("200")) {
					dropShare(status);
					return;
				}
				setShareAlias(gid, shareName, email);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a network or HTTP failure, the share is dropped with an empty status.
				dropShare("");
			}
		});
	}

	/** Takes the share that the OK tap recorded back out of the local lists, and shows why. */
	private void dropShare(String status) {
		// Removes the record from both lists by equals. The user's list is the same object that
		// was put into the share map.
		lShareDevices.remove(shareDevice);
		mApp.getForSareUserList().remove(shareDevice);
		// The toast text is chosen from the status by SystemUtility.getFailType.
		ToastUtil.showToast(SystemUtility.getFailType(status));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
		// Rebuilds the screen from the record on every resume: auth picks the mode, then the saved
		// time, days and period fill the pickers.
		if (shareDevice != null) {
			String auth = shareDevice.getAuth();
			// Time-limited auth shows the time section and turns on weekday mode if neither
			// sub-mode is checked.
			if (auth != null && auth.equals(SystemUtility.AM_AUTH_GENERAL)) {
				access_time_ly.setVisibility(View.VISIBLE);
				admin_full_iv.setImageResource(R.drawable.selnevik_checkbox_icon_off);
				admin_time_iv.setImageResource(R.drawable.selnevik_shares_icon_ac_check);
				if (!mDate_checkBox.isChecked() && !mWeek_checkBox.isChecked()) {
					mWeek_checkBox.setChecked(true);
					week_time_star.setClickable(true);
					week_time_end.setClickable(true);
					week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));	
				}
				isAdmin_check = "2";
			} else if (auth != null
					&& auth.equals(SystemUtility.AM_AUTH_ADVANCE)) {
				access_time_ly.setVisibility(View.GONE);
				admin_full_iv.setImageResource(R.drawable.selnevik_shares_icon_ac_check);
				admin_time_iv.setImageResource(R.drawable.selnevik_checkbox_icon_off);
				isAdmin_check = "1";
			}

			String time = shareDevice.getTime();
			String day = shareDevice.getDay();
			String date = shareDevice.getPeriod();
			// time is "HHMM-HHMM" and is split at the first dash; for example 0800-1730 gives 0800
			// and 1730.
			if (time != null && time.length() != 0) {
				mWeek_checkBox.setChecked(true);
				week_star = time.substring(0, time.indexOf("-"));
				week_end = time.substring(time.indexOf("-") + 1,
						time.length());
				week_time_star_tv.setText(week_star.substring(0, 2) + ":"
						+ week_star.substring(2, week_star.length()));
				week_time_end_tv.setText(week_end.substring(0, 2) + ":"
						+ week_end.substring(2, week_end.length()));
				week_time_star.setClickable(true);
				week_time_end.setClickable(true);
				week_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				week_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));	
			}
			char dayDigit;
			// Ticks each day named in the digit string and never unticks any, so days ticked
			// earlier stay checked.
			if (day != null && day.length() != 0) {
				for (int s = 0; s < day.length(); s++) {
					dayDigit = day.charAt(s);
					if ("7".equals("" + dayDigit))
						mSun_checkBox.setChecked(true);
					else if ("1".equals("" + dayDigit))
						mMon_checkBox.setChecked(true);
					else if ("2".equals("" + dayDigit))
						mTue_checkBox.setChecked(true);
					else if ("3".equals("" + dayDigit))
						mWed_checkBox.setChecked(true);
					else if ("4".equals("" + dayDigit))
						mThu_checkBox.setChecked(true);
					else if ("5".equals("" + dayDigit))
						mFri_checkBox.setChecked(true);
					else if ("6".equals("" + dayDigit))
						mSta_checkBox.setChecked(true);
				}

			}
			// Checking date mode here unchecks weekday mode through its listener, which also
			// clears the days. A record holding both therefore keeps only the date range on
			// screen.
			if (date != null && date.length() != 0) {
				mDate_checkBox.setChecked(true);
				date_star = date.substring(0, date.indexOf("-"));
				date_end = date.substring(date.indexOf("-") + 1, date.length());
				String starYearMonthDay = date_star.substring(0, 4) + "/"
						+ date_star.substring(4, 6) + "/"
						+ date_star.substring(6, date_star.length());
				String endYearMonthDay = date_end.substring(0, 4) + "/"
						+ date_end.substring(4, 6) + "/"
						+ date_end.substring(6, date_end.length());
				
				date_time_star_tv.setText(starYearMonthDay);
				date_time_end_tv.setText(endYearMonthDay);
				date_time_star.setClickable(true);
				date_time_end.setClickable(true);
				date_time_end.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				date_time_star.setBackground(getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
			}

		}
	}

	/**
	 * Builds year/month/day with a two-digit month and day; day 5 and month 3 give year/03/05.
	 */
	private String timeToString(int day, int month, int year) {
		String month_str = month + "";
		String day_str = day + "";
		if (month < 10)
			month_str = "0" + month_str;
		if (day < 10)
			day_str = "0" + day_str;

		return year + "/" + month_str + "/" + day_str;
	}

	/**
	 * Same without slashes, giving the eight-character form stored in date_star and date_end and
	 * compared in onBirthCallBack.
	 */
	private String time2String(int day, int month, int year) {
		String month_str = month + "";
		String day_str = day + "";
		if (month < 10)
			month_str = "0" + month_str;
		if (day < 10)
			day_str = "0" + day_str;

		return year + month_str + day_str;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
