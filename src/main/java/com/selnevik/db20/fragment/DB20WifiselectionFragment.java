/*
 * Lets the user move an online doorbell to another Wi-Fi network. onResume calls scan, which shows
 * the progress bar, arms a 30 s timeout and sends the scan request; a ResponseMessageEvent
 * carrying scan_result_array is parsed into wifiList and redrawn by WifiAdapter. Tapping a row
 * opens a password dialog, and Connect sends ssid, password and auth_mode, sets isSetting, shows a
 * waiting dialog and arms a 60 s timeout. The wifi_config reply, that timeout or the waiting
 * dialog's cancel each clear isSetting and close the dialog. The field build always holds the
 * latest dialog, and one Handler carries both timeouts.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.db20.bean.DB20WifiBean;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the Wi-Fi of a doorbell that is online: asks it to scan (wifi_scan), lists
 * message.response.scan_result_array [{ssid, rssi, auth_mode}] and sends the chosen network with
 * its password (wifi_config). The device answers wifi_config with OK or a failure.
 */
public class DB20WifiselectionFragment extends DB20SettingBaseFragment {
	private static final Log LOG = Log.getLog();
	/**
	 * Scan wait of 30000 ms; when it runs out only the progress bar is hidden, and the list keeps
	 * what an earlier scan gave (empty if none).
	 */
	private static final long SCAN_TIMEOUT = 30 * 1000;
	/**
	 * Wait of 60000 ms for the device's wifi_config answer before the attempt is reported as timed
	 * out.
	 */
	private static final long SET_TIMEOUT = 60 * 1000;
	private View view;
	private FragmentManager ftm;
	private ListView listView;
	private ProgressBar pbar;
	private WifiAdapter adapter;
	private List<DB20WifiBean> wifiList = new ArrayList<DB20WifiBean>();
	private Dialog build;
	/**
	 * While false, a wifi_config message is ignored, so a reply that comes after the timeout or a
	 * cancel cannot pop the page or show a toast.
	 */
	private boolean isSetting;// 等待 wifi_config 的结果
	private Handler handler = new Handler();

	private Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			pbar.setVisibility(View.GONE);
		}
	};

	/**
	 * Clears isSetting first, so a reply that arrives later is dropped by onEventMainThread.
	 */
	private Runnable setTimeout = new Runnable() {
		@Override
		public void run() {
			isSetting = false;
			closeBuild();
			ToastUtil.showToast(R.string.db20_set_wifi_timeout);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_wifiselection, null);
		// The activity's fragment manager; the back button and a successful switch both pop the
		// page through it.
		ftm = getActivity().getSupportFragmentManager();
		hideMainBottom();
		showActionTitle();
		initActionTitle();
		listView = (ListView) view.findViewById(R.id.db20_wifiselection_lv);
		pbar = (ProgressBar) view.findViewById(R.id.db20_wifiselection_pbar);
		adapter = new WifiAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes wifiList directly, because the adapter shows that list in the
				// same order.
				showPasswordDialog(wifiList.get(position));
			}
		});
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionBack.setOnClickListener(this);
		TextView actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.aw1s_others_wifi_selection);
		actionCenterName.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this page starts a fresh scan.
		scan();
	}

	@Override
	public void onDestroyView() {
		// Drops both timeouts, so neither runnable touches pbar or the dialog after the view is
		// gone.
		handler.removeCallbacksAndMessages(null);
		closeBuild();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.db20_action_menuAndback) {
			ftm.popBackStack();
		}
	}

	private void scan() {
		pbar.setVisibility(View.VISIBLE);
		// Removing before posting keeps a single timeout, counted from the latest request, when
		// scans repeat.
		handler.removeCallbacks(scanTimeout);
		handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
		sendGetWiFiList_H();
	}

	private void showPasswordDialog(final DB20WifiBean bean) {
		// Any dialog already open is dismissed before build is replaced, otherwise it would stay
		// on screen with no reference to close it.
		closeBuild();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_wifi_set);
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.db20_eye_imgv);
		TextView nameText = (TextView) build.findViewById(R.id.db20_wifi_name_tv);
		final EditText pwdEdit = (EditText) build.findViewById(R.id.db20_wifi_pwd_edt);
		Button cancelButton = (Button) build.findViewById(R.id.db20_wifi_cancel);
		Button connectButton = (Button) build.findViewById(R.id.db20_wifi_ok);
		nameText.setText(bean.getWifiSsid());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBuild();
			}
		});
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is sent as typed; an empty one is not checked here.
				String pwd = pwdEdit.getText().toString();
				closeBuild();
				hideSoftKeyboard();
				isSetting = true;
				sendSetWifi(bean.getWifiSsid(), pwd, bean.getWifiAuthMode());
				// build now holds the waiting dialog, so closeBuild from the reply, the timeout or
				// its cancel button closes this one.
				build = new Dialog(getActivity(), R.style.dialog);
				build.setCanceledOnTouchOutside(false);
				build.show();
				build.getWindow().setContentView(R.layout.db20_wifi_dialog_con);
				build.findViewById(R.id.db20_wifi_con_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isSetting = false;
						handler.removeCallbacks(setTimeout);
						closeBuild();
					}
				});
				// Armed only after the request was sent and the waiting dialog shown; the earlier
				// removal stops an older attempt's timer from firing early.
				handler.removeCallbacks(setTimeout);
				handler.postDelayed(setTimeout, SET_TIMEOUT);
			}
		});
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Masks the variation bits, e.g. TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
				// gives the password variation, so hidden is true and the field switches to
				// visible text.
				boolean hidden = (pwdEdit.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
				if (hidden) {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
				}
				// Puts the caret after the last character once the input type has changed.
				pwdEdit.setSelection(pwdEdit.getText().length());
			}
		});
	}

	/**
	 * Does nothing when no dialog exists or it is already closed, so every path can call it.
	 */
	private void closeBuild() {
		if (build != null && build.isShowing()) {
			build.dismiss();
		}
	}

	public void onEventMainThread(ResponseMessageEvent e) {
		String msg = e.getMsg();
		// Drops empty messages and those naming another device; a message with no device id is
		// accepted.
		if (TextUtils.isEmpty(msg) || (e.getDeviceId() != null && !e.getDeviceId().equals(gid))) {
			return;
		}
		// The message is matched by substring on its raw text; scan_result_array is tested first,
		// so a message holding both keys is read as a scan.
		if (msg.contains("scan_result_array")) {
			parseWifiList(msg);
		} else if (msg.contains("wifi_config") && isSetting) {
			isSetting = false;
			handler.removeCallbacks(setTimeout);
			closeBuild();
			// Any "OK" in the text counts as success and leaves the page; anything else shows the
			// failure toast and stays.
			if (msg.contains("OK")) {
				ToastUtil.showToast(R.string.selnevik_toast_wangluoqiehuangchenggong);
				ftm.popBackStack();
			} else {
				ToastUtil.showToast(R.string.selnevik_toast_wangluoqiehuangshibai);
			}
		}
	}

	/**
	 * message.response.scan_result_array; entries without an SSID are left out.
	 */
	private void parseWifiList(String msg) {
		try {
			// Expected shape: {"message":{"response":{"scan_result_array":[...]}}}; a missing
			// level throws before the list is cleared, so the old list stays.
			JSONObject response = new JSONObject(msg).getJSONObject("message").getJSONObject("response");
			JSONArray array = response.getJSONArray("scan_result_array");
			wifiList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				String ssid = item.optString("ssid");
				if (TextUtils.isEmpty(ssid)) {
					continue;
				}
				// optInt gives 0 when rssi is missing, which shows the weakest signal icon.
				DB20WifiBean bean = new DB20WifiBean(ssid, item.optInt("rssi"));
				bean.setWifiAuthMode(item.optString("auth_mode"));
				wifiList.add(bean);
			}
		} catch (JSONException ex) {
			LOG.e("wifi list: " + ex.getMessage());
		}
		// Also runs after a JSON error, so the bar always stops and the list redraws.
		handler.removeCallbacks(scanTimeout);
		pbar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	class WifiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are reused; only the first inflation builds the holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_ap_wifi, null);
				holder = new ViewHolder();
				holder.apTextName = (TextView) convertView.findViewById(R.id.apTextName);
				holder.apImageLock = (ImageView) convertView.findViewById(R.id.apImageLock);
				holder.apImageWifi = (ImageView) convertView.findViewById(R.id.apImageWifi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DB20WifiBean bean = wifiList.get(position);
			holder.apTextName.setText(bean.getWifiSsid());
			// Thresholds: above 66 shows wifi01, 34 to 66 wifi02, 33 or less wifi03; e.g. 70 gives
			// wifi01, 50 gives wifi02.
			int level = bean.getWifiSingnal();
			if (level > 66) {
				holder.apImageWifi.setImageResource(R.drawable.aw1c_wifi01);
			} else if (level > 33) {
				holder.apImageWifi.setImageResource(R.drawable.aw1c_wifi02);
			} else {
				holder.apImageWifi.setImageResource(R.drawable.aw1c_wifi03);
			}
			// The lock is hidden only when auth_mode is exactly "OPEN"; an empty or missing mode
			// shows it.
			holder.apImageLock.setVisibility("OPEN".equals(bean.getWifiAuthMode()) ? View.GONE : View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			ImageView apImageWifi;
			ImageView apImageLock;
			TextView apTextName;
		}
	}
}
