/*
 * Walks the user through a three-page guide for joining the phone to the device's own Wi-Fi access
 * point, then hands off to the fragment that fetches the Wi-Fi list. The static pageCount decides
 * which layout, step image and button text are shown. onClick moves forward, onBack moves
 * backward, and onResume repaints page 3. On page 3 the next button either proceeds at once when
 * AP is 1, or opens the system settings and sets isSetAp. That flag makes onResume start a Handler
 * loop that checks the current SSID once a second. The loop switches fragments on a match, or
 * after two misses shows a full-screen failure dialog whose OK reopens settings.
 */
package com.selnevik.ip116.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.NativeAgent;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.utils.Log;

import java.util.TimeZone;

@SuppressLint("NewApi")
public class IP116sAPGuideFragment extends IP116sAPBaseFragment implements
		View.OnClickListener {
	private FragmentManager fragmentManager;
	private View view;
	private ProgressBar ip116_ap_connecting_pbar;
	private ImageView ip116s_process_page_imgv;
	private ImageView ip116s_process_imgv;
	private TextView ip116s_process_tv;
	private Button ip116s_next_btn;
	private Button ip116s_back_btn;
	private Button ip116s_next_btn2;
	/**
	 * Current guide page, 1 to 3. Because it is static it outlives this fragment instance, and
	 * onCreate does not reset it, so a new instance can start on a later page.
	 */
	static public int pageCount = 1;

	private RelativeLayout ip116_process_ly1;
	private RelativeLayout ip116_process_ly2;

	private boolean isAp = false;
	private static final int START_ANIM = 0;
	private static final int SET_AP_WIFI = 1;
	private WifiManager wifiManager;
	private static final Log LOG = Log.getLog();
	private TextView ip116_s_process_tv_3;
	/**
	 * True while the user has been sent to the system settings to join the access point; each
	 * onResume starts SSID polling while it is set, and only onCreate clears it.
	 */
	public static boolean isSetAp = false;
	/**
	 * Poll attempt counter for SET_AP_WIFI; onResume sets it to 1 and the handler gives up once a
	 * miss finds it at 2.
	 */
	private int count = 0;
	/**
	 * Outcome of SSID polling: 0 means not yet checked, 1 means connected to the access point, 2
	 * means polling gave up. Being static, a value of 1 lets page 3's next button skip the
	 * settings detour later.
	 */
	public static int AP = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so that a fresh fragment does not begin polling on its first resume.
		isSetAp = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflaters, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentManager = getActivity().getSupportFragmentManager();
		view = inflaters.inflate(R.layout.ip116s_frag_process_guide, null);
		initFindById();
		return view;
	}

	private void initFindById() { 
		// This layout belongs to the hosting activity, not to the fragment's view; the success
		// fragment hides it again.
		RelativeLayout relativeLayout1 = (RelativeLayout) getActivity()
				.findViewById(R.id.relativeLayout1);
		relativeLayout1.setVisibility(View.VISIBLE);
		ip116s_process_page_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_imgv);
		ip116s_process_tv = (TextView) view
				.findViewById(R.id.ip116s_process_tv);
		ip116_process_ly1 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly1);
		ip116_process_ly2 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly2);

		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		ip116s_back_btn = (Button) view.findViewById(R.id.ip116s_back_btn);
		ip116s_next_btn2 = (Button) view.findViewById(R.id.ip116s_next_btn2);
		ip116_process_ly1.setVisibility(View.VISIBLE);
		ip116_ap_connecting_pbar = (ProgressBar) view
				.findViewById(R.id.ip116_ap_connecting_pbar);
		ip116_process_ly2.setVisibility(View.GONE);
		ip116s_next_btn.setOnClickListener(this);
		ip116s_back_btn.setOnClickListener(this);
		ip116s_next_btn2.setOnClickListener(this);
		ip116_s_process_tv_3 = (TextView) view
				.findViewById(R.id.ip116s_process_tv_3);
		ip116_s_process_tv_3.setVisibility(View.GONE);
		// The frame animation is started from the handler 200 ms later instead of directly, after
		// the returned view has had time to be attached.
		handler.sendEmptyMessageDelayed(START_ANIM, 200);
	}

	private void startAnim() {
		ip116s_process_imgv.setBackgroundResource(R.drawable.ap_wifi_anim);
		// The cast holds only while the background resource is an animation-list; any other
		// drawable type throws ClassCastException.
		AnimationDrawable anim = (AnimationDrawable) ip116s_process_imgv
				.getBackground();
		anim.start();
	}

	public void onResume() {
		super.onResume();
		if (isSetAp) {
			// Starting at 1 allows exactly two checks: a miss at 1 raises it to 2 and re-queues,
			// and a miss at 2 fails.
			count = 1;
			ip116_ap_connecting_pbar.setVisibility(View.VISIBLE);
			ip116s_next_btn.setVisibility(View.GONE);
			// The first check waits a second after returning from settings.
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
		}
		// The view may have been recreated with the layout's page 1 defaults while pageCount is
		// still 3, so page 3 is redrawn here.
		if (pageCount == 3) {
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step3);
			ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_phone);
			ip116s_process_tv.setVisibility(View.GONE);
			ip116_s_process_tv_3.setVisibility(View.VISIBLE);
			ip116s_next_btn.setText(R.string.ap_wifi_list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_next_btn:
			if (pageCount == 1) {
				ip116_process_ly1.setVisibility(View.GONE);
				ip116_process_ly2.setVisibility(View.VISIBLE);
				ip116s_process_page_imgv
						.setBackgroundResource(R.drawable.ip116s_step2);

				setAlphaAni();
				ip116s_process_tv.setText(R.string.ip116s_process_step2);
				pageCount = 2;
			} else if (pageCount == 3) {
				// A device access point already detected earlier lets the user go straight to the
				// Wi-Fi list.
				if (AP == 1) {
					TimeZone tz = TimeZone.getDefault();
					String timeZoneID = tz.getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone(
							"device_ap_all", timeZoneID);
					((IP116sNetConfActivity) getActivity())
							.switchFrag("IP116sAPGetWiFiFragment");
				} else {
					count = 0;
					isSetAp = true;
					// With isSetAp set, the onResume that follows the return from settings starts
					// polling the SSID.
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}
			}
			break;
		case R.id.ip116s_back_btn:
			// Also restores the step text and button label that page 3 replaced.
			pageCount = 1;
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step1);
			startAnim();
			ip116s_process_tv.setText(R.string.ip116s_process_step1);
			ip116s_next_btn.setText(R.string.selnevik_next);

			ip116s_process_tv.setVisibility(View.VISIBLE);
			ip116_s_process_tv_3.setVisibility(View.GONE);
			break;

		case R.id.ip116s_next_btn2:
			// Page 3 reuses the first layout but shows the phone image and the Wi-Fi list label on
			// the next button.
			pageCount = 3;
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step3);
			ip116s_process_imgv.setBackgroundResource(R.drawable.ip116s_phone);
			ip116s_process_tv.setText(R.string.ip116s_process_step3);
			ip116s_next_btn.setText(R.string.ap_wifi_list);
			ip116s_process_tv.setVisibility(View.GONE);
			ip116_s_process_tv_3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void setAlphaAni() {
		ip116s_process_imgv.setBackgroundResource(R.drawable.ip116_ap_wifi_anim);
		AnimationDrawable anim = (AnimationDrawable) ip116s_process_imgv
				.getBackground();
		anim.start();
	}

	@SuppressWarnings("deprecation")
	public void showBuild() {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		// The dialog is shown before the window is sized and filled, so the full-screen layout
		// applies to the live window.
		build.show();

		// let the dialog fill the screen
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// set the content
		window.setContentView(R.layout.ap_wifi_fail_connection);
		// Tapping outside does not dismiss it; only the two buttons do.
		build.setCanceledOnTouchOutside(false);
		TextView reminderText = (TextView) build
				.findViewById(R.id.pushmsg_name);
		TextView messageText = (TextView) build.findViewById(R.id.pushmsg_time);
		TextView timeText = (TextView) build.findViewById(R.id.user_login_name);
		timeText.setVisibility(View.VISIBLE);
		reminderText.setText(getString(R.string.selnevik_reminder));
		messageText.setText(getString(R.string.ip116_ap_conn_wifi_fail));
		timeText.setVisibility(View.GONE);
		Button buildButton = (Button) build.findViewById(R.id.prv_dialog_ok);
		buildButton.setText(R.string.selnevik_ok);
		buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count = 0;
				// Sends the user back to settings with isSetAp set, so their return triggers
				// another round of polling.
				isSetAp = true;
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				build.dismiss();
			}
		});
		Button cancelButton = (Button) build
				.findViewById(R.id.prv_dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	/**
	 * Created on the UI thread, so messages run on the main looper and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_ANIM:
				startAnim();
				break;
			case SET_AP_WIFI:
				if (CheckCurrentSSID()) {
					AP = 1;
					// Drops any other queued poll, for example from a second onResume chain, so
					// the fragment switch happens only once.
					handler.removeMessages(SET_AP_WIFI);
					TimeZone tz = TimeZone.getDefault();
					String timeZoneID = tz.getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone(
							"device_ap_all", timeZoneID);
					((IP116sNetConfActivity) getActivity())
							.switchFrag("IP116sAPGetWiFiFragment");
				} else {
					// Trace: onResume sets count 1; a miss makes it 2 and re-queues; a second miss
					// takes the else branch.
					if (count < 2) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						// Restores the next button that onResume hid, so the user can retry from
						// page 3.
						AP = 2;
						ip116_ap_connecting_pbar.setVisibility(View.GONE);
						ip116s_next_btn.setVisibility(View.VISIBLE);
						showBuild();
					}
				}
				break;
			}
		}
	};

	/**
	 * Checks whether the phone is connected to the camera's access point.
	 * 
	 * @return true if the current SSID starts with "WiFi Cam"
	 */
	private boolean CheckCurrentSSID() {
		// Any exception, such as getActivity returning null after detach, falls through to false
		// and counts as a miss.
		try {
			wifiManager = (WifiManager) getActivity().getSystemService(
					Context.WIFI_SERVICE);
			if (isNetworkAvailable() && wifiManager.isWifiEnabled()) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String current_SSID = wifiInfo.getSSID();
				// getSSID may wrap the name in double quotes; each quote becomes a space and trim
				// removes them, so a quoted name yields the bare name before the prefix test.
				if (current_SSID != null
						&& current_SSID.replace('"', ' ').trim()
								.indexOf("WiFi Cam") == 0) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True only when an active network exists and reports connected; a failed lookup yields false.
	 */
	private boolean isNetworkAvailable() {
		boolean result = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isConnected())
					result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean onBack() {
		// Going back from page 3 to page 2 re-shows the step text that page 3 hid.
		if (pageCount == 3) {
			ip116_process_ly1.setVisibility(View.GONE);
			ip116_process_ly2.setVisibility(View.VISIBLE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step2);
			setAlphaAni();
			ip116s_process_tv.setText(R.string.ip116s_process_step2);
			pageCount = 2;
			ip116s_process_tv.setVisibility(View.VISIBLE);
			ip116_s_process_tv_3.setVisibility(View.GONE);
		} else if (pageCount == 2) {
			pageCount = 1;
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step1);
			startAnim();
			ip116s_process_tv.setText(R.string.ip116s_process_step1);
			ip116s_next_btn.setText(R.string.selnevik_next);
		} else if (pageCount == 1) {
			// On page 1, back closes the whole activity.
			getActivity().finish();
		}
		// Always reports the back press as handled, so the caller does no default handling.
		return true;
	}

	public void onStop() {
		super.onStop();
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes pending START_ANIM and SET_AP_WIFI messages so none runs against a destroyed
		// view.
		handler.removeCallbacksAndMessages(null);
		ip116s_process_imgv.setImageDrawable(null);
		ip116s_process_imgv = null;
		System.gc();
	}
}
