/*
 * Runs the phone side of moving a doorbell device onto a home Wi-Fi network while the phone is
 * joined to the device's own access point. After a delay it asks the device through NativeAgent
 * for its scan of nearby networks, parseAPWiFi fills wifiBeanList, mAdapter shows it, and choosing
 * a row or the manual-entry row opens a dialog that sends SSID, password and auth mode with
 * sendWiFiSet. One Handler then runs the flow: TIMEOUT_CHECK polls whether the phone has left the
 * device network, WIFI_SUCCESS registers the device over HTTP and starts a 100-second countdown,
 * and either an online report for the device (SET_WIFI then SPEED) opens the success screen or
 * TIMEOUT opens one of two failure screens. The Countdown flag gates most steps, and isShowBuild
 * records how far the flow got so onResume can rebuild the progress dialog. Bus events are acted
 * on only between onResume and onStop.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20APWifiFragment extends Fragment {
	/**
	 * Message codes for the handler below; each value selects one case in handleMessage, so the
	 * values must stay distinct (they are: 0, 1, 4, 5, 8, 10, 11, 12).
	 */
	private static final int TIMEOUT = 4;
	private static final int TIMEOUT_CHECK = 10;// 检查当前连接的wifi
	private static final int SUCCESS = 8;// 查询附近的wife成功
	private static final int GET_WIFI_LIST = 11;// 查询附近的Wifi的ssid
	private final static int SET_WIFI = 0;
	private static final int SET_SSID_PWD = 12;// 重新发送wifi设置
	private static final int SPEED = 5;
	private static final int WIFI_SUCCESS = 1;
	private static final Log LOG = Log.getLog();
	private PopupWindow popupWindow;
	private MainApplication mApp;
	private ProgressBar pbar;
	private ListView listView;
	private RelativeLayout listView_other;
	private TextView dialog_reminder;
	/**
	 * Filled from a device reply containing "passwd", with every slash turned into an underscore;
	 * when non-empty, addDevice appends it to the admin auth string after a colon.
	 */
	private String passwd_key;
	/**
	 * Device id: replaced by device_id from the scan reply, matched against ViewUpdatePageEvent
	 * gids, passed to addDevice and handed to the success screen.
	 */
	protected String mGid;
	private DB20APWifiActivity apActivity;
	private Button buildButton;
	private TextView buildtitle;
	/**
	 * Chooses which failure screen TIMEOUT opens; set true when a connected-network event arrives
	 * or the SSID check finds the phone off the device network.
	 */
	private boolean leftDoorbellWifi = false;
	private List<wifiBean> wifiBeanList = new ArrayList<DB20APWifiFragment.wifiBean>();
	private Dialog build;
	private mAdapter adapte;
	private FragmentManager ftm;
	private String pwd;
	private String ssid;
	private RotateAnimation upAnim;
	private RotateAnimation downAnim;
	/**
	 * Progress counter advanced both by the SPEED loop and by MyCountDownTimer.onTick; the bar's
	 * max is 100, so num reads directly as a percentage.
	 */
	private int num;
	private String email;
	private String mip;
	/**
	 * Flow stage used by onResume: 0 while listing networks, 1 after settings were sent, 2 once
	 * the phone has left the device network.
	 */
	private int isShowBuild = 0;
	/**
	 * At most one countdown runs: WIFI_SUCCESS creates it only when this is null, and onStop
	 * cancels it and nulls it so a later WIFI_SUCCESS can start a fresh one.
	 */
	private MyCountDownTimer mc;
	/**
	 * Keeps addDevice from resending the HTTP add once it succeeded; both send buttons and
	 * onResume reset it to false.
	 */
	private boolean isAdd = false;
	/**
	 * Shared by the eye buttons of both dialogs; true means the next tap reveals the password.
	 */
	private boolean isChecked;
	private static final String wifi_name2 = "Smart Video Doorbell";

	/**
	 * Last SSID and password sent; SET_SSID_PWD resends these same values.
	 */
	private String mWifiName;
	private String mWifiPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets the onEvent methods receive bus events; onDestroy unregisters.
		EventBusFactory.getInstance().register(this);
		wifiBeanList.clear();
		Countdown = true;
		passwd_key = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the screen on while this view exists; onDestroyView clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View v = inflater.inflate(R.layout.db20_process_5, null);
		apActivity = (DB20APWifiActivity) getActivity();
		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		// Initial id until parseAPWiFi reads the device's own device_id; ViewUpdatePageEvent can
		// only match after that.
		mGid = "0000000000";
		ftm = getActivity().getSupportFragmentManager();
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		num = 0;
		ImageView processBack = (ImageView) v.findViewById(R.id.db20_process_back_5_imgv);
		listView = (ListView) v.findViewById(R.id.db20_step5_listView);
		listView_other = (RelativeLayout) v.findViewById(R.id.db20_step5_others);
		pbar = (ProgressBar) v.findViewById(R.id.db20_ap_pbar);
		// Only the spinner shows until the SUCCESS message reveals the list.
		listView_other.setVisibility(View.GONE);
		pbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		adapte = new mAdapter();
		listView.setAdapter(adapte);
		listView_other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position indexes wifiBeanList directly; the last entry is the manual-entry row
				// that SUCCESS appends.
				wifiBean wBean = wifiBeanList.get(position);
				final String name = wBean.getWifiSsid();
				// A null SSID or the manual-entry label opens the manual form instead of the
				// password dialog.
				if (name == null || name.equals(getString(R.string.db20_set_others))) {
					showBuildOthers();
					return;
				}

				// A dialog already showing is reused and only gets new content; otherwise a new
				// one is made.
				if (build == null || !build.isShowing())
					build = new Dialog(getActivity(), R.style.dialog);
				build.show();
				Window window = build.getWindow();
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				window.setContentView(R.layout.db20_dialog_wifi_set);
				final ImageView eyeBtn = (ImageView) build.findViewById(R.id.db20_eye_imgv);
				eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
				final TextView mWifiNameText = (TextView) build.findViewById(R.id.db20_wifi_name_tv);
				final EditText mWifiPwd = (EditText) build.findViewById(R.id.db20_wifi_pwd_edt);
				Button cancelButton = (Button) build.findViewById(R.id.db20_wifi_cancel);
				Button connectButton = (Button) build.findViewById(R.id.db20_wifi_ok);
				mWifiNameText.setText(name);
				// Reset so the first eye tap reveals the password.
				isChecked = true;
				mWifiName = name;
				mWifiNameText.setTextColor(Color.BLACK);
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						build.dismiss();
					}
				});
				connectButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Countdown = true;
						mWifiPassword = mWifiPwd.getText().toString();
						// Auth mode comes from the scanned entry and stays null when the scan gave
						// no auth_mode.
						String authMode = wifiBeanList.get(position).getWifiAuthMode();
						if (mWifiPassword == null || mWifiPassword.equals("")) {
							mWifiPassword = "";
						}
						String email = mApp.getCache().getUsername();
						int type = 0; // apWifi=0
						isAdd = false;
						NativeAgent.getInstance().sendWiFiSet(type, name, mWifiPassword, authMode, email);
						build.dismiss();
						// Stage 1 lets onResume rebuild this state; TIMEOUT after 60 s fails the
						// flow unless WIFI_SUCCESS removes it first, and TIMEOUT_CHECK starts SSID
						// polling after 20 s.
						isShowBuild = 1;
						showBuild();
						handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
						handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 20 * 1000);
					}
				});
				eyeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String pass = mWifiPwd.getText().toString();
						if (pass != null && pass.length() != 0) {
							if (isChecked) {
								// Visible variation shows the text; the hidden branch restores
								// password masking; the cursor is moved to the end in both.
								mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
								mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
							} else {
								mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
										| InputType.TYPE_CLASS_TEXT);
								eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
								mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
							}
							isChecked = (!isChecked);
						}
					}
				});
				// After 300 ms a Timer thread toggles the soft keyboard so it opens for the
				// password field.
				java.util.Timer timer = new java.util.Timer();
				timer.schedule(new java.util.TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 300);
			}
		});
		processBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ftm.popBackStack();
			}
		});
		// upAnim turns the type arrow 0 to 180 degrees when the popup opens and downAnim 180 to
		// 360 on dismiss, so the arrow ends where it started; fillAfter keeps each end angle.
		upAnim = raAmin(0, 180);
		downAnim = raAmin(180, 360);
		return v;
	}

	/**
	 * Builds a 200 ms rotation pivoting at the view's centre (0.5, 0.5 of its own size).
	 */
	private RotateAnimation raAmin(float fromDegress, float toDegress) {
		RotateAnimation ra = null;
		ra = new RotateAnimation(fromDegress, toDegress, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(200);
		ra.setFillAfter(true);
		return ra;
	}

	/**
	 * Manual network entry: SSID, security type (manualAuthMode) and password.
	 */
	private void showBuildOthers() {
		// Same reuse rule as the list dialog: a showing dialog gets new content, otherwise a new
		// one is made.
		if (build == null || !build.isShowing())
			build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_wifi_others);
		final EditText mWifiNameedt = (EditText) build.findViewById(R.id.db20_other_name_edit);
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.db20_other_pass_edit);
		final TextView type_tv = (TextView) build.findViewById(R.id.db20_type_tv);
		RelativeLayout type_rl = (RelativeLayout) build.findViewById(R.id.ip116_wifi_set_type_rl);
		final ImageView typeBtn = (ImageView) build.findViewById(R.id.btn_type);
		Button cancelButton = (Button) build.findViewById(R.id.db20_other_cancle_btn);
		Button connectButton = (Button) build.findViewById(R.id.db20_other_ok_btn);
		// Inflated once per form; every popup opened from the type row reuses this same view and
		// its four listeners.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.db20_other_eye_imgv);
		final RelativeLayout edit_rl = (RelativeLayout) build.findViewById(R.id.db20_wifi_other_rl);
		eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
		eyeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = mWifiPwd.getText().toString();
				if (pass != null && pass.length() != 0) {
					if (isChecked) {
						mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
						mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					} else {
						mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
						eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
						mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					}
					isChecked = (!isChecked);
				}
			}
		});
		type_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Width follows type_tv; the focusable flag lets outside taps dismiss the popup,
				// which fires onDismiss and rotates the arrow back.
				popupWindow = new PopupWindow(contxtView, type_tv.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT,
						true);
				popupWindow.setTouchable(true);
				popupWindow.showAsDropDown(type_tv, 0, 0);
				typeBtn.startAnimation(upAnim);
				popupWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						typeBtn.startAnimation(downAnim);
					}
				});
			}
		});
		TextView open_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
		TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
		TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
		TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
		open_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OPEN hides the password row; WEP, WPA and WPA2 show it. If the user never picks,
				// manualAuthMode keeps its WEP default.
				manualAuthMode = "OPEN";
				type_tv.setText(getString(R.string.selnevik_nothing));
				edit_rl.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wep_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				manualAuthMode = "WEP";
				type_tv.setText(getString(R.string.selnevik_wep));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				manualAuthMode = "WPA";
				type_tv.setText(getString(R.string.selnevik_wpa));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				manualAuthMode = "WPA2";
				type_tv.setText(getString(R.string.selnevik_wpa2));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		connectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mWifiName = mWifiNameedt.getText().toString();
				mWifiPassword = mWifiPwd.getText().toString();
				// Re-enables the handler steps that an earlier onStop or SET_WIFI may have
				// switched off.
				Countdown = true;
				if (mWifiPassword == null || mWifiPassword.equals("")) {
					mWifiPassword = "";
				}
				if (mWifiName == null)
					mWifiName = "";
				String email = mApp.getCache().getUsername();
				int type = 0; // apWifi=0
				isAdd = false;
				NativeAgent.getInstance().sendWiFiSet(type, mWifiName, mWifiPassword, manualAuthMode, email);
				build.dismiss();
				isShowBuild = 1;
				showBuild();
				// Unlike the list path, this path resends the settings after 3 s; a MediaMsgEvent
				// containing wifi_config removes that resend if the device answers first.
				handler.sendEmptyMessageDelayed(SET_SSID_PWD, 3000);
				handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
				handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 20 * 1000);
			}
		});
		java.util.Timer timer = new java.util.Timer();
		timer.schedule(new java.util.TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	/**
	 * Dismisses any current dialog and builds a fresh progress dialog, rebinding buildtitle, both
	 * bars, progress_tv and dialog_reminder so later handler cases update this one. It starts with
	 * the spinner shown and the determinate bar, percentage, reminder and close button hidden.
	 */
	private void showBuild() {
		if (build != null)
			build.dismiss();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_wifi_dialog_con);
		build.setCanceledOnTouchOutside(false);
		buildtitle = (TextView) build.findViewById(R.id.db20_login_wifi_others);
		dialog_reminder = (TextView) build.findViewById(R.id.dialog_reminder);
		dialog_reminder.setVisibility(View.GONE);
		buildProgessBer = (ProgressBar) build.findViewById(R.id.db20_step3_progressBar);
		buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.db20_progressBar_conn);
		progress_tv = (TextView) build.findViewById(R.id.progress_tv);
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);
		progress_tv.setVisibility(View.GONE);
		buildProgessBer_conn.setMax(100);
		buildButton = (Button) build.findViewById(R.id.db20_wifi_con_cancel);
		buildButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		buildButton.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops bus handling and the Countdown-gated steps, drops every pending message and
		// cancels the countdown, so nothing navigates while stopped; onResume reschedules from
		// isShowBuild.
		isStartFragment = false;
		Countdown = false;
		handler.removeCallbacksAndMessages(null);
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (build != null) {
			build.dismiss();
			build = null;
		}
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private boolean isStartFragment = false;

	@Override
	public void onResume() {
		super.onResume();
		LOG.e(" onResume ===========>>>>>>>>>");
		isStartFragment = true;
		// Stage 1: SSID polling restarts after 5 s under a fresh 60-second timeout.
		if (isShowBuild == 1) {
			showBuild();
			Countdown = true;
			isAdd = false;
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
		} else if (isShowBuild == 2) {// 连接wife后 返回的时候
			isAdd = false;
			Countdown = true;
			showBuild();
			if (buildProgessBer != null) {
				buildProgessBer.setVisibility(View.GONE);
			}
			if (buildtitle != null) {
				buildtitle.setText(getString(R.string.db20_process_connecting));
			}
			if (buildProgessBer_conn != null) {

				buildProgessBer_conn.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
		} else {
			// Stage 0: requests the scan list after 10 s.
			Countdown = true;
			handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 1000 * 10);
		}
	}

	/**
	 * Places the percentage label centred over the bar's current progress, with the text taken
	 * from num. Example: bar left 20, width 400, progress 50 of 100 gives fraction 0.5; a 40-pixel
	 * label gets left margin 20 + 200 - 20 = 200. progress_tv must sit in a LinearLayout for the
	 * cast.
	 */
	private void setProgressTextLocation(int num) {
		if (progress_tv != null) {
			int proWidth = buildProgessBer_conn.getWidth();
			buildProgessBer_conn.getHeight();
			int progress = buildProgessBer_conn.getProgress();
			progress_tv.setText(num + "%");
			int tvmeasuredWidth = progress_tv.getMeasuredWidth();
			float fraction = progress * 1f / buildProgessBer_conn.getMax();
			int tvx = (int) (buildProgessBer_conn.getLeft() + proWidth * fraction) - tvmeasuredWidth / 2;
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) progress_tv.getLayoutParams();
			params.setMargins(tvx, 0, 0, 0);
			progress_tv.setLayoutParams(params);
		}
	}

	/**
	 * A connected network while Countdown holds marks the phone as off the device network and
	 * sends WIFI_SUCCESS after 1 s; a disconnect only clears the flag.
	 */
	public void onEvent(NetworkChangeEvent msg) {
		if (!isStartFragment) {
			return;
		}
		if (Countdown) {
			if (msg.isConnected) {// 连接成功
				leftDoorbellWifi = true;
				handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1000);
			} else {
				leftDoorbellWifi = false;
			}
		}
	}

	private ProgressBar buildProgessBer;
	private ProgressBar buildProgessBer_conn;
	private boolean Countdown;
	private String manualAuthMode = "WEP";
	private TextView progress_tv;

	/**
	 * When the account with gid mGid reports online 1, every pending handler message, the timeout
	 * included, is dropped and SET_WIFI runs next; the countdown timer is not a handler message
	 * and keeps ticking.
	 */
	public void onEvent(ViewUpdatePageEvent e) {
		if (!isStartFragment) {
			return;
		}
		LOG.e("ViewUpdatePageEvent==" + e.getAccount().getGid() + "/" + e.getAccount().getOnline());
		if (Countdown && mGid != null && e.getAccount() != null) {
			String gid = e.getAccount().getGid();
			if (e.getAccount().getOnline() == 1 && mGid.equals(gid)) {
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessage(SET_WIFI);
			}
		}
	}

	/**
	 * Created at field initialisation, so handleMessage runs on the thread that built the
	 * fragment, which is where the views it touches live.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only the first SET_WIFI acts: clearing Countdown makes SUCCESS, WIFI_SUCCESS,
			// TIMEOUT and the network event no-ops, and SPEED starts after 1 s.
			case SET_WIFI:
				if (Countdown) {
					Countdown = false;
					handler.sendEmptyMessageDelayed(SPEED, 1000);
				}
				break;
			case SET_SSID_PWD:
				LOG.e("---------------" + "SET_SSID_PWD");
				int type = 0; // apWifi=0
				NativeAgent.getInstance().sendWiFiSet(type, mWifiName, mWifiPassword, manualAuthMode, email);
				break;
			// Requests the scan and sends the default time zone id only while the list is still
			// empty; it does not reschedule itself, and parseAPWiFi removes a pending one.
			case GET_WIFI_LIST:
				LOG.e("--------------->>>>  " + wifiBeanList.size());
				if (wifiBeanList.size() == 0) {
					TimeZone tz = TimeZone.getDefault();
					String timeZoneID = tz.getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZoneID);
				}
				break;
			// Appends the manual-entry row with signal -1, shows the list, and requests the device
			// password with the current time in epoch seconds.
			case SUCCESS:
				if (Countdown) {
					wifiBeanList.add(new wifiBean(getString(R.string.db20_set_others), -1));
					pbar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapte.notifyDataSetChanged();
					NativeAgent.getInstance().onGetPasswdFetch(email, System.currentTimeMillis() / 1000);
				}
				break;
			// A false check covers leaving the doorbell network, no connected network, Wi-Fi off
			// or an exception; any of these is read as having left and triggers WIFI_SUCCESS at
			// once, otherwise it polls again in 5 s.
			case TIMEOUT_CHECK:
				if (!CheckCurrentSSID()) {
					leftDoorbellWifi = true;
					handler.removeMessages(TIMEOUT_CHECK);
					handler.sendEmptyMessage(WIFI_SUCCESS);
				} else {
					leftDoorbellWifi = false;
					handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
				}
				break;
			// Needs Countdown and a built progress dialog. Stage 2 is set, polling and the
			// 60-second timeout are removed, so from here the only limit is the countdown's
			// onFinish; the dialog switches to connecting and addDevice runs.
			case WIFI_SUCCESS:
				if (Countdown && buildProgessBer != null) {
					isShowBuild = 2;
					handler.removeMessages(TIMEOUT_CHECK);
					handler.removeMessages(TIMEOUT);
					if (buildProgessBer != null) {
						buildProgessBer.setVisibility(View.GONE);
					}
					if (buildtitle != null) {
						buildtitle.setText(getString(R.string.db20_process_connecting));
					}
					if (buildProgessBer_conn != null) {
						buildProgessBer_conn.setVisibility(View.VISIBLE);
					}
					if (progress_tv != null) {
						progress_tv.setVisibility(View.VISIBLE);
					}
					if (dialog_reminder != null) {
						dialog_reminder.setVisibility(View.VISIBLE);
					}
					addDevice(mGid, "DB20");
					if (mc == null) {
						// 100 s with 1 s ticks, so num climbs about one per second from 0.
						mc = new MyCountDownTimer(100 * 1000, 1000);
						num = 0;
						mc.start();
					}
				}
				break;
			// Closes the dialog, drops the flow's pending messages and replaces the content with a
			// failure screen on the back stack; which screen depends on leftDoorbellWifi.
			case TIMEOUT:
				if (Countdown) {
					if (mc != null) {
						mc.cancel();
					}
					if (build != null) {
						build.dismiss();
						build = null;
					}
					handler.removeMessages(TIMEOUT);
					handler.removeMessages(WIFI_SUCCESS);
					handler.removeMessages(SET_WIFI);
					handler.removeMessages(TIMEOUT_CHECK);
					// leftDoorbellWifi true means the phone did leave the doorbell's network but the
					// device never came online, which leads to a different failure screen.
					if (leftDoorbellWifi) {// wifi 成功
						DB20APFailDealFragment fail = new DB20APFailDealFragment();
						FragmentTransaction ft = ftm.beginTransaction();
						ft.replace(R.id.ip116s_ap_wifi_content, fail);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();
						return;
					}
					DB20APWifiFailFragment fail = new DB20APWifiFailFragment();
					FragmentTransaction ft = ftm.beginTransaction();
					ft.replace(R.id.ip116s_ap_wifi_content, fail);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}
				break;
			// Advances num by one every 80 ms (4 * 20) until 99, then opens the success screen
			// with deviceId = mGid. Example: from num 40 the 59 remaining steps take about 4.7 s;
			// a still-running countdown also adds one per second.
			case SPEED:
				num++;
				setProgressTextLocation(num);
				if (num >= 99) {
					if (build != null) {
						build.dismiss();
						build = null;
					}
					if (mc != null) {
						mc.cancel();
					}
					// Clears every pending message before navigating so no TIMEOUT fires over the
					// success screen.
					handler.removeCallbacksAndMessages(null);
					DB20SetWifiSuccessfullyFragment setwifi = new DB20SetWifiSuccessfullyFragment();
					FragmentTransaction ft2 = ftm.beginTransaction();
					Bundle b = new Bundle();
					b.putString("deviceId", mGid);
					setwifi.setArguments(b);
					ft2.replace(R.id.ip116s_ap_wifi_content, setwifi);
					ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft2.addToBackStack(null);
					ft2.commit();
				} else {
					if (buildProgessBer != null) {
						buildProgessBer.setVisibility(View.GONE);
					}
					if (buildtitle != null) {
						buildtitle.setText(getString(R.string.db20_process_connecting));
					}
					if (buildProgessBer_conn != null) {
						buildProgessBer_conn.setVisibility(View.VISIBLE);
						buildProgessBer_conn.setProgress(num);
					}
					handler.sendEmptyMessageDelayed(SPEED, 4 * 20);
				}
				break;
			}
		}
	};

	/**
	 * One scanned network: SSID, the auth mode string as the device sent it, and the rssi value as
	 * an int.
	 */
	public class wifiBean {
		private String wifiSsid;
		private String AuthMode;
		private int wifiSingnal;

		public wifiBean() {
			super();
		}

		public wifiBean(String wifiSsid, int wifiSingnal) {
			super();
			this.wifiSsid = wifiSsid;
			this.wifiSingnal = wifiSingnal;
		}

		public String getWifiSsid() {
			return wifiSsid;
		}

		public void setWifiSsid(String wifiSsid) {
			this.wifiSsid = wifiSsid;
		}

		public String getWifiAuthMode() {
			return AuthMode;
		}

		public void setWifiAuthMode(String value) {
			this.AuthMode = value;
		}

		public int getWifiSingnal() {
			return wifiSingnal;
		}

		public void setWifiSingnal(int wifiSingnal) {
			this.wifiSingnal = wifiSingnal;
		}

		@Override
		public String toString() {
			return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal=" + wifiSingnal + "]";
		}

	}

	/**
	 * Reads wifiBeanList directly, so the list must be followed by notifyDataSetChanged after
	 * changes, as SUCCESS does.
	 */
	class mAdapter extends BaseAdapter {

		public mAdapter() {

		}

		@Override
		public int getCount() {
			return wifiBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_ap_wifi, null);
				holder = new ViewHolder();
				holder.apTextName = (TextView) convertView.findViewById(R.id.apTextName);
				holder.apImageLock = (ImageView) convertView.findViewById(R.id.apImageLock);
				holder.apImageLock.setTag(position);
				holder.apImageWifi = (ImageView) convertView.findViewById(R.id.apImageWifi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			wifiBean wBean = wifiBeanList.get(position);
			holder.apImageWifi.setVisibility(View.VISIBLE);
			holder.apTextName.setText(wBean.getWifiSsid());
			int level = wBean.getWifiSingnal();
			// Buckets the signal: 0 to 33, 34 to 66 and above 66 pick the three icons; a negative
			// value such as the -1 of the manual row sets no image.
			if (level >= 0 && level <= 33) {
				holder.apImageWifi.setImageResource(R.drawable.aw1c_wifi03);

			} else if (level > 33 && level <= 66) {

				holder.apImageWifi.setImageResource(R.drawable.aw1c_wifi02);

			} else if (level > 66) {
				holder.apImageWifi.setImageResource(R.drawable.aw1c_wifi01);
			}
			String mode = wBean.getWifiAuthMode();
			// The lock is hidden only for exactly "OPEN"; a null auth mode still shows it.
			if (mode != null && mode.equals("OPEN")) {
				holder.apImageLock.setVisibility(View.GONE);
			} else {
				holder.apImageLock.setVisibility(View.VISIBLE);
			}
			// The manual-entry row shows text only.
			if (wBean.getWifiSsid().equals(getString(R.string.db20_set_others))) {
				holder.apImageWifi.setVisibility(View.GONE);
				holder.apImageLock.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView apImageWifi;
			ImageView apImageLock;
			TextView apTextName;
		}
	}

	/**
	 * Expects a JSON object whose "message" string is JSON whose "response" string is JSON holding
	 * device_id and scan_result_array; each array item is itself a JSON string with ssid, rssi and
	 * auth_mode keys. A JSONException stops parsing and prints the trace, leaving whatever was
	 * added before it.
	 */
	public void parseAPWiFi(String request) {
		try {
			JSONObject reqJson = new JSONObject(request);
			String message = reqJson.getString("message");
			JSONObject msgJson = new JSONObject(message);
			String respons = msgJson.getString("response");

			JSONObject json2 = new JSONObject(respons);
			// The device id is kept both in mGid and in the application cache.
			mGid = json2.getString("device_id");
			mApp.getCache().setDB20DeviceId(mGid);//记录db20的deviceId;
			
			respons = json2.getString("scan_result_array");
			JSONArray jsonArrayResult = new JSONArray(respons);
			
			// Each scan reply replaces the list instead of adding to it.
			wifiBeanList.clear();
			int resultCount = jsonArrayResult.length();
			int i = 0;
			while (i < resultCount) {
				String resultMsg = jsonArrayResult.getString(i);
				JSONObject jsonResult = new JSONObject(resultMsg);
				Iterator<?> it = jsonResult.keys();
				wifiBean wBean = new wifiBean();

				while (it.hasNext()) {
					String resultKey = it.next().toString();
					String resultValue = jsonResult.getString(resultKey);
					if (resultKey.equals("ssid")) {
						if (resultValue != null && resultValue.length() != 0) {
							wBean.setWifiSsid(resultValue);
						}
					} else if (resultKey.equals("rssi")) {
						if (resultValue != null && resultValue.length() != 0) {
							// rssi arrives as a string and is parsed to an int.
							wBean.setWifiSingnal(Integer.valueOf(resultValue));
						}
					} else if (resultKey.equals("auth_mode")) {
						if (resultValue != null && resultValue.length() != 0) {
							wBean.setWifiAuthMode(resultValue);
						}
					}
				}
				// Entries without a non-empty SSID are dropped.
				if (wBean.getWifiSsid() != null && wBean.wifiSsid.length() != 0) {
					wifiBeanList.add(wBean);
				}
				i++;
			}
			if (wifiBeanList != null || wifiBeanList.size() >= 0) {
				// Cancels a pending list request and posts SUCCESS, which appends the manual row
				// and shows the list.
				handler.removeMessages(GET_WIFI_LIST);
				handler.sendEmptyMessage(SUCCESS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the device over HTTP unless a previous call succeeded. The time zone id has
	 * slashes replaced by dashes, e.g. Europe/Oslo becomes Europe-Oslo, and the auth is the admin
	 * constant plus ":" and passwd_key when present. The device's MQTT link is destroyed first.
	 * Success sets isAdd and posts GetDeviceList; failure resets isAdd so a later WIFI_SUCCESS
	 * tries again.
	 */
	private void addDevice(String gid, String addDevModel) {
		if (!isAdd) {
			String timeZone = TimeZone.getDefault().getID().replace("/", "-");
			String auth = SystemUtility.AM_AUTH_ADMIN;
			if (passwd_key != null && !passwd_key.isEmpty()) {
				auth = auth + ":" + passwd_key;
			}
			NativeAgent.destroyMqtt(gid);
			String url = SystemUtility.addDevice2(email, gid, timeZone, auth, "", "", "");
			MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
			AsyncHttpClient client = new AsyncHttpClient();
			client.setSSLSocketFactory(sf);
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String mPassword = mApp.getCache().getPassword();
					isAdd = true;
					EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mPassword));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					isAdd = false;
					String response = null;
					if (responseBody != null) {
						response = new String(responseBody);
					}
				}
			});
		}
	}

	/**
	 * Dispatch is by substring in this order, so a message containing both wifi_config and passwd
	 * counts only as a wifi_config reply.
	 */
	public void onEvent(MediaMsgEvent e) {
		if (!isStartFragment) {
			return;
		}
		String msg = e.getMsg();
		if (msg.contains("wifi_config")) {
			handler.removeMessages(SET_SSID_PWD);
		} else if (msg.contains("scan_result_array")) {
			parseAPWiFi(msg);
		} else if (msg.contains("passwd")) {
			try {
				// Same nesting as the scan reply: message, then response, then the passwd field.
				JSONObject reqJson = new JSONObject(msg);
				String message = reqJson.getString("message");
				JSONObject msgJson = new JSONObject(message);
				String jsString = msgJson.getString("response");
				msgJson = new JSONObject(jsString);
				passwd_key = msgJson.getString("passwd");
				if (passwd_key != null) {
					passwd_key = passwd_key.replaceAll("/", "_");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Runs while waiting for the device to come online. Each tick advances num and the bar; at 60
	 * and 90 it posts a device-list refresh, and at 70, 80 and 95 it checks the cached account and
	 * sends SET_WIFI if the device is online. Matches are exact, so a num pushed past these values
	 * by SPEED skips them. onFinish sends TIMEOUT.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(TIMEOUT);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			num++;
			if (buildProgessBer_conn != null) {
				buildProgessBer_conn.setProgress(num);
			}
			setProgressTextLocation(num);
			if (num == 60 || num == 90) {
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),
						email, mApp.getCache().getPassword()));
			} else if ((num == 70) || (num == 80) || (num == 95)) {
				Account ac = MainApplication.AccountManager.getAccount(mGid);
				if (ac != null && ac.getOnline() == 1) {
					handler.sendEmptyMessage(SET_WIFI);
				}
			}
		}
	}

	/**
	 * True only with a connected network, Wi-Fi enabled and a current SSID containing "Smart",
	 * "Video" and "Doorbell" (case-sensitive); contains() also matches the quoted SSID form. Any
	 * exception returns false.
	 */
	private boolean CheckCurrentSSID() {
		try {
			WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (isNetworkAvailable() && wm.isWifiEnabled()) {
				WifiInfo wi = wm.getConnectionInfo();
				String current_SSID = wi.getSSID();
				if (current_SSID != null && current_SSID.contains("Smart")
						&& current_SSID.contains("Video") && current_SSID.contains("Doorbell")) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Any exception, e.g. a detached fragment with a null activity, counts as no network.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending messages so nothing runs after destruction, then stops bus delivery.
		handler.removeCallbacksAndMessages(null);
		EventBusFactory.getInstance().unregister(this);
	}
}
