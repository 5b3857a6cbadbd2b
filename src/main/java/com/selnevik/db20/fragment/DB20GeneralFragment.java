/*
 * Android settings screen for one device, identified by gid, that edits its nickname, tamper
 * switch and night-vision mode. Starting values come from the app memory cache under gid-prefixed
 * keys and from the DB20 account. The confirm button saves a changed nickname to the server, then
 * always sends the tamper setting and shows a progress dialog; the screen closes when the rename
 * succeeds or, with no rename, one second later. Night-vision choices are sent from a popup, and
 * the chosen index is cached only when a response event containing "night_on" and "OK" arrives.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.db20.view.SetVideoQualityWindow;
import com.selnevik.event.DeviceNameEvent;
import com.selnevik.event.RecvIOCtrlRESP;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20GeneralFragment extends DB20SettingBaseFragment {
	private final static Log LOG = Log.getLog();
	private boolean isNameEditable = false;
	private View view;
	private FragmentManager ftm;
	private TextView actionCenterName;
	private EditText deviceUsername;
	private String name;
	private ImageView generalImageName;
	private SetVideoQualityWindow menuWindowQuality;
	/**
	 * Night-vision mode held as 0, 1 or 2 (auto, on, off labels). It is seeded from the cache,
	 * overwritten by a popup choice, and written back to the cache when the device confirms.
	 */
	private int index;
	private TextView nightVisionValue;
	private String night_vision;
	private String batteryNum;
	private boolean batteryBool;

	private SwitchButton tamp_sb;
	/**
	 * Defaults to "1", so the tamper switch starts checked when the cache has no value for this
	 * device.
	 */
	private String tamp_en = "1";
	private String mtimeZone;
	/**
	 * Progress dialog shown by showBuild; kept as a field so the rename callbacks and the handler
	 * can dismiss it.
	 */
	private Dialog build;
	private static final int HIDE_BUILD = 0;
	private ImageView name_del;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ftm is the activity's support fragment manager; popBackStack on it is how this screen
		// closes.
		view = inflater.inflate(R.layout.db20_frag_general, null);
		ftm = this.getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		findViews();
		return view;
	}
	
	private void findViews() {

		RelativeLayout pirLinear = (RelativeLayout) view.findViewById(R.id.pirLinear);
		RelativeLayout night_vision_rl=(RelativeLayout)view.findViewById(R.id.db20_night_vision_rl);
		
		// With no arguments the PIR and night-vision rows keep their layout visibility; with
		// isFromShare true both are hidden.
		Bundle b = getArguments();
		if (null != b) {
			boolean isFromShare = b.getBoolean("isFromShare");
			if (isFromShare) {
				pirLinear.setVisibility(View.GONE);
				night_vision_rl.setVisibility(View.GONE);
			} else {
				pirLinear.setVisibility(View.VISIBLE);
				night_vision_rl.setVisibility(View.VISIBLE);
			}
		}
		tamp_sb = (SwitchButton) view.findViewById(R.id.db20_general_tampering_sb);
		String TamperDetectEn = mApp.getMemoryCache().get(gid + "tamper_sw");
		if(!TextUtils.isEmpty(TamperDetectEn)){
			tamp_en = TamperDetectEn;
		}
		updateTamperSwitch();
		night_vision_rl.setOnClickListener(this);
		
		nightVisionValue = (TextView) view.findViewById(R.id.db20_night_vision_value);
		setNightVision();
		deviceUsername = (EditText) view.findViewById(R.id.device_username);
		generalImageName =(ImageView)view.findViewById(R.id.generalImageName);
		generalImageName.setOnClickListener(this);
		name_del = (ImageView)view.findViewById(R.id.general_delete_name);
		name_del.setOnClickListener(this);
		Account account = mApp.getmDB20Account();
		// The loaded nickname is kept so the confirm button can tell whether the user changed it.
		name = account.getNickName();
		if (!TextUtils.isEmpty(name)) {
			deviceUsername.setText(name);
		} else {
			deviceUsername.setHint(R.string.selnevik_main_add_device_db20);

		}
		showEdit(false);
		deviceUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromInputMethod(view.getWindowToken(),0);
					}
					showEdit(false); 
				}
				// Returning false lets the editor's default Done handling still run after the
				// keyboard is hidden.
				return false;
			}
		});
		deviceUsername.setOnFocusChangeListener(new View.OnFocusChangeListener(){  
            @Override   
            public void onFocusChange(View v, boolean hasFocus) {   
                // Only gaining focus swaps the icons; the reverse swap happens in showEdit(false).
                if(hasFocus){  
                	generalImageName.setVisibility(View.GONE);
                	name_del.setVisibility(View.VISIBLE);
                }
            }

		});
		
		deviceUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every text change so the field's contents stay within the limit applied
				// by SystemUtility.
				SystemUtility.limitEditTextSize(deviceUsername);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void setNightVision() {
		// A missing cached mode falls back to "0", which shows the auto label.
		night_vision = mMemoryCache.get(gid + "night_on_state");
		if (TextUtils.isEmpty(night_vision)) {
			night_vision = "0";
		}
		index = Integer.valueOf(night_vision);
		// A cached value outside 0 to 2 matches no case and leaves the label text unchanged.
		switch (index) {
		case 0:
			nightVisionValue.setText(R.string.db20_night_vision_auto);
			break;
		case 1:
			nightVisionValue.setText(R.string.db20_night_vision_open);
			break;
		case 2:
			nightVisionValue.setText(R.string.db20_night_vision_off);
			break;
		}
	}
	
	private void initActionTitle() {
		setActionTitle();
		// The title bar views belong to the host activity, so this screen resets their icons and
		// points their click listeners at itself while it is shown.
		ImageButton actionBack = (ImageButton) getActivity()
				.findViewById(R.id.db20_action_menuAndback);
		RelativeLayout layout = (RelativeLayout) getActivity()
				.findViewById(R.id.db20_action_title_background);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionCenterName = (TextView) getActivity()
				.findViewById(R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_general);
		actionCenterName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		ImageButton action_right = (ImageButton)getActivity().findViewById(R.id.db20_action_right_right_image);
		action_right.setImageResource(R.drawable.db20_sure);
		action_right.setVisibility(View.VISIBLE);
		action_right.setOnClickListener(this);
	}
	
	private View.OnClickListener itemsQualityOnClick = new View.OnClickListener() {

		// The popup is dismissed first; each of the three buttons maps to mode 0, 1 or 2, which is
		// stored in index before sending so the response handler can cache it.
		public void onClick(View v) {
			menuWindowQuality.dismiss();
			switch (v.getId()) {
			case R.id.ip116s_popwind_one_btn:
				index = 0;
				sendSetNightVision(0);
				break;
			case R.id.ip116s_popwind_two_btn:
				index = 1;
				sendSetNightVision(1);
				break;
			case R.id.ip116s_popwind_three_btn:
				index = 2;
				sendSetNightVision(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handler tied to the looper of the thread that builds the fragment; HIDE_BUILD closes the
	 * dialog and leaves the screen.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case HIDE_BUILD:
				if(null != build){
					build.dismiss();
				}
				ftm.popBackStack();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:
				ftm.popBackStack();
			break;
		case R.id.db20_action_right_right_image:
			
			// Example: with the name "Door" loaded and the field still "Door", no request is made
			// and the screen closes after 1000 ms; an empty field takes the same path.
			final String nickName = deviceUsername.getText().toString();
			if(TextUtils.isEmpty(nickName) || TextUtils.equals(nickName, name)){
				// The delayed message is handled after showBuild further down has run, so the
				// dialog it dismisses is the one created by this click.
				handler.sendEmptyMessageDelayed(HIDE_BUILD, 1000);
			}else{
				Log.e("tag", "start to modify the name");
				// With no account the rename is skipped, but the tamper setting and dialog below
				// still run.
				final Account ac = mApp.getmDB20Account();
				if (ac != null) {
					try {
						SystemUtility.deviceNikeName(nickName, gid,
								new OnCallbackListener() {
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											JSONObject response) {
										// The local account takes the new nickname only once the server accepts it.
										ac.setNickName(nickName);
										if(null != build){
											build.dismiss();
										}
										ftm.popBackStack();
										// The short delay posts DeviceNameEvent only after the
										// back-stack pop has been queued.
										EventBusFactory.getInstance().postDelayed(new DeviceNameEvent(), 100L);
									}
									
									@Override
									public void onFail(int statusCode, Header[] headers,
											Throwable throwable, JSONObject errorResponse) {
										if(null != build){
											build.dismiss();
										}
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0);
			// The tamper state is sent on every confirm, whether or not the name changed: checked
			// sends 1, unchecked sends 0.
			if (tamp_sb.isChecked()) {
				sendSetTamper(1);
			} else {
				sendSetTamper(0);
			}
			// The dialog is shown synchronously after the rename request is started and the tamper
			// command is sent.
			showBuild();
			break;
		case R.id.generalImageName:
			showEdit(true);
			break;
		case R.id.general_delete_name:
			deviceUsername.setText("");
			break;
		case R.id.db20_night_vision_rl:
			// A new popup is built on each tap and given the current index.
			menuWindowQuality = new SetVideoQualityWindow(getActivity(),
					itemsQualityOnClick, index);
			// 显示窗口
			menuWindowQuality.showAtLocation((View) getActivity().findViewById(
					R.id.db20mainRelayout), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		}
	}

	private void showEdit(boolean state) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Entering edit mode focuses the field, puts the cursor after the last character and swaps
		// the edit icon for the delete icon; leaving it hides the keyboard and restores the icons.
		if (state) {
			deviceUsername.requestFocus();
			deviceUsername.findFocus();
			deviceUsername.setSelection(deviceUsername.getText().length());
			generalImageName.setVisibility(View.GONE);
			name_del.setVisibility(View.VISIBLE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0);
			deviceUsername.clearFocus();
			generalImageName.setVisibility(View.VISIBLE);
			name_del.setVisibility(View.GONE);
		}
	}

	@Override
	public void onEventMainThread(RecvIOCtrlRESP e) {
	}

	public void onEventMainThread(ResponseMessageEvent msg) {
		String mMsg = msg.getMsg();
		if (mMsg != null) {
			if (mMsg.contains("tamper_sw_set") && mMsg.contains("OK")) {

			}
			// Caches the index chosen in the popup, then re-reads it through setNightVision so the
			// label shows the confirmed mode.
			if (mMsg.contains("night_on") && mMsg.contains("OK")) {
				mMemoryCache.set(gid + "night_on_state", index + "");
				setNightVision();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-entering the screen always starts outside edit mode.
		mtimeZone = getMemoryCache().get(gid + "timezone");
		showEdit(false);
		getBattery1();
	}
	
	/**
	 * Only the exact string "1" checks the switch; any other cached value unchecks it.
	 */
	private void updateTamperSwitch() {
		if ("1".equals(tamp_en)) {
			tamp_sb.setChecked(true);
		} else {
			tamp_sb.setChecked(false);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Leaves edit mode so the soft keyboard does not stay up after the screen stops.
		showEdit(false);
	}
	
	public void getBattery1() {
	}
	
	private void showBuild() {
		if (build != null) {
			build.dismiss();
			build = null;
		}
		// Any earlier dialog is dismissed first so only one progress dialog exists and the field
		// always refers to it.
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView view = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);
		// The connection progress bar is hidden, and only the indeterminate step bar is visible.
		buildProgessBer_conn.setMax(60);
		Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setBackgroundResource(R.drawable.db20_button_blue_selector);
		buildButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes only the dialog; the screen stays open.
				build.dismiss();
			}
		});
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds to the start when playback ends so the same player can be started again from
			// the beginning.
			mediaPlayer.seekTo(0);
		}
	};
}
