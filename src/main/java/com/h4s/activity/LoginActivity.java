/*
 * Runs the sign-in screen: a welcome panel whose background hides after two seconds, a sign-in
 * form with validation, and a login chain driven by a main-thread Handler and LiveDataBus
 * observers. onCreate registers the device with the reach server and, when remembered credentials
 * exist, queues an automatic login. LoginCheck queues a manual one. Handler message LOGIN_SIN
 * sends the cloud and account login requests and arms a 10-second timeout and retry. The observers
 * then store server addresses and tokens, request the device list, subscribe account data and open
 * MainActivity once processing reports success. Observers are attached in onStart and removed in
 * onStop or after navigation; fields email, pwd, onUserRegErrol and isH4sTage carry state between
 * these callbacks.
 */
package com.h4s.activity;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.am.mode.CloudTokenResp;
import com.base.jninative.NativeAgent;
import com.base.jninative.NativeSendMsg;
import com.base.livebus.LiveDataBus;
import com.base.mvpbase.model.DeviceListResp;
import com.base.mvpbase.model.UibReturn;
import com.base.utils.Account;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.GetUUID;
import com.base.utils.Log;
import com.base.utils.PermissionUtils;
import com.base.utils.appConfig;
import com.h4s.H4sCtrl;
import com.h4s.ToastUtil;
import com.h4s.dataProcess.deviceListDataProcess;
import com.login.mvpBase.mode.LoginResp;
import com.module.h4s.R;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.O)
public class LoginActivity extends FragmentActivity implements OnClickListener {


	private static final Log LOG = Log.getLog();

	/**
	 * Handler message codes: LOGIN_SIN sends the login requests, LOGIN_AGAIN re-registers or
	 * starts the request, LOGIN_START re-shows the sign-in form, LOGIN_TIMEOUT clears the spinner,
	 * and LOGIN_WELCOM hides the welcome background.
	 */
	private static final int LOGIN_SIN = 0;
	private static final int LOGIN_AGAIN = 1; // 再次登录
	private static final int LOGIN_START = 2;
	private static final int LOGIN_TIMEOUT = 3;
	private static final int LOGIN_WELCOM = 4;

	private Button wel_signUp_btn, wel_signIn_btn;
	private Button loginBtnLogin ,signUp_btn;
	/**
	 * Credentials read by the LOGIN_SIN case and the token observer; filled from the cache in
	 * onCreate and startLogin, or from the form in LoginCheck.
	 */
	private String email , pwd ;
	private EditText loginEditEmail, loginEditPass;
	private CheckBox loginSaveCheckbox;
	private TextView loginForgetpwd, loginLost_moblie,signUpEmailTips,signUpPwdTips,loginSaveCheckbox_tv;
	private RelativeLayout welcom_bg, welcome_rlt, Login_sigin;
	private ImageView btn_eye, mNameClear;

	/**
	 * Time of the last back press in milliseconds, shared by onBackPressed (500 ms window) and
	 * onKeyDown (2000 ms window); starting at 0 means the first press only records the time.
	 */
	private long t0 = 0;
	private int clicks = 0;
	/**
	 * True while the password field is masked; the eye button flips it and onResume forces it back
	 * to true.
	 */
	private boolean isChecked = false;
	private ProgressBar login_loading_pBar;
	private String mLoginEmail;
	private String mLoginPwd;
	/**
	 * Taken from the launching intent and defaulted to "2" when absent; findViews opens the
	 * sign-in form directly only when it equals "1".
	 */
	private String tlag;
	/**
	 * True from onResume until onStop or navigation; DeviceListProcessSuccessObserver ignores
	 * events while it is false, so a late result cannot launch MainActivity a second time.
	 */
	private boolean isH4sTage;

	/**
	 * Device id and phone time from a notification launch, refreshed by onNewIntent and forwarded
	 * to MainActivity after login.
	 */
	private String deviceIDNotif;
	private long db20PhoneTime;

	private boolean isStop = false;
	/**
	 * Device id and package name joined by "-", e.g. "abc" and "com.x" give "abc-com.x"; sent with
	 * registration and login.
	 */
	private String UUID;
	private String hostIp;

	/**
	 * Static, so NativeAgent.avInit runs at most once per process even when the activity is
	 * recreated.
	 */
	private static boolean P2P_flags = false;

	private AlphaAnimation disappearAnimation;

	/**
	 * Set true when registration data arrives and false when registration fails; the LOGIN_AGAIN
	 * case uses it to choose between registering again and starting the login request.
	 */
	private boolean onUserRegErrol = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig.initApp(2);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		tlag = intent.getStringExtra("tlag");
		if (tlag == null)
			tlag = "2";
		setContentView(R.layout.selnevik_login_activity);
		findViews();
		H4sCtrl.getCache().setSignUpEnabled(true);
		// The welcome background is hidden two seconds after creation through the LOGIN_WELCOM
		// case.
		handler.sendEmptyMessageDelayed(LOGIN_WELCOM, 2000);


		deviceIDNotif = intent.getStringExtra("notificationDeviceID");
		db20PhoneTime = intent.getLongExtra("phoneTime", 0L);
		// Registration results come back through UserRegObserver and UserRegDataObserver, which
		// are attached later in onStart.
		UUID = GetUUID.id(LoginActivity.this) + "-" + FCI.getPackageName(LoginActivity.this);
		hostIp = FCI.GetHostIp(LoginActivity.this);
		String reachIp = CGI.getReachIp();
		AMpubReq.INSTANCE.onUserReg(reachIp,UUID,hostIp);
		// With remembered but incomplete credentials, or none, only the permission request runs.
		// With both present, the empty fields are filled, the sign-in form is shown with the
		// spinner and startRequest queues an automatic login; that path makes no permission
		// request.
		if(H4sCtrl.getCache().isRemember()){
			email = H4sCtrl.getCache().getUsername();
			pwd = H4sCtrl.getCache().getPassword();
			if (pwd == null || pwd.isEmpty() || email == null || email.isEmpty()){
				PermissionUtils.onRequestPermissions(this);
			}else {
				if (TextUtils.isEmpty(loginEditEmail.getText().toString()) && !TextUtils.isEmpty(email)) {
					loginEditEmail.setText(email);
				}
				if (TextUtils.isEmpty(loginEditPass.getText().toString()) && !TextUtils.isEmpty(pwd)) {
					loginEditPass.setText(pwd);
				}
				if(H4sCtrl.getCache().isRemember()){
					loginSaveCheckbox.setChecked(true);
					loginSaveCheckbox_tv.setAlpha(1.0f);
					loginSaveCheckbox.setAlpha(1.0f);
				}
				welcome_rlt.setVisibility(View.GONE);
				Login_sigin.setVisibility(View.VISIBLE);
				login_loading_pBar.setVisibility(View.VISIBLE);
				startRequest();
			}

		}else{
			PermissionUtils.onRequestPermissions(this);
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Two presses within 500 ms send the task to the background; otherwise the press time is
		// recorded. The super call runs first either way.
		Long t1 = System.currentTimeMillis();
		if (t1 - t0 > 500) {
			t0 = t1;
		} else {
			moveTaskToBack(true);
		}
	}


	protected void onStart() {
		super.onStart();
		onLiveDataEventForever();
	}

	/**
	 * Each resume re-masks the password, reloads it from the cache and re-enables the form,
	 * dropping any spinner left from an earlier attempt.
	 */
	public void onResume() {
		super.onResume();
		isH4sTage = true;
		// 隐藏密码
		isChecked = true;
		loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
		loginEditPass.setText(H4sCtrl.getCache().getPassword());
		// Keeps the caret at the end of the restored password.
		loginEditPass.setSelection(loginEditPass.getText().toString().length());
		login_loading_pBar.setVisibility(View.GONE);
		Login_sigin.setClickable(true);

		// After a logout, remember is switched off before startLogin, so startLogin clears the
		// password field even though it was just reloaded above.
		if (FCI.aw1IsLogOut) {
			welcome_rlt.setVisibility(View.GONE);
			Login_sigin.setVisibility(View.VISIBLE);
			H4sCtrl.getCache().setRemember(false);
			LOG.d("LOGIN === >>>>>>>");
			startLogin();
		}
	}

	private void findViews() {
		welcom_bg = (RelativeLayout) findViewById(R.id.login_welcome_bg);
		welcome_rlt = (RelativeLayout) findViewById(R.id.login_welcome_rlt);
		Login_sigin = (RelativeLayout) findViewById(R.id.login_in_rl);
		// The sign-in form starts hidden so the welcome panel shows first, unless tlag turns it on
		// below.
		Login_sigin.setVisibility(View.GONE);

		login_loading_pBar = (ProgressBar) findViewById(R.id.login_loading_pBar);
		wel_signUp_btn = (Button) findViewById(R.id.wel_signUp_btn);
		wel_signUp_btn.setOnClickListener(this);
		wel_signIn_btn = (Button) findViewById(R.id.wel_signIn_btn);
		wel_signIn_btn.setOnClickListener(this);
		btn_eye = (ImageView) findViewById(R.id.btn_eye);

		loginBtnLogin = (Button) findViewById(R.id.loginBtnLogin);
		loginEditEmail = (EditText) findViewById(R.id.loginEditEmail);
		loginEditPass = (EditText) findViewById(R.id.loginEditPass);
		loginSaveCheckbox = (CheckBox) findViewById(R.id.loginSaveCheckbox);
		loginForgetpwd = (TextView) findViewById(R.id.loginForgetpwd);
		ImageView backImage = (ImageView) findViewById(R.id.login_back_imgv);
		loginLost_moblie = (TextView) findViewById(R.id.loginLost_Mobile);
		loginSaveCheckbox_tv = (TextView) findViewById(R.id.loginSaveCheckbox_tv);
		backImage.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));

		signUpEmailTips = (TextView) findViewById(R.id.signUpEmailTips);
		signUpPwdTips = (TextView) findViewById(R.id.signUppwdTips);

		loginLost_moblie.setOnClickListener(this);
		backImage.setOnClickListener(this);
		loginSaveCheckbox.setOnClickListener(this);
		loginBtnLogin.setOnClickListener(this);
		loginForgetpwd.setOnClickListener(this);
		btn_eye.setOnClickListener(this);

		mNameClear = (ImageView) findViewById(R.id.imageView_name_clear);
		mNameClear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loginEditEmail.setText("");
				mNameClear.setVisibility(View.INVISIBLE);
			}
		});
		loginEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The clear icon shows only while the email field has focus and text.
				if ((loginEditEmail.getText().length() > 0) && (hasFocus))
				{
					mNameClear.setVisibility(View.VISIBLE);
				}
				else
				{
					mNameClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		loginEditPass.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if ((loginEditPass.getText().length() > 0) && (hasFocus))
				{
					btn_eye.setVisibility(View.VISIBLE);
				}
				else
				{
					btn_eye.setVisibility(View.INVISIBLE);
				}
			}
		});
		// IME Done runs the same validation as the login button; returning false lets the TextView
		// still apply its own handling of the action.
		loginEditPass.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					LoginCheck();
				}
				return false;
			}
		});


		loginEditEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The tip and clear icon follow the field's content: shown whenever it has text
				// and is focusable, hidden when it is emptied.
				if ((loginEditEmail.getText().length() > 0) &&(loginEditEmail.isFocusable())){
					signUpEmailTips.setVisibility(View.VISIBLE);
					mNameClear.setVisibility(View.VISIBLE);
				}else{
					mNameClear.setVisibility(View.INVISIBLE);
					signUpEmailTips.setVisibility(View.INVISIBLE);

				}

			}
		});

		loginEditPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Same rule for the password field, driving its tip and the eye toggle.
				if ((loginEditPass.getText().length() > 0) &&(loginEditPass.isFocusable())){
					signUpPwdTips.setVisibility(View.VISIBLE);
					btn_eye.setVisibility(View.VISIBLE);
				}else{
					signUpPwdTips.setVisibility(View.INVISIBLE);
					btn_eye.setVisibility(View.INVISIBLE);
				}

			}
		});

		// A launch with tlag "1" skips the welcome panel and goes straight to the pre-filled
		// sign-in form.
		if (tlag.equals("1")) {
			welcome_rlt.setVisibility(View.GONE);
			Login_sigin.setVisibility(View.VISIBLE);
			startLogin();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Sign up and forgot password both open SignUpActivity; the only difference is the
		// signUpEnabled flag, true here and false for the forgot-password link.
		if (id == R.id.wel_signUp_btn) { //sign up
			H4sCtrl.getCache().setSignUpEnabled(true);
			Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (id == R.id.wel_signIn_btn) {
			startLogin();
		} else if (id == R.id.loginBtnLogin) { //sign in
			LoginCheck();
		} else if (id == R.id.login_back_imgv) {
			H4sCtrl.getCache().setSignUpEnabled(true);
			// The back arrow hides the keyboard for both fields before switching from the form
			// back to the welcome panel.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loginEditPass.getWindowToken(), 0); // 隐藏键盘
			imm.hideSoftInputFromWindow(loginEditEmail.getWindowToken(), 0); // 隐藏键盘
			Login_sigin.setVisibility(View.GONE);
			welcome_rlt.setVisibility(View.VISIBLE);
		} else if (id == R.id.btn_eye) {
			// The toggle is ignored while the field is empty.
			String pwd2 = loginEditPass.getText().toString();
			if (null == pwd2 || pwd2.length() == 0) {
				return;
			}
			if (isChecked) {
				isChecked = false;
				// The caret is moved back to the end after each input-type change.
				loginEditPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				btn_eye.setImageResource(R.drawable.selnevik_eye_show);
				loginEditPass.setSelection(loginEditPass.getText().toString().length());
			} else {
				isChecked = true;
				loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
				loginEditPass.setSelection(loginEditPass.getText().toString().length());
			}
		} else if (id == R.id.loginSaveCheckbox) {
			// The checkbox writes the remember flag at once, and its label dims to 0.5 alpha when
			// it is off.
			if (loginSaveCheckbox.isChecked()) {
				H4sCtrl.getCache().setRemember(true);
				loginSaveCheckbox_tv.setAlpha(1.0f);
				loginSaveCheckbox.setAlpha(1.0f);
			} else {
				H4sCtrl.getCache().setRemember(false);
				loginSaveCheckbox_tv.setAlpha(0.5f);
				loginSaveCheckbox.setAlpha(0.5f);
			}
		} else if (id == R.id.loginForgetpwd) {
			H4sCtrl.getCache().setSignUpEnabled(false);
			Intent r = new Intent(LoginActivity.this, SignUpActivity.class);
			r.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(r);
		} else if (id == R.id.loginLost_Mobile) {
			startActivity(new Intent(LoginActivity.this, LostMobileActivity.class));
		}
	}

	//获取本地ID和密码
	private void startLogin() {
		welcome_rlt.setVisibility(View.GONE);
		Login_sigin.setVisibility(View.VISIBLE);

		H4sCtrl.getCache().setSignUpEnabled(true);
		//获取本地用户名
		email = H4sCtrl.getCache().getUsername();
		if (email == null || email.equals("")) {
			loginEditEmail.setText("");
		} else {
			loginEditEmail.setText(email);
			loginEditEmail.setSelection(email.length());
			pwd = H4sCtrl.getCache().getPassword();
			if (pwd == null || pwd.equals("")) {
			} else {
				loginEditPass.setText(pwd);
				loginEditPass.setSelection(pwd.length());
			}
		}

		if (H4sCtrl.getCache().isRemember()) {
			loginSaveCheckbox.setChecked(true);
			loginSaveCheckbox_tv.setAlpha(1.0f);
			loginSaveCheckbox.setAlpha(1.0f);
		} else {
			loginEditPass.setText("");
			loginSaveCheckbox_tv.setAlpha(0.5f);
			loginSaveCheckbox.setAlpha(0.5f);
			loginSaveCheckbox.setChecked(false);
		}
	}

	/**
	 * Queues LOGIN_SIN after 100 ms only when both email and pwd are non-empty; otherwise nothing
	 * is sent and no spinner is shown.
	 */
	private void startRequest() {
		if (pwd == null || pwd.isEmpty()) {
			return;
		} else if (email == null || email.isEmpty()) {
			return;
		}else{
			handler.sendEmptyMessageDelayed(LOGIN_SIN, 100);
		}
	}

	/**
	 * Validates in order: email present, email format by FCI.isCheckEmail, then trimmed password
	 * present; each failure shows its own toast and stops. The email is not trimmed, while " abc "
	 * as a password becomes "abc".
	 */
	private void LoginCheck() {
		mLoginEmail = loginEditEmail.getText().toString();
		if (mLoginEmail == null || mLoginEmail.equals("")) {
			ToastUtil.showToast(LoginActivity.this, R.string.selnevik_toast_qingshuruyouxiang_login);
			return;
		} else if (!FCI.isCheckEmail(mLoginEmail)) {
			ToastUtil.showToast(LoginActivity.this, R.string.selnevik_toast_youxianggeshibuzhengque);
			return;
		} else {
			mLoginPwd = loginEditPass.getText().toString();
			if (mLoginPwd != null)
				mLoginPwd = mLoginPwd.trim();
			if (mLoginPwd == null || mLoginPwd.equals("")) {
				ToastUtil.showToast(LoginActivity.this, R.string.selnevik_toast_qingshurumima);
				return;
			}
		}

		// The checkbox state is committed to the cache here as well, so a login stores the current
		// choice.
		if (loginSaveCheckbox.isChecked()) {
			H4sCtrl.getCache().setRemember(true);
			loginSaveCheckbox_tv.setAlpha(1.0f);
			loginSaveCheckbox.setAlpha(1.0f);
		} else {
			H4sCtrl.getCache().setRemember(false);
			loginSaveCheckbox_tv.setAlpha(0.5f);
			loginSaveCheckbox.setAlpha(0.5f);
		}
		String oldName = H4sCtrl.getCache().getUsername();
		mLoginEmail = loginEditEmail.getText().toString();

		//用户名和密码
		email = mLoginEmail;
		pwd = mLoginPwd;
		// The message is delayed and handled on this same thread, so the cache writes below finish
		// before LOGIN_AGAIN runs.
		handler.sendEmptyMessageDelayed(LOGIN_AGAIN, 100);
		if (mLoginEmail == null || mLoginEmail.isEmpty()) {
			H4sCtrl.getCache().setUsername("");
		} else {
			H4sCtrl.getCache().setUsername(mLoginEmail);
			// A different username from the cached one clears the stored account list, so account
			// data from the previous user is not kept.
			if (oldName != null && !oldName.equals(mLoginEmail)) {
				//清楚本地帐号管理器
				H4sCtrl.getAcMger().clearAccountList();
			}
		}
		H4sCtrl.getCache().setPassword(mLoginPwd);
	}

	/**
	 * Built with the no-argument constructor during field initialisation, so it uses the looper of
	 * the thread that creates the activity, and every case runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOGIN_WELCOM:
					welcom_bg.setVisibility(View.GONE);
					break;
				case LOGIN_SIN:
					// Arms two 10 s timers: the runnable re-shows the form through LOGIN_START,
					// and LOGIN_TIMEOUT hides the spinner. The success observer cancels the
					// runnable and the failure observers cancel LOGIN_TIMEOUT.
					handler.postDelayed(runnable, 10000);
					handler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 10000);
					// The form stays unclickable until a failure observer, the timeout or onResume
					// re-enables it.
					login_loading_pBar.setVisibility(View.VISIBLE);
					Login_sigin.setClickable(false);
					String VersionCode = FCI.getAppVersion(LoginActivity.this);
					String language = FCI.getLanguage(LoginActivity.this);
					String appName = appConfig.returnAPPName();
					LOG.d("LOGIN ===>>");
					AMpubReq.INSTANCE.sendCloudLogin(email,pwd);
					AMpubReq.INSTANCE.startLogin(CGI.getUacIp(),email,VersionCode,UUID,CGI.getLoginToken(),appConfig.APP_TYPE,language,appName,pwd);
					break;
				case LOGIN_AGAIN:
					// Until registration data has arrived, this case only registers again and
					// sends no login; the login is started only once onUserRegErrol is true.
					if(!onUserRegErrol){
						String reachIp = CGI.getReachIp();
						AMpubReq.INSTANCE.onUserReg(reachIp,UUID,hostIp);
					}else{
						startRequest();
					}
					break;
				case LOGIN_START:
					startLogin();
					break;
				case LOGIN_TIMEOUT:
					login_loading_pBar.setVisibility(View.GONE);
					Login_sigin.setClickable(true);
					break;
			}
		};
	};

	/**
	 * Posted 10 s after LOGIN_SIN; removed on success and in onStop.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(LOGIN_START);
		}
	};

	/**
	 * Must list the same nine keys and observers as onLiveDataEventForever. observeForever is not
	 * tied to the lifecycle, so any observer left out would keep this activity referenced and
	 * receiving events.
	 */
	private void onLiveDataEventRemove() {
		LiveDataBus.get("AM_key_cloud_login",CloudTokenResp.class).removeObserver(CloudTokenObserver);
		LiveDataBus.get("AM_key_user_reg",String.class).removeObserver(UserRegObserver);
		LiveDataBus.get("AM_key_user_reg_data",UibReturn.class).removeObserver(UserRegDataObserver);
		LiveDataBus.get("AM_key_login_user",String.class).removeObserver(LoginUserObserver);
		LiveDataBus.get("AM_key_login_user_token",LoginResp.class).removeObserver(LoginUserTokenObserver);
		LiveDataBus.get("AM_key_get_device_list",DeviceListResp.class).removeObserver(GetDeviceListObserver);
		LiveDataBus.get("AM_key_device_list_process_success",ArrayList.class).removeObserver(DeviceListProcessSuccessObserver);
		LiveDataBus.get("AM_key_user_nickname",String.class).removeObserver(UserNickNameObserver);
		LiveDataBus.get("AM_key_user_photo",String.class).removeObserver(UserPhotoObserver);
	}

	/**
	 * Called from onStart, so every return to the screen re-attaches the observers that onStop
	 * removed.
	 */
	private void onLiveDataEventForever() {
		LiveDataBus.get("AM_key_cloud_login",CloudTokenResp.class).observeForever(CloudTokenObserver);
		LiveDataBus.get("AM_key_user_reg",String.class).observeForever(UserRegObserver);
		LiveDataBus.get("AM_key_user_reg_data",UibReturn.class).observeForever(UserRegDataObserver);
		LiveDataBus.get("AM_key_login_user",String.class).observeForever(LoginUserObserver);
		LiveDataBus.get("AM_key_login_user_token",LoginResp.class).observeForever(LoginUserTokenObserver);
		LiveDataBus.get("AM_key_get_device_list",DeviceListResp.class).observeForever(GetDeviceListObserver);
		LiveDataBus.get("AM_key_device_list_process_success",ArrayList.class).observeForever(DeviceListProcessSuccessObserver);
		LiveDataBus.get("AM_key_user_nickname",String.class).observeForever(UserNickNameObserver);
		LiveDataBus.get("AM_key_user_photo",String.class).observeForever(UserPhotoObserver);
	}

	/**
	 * Copies the cloud login result into the memory cache as strings; isLogin becomes "1" or "0",
	 * and the +"" concatenation turns a null field into the text "null".
	 */
	private Observer<CloudTokenResp> CloudTokenObserver = new Observer<CloudTokenResp>() {
		@Override
		public void onChanged(@Nullable CloudTokenResp cloudTokenResp) {
			LOG.d("AM_KEY_CLOUD_LOGIN:"+cloudTokenResp);
			if(cloudTokenResp!=null){
				if(cloudTokenResp.isIsLogin()){
					H4sCtrl.getMemoryCache().set("Cloud_isLogin","1");
				}else{
					H4sCtrl.getMemoryCache().set("Cloud_isLogin","0");
				}
				H4sCtrl.getMemoryCache().set("Cloud_token",cloudTokenResp.getToken()+"");
				H4sCtrl.getMemoryCache().set("Cloud_email",cloudTokenResp.getUser().getEmail()+"");
				H4sCtrl.getMemoryCache().set("Cloud_id",cloudTokenResp.getUser().getId()+"");
				H4sCtrl.getMemoryCache().set("Cloud_group_id",cloudTokenResp.getUser().getGroup_id()+"");
				H4sCtrl.getMemoryCache().set("Cloud_role_id",cloudTokenResp.getUser().getRole_id()+"");
				H4sCtrl.getMemoryCache().set("Cloud_group_name",cloudTokenResp.getUser().getGroup_name()+"");
				H4sCtrl.getMemoryCache().set("Cloud_payment_method",cloudTokenResp.getUser().getPayment_method()+"");
			}
		}
	};

	/**
	 * Any status other than "200" counts as failure: the reach address is reset to a fixed value,
	 * the registration flag is cleared, the form is re-enabled, the pending timeout is cancelled
	 * and a toast is shown.
	 */
	private Observer<String> UserRegObserver = new Observer<String>() {
		@Override
		public void onChanged(@Nullable String status) {
			LOG.d("AM_KEY_USER_REG:"+status);
			if (!status.equals("200")) {
				onUserRegErrol = false;
				CGI.setReachIp("https://reach-node.example");
				login_loading_pBar.setVisibility(View.GONE);
				Login_sigin.setClickable(true);
				handler.removeMessages(LOGIN_TIMEOUT);
				ToastUtil.showToast(LoginActivity.this,R.string.lost_phone_fail);
			}
		}
	};

	/**
	 * A non-empty payload marks registration done and loads the relay, P2P, token, PSB, UAC and
	 * DIB values into CGI. Native AV init reads its ports back from CGI after that load.
	 */
	private Observer<UibReturn> UserRegDataObserver = new Observer<UibReturn>() {
		@Override
		public void onChanged(@Nullable UibReturn uib) {
			LOG.d("AM_KEY_USER_REG_DATA :"+(uib != null ? uib.getString() : null));
			if (uib != null && uib.getString().length() != 0) {
				onUserRegErrol = true;
				UibReturn.UibReturnBean uibReturn = uib.getUibReturn();
				CGI.initAmData(
						uibReturn.getRelayIP(),
						uibReturn.getRelayPort(),
						uibReturn.getP2pPort(),
						uibReturn.getToken(),
						uibReturn.getPsbIP(),
						uibReturn.getUacIP(),
						uibReturn.getDibDomain());
				if(!P2P_flags) {
					P2P_flags = true;
					NativeAgent.getInstance().avInit(uibReturn.getRelayIP(), CGI.getP2pPort(), uibReturn.getRelayIP(), CGI.getRelayRort());
				}
			}
		}
	};

	/**
	 * On any status other than "200", every branch hides the spinner, re-enables the form and
	 * cancels LOGIN_TIMEOUT; only the toast differs ("462", "466" and everything else). The retry
	 * runnable is not removed here, so LOGIN_START still fires 10 s after LOGIN_SIN.
	 */
	private Observer<String> LoginUserObserver = new Observer<String>() {
		@Override
		public void onChanged(@Nullable String status) {
			LOG.d("AM_KEY_LOGIN_USER  stauts:"+status);
			if (!status.equals("200")) {
				if ("462".equals(status)) {
					LOG.d("User reg stauts 2222222:"+status);
					login_loading_pBar.setVisibility(View.GONE);
					Login_sigin.setClickable(true);
					ToastUtil.showToast(LoginActivity.this, R.string.selnevik_toast_status_accounterror);
					handler.removeMessages(LOGIN_TIMEOUT);
				} else if(("466").equals(status)){
					login_loading_pBar.setVisibility(View.GONE);
					Login_sigin.setClickable(true);
					handler.removeMessages(LOGIN_TIMEOUT);
					ToastUtil.showToast(LoginActivity.this, R.string.selnevik_toast_zhanghaoweizhuce);
				} else if("465".equals(status) || "404".equals(status)) {
					login_loading_pBar.setVisibility(View.GONE);
					Login_sigin.setClickable(true);
					handler.removeMessages(LOGIN_TIMEOUT);
					ToastUtil.showToast(LoginActivity.this,R.string.lost_phone_fail);
					handler.removeMessages(LOGIN_TIMEOUT);
				} else {
					login_loading_pBar.setVisibility(View.GONE);
					Login_sigin.setClickable(true);
					ToastUtil.showToast(LoginActivity.this,R.string.lost_phone_fail);
					handler.removeMessages(LOGIN_TIMEOUT);
				}
			}
		}
	};

	/**
	 * Stores the UAC token, then picks the next step from status and prvt. Status "200" with an
	 * empty prvt opens the terms screen with isService "0"; "200" with a non-empty prvt connects
	 * the native layer and requests the device list, user info and photo, whose answers arrive on
	 * the observers below.
	 */
	private Observer<LoginResp> LoginUserTokenObserver = new Observer<LoginResp>() {
		@Override
		public void onChanged(@Nullable LoginResp loginResp) {
			LOG.e("AM_KEY_LOGIN_USER_TOKEN  data:"+loginResp);

			String status;
			String token = "";
			String prvt = "";
			if (loginResp != null) {
				token = loginResp.getToken();
				status = loginResp.getStatus();
				prvt = loginResp.getPrvt();
				CGI.setUacToken(token);
				String savedPrivacyEmail = H4sCtrl.getCache().getSAVEDPrivacyEmail();
				// When a privacy choice was saved for this same email, it is sent now, and cleared
				// so it is sent only once. prvt is then forced non-empty so the flow skips the
				// terms screen and continues to the device list.
				if(savedPrivacyEmail != null && savedPrivacyEmail.equals(email)){
					H4sCtrl.getCache().setSAVEDPrivacyEmail(null);
					AMpubReq.INSTANCE.sendSetPrivacy(CGI.getUacIp(),token,savedPrivacyEmail,appConfig.returnAPPName());
					prvt = "3123123";
				}
				LOG.e("------>>>>>>PRVT "+prvt);
				if (status.equals("200") && prvt.equals("")) {
					Intent intp = new Intent(LoginActivity.this,SeviceTermsActivity.class);
					intp.putExtra("isService","0");
					startActivity(intp);
				} else if(status.equals("200") && !prvt.equals("")){
					CGI.setUacToken(token);
					String token2 = CGI.getUacToken();
					String uacIP = CGI.getUacIp();
					NativeSendMsg.getInstance().onUserConnectServer(email,pwd);
					AMpubReq.INSTANCE.getDeviceList(uacIP,token2,email);
					AMpubReq.INSTANCE.sendGetUserInfo(uacIP,token2,email,pwd);
					AMpubReq.INSTANCE.sendGetUserPhoto(uacIP,token2,email);
				}
			}
		}
	};


	/**
	 * Passes each device list response, null included, to deviceListDataProcess with this activity
	 * as context.
	 */
	private Observer<DeviceListResp> GetDeviceListObserver = new Observer<DeviceListResp>() {
		@Override
		public void onChanged(@Nullable DeviceListResp deviceListResp) {
			LOG.d("AM_KEY_GET_DEVICE_LIST ok");
			deviceListDataProcess.INSTANCE.dataProcess(deviceListResp , LoginActivity.this);
		}
	};

	/**
	 * Final login step. It is ignored unless the screen is active, cancels the retry runnable and
	 * needs a cached password. It then sends the PSB subscription and account order, and opens
	 * MainActivity, forwarding notification data if a notification launched the screen.
	 */
	private Observer<ArrayList> DeviceListProcessSuccessObserver = new Observer<ArrayList>() {
		@Override
		public void onChanged(@Nullable ArrayList arrayList) {
			LOG.d("AM_KEY_DEVICE_LIST_PROCESS_SUCCESS ok");
			if (!isH4sTage ) {
				return;
			} else {
				handler.removeCallbacks(runnable);
				String pwd = H4sCtrl.getCache().getPassword();
				if (pwd == null)
					return;
				final String localUsername = H4sCtrl.getCache().getUsername();
				// Holds the same device-id-plus-package string as UUID.
				String versionCode = GetUUID.id(LoginActivity.this) + "-" + FCI.getPackageName(LoginActivity.this);
				ArrayList<Account> list = H4sCtrl.getAcMger().getAccountList();
				ArrayList<String> gid = new ArrayList<String>();
				ArrayList<String> nickname = new ArrayList<String>();
				if (list != null) {
					// gid and nickname are filled in step, so index i in both lists refers to the
					// same account; the account order is sent from the same gid list.
					for (int i = 0; i < list.size(); i++) {
						String gidStr = list.get(i).getGid();
						String nickStr = list.get(i).getNickName();
						gid.add(gidStr);
						nickname.add(nickStr);
					}
				}
				String language = FCI.getLanguage(LoginActivity.this);
				String packageName = FCI.getPackageName(LoginActivity.this);
				String appVersion = FCI.getAppVersion(LoginActivity.this);
				String fmcToken = H4sCtrl.getCache().getFCMToken();
				AMpubReq.INSTANCE.psbUserListSub(CGI.getPsbIp(),localUsername,versionCode,fmcToken,appVersion,language,packageName,gid,nickname,appConfig.APP_TYPE);
				AMpubReq.INSTANCE.sendAccountSort(CGI.getPsbIp(),localUsername,appConfig.APP_TYPE,gid);
				if (deviceIDNotif != null) {
					// The id is stored only under the first device type it matches, and is stored
					// nowhere if none match; MainActivity is launched either way.
					if (CGI.isH4sDevice(deviceIDNotif)) {
						H4sCtrl.getCache().setAW1Gid(deviceIDNotif);
					} else if (CGI.isIP116Device(deviceIDNotif)) {
						H4sCtrl.getCache().setIP116Gid(deviceIDNotif);
					} else if (CGI.isWDB70Device(deviceIDNotif)) {
						H4sCtrl.getCache().setWDB70Gid(deviceIDNotif);
					} else if(CGI.isWDB80Device(deviceIDNotif)){
						H4sCtrl.getCache().setWDB80Gid(deviceIDNotif);
					}
					// These extras come from getIntent(), which onNewIntent keeps current.
					String itemEvent = getIntent().getStringExtra("itemEvent");
					long timeStamp = getIntent().getLongExtra("timeStamp", 0);
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					intent.putExtra("notificationDeviceID", deviceIDNotif);
					intent.putExtra("itemEvent", itemEvent);
					intent.putExtra("timeStamp", timeStamp);
					intent.putExtra("phoneTime", db20PhoneTime);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Clearing the id, dropping isH4sTage and detaching the observers stops a
					// repeated success event from navigating again.
					deviceIDNotif = null;
					isH4sTage = false;
					onLiveDataEventRemove();
				} else {
					Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isH4sTage = false;
					onLiveDataEventRemove();
				}
				login_loading_pBar.setVisibility(View.GONE);
				Login_sigin.setClickable(true);
			}
		}
	};

	private Observer<String> UserNickNameObserver = new Observer<String>() {
		@Override
		public void onChanged(@Nullable String s) {
			// A non-null nickname is cached; null is ignored.
			LOG.d("AM_KEY_USER_NICKNAME nikeName "+s);
			if(s != null){
				H4sCtrl.getCache().setUserNickname(s);
			}
		}
	};

	private Observer<String> UserPhotoObserver = new Observer<String>() {
		@Override
		public void onChanged(@Nullable String s) {
			LOG.d("AM_KEY_USER_NICKNAME nikeName "+s);
			if (s != null) {
				// The photo URI is stored against the current email, so it relies on email already
				// being set for this login.
				H4sCtrl.getCache().setAccountImageURI(email,s);
			}
		}
	};

	/**
	 * setIntent makes later getIntent() calls see this intent. The notification id and phone time
	 * are replaced only when the new intent carries extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Bundle extras = intent.getExtras();
		if (null != extras) {
			deviceIDNotif = extras.getString("notificationDeviceID");
			db20PhoneTime = extras.getLong("phoneTime", 0);
		}
	}

	/**
	 * Detaching the observers and cancelling the retry while the screen is hidden keeps background
	 * results from driving this UI; the LOGIN_TIMEOUT message is left pending.
	 */
	public void onStop() {
		onLiveDataEventRemove();
		handler.removeCallbacks(runnable);
		super.onStop();
		isH4sTage = false;
		isStop = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = false;
	}

	/**
	 * Consumes the back key: a second press within 2000 ms sends the task to the background
	 * instead of finishing it. Presses at 0 and 1500 ms background the app; presses at 0 and 2500
	 * ms only record the new time.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//判断双击的时长
			if (System.currentTimeMillis() - t0 <= 2000) {
				moveTaskToBack(true);
			} else {
				t0 = System.currentTimeMillis();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only request code 10 is handled. A denial of record-audio or write-storage opens
	 * permissionDialog; other denials are ignored, and an empty result array shows nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 10:
				Boolean isresult = true;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

					} else {
						if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)
								|| permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							isresult = false;
						}
					}
				}
				if (!isresult) {
					permissionDialog();
				}
				return;
		}//end of switch
	}

	/**
	 * Full-screen reminder dialog. yesButton is the view with id custom_dialog_cancel_1 and opens
	 * this app's system details settings through a "package" URI; noButton (custom_dialog_ok_1)
	 * only dismisses.
	 */
	private void permissionDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.h4_custom_dialog);
		window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		Button yesButton = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
		Button noButton = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
		TextView mTitle = (TextView) dialog.findViewById(R.id.prv_warning);
		TextView mTitle2 = (TextView) dialog.findViewById(R.id.dialog_tv);

		//单个按钮设置背景
		yesButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
		noButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
		yesButton.setTextColor(this.getResources().getColor(R.color.color_FFFFFFFF));
		noButton.setTextColor(this.getResources().getColor(R.color.color_939399));

		noButton.setText(R.string.selnevik_no);
		yesButton.setText(R.string.selnevik_yes);
		mTitle.setText(R.string.selnevik_reminder);
		mTitle2.setText(R.string.selnevik_open_permission);
		mTitle2.setTextSize(19);

		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
				localIntent.setData(Uri.fromParts("package", LoginActivity.this.getPackageName(), null));
				LoginActivity.this.startActivity(localIntent);
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}


}
