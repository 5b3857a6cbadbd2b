/*
 * Lets the user pick how the paired device shows dates and push the phone's current time zone to
 * it. The screen's rows, the activity's back button and the confirmation dialog all route through
 * onClick. The chosen format travels as an index into dateList, which ties together the label, the
 * shared cache and the value sent to the device. A time-zone sync first needs a successful HTTP
 * check and only then reaches the device.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.ip116.IP116sTimeWheelPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

public class IP116sDeviceTimeFragment extends IP116sSettingBaseFragment {
	private View view;
	private FragmentManager ftm;
	private TextView actionCenterTitleName;
	private ImageButton actionBack;
	private RelativeLayout dateTime_rl;
	private RelativeLayout timeZone;
	private RelativeLayout dateFormat_rl;
	private TextView timeZone_tv;
	private TextView dateFormat_tv;
	private List<String> dateList = new ArrayList<String>();
	private IP116sTimeWheelPopupWindow DeviceWindow;
	/**
	 * Position of the chosen format in dateList, or -1 while none is stored; the wheel popup opens
	 * at this position.
	 */
	private int index = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ip116s_frag_set_time, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();

		return view;
	}

	private void initActionTitle() {

		setActionTitle();
		// The title views belong to the hosting activity's layout, not this fragment's, so they
		// are looked up through getActivity().
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);

		actionCenterTitleName.setText(R.string.aw1_set_time);

		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);

		actionBack.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}



	private void initView() {

		timeZone_tv = (TextView) view.findViewById(R.id.timeZone_tv);
		dateFormat_rl = (RelativeLayout) view.findViewById(R.id.date_format_rl);
		dateFormat_rl.setOnClickListener(this);

		timeZone = (RelativeLayout) view.findViewById(R.id.timeZone);
		timeZone.setOnClickListener(this);
		dateFormat_tv = (TextView) view.findViewById(R.id.date_format_tv);
		String year = getResources().getString(R.string.selnevik_year);
		String Month = getResources().getString(R.string.selnevik_month);
		String DAY = getResources().getString(R.string.selnevik_day);
		// The order gives the stored index its meaning: 0 is year/month/day, 1 month/day/year, 2
		// day/month/year.
		dateList.add(year + " / " + Month + " / " + DAY);
		dateList.add(Month + " / " + DAY + " / " + year);
		dateList.add(DAY + " / " + Month + " / " + year);

		// The cached value must be a decimal 0 to 2, since Integer.valueOf throws on other text
		// and dateList.get throws outside that range; for example "2" shows day / month / year and
		// is written back with setIP116DeviceTime.
		String date = mApp.getMemoryCache().get(mApp.getCache().getIP116DeviceId() + "date_format");
		if(date != null && !date.isEmpty()){
			index = Integer.valueOf(date);
			if (index!=-1) {
				mApp.getCache().setIP116DeviceTime("" + index);
				dateFormat_tv.setText(dateList.get(index));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			ftm.popBackStack();
			break;
		case R.id.timeZone:
			sendTimeZone();
			break;
		case R.id.date_format_rl:
			// The popup gets this fragment and the current index, which is -1 when nothing is
			// stored.
			DeviceWindow = new IP116sTimeWheelPopupWindow(getActivity(), this,index);
			DeviceWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}



	private void sendTimeZone() {
		// Asks for confirmation in a full-screen dialog built from a shared layout: the background
		// block is hidden, the text and yes/no labels are set here, and No only dismisses.
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		LinearLayout prv_background = (LinearLayout) build.findViewById(R.id.prv_background);
		prv_background.setVisibility(View.GONE);
		LinearLayout dialog_back = (LinearLayout) build.findViewById(R.id.dialog_back);
		dialog_back.setVisibility(View.VISIBLE);
		Button cancelButton = (Button) build.findViewById(R.id.dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.dialog_ok);
		TextView prv_warning = (TextView) build.findViewById(R.id.dialog_title);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_content);
		okButton.setText(R.string.selnevik_yes);
		cancelButton.setText(R.string.selnevik_no);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(R.string.ip116s_set_sync_time);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes uses the phone's own zone; passing false asks for the standard-time name, so
				// an ID of Europe/Berlin gives CET even in summer.
				TimeZone tz = TimeZone.getDefault();
				String timeZoneID = tz.getID();
				String timeZone = TimeZone.getTimeZone(timeZoneID).getDisplayName(false, TimeZone.SHORT);
				sendCheckTimeZone(timeZoneID, timeZone);
				build.dismiss();
			}
		});

	}
	private void showBuild(String text) {
		// Reuses the connecting layout as a plain message box: both progress bars are hidden, the
		// text goes in the title view and the single OK button only dismisses; touches outside do
		// not close it.
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildProgessBer_conn.setVisibility(View.GONE);

		Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildtitle.setVisibility(View.VISIBLE);
		buildButton.setText(getString(R.string.selnevik_ok));
		buildtitle.setText(text);
		buildButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	public void sendCheckTimeZone(final String timeZoneID, final String timeZoneName) {

		// The device gets the zone only after the GET to the URL built from the zone ID succeeds;
		// on failure nothing is sent and no message appears.
		String url = SystemUtility.getTimeZoneUrl(timeZoneID);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				sendSetTimezone_H(timeZoneID);
				// The zone is still sent when the user has left the screen; only the message is not
				// shown then.
				if (isAdded()) {
					showBuild(getString(R.string.selnevik_toast_shiquqiehuanchenggong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	public void onBirthCallBack(int indexdata,String data) {
		// A null label is ignored; otherwise the index, label, cache and device are updated
		// together, so the next popup opens at this choice.
		if (data != null) {
			index = indexdata;
			dateFormat_tv.setText(data);
			mApp.getCache().setIP116DeviceTime("" + indexdata);
			sendSetDateFormat_H(indexdata);
		}
	}
}
