/*
 * Shows and edits a hub's settings: name, jamming detection, GPRS with APN, tamper alarm, siren
 * volume and duration, arm beep, the unclosed-door notice, test mode and deleting the hub.
 * onCreate and onCreateView call the sendGet helpers, and their replies reach
 * onEvent(ResponseMessageEvent), which stores "0"/"1" string flags in fields and calls
 * refreshViews() on the UI thread. onResume seeds the same fields from the memory cache, whose
 * keys are gid plus a key name. The wheel popup reports picks through callback(), and sure()
 * compares the switches with the stored flags, sends the settings and pops the back stack.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.MyHubWheelPopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.database.K1DeviceListCache;
import com.selnevik.database.K1ManagerSensor;
import com.selnevik.database.K1Sensor;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.K1AssocDeviceEvent;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingMyHubFragment extends SelnevikBaseFragment implements
		View.OnClickListener {
	private ImageView actionBack;
	private ImageButton actionRightEdit;

	private RelativeLayout mNameRl;
	private EditText mHubNameEdit;
	private ImageView mEditImage;
	private ImageView mDeleteImage;
	private RelativeLayout jammingRl;
	private SwitchButton jamming_detection_switchBtn;
	private RelativeLayout volumeRl;
	private TextView mVolumeStateText;
	private SwitchButton arm_beep_switchBtn;
	private SwitchButton gprs_switchBtn;
	private RelativeLayout apnRl;
	private SwitchButton tampering_switchBtn;
	private RelativeLayout peallenthRl;
	private RelativeLayout peallenthStateRl;
	private TextView mPealStateText;
	private TextView unclosed_text;
	private RelativeLayout storePhoneRl;
	private LinearLayout unclosed_rl;
	private Button delBtn;
	private SwitchButton switch_unclosed;

	private FragmentManager fm;

	private View view;

	private Account ac;

	private Dialog build;

	boolean isVolumeHide = true;
	boolean isPealHide = true;

	/**
	 * Nickname of the account as last read by refreshViews(); it is null until an account is
	 * found.
	 */
	private String mNickName;
	/**
	 * Position in volume[], 0 to 2. It sets the wheel's starting row and is updated by
	 * refreshViews() and callback().
	 */
	private int voumeIndex = 0;
	/**
	 * Position in duration[], 0 to 4, always one less than the numeric time value.
	 */
	private int durationIndex = 0;
	private String[] volume;
	private String[] duration;
	private String[] tone_values;
	private MyCountDownTimer mc;
	private boolean isTestMode;

	private MyHubWheelPopupWindow myHubWheelPopupWindow;
	/**
	 * Tells callback() which array the picked index refers to: 0 for the volume wheel, 1 for the
	 * duration wheel.
	 */
	private int popupWindowIndex;
	private String gid;
	private RelativeLayout mTitlt_rl;

	/**
	 * "1" means on and "0" off. The empty start value matches neither, so sure() sends the switch
	 * state even if nothing was loaded: with gprsEn "" and the switch off, sendSetGPRS("0") still
	 * goes out.
	 */
	String JammingDetectEn = "";
	String gprsEn = "";
	String tamperEn = "";
	/**
	 * Sent unchanged by sure(). updateCache() can leave one of them null when the cache holds only
	 * some siren keys.
	 */
	String volumn = "";
	String time = "";
	String indicate = "";
	/**
	 * Passed as arguments to the APN fragment when its row is tapped.
	 */
	String apnApn = "";
	String apnName = "";
	String apnPwd = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the requests below lets their reply events reach onEvent. onDestroy
		// unregisters.
		EventBusFactory.getInstance().register(this);
		sendGetAllDevices();
		sendGetUnlockNotify();

		// The order must match the indexes used by refreshViews() and callback(). For duration[],
		// index i pairs with time value i + 1.
		volume = new String[] {
				getString(R.string.h4_text_myhub_volume_mute),
				getString(R.string.h4_text_myhub_volume_low),
				getString(R.string.h4_text_myhub_volume_high) };
		duration = new String[] {
				getString(R.string.h4_text_myhub_volume_1min),
				getString(R.string.h4_text_myhub_volume_2min),
				getString(R.string.h4_text_myhub_volume_3min),
				getString(R.string.h4_text_myhub_volume_4min),
				getString(R.string.h4_text_myhub_volume_5min) };

		// Read once and used for every cache key and account lookup. The delete handler reads the
		// gid from the cache again.
		gid = mApp.getCache().getH4Gid();
		ac = mApp.AccountManager.getAccount(gid);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		// The view must exist and initView() must run before the requests below. Their responses
		// call refreshViews(), which writes to these widgets.
		view = inflater.inflate(R.layout.aw1_fragment_setting_myhub, null);
		initView();
		initActionTitle();
		sendGetHostSiren();
		sendGetGPRS();
		sendGetApn();
		sendGetTamper();
		sendGetJamming();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onCreateView, so the widgets that refreshViews() writes already exist.
		updateCache();
	}

	private void initActionTitle() {
		// These views belong to the hosting activity's action bar, not to this fragment's layout.
		// Making this fragment their click listener routes back and confirm taps to onClick.
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(getResources().getColor(
				R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(),
				R.color.h4_main_live_bg);
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		actionRightEdit.setOnClickListener(this);
		TextView titleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(R.string.h4_set_myhub);
		actionBack.setImageResource(R.drawable.aw1c_close);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1s_sure);
		actionRightEdit.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	private void initView() {
		delBtn = (Button) view.findViewById(R.id.btn_delete);
		delBtn.setOnClickListener(this);
		mNameRl = (RelativeLayout) view.findViewById(R.id.rl_set_myhub_name);
		// Touching the row moves focus off the name field, disables it and restores the edit icon.
		// Returning false leaves the touch unconsumed, so normal handling of the event goes on.
		mNameRl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				mNameRl.setFocusable(true);
				mNameRl.setFocusableInTouchMode(true);
				mNameRl.requestFocus();
				mHubNameEdit.setEnabled(false);
				mEditImage.setVisibility(View.VISIBLE);
				mDeleteImage.setVisibility(View.GONE);
				return false;
			}
		});
		mHubNameEdit = (EditText) view.findViewById(R.id.edit_myhub);
		// Stays disabled until the edit icon is tapped (image_edit in onClick).
		mHubNameEdit.setEnabled(false);
		ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(mHubNameEdit);
		mHubNameEdit.addTextChangedListener(byteLimitWatcher);
		mHubNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action hides the keyboard. Returning false keeps the editor's
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
		mEditImage = (ImageView) view.findViewById(R.id.image_edit);
		mEditImage.setOnClickListener(this);
		mDeleteImage = (ImageView) view.findViewById(R.id.image_delete);
		mDeleteImage.setOnClickListener(this);
		jammingRl = (RelativeLayout) view.findViewById(R.id.jamming_rl);
		jammingRl.setOnClickListener(this);
		jamming_detection_switchBtn = (SwitchButton) view
				.findViewById(R.id.switch_jamming);
		volumeRl = (RelativeLayout) view.findViewById(R.id.rl_set_volume);
		volumeRl.setOnClickListener(this);
		mVolumeStateText = (TextView) view.findViewById(R.id.text_volume_state);
		arm_beep_switchBtn = (SwitchButton) view
				.findViewById(R.id.switch_arm_beep);
		gprs_switchBtn = (SwitchButton) view.findViewById(R.id.switch_gprs);
		tampering_switchBtn = (SwitchButton) view
				.findViewById(R.id.switch_tampering_alarm);
		apnRl = (RelativeLayout) view.findViewById(R.id.apn_rl);
		// Hidden at first; refreshViews() shows it once gprsEn is "1".
		apnRl.setVisibility(View.GONE);
		apnRl.setOnClickListener(this);

		peallenthRl = (RelativeLayout) view
				.findViewById(R.id.rl_set_tip_length);
		peallenthRl.setOnClickListener(this);
		mPealStateText = (TextView) view.findViewById(R.id.text_length_value);
		peallenthStateRl = (RelativeLayout) view
				.findViewById(R.id.rl_peal_length_state);

		arm_beep_switchBtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes the flag directly, so sure() sends the switch's current state as
						// the third siren value.
						if (isChecked) {
							indicate = "1";
						} else {
							indicate = "0";
						}
					}
				});

		// The APN row is visible only while GPRS is on. refreshViews() keeps the same rule when
		// values arrive.
		gprs_switchBtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							apnRl.setVisibility(View.VISIBLE);
						} else {
							apnRl.setVisibility(View.GONE);
						}
					}
				});
		jamming_detection_switchBtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		unclosed_text = (TextView) view.findViewById(R.id.unclosed_text);
		unclosed_rl = (LinearLayout) view.findViewById(R.id.unclosed_lyt);
		switch_unclosed = (SwitchButton) view
				.findViewById(R.id.switch_unclosed);

		// A local is enough because only its click is used.
		RelativeLayout mTestModeRl = (RelativeLayout) view
				.findViewById(R.id.test_mode_rl);
		mTestModeRl.setOnClickListener(this);

	}

	@Override
	public boolean onBack() {
		// Pops this fragment before handing on to the base class.
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.action_menuAndback:
			onBack();
			break;
		case R.id.image_edit:
			mHubNameEdit.setEnabled(true);
			mHubNameEdit.requestFocus();
			// Puts the cursor after the existing text.
			mHubNameEdit.setSelection(mHubNameEdit.getText().length());
			mEditImage.setVisibility(View.GONE);
			mDeleteImage.setVisibility(View.VISIBLE);
			break;
		case R.id.image_delete:
			mHubNameEdit.setText("");
			break;
		case R.id.action_right_right_image:
			sure();
			break;
		case R.id.phone_number_rl:
			H4SettingPhoneFragment phonefragment = new H4SettingPhoneFragment();
			fm.beginTransaction().replace(R.id.content_frame, phonefragment)
					.addToBackStack(null).commit();
			break;
		case R.id.rl_set_volume:
			// Set before the popup opens so that callback() reads the pick against volume[]. The
			// wheel opens at the current voumeIndex.
			popupWindowIndex = 0;
			myHubWheelPopupWindow = new MyHubWheelPopupWindow(getActivity(),
					this, voumeIndex, volume);
			myHubWheelPopupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Anchored at the bottom centre of the activity's root layout.
			myHubWheelPopupWindow.showAtLocation((View) getActivity().findViewById(
					R.id.RelativeLayout01), Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_set_tip_length:
			// Same flow as the volume row, but callback() applies the pick to duration[] and time.
			popupWindowIndex = 1;
			myHubWheelPopupWindow = new MyHubWheelPopupWindow(getActivity(),
					this, durationIndex, duration);
			myHubWheelPopupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			myHubWheelPopupWindow.showAtLocation((View) getActivity().findViewById(
					R.id.RelativeLayout01), Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM, 0, 0);
			break;
		case R.id.apn_rl:
			H4SettingApnFragment apnFrag = new H4SettingApnFragment();
			Bundle args1 = new Bundle();
			// Hands over the APN values as they were last loaded from the cache or a reply.
			args1.putString("apnApn", apnApn);
			args1.putString("apnName", apnName);
			args1.putString("apnPwd", apnPwd);
			apnFrag.setArguments(args1);
			fm.beginTransaction().replace(R.id.content_frame, apnFrag)
					.addToBackStack(null).commit();
			break;
		// Switches the hub into test mode. MyCountDownTimer.onFinish() sends "0" to leave it after
		// 10 minutes, the limit of the test mode screen.
		case R.id.test_mode_rl:
			isTestMode = true;
			sendSetTestMode("1");
			// 600000 ms with a 1000 ms tick. onTick does no work.
			mc = new MyCountDownTimer(600000, 1000);
			mc.start();
			break;
		case R.id.btn_delete:
			// Nothing is deleted until the dialog's confirm button is pressed.
			showDeleteDialog();
			break;
		default:
			break;
		}

	}

	private void sure() {
		String nickName = mHubNameEdit.getText().toString();
		String currentGid = getCache().getH4Gid();
		// System info is cached as a JSON string under the gid plus "system_info".
		String systemInfo = mMemoryCache.get(currentGid + "system_info");
		try {
			JSONObject jObject = new JSONObject(systemInfo);
			// throws, and so skips all updates, when no time zone is cached
			String timeZone = jObject.getString("dev_timezone");
			// The name is sent only when it is non-empty and differs from the nickname loaded in
			// refreshViews(). If no account was loaded, mNickName is null and nothing is sent.
			if (nickName != null && !nickName.isEmpty()) {
				if (mNickName != null && !mNickName.equals(nickName)) {
					if (ac != null) {
						// Order: the local name update, the request to the hub, the stored
						// account, then a DeviceListEvent for other subscribers.
						SystemUtility.deviceNikeName(nickName, gid);
						sendSetDeviceName(nickName);
						ac.setNickName(nickName);
						acMger.updateAccount(ac.getGid(), ac);
						EventBusFactory.postEvent(new DeviceListEvent());
					}
				}
			}
			// Each switch is sent only when it differs from its stored flag. With JammingDetectEn
			// "1" and the switch still on, nothing is sent.
			if (jamming_detection_switchBtn.isChecked()) {
				if (!"1".equals(JammingDetectEn)) {
					sendSetJamming("1");
				}
			} else {
				if (!"0".equals(JammingDetectEn)) {
					sendSetJamming("0");
				}
			}
			if (gprs_switchBtn.isChecked()) {
				if (!"1".equals(gprsEn)) {
					sendSetGPRS("1");
				}
			} else {
				if (!"0".equals(gprsEn)) {
					sendSetGPRS("0");
				}
			}
			if (tampering_switchBtn.isChecked()) {
				if (!"1".equals(tamperEn)) {
					sendSetTamper("1");
				}
			} else {
				if (!"0".equals(tamperEn)) {
					sendSetTamper("0");
				}
			}
			// Unlike the switches above, this value is sent every time.
			if (switch_unclosed.isChecked()) {
				sendSetUnlockNotify("1");
			} else {
				sendSetUnlockNotify("0");
			}

			// Always sent, using values from the cache, a reply, callback() or the arm beep
			// switch.
			sendSetHostSiren(volumn, time, indicate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These steps run even when a JSONException has skipped every update above.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mHubNameEdit.getWindowToken(), 0);
		fm.popBackStack();
	}

	private void updateCache() {
		// A null or empty cache value keeps the field's previous value.
		String jammingdetect = mApp.getMemoryCache().get(
				gid + "JammingDetectEn");
		if (jammingdetect == null || jammingdetect.length() == 0) {
		} else {
			JammingDetectEn = jammingdetect;
		}
		String GPRSEnable = mApp.getMemoryCache().get(gid + "GPRSEnable");
		if (GPRSEnable == null || GPRSEnable.length() == 0) {
		} else {
			gprsEn = GPRSEnable;
		}
		String TamperDetectEn = mApp.getMemoryCache().get(gid + "TamperDetectEn");
		if (TamperDetectEn == null || TamperDetectEn.length() == 0) {
		} else {
			tamperEn = TamperDetectEn;
		}

		String HostSirenVolumn = mApp.getMemoryCache().get(gid + "HostSirenVolumn");
		String HostSirenTime = mApp.getMemoryCache().get(gid + "HostSirenTime");
		String HostSirenIndicate = mApp.getMemoryCache().get(gid + "HostSirenIndicate");
		// The three siren values are replaced together when any key is cached. If only
		// HostSirenTime is cached, volumn and indicate become null, refreshViews() then leaves the
		// volume text unchanged and unchecks the beep switch.
		if (HostSirenVolumn == null && HostSirenTime == null
				&& HostSirenIndicate == null) {
		} else {
			volumn = HostSirenVolumn;
			time = HostSirenTime;
			indicate = HostSirenIndicate;
		}

		String GsmApn = mApp.getMemoryCache().get(gid + "GsmApn");
		String GsmApnUseranme = mApp.getMemoryCache().get(gid + "GsmApnUseranme");
		String GsmApnPasswd = mApp.getMemoryCache().get(gid + "GsmApnPasswd");
		// Same all-or-none replacement as the siren values, so missing APN keys become null.
		if (GsmApn == null && GsmApnUseranme == null && GsmApnPasswd == null) {
		} else {
			apnApn = GsmApn;
			apnName = GsmApnUseranme;
			apnPwd = GsmApnPasswd;
		}

		refreshViews();
	}

	public void onEvent(K1AssocDeviceEvent msg) {
		// Moved to the UI thread because UnlockNotifyAnalysis() changes views.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UnlockNotifyAnalysis();
			}
		});
	}

	public void onEvent(ResponseMessageEvent msg) {
		String mMsg = msg.getMsg();
		// Only reply text containing "message" is parsed. Other text is checked for
		// get_unlock_notify_en, which re-reads the unlock state.
		if (mMsg.contains("message")) {
			String jsonObj;
			JSONObject reMsg;
			boolean known = true;
			try {
				reMsg = new JSONObject(mMsg);
				jsonObj = reMsg.getString("message");
				if (mMsg.contains("subject")) {
					String subject = new JSONObject(jsonObj).getString("subject");
					if (subject != null && subject.equals("Alarm")) {
						String response = new JSONObject(jsonObj).getString("response");
						String itemName = new JSONObject(response).getString("itemName");
						String itemID = new JSONObject(response).getString("itemID");
					}
				}
				// Settings are read from the path message.response.
				JSONObject response = reMsg.getJSONObject("message").getJSONObject("response");

				// The chain stops at the first key group found, so a reply carrying several groups
				// updates only the first.
				if (response.has("JammingDetectEn")) {
					JammingDetectEn = response.getString("JammingDetectEn");
				} else if (response.has("GPRSEnable")) {
					gprsEn = response.getString("GPRSEnable");
				} else if (response.has("TamperDetectEn")){
					tamperEn = response.getString("TamperDetectEn");
				} else if (response.has("HostSirenVolumn") || response.has("HostSirenTime")|| response.has("HostSirenIndicate")){
					volumn = response.getString("HostSirenVolumn");
					time = response.getString("HostSirenTime");
					indicate = response.getString("HostSirenIndicate");
				} else if (response.has("GsmApn") || response.has("GsmApnUseranme")|| response.has("GsmApnPasswd")) {
					apnApn = response.getString("GsmApn");
					apnName = response.getString("GsmApnUseranme");
					apnPwd = response.getString("GsmApnPasswd");
				} else {
					known = false;
				}

			} catch (JSONException e) {
				known = false;
				e.printStackTrace();
			} finally {
				// The finally block runs after the catch, so views refresh only for a recognised
				// reply that parsed fully.
				if (known) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshViews();
						}
					});
				}
			}
		} else if (mMsg.contains("get_unlock_notify_en")){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnlockNotifyAnalysis();
				}
			});
		}
	}

	private void UnlockNotifyAnalysis() {
		// The cached "1"/"0" flag that sets the switch below.
		String doorUnlockNotify = mApp.getMemoryCache().get(gid + "DoorUnlockNotifyEn");
		K1ManagerSensor k1MgerSensor = SelnevikManager
				.getK1ManagerSensor(getActivity());
		List<K1DeviceListCache> AssocSensorList = k1MgerSensor
				.getK1AssocSensorlList();
		List<String> doorSensorList = new ArrayList<>();
		doorSensorList.clear();
		// Each entry is judged by its first node. It is listed when FuncType is "OD",
		// getDisableSOS() is "1" and getModeEnableList() parses to 1 or 17.
		if (AssocSensorList != null && AssocSensorList.size() != 0) {
			for (int i = 0; i < AssocSensorList.size(); i++) {
				K1Sensor devNode = AssocSensorList.get(i).getmDevNodeslist().get(0);
				String FuncType = devNode.getFuncType();
				if (FuncType != null && FuncType.equals("OD") && devNode.getDisableSOS().equals("1")) {
					int Group = Integer.valueOf(devNode.getModeEnableList());
					if (Group == 1 || Group == 17) {
						doorSensorList.add(devNode.getUserName());
					}
				}
			}
		}
		// With no matching sensor the whole row is hidden and the switch is left unchanged.
		if (doorSensorList == null || doorSensorList.size() == 0) {
			unclosed_rl.setVisibility(View.GONE);
		} else {
			unclosed_rl.setVisibility(View.VISIBLE);
			if (doorUnlockNotify != null && doorUnlockNotify.equals("1")) {
				switch_unclosed.setChecked(true);
			} else {
				switch_unclosed.setChecked(false);
			}

			String text = getString(R.string.h4_text_myhub_unclosed_notification1);
			// Names are quoted and joined with commas, and the last one ends in ". ". For names A
			// and B the text becomes prefix + " “A”, “B”. ".
			for (int i = 0; i < doorSensorList.size(); i++) {
				text += " \u201c" + doorSensorList.get(i) + "\u201d";
				if (i == doorSensorList.size() - 1) {
					text += ". ";
				} else {
					text += ",";
				}
			}
			unclosed_text.setText(text);
		}
	}

	private void refreshViews() {
		// The account is read again each time. mNickName is refreshed for sure(), but an empty
		// stored nickname leaves the edit field as it is.
		ac = mApp.AccountManager.getAccount(gid);
		if (ac != null) {
			mNickName = ac.getNickName();
			if (mNickName != null && mNickName.length() > 0) {
				mHubNameEdit.setText(mNickName);
			}
		}
		if ("1".equals(JammingDetectEn)) {
			jamming_detection_switchBtn.setChecked(true);
		} else {
			jamming_detection_switchBtn.setChecked(false);
		}
		// Sets the switch and the APN row directly, so the row matches even before the switch
		// listener fires.
		if ("1".equals(gprsEn)) {
			gprs_switchBtn.setChecked(true);
			apnRl.setVisibility(View.VISIBLE);
		} else {
			gprs_switchBtn.setChecked(false);
			apnRl.setVisibility(View.GONE);
		}
		if ("1".equals(tamperEn)) {
			tampering_switchBtn.setChecked(true);
		} else {
			tampering_switchBtn.setChecked(false);
		}
		if ("1".equals(indicate)) {
			arm_beep_switchBtn.setChecked(true);
		} else {
			arm_beep_switchBtn.setChecked(false);
		}

		// Clamped into duration[]: "0" shows duration[0] and "9" shows duration[4].
		if (time != null && time.length() != 0) {
			int timeInt = Integer.valueOf(time);
			if (timeInt == 0) {
				timeInt = 1;
			}
			if (timeInt > 5) {
				timeInt = 5;
			}
			mPealStateText.setText(duration[timeInt - 1]);
			durationIndex = timeInt - 1;
		}
		// Only "0", "1" and "3" are mapped. Any other value, such as "2", changes neither the text
		// nor voumeIndex.
		if (volumn != null && volumn.length() != 0) {
			switch (volumn) {
				case "0":
					mVolumeStateText.setText(volume[0]);
					voumeIndex = 0;
					break;
				case "1":
					mVolumeStateText.setText(volume[1]);
					voumeIndex = 1;
					break;
				case "3":
					mVolumeStateText.setText(volume[2]);
					voumeIndex = 2;
					break;
			}
		}
	}

	

	@Override
	public void onStop() {
		super.onStop();
	}

	

	private void showDeleteDialog() {
		// This local dialog hides the field of the same name.
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);
		// The view with id custom_dialog_ok_1 is labelled cancel and only dismisses.
		// custom_dialog_cancel_1 is labelled OK and deletes.
		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_ok_1);
		Button okButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		okButton.setText(R.string.selnevik_ok);
		cancelButton.setText(R.string.selnevik_cancle);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(R.string.h4_btn_myhub_delete_conent);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override  
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				// The calls run in this order: delDevice, destroyMqtt, removeAccount,
				// sendPsbUserRemoveSub, then a DeviceListEvent, before moving on.
				String gid = mApp.getCache().getH4Gid();
				String email = mApp.getCache().getUsername();
				delDevice(gid, email);
				NativeAgent.destroyMqtt(gid);
				mApp.AccountManager.removeAccount(ac);
				SystemUtility.sendPsbUserRemoveSub(gid);
				EventBusFactory.postEvent(new DeviceListEvent());
				FragmentManager ftm = getActivity()
						.getSupportFragmentManager();
				ftm.beginTransaction();
				// The content frame is replaced with the main fragment, not popped, and the change
				// is added to the back stack.
				H4MainFragment aw1MainFragment = new H4MainFragment();
				FragmentTransaction ft = ftm.beginTransaction();
				ft.replace(R.id.content_frame, aw1MainFragment);
				ft.addToBackStack(null);
				ft.commit();

			}
		});
	}
	/**
	 * Called by the wheel popup with the picked row. popupWindowIndex decides whether the row
	 * applies to volume or duration.
	 */
	public void callback(int yearMonthIndex) {
		if (popupWindowIndex == 0) {
			mVolumeStateText.setText(volume[yearMonthIndex]);
			voumeIndex = yearMonthIndex;
			switch (voumeIndex) {
			case 0:
				// Rows 0 and 1 are sent as their own index.
				volumn = voumeIndex + "";
				break;
			case 1:
				volumn = voumeIndex + "";
				break;
			// The third volume entry goes out as "3", not "2", matching the reverse mapping in
			// refreshViews().
			case 2:
				volumn = "3";
				break;
			}
		} else if (popupWindowIndex == 1) {
			durationIndex = yearMonthIndex;
			mPealStateText.setText(duration[yearMonthIndex]);
			// Stored as the row plus one, so row 2 becomes "3", the same mapping refreshViews()
			// reads back.
			time = (durationIndex + 1) + "";
		}
	}

	/**
	 * On finish, dismisses the field dialog `build`, which is separate from the local dialog in
	 * showDeleteDialog(), and turns test mode off.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (build != null) {
				build.dismiss();
			}
			sendSetTestMode("0");
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no events reach this fragment after it is
		// destroyed.
		EventBusFactory.getInstance().unregister(this);
	}
}
