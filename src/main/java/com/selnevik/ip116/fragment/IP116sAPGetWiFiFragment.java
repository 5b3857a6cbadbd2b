/*
 * Runs the Wi-Fi setup step for the device, while the phone is joined to the device's own access
 * point. It asks the device for its list of scanned networks and shows that list, and it also
 * fetches a password key for the device. When the user submits a network, the settings are sent to
 * the device and a Handler state machine starts. That state machine waits for the phone to leave
 * the "WiFi Cam" network, registers the device over HTTP and waits for the device to report
 * online. It then switches the activity to the success screen, or to the failure screen on
 * timeout. Event-bus callbacks and the shared flags Countdown, isAdd and haveSetWifiEnd connect
 * these steps.
 */
package com.selnevik.ip116.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.ip116.IP116sSSIDInfoSeri;
import com.selnevik.ip116.adapter.IP116sWifiAdapter;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class IP116sAPGetWiFiFragment extends Fragment implements OnClickListener {

	private static final Log LOG = Log.getLog();
	private FragmentManager ftm;
	private View view;
	private TextView ip116s_process_set_wifi_tv, other_wifi_tv;
	private EditText ip116s_process_set_pwd_et, ip116s_ssid_et2;
	private Button ip116s_next_btn, btn_get_wifilist;
	protected PopupWindow popupWindow;
	protected String index;
	private RelativeLayout ip116_ap_other, ip116s_wifilist_rlt, ip116s_ap_rlt, ip116_pwd_rlt2;
	private ListView ip116s_wifilist_lv;
	/**
	 * Backing list shared with wifiAdapter and replaced on each scan result; while it is empty,
	 * the TIMEOUT_GETWIFI loop keeps polling the device.
	 */
	private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>();
	private EditText ip116s_pwd_et2;
	private TextView ip116s_key_tv2;
	private ImageButton ip116_ap_pwd_eye_imgbtn, ip116_ap_pwd_eye_imgbtn2;
	private IP116sWifiAdapter wifiAdapter;
	private ProgressBar ip116_connecting_pbar, ip116s_wifilist_pbar;
	protected String authMode;
	private String email, pwd, passwd_key;
	private WifiManager wifiManager;
	/**
	 * Countdown is true from submit until the flow ends, and it gates the network and online
	 * events; isChecked and isChecked2 mean the next eye tap reveals the password; isOtherFlags
	 * selects the manual SSID panel over the list selection.
	 */
	private boolean Countdown = false, isstatus = false, showListView = false, isAdd = false, isChecked = true,
			isChecked2 = true, isOtherFlags = false;
	private ImageView ip116s_process_page_imgv;
	private String deviceId;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		// Cleared so that the first scan result triggers a fresh password-key fetch.
		passwd_key = null;
	}

	@Override public View onCreateView(LayoutInflater inflaters, ViewGroup container, Bundle savedInstanceState) {
		ftm = getActivity().getSupportFragmentManager();
		view = inflaters.inflate(R.layout.ip116s_frag_process_set_wifi, null);

		initFindById();
		isChecked = true;
		isChecked2 = true;
		email = MainApplication.mApp.getCache().getUsername();
		pwd = MainApplication.mApp.getCache().getPassword();
		// Starts the scan-polling loop 6 s after the view is created; the TIMEOUT_GETWIFI case
		// reschedules itself until the list is filled.
		if (mWifiLists.size() == 0) {
			handler.sendEmptyMessageDelayed(TIMEOUT_GETWIFI, 6000);
		}
		return view;
	}

	private void initFindById() {

		ip116s_wifilist_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_wifilist_rlt);
		ip116s_wifilist_pbar = (ProgressBar) view.findViewById(R.id.ip116s_wifilist_pbar);
		ip116_connecting_pbar = (ProgressBar) view.findViewById(R.id.ip116_connecting_pbar);
		ip116s_process_page_imgv = (ImageView) view.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_set_wifi_tv = (TextView) view.findViewById(R.id.ip116s_process_set_wifi_tv);
		ip116s_process_set_pwd_et = (EditText) view.findViewById(R.id.ip116s_process_set_pwd_et);
		ip116_ap_pwd_eye_imgbtn = (ImageButton) view.findViewById(R.id.ip116_ap_pwd_eye_imgbtn);
		ip116_ap_other = (RelativeLayout) view.findViewById(R.id.ip116_ap_other);
		ip116s_ap_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_ap_rlt);
		ip116_pwd_rlt2 = (RelativeLayout) view.findViewById(R.id.ip116_pwd_rlt2);
		ip116s_wifilist_lv = (ListView) view.findViewById(R.id.ip116s_wifilist_lv);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		other_wifi_tv = (TextView) view.findViewById(R.id.ip116s_other_set_wifi_tv);
		ip116s_process_set_wifi_tv.setOnClickListener(this);
		ip116_ap_pwd_eye_imgbtn.setOnClickListener(this);
		other_wifi_tv.setOnClickListener(this);
		ip116s_next_btn.setOnClickListener(this);

		wifiAdapter = new IP116sWifiAdapter(getActivity(), mWifiLists);
		ip116s_wifilist_lv.setAdapter(wifiAdapter);

		ip116_ap_other.setVisibility(View.GONE);
		ip116s_ap_rlt.setVisibility(View.VISIBLE);

		ip116s_ssid_et2 = (EditText) view.findViewById(R.id.ip116s_process_set_ssid_et2);
		ip116s_pwd_et2 = (EditText) view.findViewById(R.id.ip116s_process_set_pwd_et2);
		ip116s_key_tv2 = (TextView) view.findViewById(R.id.ip116s_process_set_key_tv2);
		ip116_ap_pwd_eye_imgbtn2 = (ImageButton) view.findViewById(R.id.ip116_ap_pwd_eye_imgbtn2);
		ip116_ap_pwd_eye_imgbtn2.setOnClickListener(this);
		// This listener is replaced by the popup listener set further down, because a view keeps
		// only its last click listener.
		ip116s_key_tv2.setOnClickListener(this);

		ip116s_process_set_pwd_et.setText("");

		// Inflated once and reused as the content of every auth-mode popup; each option stores its
		// mode in index, updates the label and closes the popup.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.ip116_wifi_others_list, null);
		TextView open_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
		TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
		TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
		TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);

		open_tv.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				index = "OPEN";
				ip116s_key_tv2.setText(getString(R.string.selnevik_nothing));
				// Open networks need no password, so the password row is hidden; the other three
				// modes show it.
				ip116_pwd_rlt2.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wep_tv.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				index = "WEP";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wep));
				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa_tv.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				index = "WPA";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wpa));
				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2_tv.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				index = "WPA2";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wpa2));
				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});

		ip116s_key_tv2.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Builds a new focusable popup on each tap, sized to the label's current width, so
				// the dropdown lines up under it.
				popupWindow = new PopupWindow(contxtView, ip116s_key_tv2.getWidth(), LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				// 这个地方获得按钮的x,y之后，把pop菜单放到下面。
				popupWindow.showAsDropDown(ip116s_key_tv2, 0, 0);
			}
		});

		ip116s_wifilist_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				IP116sSSIDInfoSeri wBean = mWifiLists.get(position);
				// The bean's auth mode becomes the one sent on submit for a list pick; the manual
				// panel overrides it with the label text.
				authMode = mWifiLists.get(position).getWifiAuthMode();

				String name = wBean.getWifiSsid();
				// The synthetic "Others" entry added by parseAPWiFi opens the manual SSID, auth
				// and password panel instead of selecting a network.
				if (name.equals("Others")) {
					ip116_ap_other.setVisibility(View.VISIBLE);
					ip116s_ap_rlt.setVisibility(View.GONE);
					ip116_pwd_rlt2.setVisibility(View.VISIBLE);
					isOtherFlags = true;
				} else {
					ip116s_process_set_wifi_tv.setText(name);
					ip116s_wifilist_rlt.setVisibility(View.GONE);
					ip116s_process_set_pwd_et.setVisibility(View.VISIBLE);
					showListView = false;
					isOtherFlags = false;
				}

			}
		});

	}

	/**
	 * Handles submit, the list toggle, the two password-visibility toggles and the return from the
	 * manual panel.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ip116s_next_btn:

				ip116s_process_set_pwd_et.clearFocus();
				ip116s_pwd_et2.setFocusable(true);
				ip116s_pwd_et2.setFocusableInTouchMode(true);
				ip116s_pwd_et2.requestFocus();
				ip116s_pwd_et2.findFocus();

				String ssid, pwd;
				// In manual mode, authMode is the displayed label text, such as the string chosen
				// in the popup, not the index value.
				if (isOtherFlags) {
					ssid = ip116s_ssid_et2.getText().toString();
					pwd = ip116s_pwd_et2.getText().toString();
					authMode = ip116s_key_tv2.getText().toString();
				} else {
					ssid = ip116s_process_set_wifi_tv.getText().toString();
					pwd = ip116s_process_set_pwd_et.getText().toString();
				}
				if (ssid != null && !ssid.equals("")) {
					// An empty password always forces authMode to "OPEN", whatever was chosen, so
					// an SSID with no password is sent as an open network.
					if (pwd == null || pwd.equals("")) {
						pwd = "";
						authMode = "OPEN";
					}
					// After the settings are sent, the 60 s TIMEOUT bounds the whole attempt and
					// TIMEOUT_CHECK starts watching the phone's SSID at 30 s.
					NativeAgent.getInstance().sendWiFiSet(0, ssid, pwd, authMode, email);
					handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
					handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 30000);
					Countdown = true;
					ip116_connecting_pbar.setVisibility(View.VISIBLE);
					ip116s_next_btn.setVisibility(View.GONE);
				}

				break;
			case R.id.ip116s_process_set_wifi_tv:
				if (!showListView) {
					ip116s_wifilist_rlt.setVisibility(View.VISIBLE);
					ip116s_process_set_pwd_et.setVisibility(View.GONE);
					// With no scan result yet, the progress bar stands in for the list until
					// parseAPWiFi fills it.
					if (mWifiLists.size() > 0) {
						ip116s_wifilist_lv.setVisibility(View.VISIBLE);
						ip116s_wifilist_pbar.setVisibility(View.GONE);
					} else {
						ip116s_wifilist_lv.setVisibility(View.GONE);
						ip116s_wifilist_pbar.setVisibility(View.VISIBLE);
					}
					showListView = true;
				} else {
					ip116s_wifilist_rlt.setVisibility(View.GONE);
					ip116s_process_set_pwd_et.setVisibility(View.VISIBLE);
					showListView = false;
				}

				break;
			case R.id.ip116_ap_pwd_eye_imgbtn:
				String pass = ip116s_process_set_pwd_et.getText().toString();
				// An empty field leaves the toggle state unchanged, so the eye icon and isChecked
				// stay in step with the input type.
				if (pass == null || pass.length() == 0) {
					return;
				}
				if (isChecked) {
					/*
					 * 密码设置为可见
					 */
					ip116s_process_set_pwd_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

					ip116_ap_pwd_eye_imgbtn.setImageResource(R.drawable.selnevik_eye_show);
					ip116s_process_set_pwd_et.setSelection(ip116s_process_set_pwd_et.getText().toString().length());
				} else {
					/*
					 * 密码设置为不可见
					 */

					ip116s_process_set_pwd_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					ip116_ap_pwd_eye_imgbtn.setImageResource(R.drawable.selnevik_eye_hide);
					ip116s_process_set_pwd_et.setSelection(ip116s_process_set_pwd_et.getText().toString().length());
				}
				// Flipped only after a change is applied, so each tap alternates reveal and hide.
				isChecked = !isChecked;
				break;
			case R.id.ip116s_other_set_wifi_tv:
				ip116_ap_other.setVisibility(View.GONE);
				ip116s_ap_rlt.setVisibility(View.VISIBLE);
				ip116_pwd_rlt2.setVisibility(View.GONE);
				isOtherFlags = false;
				break;
			// Works the same way as the first eye button, but for the manual panel's password
			// field and its own isChecked2 flag.
			case R.id.ip116_ap_pwd_eye_imgbtn2:
				String pass2 = ip116s_pwd_et2.getText().toString();
				if (pass2 == null || pass2.length() == 0) {
					return;
				}
				if (isChecked2) {
					/*
					 * 密码设置为可见
					 */
					ip116s_pwd_et2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

					ip116_ap_pwd_eye_imgbtn2.setImageResource(R.drawable.selnevik_eye_show);
					ip116s_pwd_et2.setSelection(ip116s_pwd_et2.getText().toString().length());
				} else {
					/*
					 * 密码设置为不可见
					 */

					ip116s_pwd_et2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					ip116_ap_pwd_eye_imgbtn2.setImageResource(R.drawable.selnevik_eye_hide);
					ip116s_pwd_et2.setSelection(ip116s_pwd_et2.getText().toString().length());
				}
				isChecked2 = !isChecked2;
				break;
		}
	}

	@Override public void onResume() {
		super.onResume();
		// onStop drops all pending messages, so the SSID check (after 2 s) and a shorter 40 s
		// timeout are restarted if a submit is in progress.
		if (Countdown) {
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 2000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
		}
	}

	public void onEvent(MediaMsgEvent e) {

		String msg = e.getMsg();

		// Scan results are parsed on the main looper because parseAPWiFi touches the list and
		// adapter; any other message is read as a password-key reply.
		if (msg.contains("scan_result_array")) {
			final String scanMsg = msg;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override public void run() {
					parseAPWiFi(scanMsg);
				}
			});
		} else {
			try {
				// Expects the nesting message → response → passwd, each level a JSON string; a
				// missing level throws and leaves passwd_key unchanged.
				String message = new JSONObject(msg).getString("message");
				String jsString = new JSONObject(message).getString("response");
				passwd_key = new JSONObject(jsString).getString("passwd");
				if (passwd_key != null) {
					// Slashes are swapped for underscores, so "ab/cd" becomes "ab_cd" before it is
					// appended to the auth string in addDevice.
					passwd_key = passwd_key.replaceAll("/", "_");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Reads the device ID and the scan array from the same nested message/response JSON, caches
	 * the ID, and rebuilds mWifiLists from the array.
	 */
	public void parseAPWiFi(String request) {
		try {
			String message = new JSONObject(request).getString("message");
			String jsString = new JSONObject(message).getString("response");
			deviceId = new JSONObject(jsString).getString("device_id");
			MainApplication.mApp.getCache().setIP116DeviceId(deviceId);
			String respons = new JSONObject(jsString).getString("scan_result_array");

			JSONArray jsonArrayResult = new JSONArray(respons);

			mWifiLists.clear();
			int wifiCount = jsonArrayResult.length();
			for (int i = 0; i < wifiCount; i++) {
				String wifiMsg = jsonArrayResult.getString(i);
				JSONObject jsonWifi = new JSONObject(wifiMsg);
				// Reads every key of each entry, but keeps only ssid, rssi and auth_mode, and
				// skips empty values; a non-numeric rssi throws NumberFormatException, which this
				// catch does not handle.
				Iterator<?> it1 = jsonWifi.keys();

				IP116sSSIDInfoSeri wBean = new IP116sSSIDInfoSeri();
				while (it1.hasNext()) {
					String resultKey = it1.next().toString();
					String resultValue = jsonWifi.getString(resultKey);
					if (resultKey.equals("ssid")) {
						if (resultValue != null && resultValue.length() != 0) {
							wBean.setWifiSsid(resultValue);
						}
					} else if (resultKey.equals("rssi")) {
						if (resultValue != null && resultValue.length() != 0) {
							wBean.setWifiSingnal(Integer.valueOf(resultValue));
						}
					} else if (resultKey.equals("auth_mode")) {
						if (resultValue != null && resultValue.length() != 0) {
							wBean.setWifiAuthMode(resultValue);
						}
					}
				}
				// Entries without an SSID are dropped, so hidden networks never appear in the
				// list.
				if (wBean.getWifiSsid() != null) {
					mWifiLists.add(wBean);
				}

			}

			// Adds exactly one "Others" entry with signal 0 and an empty auth mode; because of it
			// the list is never empty after a parse, which stops the TIMEOUT_GETWIFI polling.
			if (!containsOther()) {
				IP116sSSIDInfoSeri wBean = new IP116sSSIDInfoSeri();
				wBean.setWifiSsid("Others");
				wBean.setWifiSingnal(0);
				wBean.setWifiAuthMode("");
				mWifiLists.add(wBean);
			}

			if (mWifiLists.size() > 0) {
				sortAccountList(mWifiLists);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override public void run() {
							wifiAdapter.setData(mWifiLists);
							wifiAdapter.notifyDataSetChanged();

							ip116s_wifilist_lv.setVisibility(View.VISIBLE);
							ip116s_wifilist_pbar.setVisibility(View.GONE);

							// The password key is requested only once per fragment, on the first
							// scan shown while passwd_key is still null; the timestamp is in epoch
							// seconds.
							if (passwd_key == null) {
								NativeAgent.getInstance().onGetPasswdFetch(email, System.currentTimeMillis() / 1000);
							}
						}
					});

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否含有Other
	 * 
	 * @return
	 */
	private boolean containsOther() {
		for (IP116sSSIDInfoSeri seri : mWifiLists) {
			String name = seri.getWifiSsid();
			if ("Others".equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * After submit, any connected network that is not the device's access point counts as the
	 * phone having left it, so registration starts at once instead of waiting for TIMEOUT_CHECK.
	 */
	public void onEvent(NetworkChangeEvent msg) {
		if (Countdown) {
			if (msg.isConnected && !CheckCurrentSSID()) {
				isstatus = true;
				handler.sendEmptyMessage(WIFI_SUCCESS);
			} else {
				isstatus = false;
			}
		}
	}

	/**
	 * Sorts the Wi-Fi list by signal strength, strongest first.
	 */
	public synchronized void sortAccountList(List<IP116sSSIDInfoSeri> wifiLists) {
		if (wifiLists != null && wifiLists.size() > 0) {
			Collections.sort(wifiLists, new Comparator<IP116sSSIDInfoSeri>() {
				@Override public int compare(IP116sSSIDInfoSeri lhs, IP116sSSIDInfoSeri rhs) {
					int lhsSignal = lhs.getWifiSingnal();
					int rhsSignal = rhs.getWifiSingnal();
					// Gives descending order by signal: with rssi -40 and -70, compare(-70, -40)
					// returns 1, so -40 sorts first; "Others" at 0 sorts above every negative
					// reading.
					return lhsSignal < rhsSignal ? 1 : (lhsSignal == rhsSignal ? 0 : -1);
				}
			});
		}
	}

	public void onEvent(ResponseMessageIP116Event e) {
		// Success requires the device ID from the scan, and the cached account for that ID, to
		// report online.
		if (Countdown && deviceId != null && deviceId.length() != 0) {
			String gid = e.getDeviceId();
			Account ac = MainApplication.AccountManager.getAccount(gid);
			if (ac != null && deviceId.equals(gid) && ac.getOnline() == 1) {
				handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
			}
		}
	}

	/**
	 * Message codes for the handler; DEVICE_ONLINE and TIMEOUT are terminal, and both are guarded
	 * by haveSetWifiEnd.
	 */
	private static final int WIFI_SUCCESS = 1;
	private static final int TIMEOUT = 2;
	private static final int TIMEOUT_GETWIFI = 10;
	private static final int TIMEOUT_CHECK = 11;
	private static final int DEVICE_ONLINE = 0;

	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DEVICE_ONLINE:
					if (!haveSetWifiEnd) {
						haveSetWifiEnd = true;
						Countdown = false;
						ip116s_process_set_pwd_et.setText("");
						// Clearing every pending message stops the WIFI_SUCCESS retry loop and the
						// timeout before the success screen is shown.
						handler.removeCallbacksAndMessages(null);
						ip116_connecting_pbar.setVisibility(View.GONE);
						ip116s_next_btn.setVisibility(View.VISIBLE);

						((IP116sNetConfActivity) getActivity()).switchFrag("IP116sAPSuccessfullyFragment");
					}
					break;
				case TIMEOUT:
					// Removes each flow message by code but leaves TIMEOUT_GETWIFI, so scan
					// polling can continue after the failure screen.
					if (Countdown && !haveSetWifiEnd) {
						haveSetWifiEnd = true;
						Countdown = false;
						ip116s_process_set_pwd_et.setText("");
						handler.removeMessages(TIMEOUT);
						handler.removeMessages(TIMEOUT_CHECK);
						handler.removeMessages(WIFI_SUCCESS);
						handler.removeMessages(DEVICE_ONLINE);
						ip116_connecting_pbar.setVisibility(View.GONE);
						ip116s_next_btn.setVisibility(View.VISIBLE);

						((IP116sNetConfActivity) getActivity()).switchFrag("IP116sAPFailedFragment");
					}
					break;
				case TIMEOUT_GETWIFI:
					if (mWifiLists.size() == 0) {
						// Sends the polling request with the phone's time-zone ID, then re-arms
						// itself for 6 s later, for as long as no scan has arrived.
						handler.sendEmptyMessageDelayed(TIMEOUT_GETWIFI, 6000);
						TimeZone tz = TimeZone.getDefault();
						String timeZoneID = tz.getID();
						NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZoneID);
					}
					break;
				case WIFI_SUCCESS:
					if (Countdown) {
						handler.removeMessages(TIMEOUT_CHECK);
						// Repeats every 2.5 s while Countdown holds; addDevice's isAdd guard keeps
						// one HTTP request in flight, and a failure re-opens it for the next tick.
						handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 2500);
						addDevice(deviceId);
					}
					break;
				case TIMEOUT_CHECK:
					// While the phone is still on the "WiFi Cam" network, the check repeats every
					// 5 s; once it leaves, registration starts 1 s later.
					if (!CheckCurrentSSID()) {
						Countdown = true;
						handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1000);
					} else {
						handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5000);
					}
					break;
			}
		}
	};

	/**
	 * Set by the first terminal outcome, so success and timeout cannot both switch screens.
	 */
	private boolean haveSetWifiEnd = false;

	private void addDevice(String gid) {
		if (!isAdd) {
			isAdd = true;
			String email = MainApplication.mApp.getCache().getUsername();
			MainApplication.mApp.getCache().getPassword();
			// Time-zone IDs have "/" replaced with "-", so "Europe/Oslo" becomes "Europe-Oslo" in
			// the request URL.
			String timeZone = TimeZone.getDefault().getID().replace("/", "-");
			String auth = SystemUtility.AM_AUTH_ADMIN;
			// The auth string is the admin value alone, or the admin value plus ":" and the
			// fetched key once onEvent has stored one.
			if (passwd_key != null && !passwd_key.isEmpty()) {
				auth += ":" + passwd_key;
			}
			NativeAgent.destroyMqtt(gid);
			final String url = SystemUtility.addDevice2(email, gid, timeZone, auth, "", "", "");

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {

				@Override public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// On success it sets the activity-wide flag and asks for the device list to be
					// refreshed; the screen only changes when DEVICE_ONLINE arrives.
					IP116sNetConfActivity.is_AP_ADD_OK = true;
					String mPassword = MainApplication.mApp.getCache().getPassword();
					EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mPassword));
				}

				@Override public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					isAdd = false;
				}
			});
		}
	}

	public void onEvent(EventMessage msg) {
	}

	@Override public void onStop() {
		super.onStop();
		handler.removeCallbacksAndMessages(null);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Returns true only when Wi-Fi is enabled, a network is connected and the SSID contains "WiFi
	 * Cam". The platform's quote marks around the SSID do not affect the contains test. Any
	 * exception, such as a detached activity, counts as false.
	 */
	private boolean CheckCurrentSSID() {
		try {
			wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			if (!isNetworkAvailable() || !wifiManager.isWifiEnabled()) {
				return false;
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String current_SSID = wifiInfo.getSSID();
			if (current_SSID != null && current_SSID.contains("WiFi Cam")) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * False when there is no active network or it is not connected, and on any exception while
	 * reaching the service.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
