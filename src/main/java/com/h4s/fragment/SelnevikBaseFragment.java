/*
 * Fragment base class that gives its screens access to the hosting MainActivity, the shared caches
 * and the account manager, and sends commands to the gateway currently in use. onCreate resolves
 * these once. UI helpers forward action-bar and touch-mode changes to the activity, and a
 * MediaPlayer plays a raw sound resource from the time it is prepared until onDestroy. Every send
 * method takes the same path: read the gateway id from the shared Cache and stop if it is null,
 * resolve a nickname and a client id, put an "action" and its parameters in a Bundle, build a
 * message string with a BcpMessage builder, and hand it to doSendChat. Replies are not read here,
 * so callers get no result or error back from any send.
 */
package com.h4s.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.jninative.Cache;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeSendMsg;
import com.base.utils.Account;
import com.base.utils.AccountMger;
import com.base.utils.Log;
import com.h4s.BcpMessage;
import com.h4s.H4sCtrl;
import com.h4s.activity.MainActivity;
import com.module.h4s.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelnevikBaseFragment extends SelnevikFragment implements View.OnClickListener {
	private static final Log LOG = Log.getLog();
	/**
	 * Taken from H4sCtrl once in onCreate. getMemoryCache() asks H4sCtrl again on every call, so
	 * the two hold different objects if H4sCtrl replaces its cache later.
	 */
	public MemoryCache mMemoryCache;
	/**
	 * The hosting activity as a Context. onCreate uses getActivity() and falls back to the static
	 * MainActivity.context when that returns null.
	 */
	public Context mContext;
	/**
	 * The same object as mContext, cast to MainActivity. The UI forwarding methods below
	 * dereference it without a check, so they need onCreate to have run; only
	 * setTouchModeAboveFull re-resolves it when it is null.
	 */
	private MainActivity main;
	public String useremail;
	/**
	 * Resolved once in onCreate with its own fallback chain. The send methods do not read this
	 * field; each one resolves a nickname again from the cache on every call.
	 */
	private String userNickname;


	protected boolean isBound;
	/**
	 * Starts empty. Every onResume replaces it with the account manager's list rather than merging
	 * into it.
	 */
	public ArrayList<Account> accountsList = new ArrayList<>();

	/**
	 * Captured in onCreate. Most send methods look up the gateway's client id through this field,
	 * so they need onCreate to have run before they are called.
	 */
	public AccountMger acMger;

	/**
	 * Static, so a single value starting at true is shared by every instance of this class and of
	 * its subclasses.
	 */
	static boolean isLogin = true;
	/**
	 * Null until initSnapSound succeeds, and null again after releaseMedia or a failed load.
	 * Capture checks for null, so a missing player only means no sound.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fragment requires the call to super first. After it, the fields are filled from the
		// H4sCtrl singletons and the sound player is prepared.
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (mContext == null) {
			mContext = MainActivity.context;
		}
		main = (MainActivity) mContext;
		mMemoryCache = H4sCtrl.getMemoryCache();
		userNickname = H4sCtrl.getCache().getUserNickname();
		useremail = H4sCtrl.getCache().getUsername();
		// Fallback when the cache holds no nickname. With no username, or one without '@', the
		// nickname becomes "app". Otherwise it is the text before the first '@': a username whose
		// first '@' is at index 5 gives its first five characters.
		if (userNickname == null || userNickname.length() == 0) {
			if (useremail == null || !useremail.contains("@")){
				userNickname = "app";
			} else {
				userNickname = useremail.substring(0, useremail.indexOf("@"));
			}
		}
		acMger = H4sCtrl.getAcMger();
		// Runs last, when getActivity() is normally available. If it is not, initSnapSound returns
		// early and the player stays null.
		initSnapSound();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public final MemoryCache getMemoryCache() {
		// Asks H4sCtrl on each call instead of returning the mMemoryCache field.
		return H4sCtrl.getMemoryCache();
	}

	public void setMainModeAboveNone(){
		// Same effect as setTouchModeAboveNone. Both throw if main has not been set by onCreate.
		main.setTouchModeAboveNone();
	}
	
	public void setMainModeAboveFull(){
		main.setTouchModeAboveFull();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads from H4sCtrl's current account manager rather than the acMger field, so the list
		// is re-fetched every time the fragment comes back to the foreground.
		accountsList = H4sCtrl.getAcMger().getAccountList();
	}
	
	public final Cache getCache() {
		return H4sCtrl.getCache();
	}

	/**
	 * Empty handler. Views that register this fragment as their listener react to clicks only if a
	 * subclass overrides this method.
	 */
	@Override
	public void onClick(View v) {

	}

	protected void setActionTitle() {
		// Blanks every action-bar widget so a subclass can then fill in only the ones it needs.
		// setImageResource(0) leaves a button with no image. The views are looked up in the
		// activity on each call and used without a null check, so the activity must be attached
		// and its layout must contain all six ids.
		ImageButton ib_menuAndBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ib_menuAndBack.setImageResource(0);
		TextView tv_back_leftName = (TextView) getActivity().findViewById(R.id.action_menuAndback_leftName);
		tv_back_leftName.setText("");
		TextView tv_center_title_name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		tv_center_title_name.setText("");
		// GONE also removes the centre title from the layout. Whoever sets a new title has to make
		// it visible again.
		tv_center_title_name.setVisibility(View.GONE);

		ImageButton ib_right_left = (ImageButton) getActivity().findViewById(R.id.action_right_left_image);
		ib_right_left.setImageResource(0);
		ImageButton ib_right_right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		ib_right_right.setImageResource(0);
		TextView tv_menu_right_text = (TextView) getActivity().findViewById(R.id.action_right_right_text);
		tv_menu_right_text.setText("");
	}

	public void hideActionTitle() {
		main.hideActionTitle();
	}

	public void showActionTitle() {
		main.showActionTitle();
	}

	public void showToggle(){
		main.showToggle();
	}

	/**
	 * The body is empty, so calling it changes nothing unless a subclass overrides it. The same
	 * holds for showMainBottom.
	 */
	public void hideMainBottom() {
	}

	public void showMainBottom() {
	}
	
	public void setTouchModeAboveNone(){
		// Has the same effect as setMainModeAboveNone, without the null recovery that
		// setTouchModeAboveFull has.
		main.setTouchModeAboveNone();
	}
	
	public void setTouchModeAboveFull(){
		// Recovers the activity from the static MainActivity.context when onCreate has not set
		// main yet. This lets this one method run before onCreate.
		if (main==null) {
			main = (MainActivity) MainActivity.context;
		}
		main.setTouchModeAboveFull();
	}

	public void startDevicesListFragment(){
		main.startDevicesListFragment();
	}

	public void startH4AuthFragment(){
		main.startH4AuthFragment();
	}

	public void onlyShowToggle(){
		main.onlyShowToggle();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////通过bcp协议发送信息相关////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
    protected void doSendChat(String h4gid,String msg){
    	// Every send method ends here. A null gateway id or message drops the request silently.
    	// Otherwise the string goes to the native sender singleton, addressed by the gateway id.
    	if (h4gid == null || msg == null) {
    		return;
    	}
    	NativeSendMsg.getInstance().SendMessage(h4gid, msg);
    }
    
    public void hideSoftKeyboard() {
		// Hides the keyboard through the window token of the focused view. With no focused view,
		// or no token, nothing happens. HIDE_NOT_ALWAYS leaves the keyboard open if it was shown
		// with SHOW_FORCED.
		InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
	public void sendGetSceneCurreny() {
		// A null id means no gateway is selected, so the method returns and nothing is sent. The
		// same guard opens every send method below.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		// Unlike onCreate, there is no "app" fallback here. With no stored nickname, the username
		// is expected to contain '@', because the text before its first '@' becomes the nickname.
		// Each send method repeats this lookup on every call.
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}

		// When acMger holds no account for this gateway, the client id stays "android". Otherwise
		// the account's own client id goes into the message.
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		// Asks the "zwave" module for the current scene. sendGetScebeCurrent builds an identical
		// message.
		data.putString("action", "get_scene_current");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	public void sendUpdate(String url) {
		// Sends a firmware update request with the given url under the "settings" module. The url
		// is not checked here, so an empty or null value is still passed on to the builder.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "device_do_fwupdate");
		data.putString("url", url);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	public void sendMcuUpdate(String url) {
		// Unlike the other senders, this one builds with buildActionMessageMcu. The timestamp, new
		// version and hardware version are fixed literals, so only the url changes from one call
		// to the next.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "do_mcu_fwupdate");
		data.putString("timestamp", "12434343");
		data.putString("url", url);
		data.putString("new_fm_version", "00.01");
		data.putString("mcu_hardware_ver", "h4-0.01");
		String msg = BcpMessage.buildActionMessageMcu(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	// 获取sircen
	public void sendGetHostSiren() {
		// Reads the host siren parameters. sendSetHostSiren is the matching write.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_host_siren_parms");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	// 设置sircen
	public void sendSetHostSiren(String volumn,String delayTime ,String isSelect) {
		// The three values are sent as the caller formatted them, under HostSirenVolumn,
		// HostSirenTime and HostSirenIndicate. The built message is also logged at error level.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_host_siren_parms");
		data.putString("HostSirenVolumn",volumn);
		data.putString("HostSirenTime", delayTime);
		data.putString("HostSirenIndicate", isSelect);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		LOG.e("-------------sendSetHostSiren------------" + msg);
		this.doSendChat(h4gid, msg);
	}

	// 获取jamming
	public void sendGetJamming() {
		// Reads the jamming detection switch. sendSetJamming writes it under JammingDetectEn.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_jamming_detect_en");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	// 设置jamming
	public void sendSetJamming(String isEanbled) {
		// The flag string is sent as given, so the caller decides its format.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_jamming_detect_en");
		data.putString("JammingDetectEn", isEanbled);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	// 获取GPRS
	public void sendGetGPRS() {
		// Reads the GPRS switch and logs the built message before sending it.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_gprs_en");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		LOG.e("-------------sendGetGPRS------------" + msg);
		this.doSendChat(h4gid, msg);
	}

	// 设置GPRS
	public void sendSetGPRS(String isEnabled) {
		// The flag string goes under GPRSEnable without being checked.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_gprs_en");
		data.putString("GPRSEnable", isEnabled);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	// 获取APN
	public void sendGetApn() {
		// Reads the APN settings. The log line uses the same text as sendGetGPRS, so the two are
		// told apart only by the action inside the message.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_apninfo");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		LOG.e("-------------sendGetGPRS------------" + msg);
		this.doSendChat(h4gid, msg);
	}

	// 设置APN
	public void sendSetApn(String apn,String name,String psw) {
		// The key names are sent exactly as written here, including their spelling. Renaming a key
		// changes what the gateway receives.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_apninfo");
		data.putString("GsmApn", apn);
		data.putString("GsmApnUseranme", name);
		data.putString("GsmApnPasswd", psw);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	// 获取TAMPER
	public void sendGetTamper() {
		// Reads the tamper detection switch from the "settings" module.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_tamper_detect_en");
		String msg = BcpMessage.buildActionMessageK1(nickName,clientId,  h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	// 设置TAMPER
	public void sendSetTamper(String isEnabled) {
		// The flag string goes under TamperDetectEn without being checked.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_tamper_detect_en");
		data.putString("TamperDetectEn", isEnabled);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	// 删除设备
	public void sendDeleteDevice(String devId) {
		// Removes one device by its id through the "zwave" module. rfType is fixed to "eseRF", the
		// same value that sendAddDevice and sendExitLearnDevice send.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "del_device");
		data.putString("rfType", "eseRF");
		data.putString("DevId", devId);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	// 获取手机号
	public void sendGetPhoneNum() {
		// Builds the same message as sendGetGSMPhoneNumber.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_gsm_phone_numbers");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	// 设置手机号
	public void sendSetPhoneNum(JSONArray jsonArray) {
		// Attaches the array through buildActionMessagePhone. sendSetUpdateNumberList sends the
		// same action through buildActionMessagek1, with the list under GsmPhoneNumberList.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_gsm_phone_numbers");
		String msg = BcpMessage.buildActionMessagePhone(nickName, clientId, h4gid, "settings", data,jsonArray);
		this.doSendChat(h4gid, msg);
	}

	// 获取进入延时
	public void sendGetArmDelayCurreny() {
		// Reads the arm delay from the "zwave" module, not from "settings".
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_arm_delay");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	//设置进入延时
	public void sendSetArmDelayCurreny(String time,String isSelect) {
		// The time and tone flag are sent as strings under ArmDelayTime and ArmDelayTone.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_arm_delay");
		data.putString("ArmDelayTime", time);
		data.putString("ArmDelayTone", isSelect);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	// 获取报警延时
	public void sendGetAlarmDelayCurreny() {
		// Reads the alarm delay. sendSetAlarmDelayCurreny is the matching write.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_alarm_delay");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	// 添加设备
	public void sendAddDevice() {
		// Sends add_device with rfType "eseRF". sendExitLearnDevice sends exit_learn_mode with the
		// same rfType.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "add_device");
		data.putString("rfType", "eseRF");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	// 退出学习
	public void sendExitLearnDevice() {
		// Sends exit_learn_mode with the same rfType as sendAddDevice.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "exit_learn_mode");
		data.putString("rfType", "eseRF");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	// 设置更新的NODES
	public void sendSetUpdateNodes(JSONArray nodesList) {
		// buildActionMessagek1, with a lowercase k, takes the Bundle before the module name and
		// then a key and a JSONArray. Here the array goes under NodesList.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "update_nodes_setting");
		String msg = BcpMessage.buildActionMessagek1(nickName, clientId, h4gid,data,"zwave","NodesList",nodesList);
		this.doSendChat(h4gid, msg);
	}

	// 设置设备名称
	public void sendSetDevName(String deviceID ,String newDeviceName) {
		// Uses buildActionMessagek2, which nests a second Bundle under the key Device, so DevId
		// and DevName travel together in one entry.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "update_device_setting");
		Bundle deviceData =new Bundle();
		deviceData.putString("DevId",deviceID);
		deviceData.putString("DevName",newDeviceName);
		String msg = BcpMessage.buildActionMessagek2(nickName, clientId, h4gid,data,"zwave","Device",deviceData);
		LOG.e("------------sendSetDevName-------"+msg);
		this.doSendChat(h4gid, msg);
	}

	// 设置报警延时
	public void sendSetAlarmDelayCurreny(String time,String isSelect) {
		// The time and tone flag are sent under AlarmDelayTime and AlarmDelayTone, the same shape
		// as sendSetArmDelayCurreny.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_alarm_delay");
		data.putString("AlarmDelayTime", time);
		data.putString("AlarmDelayTone", isSelect);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}
	public void sendGetScebeCurrent() {
		// Identical in result to sendGetSceneCurreny: the same action, module and builder.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_scene_current");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	
	public void sendGetSiren() {
		// Reads the indicate flag for all sirens. sendSetSiren writes it under AllSirenIndicateEn.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_all_siren_indicate");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	
	public void sendGetSceneTime() {
		// Reads the scene time modes from "zwave". sendSetSceneTimeModes is the matching write.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_scene_time_modes");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}

	public void sendSetSiren(String sirenSetting) {
		// The setting string goes under AllSirenIndicateEn unchanged.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		String clientId = "android";
		Account ac = acMger.getAccount(h4gid);
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_all_siren_indicate");
		data.putString("AllSirenIndicateEn", sirenSetting);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 设置场景
	 * @param sceneId
	 */
	public void sendSetSceneCurreny(String sceneId) {
		// Reads the username once into mail. mail is used both for the nickname fallback and as
		// the Mail value sent alongside NewSceneId.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		String mail = H4sCtrl.getCache().getUsername();
		if (nickName == null || nickName.length() == 0) {
			nickName = mail.substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_scene_current");
		data.putString("NewSceneId",sceneId);
		data.putString("Mail",mail);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 获取设备的基本信息
	 */
	public void sendGetDeviceInfo() {
		// Requests the device_info action from the "settings" module.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "device_info");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	
	/**
	 * 获取GSM的list
	 */
	public void sendGetGSMPhoneNumber() {
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		// The ternary gives the same result as the if form in the other senders: "android" unless
		// an account exists for this gateway.
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "get_gsm_phone_numbers");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	
	/**
	 * 添加手机号码
	 * @param jsonObject
	 */
	public void sendAddNumber(JSONObject jsonObject) {
		// The seven-argument buildActionMessageK1 overload adds the JSONObject under the key
		// GsmPhoneNumber, with the module given before the Bundle.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "add_gsm_phone_numbers");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data,"GsmPhoneNumber",jsonObject);
		this.doSendChat(h4gid, msg);
	
	}
	/**
	 * 修改手机号码
	 * @param jsonArray
	 */
	public void sendSetUpdateNumberList(JSONArray jsonArray) {
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		// The whole list goes under GsmPhoneNumberList. The builder's argument order puts the
		// Bundle before the module name.
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "set_gsm_phone_numbers");
		String msg = BcpMessage.buildActionMessagek1(nickName, clientId, h4gid,data,"settings","GsmPhoneNumberList",jsonArray);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 获取语言
	 */
	public void sendGetLanguage() {
		// Reads the system language. sendSetLanguage writes it under the key language.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "get_sys_language");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 设置语言
	 * @param language
	 */
	public void sendSetLanguage(String language) {
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		// The language string is sent unchanged, so the caller supplies the format the gateway
		// expects.
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "set_sys_language");
		data.putString("language", language);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 设置时区
	 * @param location
	 * @param timestamp
	 */
	public void sendSetTimezone(String location, String timestamp) {
		// Both the location and the timestamp are sent as strings. The timestamp is not generated
		// here; the caller supplies it.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_timeinfo");
		data.putString("location", location);
		data.putString("timestamp", timestamp);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 设置测试模式
	 * @param enable
	 */
	public void sendSetTestMode(String enable) {
		// The enable string goes under the key enable without being checked.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_test_mode");
		data.putString("enable", enable);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	
	/**
	 * 设置设备的名字
	 * @param devicename
	 */
	public void sendSetDeviceName(String devicename) {
		// There is no nickname lookup here. devicename is passed as the builder's first argument,
		// where the other senders pass the nickname, and is also sent under device_name.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_device_name");
		data.putString("device_name", devicename);
		String msg = BcpMessage.buildActionMessageK1(devicename, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 将时间格式改变Set到设备
	 * @param stringformat
	 */
	public void sendSetTimeFormat(String stringformat) {
		// The format string goes under DateFormat. sendGetTimeFormat reads the same setting back.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_date_format");
		data.putString("DateFormat", stringformat);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	
	public void sendGetTimeFormat() {
		// Reads the date format through the get_date_format action.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_date_format");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 获取wifi名字s
	 */
	public void sendGetWirelessList() {
		// Requests the list of wireless sites from the "settings" module.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_wireless_sitelist");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}

	/**
	 * 设置wifi
	 * @param ssid
	 * @param password
	 */
	public void sendSetWireless(String ssid, String password) {
		// The two-argument form uses buildActionMessageK1 and sends no Encrypt key.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_wireless_profile");
		data.putString("SSID", ssid);
		data.putString("Password", password);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * The three-argument overload adds Encrypt and builds with buildActionMessage rather than
	 * buildActionMessageK1, so the two overloads can differ in more than that one key.
	 */
	public void sendSetWireless(String ssid, String password,String encrypt) {
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_wireless_profile");
		data.putString("SSID", ssid);
		data.putString("Password", password);
		data.putString("Encrypt", encrypt);
		String msg = BcpMessage.buildActionMessage(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 *一次性获得数据 
	 * @param nalarm
	 * @param id
	 */
	public void sendGetAllAlarmReocrds(int nalarm, int id) {
		// putInt stores Num and QueryId as numbers, not strings, unlike most parameters in this
		// class. The action name is sent with its spelling exactly as written.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_last_N_reocrds");
		data.putInt("Num", nalarm);
		data.putInt("QueryId", id);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 根据时间获取报警记录
	 * @param start
	 * @param end
	 * @param id
	 */
	public void sendGetAlarmReocrds(int start, int end, int id) {
		// The start, end and query id are sent as ints. The message is logged through the static
		// Log.e with a fixed tag rather than through LOG.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_alarm_reocrds");
		data.putInt("StartTime", start);  
		data.putInt("EndTime",end);
		data.putInt("QueryId", id);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		Log.e("jssssss", msg);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 获得所有的设备的基本信息
	 */
	public void sendGetAllDevices() {
		// Uses H4sCtrl.getAcMger() directly instead of the acMger field, so the account lookup
		// does not depend on onCreate having run. It also sends a fixed status of "ok".
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = H4sCtrl.getAcMger().getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_all_devices");
		data.putString("status", "ok");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "zwave", data);
		this.doSendChat(h4gid, msg);
	}
	/**
	 * 获得锁门的状态  是否开启锁门提示
	 */
	public void sendGetUnlockNotify() {
		// Also uses H4sCtrl.getAcMger() directly, instead of the field captured in onCreate.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = H4sCtrl.getAcMger().getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_unlock_notify_en");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	
	/**
	 * 锁门的状态设置
	 * @param enable
	 */
	public void sendSetUnlockNotify(String enable) {
		// The flag string goes under DoorUnlockNotifyEn unchanged.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_unlock_notify_en");
		data.putString("DoorUnlockNotifyEn", enable);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "settings", data);
		this.doSendChat(h4gid, msg);
	}
	
	/**
	 * 根据主机ID设置场景时间模式
	 * @param jsonArray
	 */
	public void sendSetSceneTimeModes(JSONArray jsonArray) {
		// The array goes under STMGroups. usernick is a fixed literal rather than the nickname
		// resolved above, which is used only as the builder's first argument.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "set_scene_time_modes");
		data.putString("usernick", "TEST_ACCOUNT");
		String msg = BcpMessage.buildActionMessagek1(nickName, clientId, h4gid,data,"zwave","STMGroups",jsonArray);
		this.doSendChat(h4gid, msg);
	
	}
	
	/**
	 * Returns a number of the given digit count whose leading digit is always 1. nextDouble() is
	 * in [0,1), so re is in [10^digit, 2*10^digit) and its decimal text is cut to digit
	 * characters. Example for digit 3: nextDouble 0.25 gives 1250.0, the text "1250.0", the prefix
	 * "125" and the result 125, so the range is 100 to 199.
	 */
	public static int getFixLenth(int digit){
		Random rd = new Random();
		double re = (rd.nextDouble()+1)*(Math.pow(10, digit));
		return Integer.valueOf(String.valueOf(re).substring(0,digit));
	}
	
	public void Capture() {
		// Does nothing when there is no player. Once a play has finished, start() plays again from
		// the beginning.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	
	public void initSnapSound() {
		// Without an activity there are no resources to load from, so the player stays null.
		if (getActivity() == null) {
			return;
		}
		((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(5);
		// Builds the player only once. A second call keeps the existing player and does not reload
		// it.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(3);
			try {
				// The raw resource lies inside the package file, so its offset and length are
				// passed along with the descriptor and the player reads only that resource.
				AssetFileDescriptor afd = getActivity().getResources()
						.openRawResourceFd(R.raw.camera);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// setDataSource has already taken the descriptor, so it can be closed right after
				// that call.
				afd.close();
				// Both channels 0.6, on the 0.0 to 1.0 scale.
				mediaPlayer.setVolume(0.6f, 0.6f);
				// prepare() is synchronous, so the player is ready to start as soon as
				// initSnapSound returns.
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a load failure the player is dropped, and Capture then plays nothing.
				mediaPlayer = null;
			}
		}
	}

	public void releaseMedia() {
		// stop() comes before release(). Nulling the field makes a repeated call do nothing and
		// turns Capture into a no-op.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void sendSetBindBridhe() {
		// The bridge commands below all go to the "hue" module. This one asks the gateway to bind
		// a bridge.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "bind_bridge");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "hue", data);
		this.doSendChat(h4gid, msg);
	}
	
	public void sendGetBindBrideName() {
		// Requests the bridge username with the get_bridge_username action.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "get_bridge_username");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "hue", data);
		this.doSendChat(h4gid, msg);
	}
	
	public void sendSetCanaelBindBride() {
		// Sends cancel_bind_bridge, which undoes the request made by sendSetBindBridhe.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "cancel_bind_bridge");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "hue", data);
		this.doSendChat(h4gid, msg);
	}
	
	public void sendForceAddBridge() {
		// Sends force_add_bridge with no parameters.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "force_add_bridge");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "hue", data);
		this.doSendChat(h4gid, msg);
	}
	
	public void sendDeleteBride(JSONArray array) {
		// The array goes under the key bridge through the lowercase-k builder, with the Bundle
		// before the module name.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "delete_bridge");
		String msg = BcpMessage.buildActionMessagek1(nickName, clientId, h4gid,data,"hue","bridge",array);
		this.doSendChat(h4gid, msg);
	}

	public void sendGstBrideSetting(JSONObject object) {
		// Despite the get_settings action, this attaches the caller's object under submit, through
		// the overload that takes the module before the Bundle.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "get_settings");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid,"hue",data,"submit",object);
		this.doSendChat(h4gid, msg);
	}
	
	
	
	public void sendGetAllBride() {
		// Requests information on every bridge. The per-bridge queries below take a bridge id
		// instead.
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = "android";
		if(ac != null){
			clientId = ac.getClientId();
		}
		Bundle data = new Bundle();
		data.putString("action", "get_all_bridges_info");
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "hue", data);
		this.doSendChat(h4gid, msg);
	}


	/**
	 * bridgeId is sent as an int under bridgeid. The scene and light queries use the same key.
	 */
	public void sendGetRoomsInfo(int bridgeId) {
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "get_rooms_info");
		data.putInt("bridgeid",bridgeId);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "hue", data);
		this.doSendChat(h4gid, msg);
	}

	/**
	 * buildActionMessageHUE attaches two objects, one under submit and one under settings, with
	 * the update_settings action.
	 */
	public void sendHueSystemSetting(JSONObject object, JSONObject HueSettings) {
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "update_settings");
		String msg = BcpMessage.buildActionMessageHUE(nickName, clientId, h4gid,"hue",data,"submit",object,"settings",HueSettings);
		this.doSendChat(h4gid, msg);
	}


	/**
	 * Requests the scenes of one bridge, keyed by the int bridgeid.
	 */
	public void sendGetSceneInfo(int bridgeId) {
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "get_scenes_info");
		data.putInt("bridgeid",bridgeId);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "hue", data);
		this.doSendChat(h4gid, msg);
	}

	/**
	 * Requests the lights of one bridge, keyed by the int bridgeid.
	 */
	public void sendGetLightsInfo(int bridgeId) {
		String h4gid = getCache().getH4Gid();
		if (h4gid == null) {
			return;
		}
		String nickName = H4sCtrl.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = H4sCtrl.getCache().getUsername().substring(0, H4sCtrl.getCache().getUsername().indexOf("@"));
		}
		Account ac = acMger.getAccount(h4gid);
		String clientId = ac != null ? ac.getClientId() : "android";
		Bundle data = new Bundle();
		data.putString("action", "get_lights_info");
		data.putInt("bridgeid",bridgeId);
		String msg = BcpMessage.buildActionMessageK1(nickName, clientId, h4gid, "hue", data);
		this.doSendChat(h4gid, msg);
	}

	@Override
	public void onDestroy() {
		// Frees the player when the fragment is destroyed. releaseMedia nulls it, so nothing plays
		// afterwards.
		super.onDestroy();
		releaseMedia();
	}
}
