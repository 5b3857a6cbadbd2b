/*
 * Each time the page resumes, it sends a scan request. Replies arrive as ResponseMessageIP116Event
 * on the main thread and are filtered by device. Their fields are read from mMemoryCache, and scan
 * results replace the list, sorted by signal. Picking a network sends it at once if it is open, or
 * after a password dialog otherwise. setWifi then sets isConfig, starts a 60 s timeout and shows a
 * waiting dialog. Whichever comes first, an OK/FAIL reply or the timeout, reaches showResult,
 * which clears both so the other is ignored. The page is registered on the event bus from onCreate
 * to onDestroy.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.ip116.IP116sSSIDInfoSeri;
import com.selnevik.ip116.adapter.IP116sWifiAdapter;
import com.selnevik.utils.EventBusFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the online camera to another Wi-Fi network: asks it to scan (wifi_scan), lists the
 * networks it found, and sends the chosen one with its password (wifi_config). The replies are
 * read from the memory cache: action, scan_result_array[{ssid, rssi, auth_mode}], result OK/FAIL.
 */
public class IP116sChangeWiFiFragment extends IP116sSettingBaseFragment {

	/**
	 * What of the handler message that ends the wait for the wifi_config result.
	 */
	private static final int CONFIG_TIMEOUT = 1;

	private View view;
	private ListView wifi_lv;
	private ProgressBar wifi_pbar;
	private IP116sWifiAdapter wifiAdapter;
	/**
	 * Shared with the adapter. parseWifiList clears and refills this same list in place.
	 */
	private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>();
	private String deviceId;
	/**
	 * Holds whichever dialog is up: password, waiting or result. Each new one dismisses the
	 * previous one through dismissBuild.
	 */
	private Dialog build;
	/** true from sending wifi_config until its result or the timeout */
	private boolean isConfig = false;
	/**
	 * Eye toggle state. true means the next tap reveals the password; it is reset to true whenever
	 * the password dialog opens.
	 */
	private boolean isChecked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_change_wifi, null);
		// Read each time the view is built. Events for any other device are dropped in
		// onEventMainThread.
		deviceId = getCache().getIP116DeviceId();
		showActionTitle();
		initActionTitle();
		wifi_pbar = (ProgressBar) view.findViewById(R.id.ip116s_change_wifi_pbar);
		wifi_lv = (ListView) view.findViewById(R.id.ip116s_change_wifi_lv);
		wifiAdapter = new IP116sWifiAdapter(getActivity(), mWifiLists);
		wifi_lv.setAdapter(wifiAdapter);
		wifi_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				IP116sSSIDInfoSeri wBean = mWifiLists.get(position);
				// Open networks skip the password dialog and are sent with an empty password.
				if ("OPEN".equals(wBean.getWifiAuthMode())) {
					setWifi(wBean.getWifiSsid(), "", "OPEN");
				} else {
					showPasswordDialog(wBean.getWifiSsid(), wBean.getWifiAuthMode());
				}
			}
		});
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.aw1s_others_wifi_selection);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh scan on every visit; the spinner shows until its reply.
		if (mWifiLists.size() == 0) {
			wifi_pbar.setVisibility(View.VISIBLE);
		}
		sendGetWiFiList_H();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}

	public void onEventMainThread(ResponseMessageIP116Event event) {
		// Ignores events for another device, and all events while deviceId is still null.
		if (deviceId == null || !deviceId.equals(event.getDeviceId())) {
			return;
		}
		// The event only signals that a reply came. Its fields sit in the cache under deviceId
		// plus the field name, e.g. device "abc" gives key "abcaction".
		String action = mMemoryCache.get(deviceId + "action");
		if ("wifi_scan".equals(action)) {
			parseWifiList(mMemoryCache.get(deviceId + "scan_result_array"));
		} else if ("wifi_config".equals(action) && isConfig) {
			String result = mMemoryCache.get(deviceId + "result");
			if ("OK".equals(result)) {
				showResult(R.string.selnevik_toast_wangluoqiehuangchenggong);
			} else if ("FAIL".equals(result)) {
				showResult(R.string.selnevik_toast_wangluoqiehuangshibai);
			}
		}
	}

	private void parseWifiList(String array) {
		// A missing or empty array keeps the current list, and the spinner stays as it is.
		if (array == null || array.length() == 0) {
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(array);
			// The list is cleared only after the outer array parses. If an item then fails to
			// parse, the entries read so far are still sorted and shown.
			mWifiLists.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = new JSONObject(jsonArray.getString(i));
				String ssid = item.optString("ssid");
				// networks without a name are left out
				if (ssid.length() == 0) {
					continue;
				}
				IP116sSSIDInfoSeri wBean = new IP116sSSIDInfoSeri(ssid, item.optInt("rssi"));
				wBean.setWifiAuthMode(item.optString("auth_mode"));
				mWifiLists.add(wBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// strongest first
		Collections.sort(mWifiLists, new Comparator<IP116sSSIDInfoSeri>() {
			@Override
			public int compare(IP116sSSIDInfoSeri lhs, IP116sSSIDInfoSeri rhs) {
				// Descending by rssi. For example, compare(-70, -40) = -40 - (-70) = 30, so -40 is
				// listed before -70.
				return rhs.getWifiSingnal() - lhs.getWifiSingnal();
			}
		});
		wifiAdapter.setData(mWifiLists);
		wifiAdapter.notifyDataSetChanged();
		// The spinner hides only after a reply that parsed.
		wifi_pbar.setVisibility(View.GONE);
	}

	private void showPasswordDialog(final String ssid, final String authMode) {
		dismissBuild();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_login);
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
		TextView mWifiNameText = (TextView) build.findViewById(R.id.login_wifi_name);
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
		Button cancelButton = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
		Button connectButton = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
		mWifiNameText.setText(ssid);
		// Each new dialog starts with the password masked, so the first eye tap reveals it.
		isChecked = true;
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password dialog stays open here; setWifi dismisses it when it shows the
				// waiting dialog.
				setWifi(ssid, mWifiPwd.getText().toString(), authMode);
			}
		});
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty field the tap does nothing and isChecked keeps its value.
				if (mWifiPwd.getText().length() == 0) {
					return;
				}
				if (isChecked) {
					mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
				} else {
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
				}
				// Puts the caret at the end of the text after the input type changes.
				mWifiPwd.setSelection(mWifiPwd.getText().length());
				isChecked = !isChecked;
			}
		});
	}

	/**
	 * Sends the network and waits up to 60 s for the camera's result.
	 */
	private void setWifi(String ssid, String pwd, String authMode) {
		// isConfig is set before sending, so a reply that comes back quickly is still accepted.
		isConfig = true;
		sendSetWiFiConfig_H(ssid, pwd, authMode);
		// 60 * 1000 = 60000 ms until the timeout message.
		handler.sendEmptyMessageDelayed(CONFIG_TIMEOUT, 60 * 1000);
		dismissBuild();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		// No outside tap closes this dialog, and its cancel button is hidden. It stays until a
		// result, the timeout or onStop.
		build.setCanceledOnTouchOutside(false);
		TextView buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
		buildtitle.setVisibility(View.GONE);
		ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);
		Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setVisibility(View.GONE);
	}

	private void showResult(int textId) {
		// Clearing isConfig and removing the timeout makes the first of reply or timeout the only
		// result shown.
		isConfig = false;
		handler.removeMessages(CONFIG_TIMEOUT);
		dismissBuild();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);
		build.setCanceledOnTouchOutside(false);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok);
		LinearLayout llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
		// Hides that layout and shows the single OK button instead.
		llt.setVisibility(View.GONE);
		okButton.setVisibility(View.VISIBLE);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		okButton.setText(R.string.selnevik_ok);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(textId);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	private void dismissBuild() {
		if (build != null) {
			build.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Checks isConfig, so a timeout message firing after a result was shown does nothing.
			if (msg.what == CONFIG_TIMEOUT && isConfig) {
				showResult(R.string.selnevik_toast_wangluoqiehuangshibai);
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen drops the pending wait and its timeout and closes any dialog. A
		// result arriving later is then ignored.
		isConfig = false;
		handler.removeCallbacksAndMessages(null);
		dismissBuild();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the event registration made in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}
}
