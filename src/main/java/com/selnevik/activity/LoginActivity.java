/*
 * Runs the login screen: a welcome layer first, then either an automatic login from remembered
 * credentials or a sign-in form. A login request goes through the Handler: LOGIN_SIN sends the
 * HTTP request and arms two 10-second timers, and responseMsg reads the returned status and token.
 * On status "200" it starts the push connection, fetches profile data, posts a device-list request
 * on the event bus, may open MainActivity, and runs a second cloud login that fills the memory
 * cache. The fields email and pwd carry the credentials between the form, the application cache,
 * the handler and the event callbacks. The event-bus registration in onCreate is what lets
 * DeviceListEvent and LoginUserEvent reach this screen.
 */
package com.selnevik.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.LoginUserEvent;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.PermissionUtils;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
@TargetApi(Build.VERSION_CODES.O)
public class LoginActivity extends FragmentActivity implements OnClickListener {

    private static final Log LOG = Log.getLog();

    /**
     * Handler message codes; the values only need to be distinct so the switch in handleMessage
     * can dispatch on them.
     */
    private static final int LOGIN_AGAIN = 1;
    private static final int LOGIN_SIN = 0;
    private static final int LOGIN_START = 2;
    private static final int LOGIN_TIMEOUT = 3;
    private static final int LOGIN_WELCOM = 4;

    private MainApplication mApp;

    private RelativeLayout Login_sigin;
    private RelativeLayout welcom_bg, welcome_rlt;
    private ProgressBar login_loading_pBar;
    private Button wel_signUp_btn, wel_signIn_btn, loginBtnLogin;
    private EditText loginEditEmail, loginEditPass;

    private TextView loginForgetpwd, loginLost_moblie, loginSaveCheckbox_tv;

    private CheckBox loginSaveCheckbox;
    /**
     * Eye-toggle state: true means the next tap on btn_eye reveals the password. onResume resets
     * it to true after masking the field, so the first tap always reveals.
     */
    private boolean isChecked = false;

    private ImageView btn_eye, mNameClear;

    /**
     * Credentials used by sendUserLogin, GetDeviceList and the LoginUserEvent resend; filled from
     * the cache in onCreate and startLogin, or from the form in LoginCheck.
     */
    private String email, pwd;

    /**
     * Form values read by LoginCheck; the password copy is trimmed before use.
     */
    private String mLoginEmail;
    private String mLoginPwd;

    private TextView signUpEmailTips;
    private TextView signUpPwdTips;

    private Button signUp_btn;

    /**
     * Taken from the "phoneTime" extra in onCreate and onNewIntent, with 0 when the extra is
     * absent.
     */
    private long db20PhoneTime;
    /**
     * Non-null when the launching intent carried "notificationDeviceID". On a successful login it
     * makes responseMsg skip opening MainActivity, leaving that to the DeviceListEvent handler,
     * which forwards the id and then clears this field.
     */
    private String deviceIDNotif;

    private AlphaAnimation disappearAnimation;

    /**
     * Set to true in onStop and back to false in onCreate and onDestroy.
     */
    private boolean isStop = false;
    /*********** 双击退出应用程序 ***********/
    private long t0 = 0;
    /**
     * t0 holds the time of the press that started the current back-key window, and clicks counts
     * presses inside it; both are read by onKeyDown.
     */
    private int clicks = 0;
    /*************************************/
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // All cases run on the main thread, so the handler may touch views directly. Messages
            // are only queued here; a method that posts one finishes before the message is
            // handled.
            switch (msg.what) {
                // Reached through runnable when no usable response arrived within 10 seconds; it
                // falls back to showing the filled-in sign-in form.
                case LOGIN_START:
                    startLogin();
                    break;
                case LOGIN_SIN:
                    // Arms two 10-second timers. runnable leads to LOGIN_START, which shows the
                    // form. LOGIN_TIMEOUT hides the spinner. The response callbacks remove only
                    // runnable, so LOGIN_TIMEOUT still fires and repeats the same spinner reset.
                    handler.postDelayed(runnable, 10 * 1000);
                    handler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 10 * 1000);
                    login_loading_pBar.setVisibility(View.VISIBLE);
                    // Keeps the form from taking taps while the request is pending; LOGIN_TIMEOUT
                    // and the response callbacks make it clickable again.
                    Login_sigin.setClickable(false);
                    sendUserLogin(email, pwd);
                    break;
                case LOGIN_AGAIN:
                    // Posted by LoginCheck. It goes on only when SystemUtility.checkLoginToke()
                    // returns true, and startRequest then checks the credentials once more before
                    // posting LOGIN_SIN.
                    if (SystemUtility.checkLoginToke()) {
                        startRequest();
                    }
                    break;
                case LOGIN_TIMEOUT:
                    login_loading_pBar.setVisibility(View.GONE);
                    Login_sigin.setClickable(true);
                    break;
                case LOGIN_WELCOM:
                    // Posted 2 seconds after onCreate to remove the splash background.
                    welcom_bg.setVisibility(View.GONE);
                    break;
            }

        }
    };


    /**
     * Fallback that leads to showing the form after 10 seconds. It is cancelled whenever a
     * response with a body arrives, and in onStop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(LOGIN_START);
        }
    };

    /**************************************************************************
     * @see android.app.Activity#onCreate(android.os.Bundle)
     *      开屏ToLoginActivity界面
     **************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the app-wide activity list.
        AppManager.getAppManager().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selnevik_login_activity);
        // Publishes this activity through a static field of SystemUtility; LoginCheck sets it
        // again before each login.
        SystemUtility.activity = this;
        isStop = false;
        if (mApp == null) {
            mApp = (MainApplication) getApplication();
        }
        // Must happen before any login starts, or the DeviceListEvent that follows a successful
        // login would not reach this screen.
        EventBusFactory.getInstance().register(this);

        SystemUtility.RegisterGCM(mApp, this);

        Intent agentService = new Intent(LoginActivity.this, PushMsgService.class);
        // From Android O an app in the background must start a service with
        // startForegroundService; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(agentService);
        } else {
            startService(agentService);
        }

        // Views must be bound here, before any handler message or auto-login step touches them.
        findViews();

        handler.sendEmptyMessageDelayed(LOGIN_WELCOM, 2 * 1000);

        Intent intent = getIntent();
        // Extras present when the screen is opened from a device notification.
        deviceIDNotif = intent.getStringExtra("notificationDeviceID");
        db20PhoneTime = intent.getLongExtra("phoneTime", 0);

        mApp.getCache().setSignUpEnabled(true);
        // Auto-login only when "remember" is on and both the cached email and password are
        // non-empty. Every other case asks for runtime permissions and waits for the user; the
        // auto-login path skips the permission request.
        if (mApp.getCache().isRemember()) {
            email = mApp.getCache().getUsername();
            pwd = mApp.getCache().getPassword();
            if (pwd == null || pwd.isEmpty() || email == null || email.isEmpty()) {
                PermissionUtils.onRequestPermissions(LoginActivity.this);
            } else {
                login_loading_pBar.setVisibility(View.VISIBLE);
                startRequest();
            }
        } else {
            PermissionUtils.onRequestPermissions(LoginActivity.this);
        }

    }

    /**************************************************************************
     * @see android.app.Activity#onResume()
     * 回到登录的时候，配置刷新，密码框为隐藏模式
     **************************************************************************/
    @Override
    public void onResume() {
        super.onResume();

        // Records in a static field of PushMsgService that this screen is the active one.
        PushMsgService.pushActivity = "LoginActivity";
        // Puts the password field back into masked mode each time the screen returns, matching
        // isChecked = true.
        isChecked = true;
        loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
        // Refills the field from the cache, which LoginCheck has last written.
        loginEditPass.setText(mApp.getCache().getPassword());
        loginEditPass.setSelection(loginEditPass.getText().toString().length());


        // Clears any spinner left over from a request started before the screen was left.
        login_loading_pBar.setVisibility(View.GONE);
        Login_sigin.setClickable(true);
    }

    private void findViews() {
        welcom_bg = findViewById(R.id.login_welcome_bg);
        welcome_rlt = findViewById(R.id.login_welcome_rlt);
        Login_sigin = findViewById(R.id.login_in_rl);
        // The sign-in form starts hidden; welcome_rlt with its sign-up and sign-in buttons is
        // shown first, and startLogin swaps the two.
        Login_sigin.setVisibility(View.GONE);

        login_loading_pBar = findViewById(R.id.login_loading_pBar);

        wel_signUp_btn = findViewById(R.id.wel_signUp_btn);
        wel_signUp_btn.setOnClickListener(this);
        wel_signIn_btn = findViewById(R.id.wel_signIn_btn);
        wel_signIn_btn.setOnClickListener(this);

        btn_eye = findViewById(R.id.btn_eye);
        loginBtnLogin = findViewById(R.id.loginBtnLogin);

        loginEditEmail = findViewById(R.id.loginEditEmail);
        loginEditPass = findViewById(R.id.loginEditPass);

        loginSaveCheckbox = findViewById(R.id.loginSaveCheckbox);
        loginForgetpwd = findViewById(R.id.loginForgetpwd);
        ImageView login_back_imgv = findViewById(R.id.login_back_imgv);
        loginLost_moblie = findViewById(R.id.loginLost_Mobile);
        loginSaveCheckbox_tv = findViewById(R.id.loginSaveCheckbox_tv);
        // Tints the back arrow white.
        login_back_imgv.setColorFilter(getResources().getColor(R.color.white));

        signUpEmailTips = findViewById(R.id.signUpEmailTips);
        signUpPwdTips = findViewById(R.id.signUppwdTips);

        loginLost_moblie.setOnClickListener(this);
        login_back_imgv.setOnClickListener(this);

        loginSaveCheckbox.setOnClickListener(this);
        loginBtnLogin.setOnClickListener(this);
        loginForgetpwd.setOnClickListener(this);
        btn_eye.setOnClickListener(this);
        mNameClear = findViewById(R.id.imageView_name_clear);

        mNameClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginEditEmail.setText("");
                mNameClear.setVisibility(View.INVISIBLE);

            }
        });

        // The clear button is shown only while the email field has focus and holds text.
        loginEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (loginEditEmail.getText().length() > 0 && hasFocus) {
                    mNameClear.setVisibility(View.VISIBLE);
                } else {
                    mNameClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The eye button follows the same rule for the password field.
        loginEditPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (loginEditPass.getText().length() > 0 && hasFocus) {
                    btn_eye.setVisibility(View.VISIBLE);
                } else {
                    btn_eye.setVisibility(View.INVISIBLE);
                }

            }
        });


        loginEditPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits like the login button. Returning false
                // leaves the editor action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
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
            public void afterTextChanged(Editable s) {
                // isFocusable() tells whether the view can take focus, not whether it has it, so
                // the tip and clear button show whenever the text is non-empty.
                if (loginEditEmail.getText().length() > 0 && loginEditEmail.isFocusable()) {
                    signUpEmailTips.setVisibility(View.VISIBLE);
                    mNameClear.setVisibility(View.VISIBLE);
                } else {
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
            public void afterTextChanged(Editable s) {
                // Same rule for the password tip and the eye button.
                if (loginEditPass.getText().length() > 0 && loginEditPass.isFocusable()) {
                    signUpPwdTips.setVisibility(View.VISIBLE);
                    btn_eye.setVisibility(View.VISIBLE);
                } else {
                    signUpPwdTips.setVisibility(View.INVISIBLE);
                    btn_eye.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_eye:
                // Tapping the eye does nothing on an empty password. Otherwise it swaps between
                // visible and masked input types, keeps the cursor at the end, and flips
                // isChecked. Example: isChecked true means the tap reveals the password and sets
                // it to false; the next tap masks it again.
                String pass = loginEditPass.getText().toString();
                if (null != pass) {
                    if (0 != pass.length()) {
                        if (isChecked == true) {
                            loginEditPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            btn_eye.setImageResource(R.drawable.selnevik_eye_show);
                            // 等同于Selection.setSelection(etable.getText(), input.length());
                            loginEditPass.setSelection(loginEditPass.getText().toString().length());
                        } else {
                            loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
                            loginEditPass.setSelection(loginEditPass.getText().toString().length());
                        }
                        isChecked = !isChecked;
                    }
                }
                break;
            case R.id.wel_signUp_btn:
                // Sign-up and forgot-password open the same activity; the signUpEnabled flag in
                // the cache (true here, false at 409) selects its mode.
                mApp.getCache().setSignUpEnabled(true);
                Intent suActivityIntent = new Intent(this, SignUpEmailActivity.class);
                suActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(suActivityIntent);
                break;
            case R.id.wel_signIn_btn:
                startLogin();
                break;
            case R.id.login_back_imgv:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard for both fields before going back to the welcome buttons.
                imm.hideSoftInputFromWindow(loginEditPass.getWindowToken(), 0); //隐藏键盘
                imm.hideSoftInputFromWindow(loginEditEmail.getWindowToken(), 0);

                Login_sigin.setVisibility(View.GONE);
                welcome_rlt.setVisibility(View.VISIBLE);
                break;
            case R.id.loginSaveCheckbox:
                // The remember choice is written to the cache as soon as the box is tapped. Alpha
                // 0.5 dims the box and its label when it is off.
                if (loginSaveCheckbox.isChecked()) {
                    mApp.getCache().setRemember(true);
                    loginSaveCheckbox_tv.setAlpha(1.0f);
                    loginSaveCheckbox.setAlpha(1.0f);
                } else {
                    mApp.getCache().setRemember(false);
                    loginSaveCheckbox_tv.setAlpha(0.5f);
                    loginSaveCheckbox.setAlpha(0.5f);
                }
                break;
            case R.id.loginBtnLogin:
                LoginCheck();
                break;
            case R.id.loginForgetpwd:
                // false tells SignUpEmailActivity to run in the forgot-password mode rather than
                // sign-up.
                mApp.getCache().setSignUpEnabled(false);
                Intent intent = new Intent(this, SignUpEmailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.loginLost_Mobile:
                Intent i = new Intent(LoginActivity.this, LostMobileActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Shows the form and prefills it from the cache. The password is filled only when an email is
     * cached. If "remember" is off, the password field is cleared afterwards even if it was just
     * filled.
     */
    private void startLogin() {

        welcome_rlt.setVisibility(View.GONE);
        Login_sigin.setVisibility(View.VISIBLE);
        mApp.getCache().setSignUpEnabled(true);

        email = mApp.getCache().getUsername();
        if (email != null && !email.equals("")) {
            loginEditEmail.setText(email);
            loginEditEmail.setSelection(email.length());
            pwd = mApp.getCache().getPassword();
            if (pwd != null && !pwd.equals("")) {
                loginEditPass.setText(pwd);
                loginEditPass.setSelection(pwd.length());
            }
        } else {
            loginEditEmail.setText("");
        }

        if (mApp.getCache().isRemember()) {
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

    /************************************************************************
     * private void startRequest()
     * 当密码和邮箱都不为空的时候，通知Server接口进行用户登陆
     *
     * @return void
     ************************************************************************/
    private void startRequest() {
        // Posts LOGIN_SIN only when both credentials are non-empty; otherwise nothing happens and
        // no spinner timers are armed.
        if (pwd != null && !pwd.isEmpty() && email != null && !email.isEmpty()) {
            handler.sendEmptyMessageDelayed(LOGIN_SIN, 100);
        }
    }

    private void LoginCheck() {
        // Checks run in order and stop at the first failure with a toast: email empty, email
        // format, then the trimmed password empty.
        mLoginEmail = loginEditEmail.getText().toString();
        if (mLoginEmail == null || mLoginEmail.equals("")) {
            ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
            return;
        }

        if (!SystemUtility.isCheckEmail(mLoginEmail)) {
            ToastUtil.showToast(R.string.selnevik_toast_youxianggeshibuzhengque);
            return;
        }

        mLoginPwd = loginEditPass.getText().toString();
        if (mLoginPwd != null) {
            mLoginPwd = mLoginPwd.trim();
        }
        if (mLoginPwd == null || mLoginPwd.equals("")) {
            ToastUtil.showToast(R.string.selnevik_toast_qingshurumima);
            return;
        } else {
            // With the box checked, the password is cached and remember is on. Unchecked, the
            // cached password is blanked and remember is turned off.
            if (loginSaveCheckbox.isChecked()) {
                mApp.getCache().setRemember(true);
                mApp.getCache().setPassword(mLoginPwd);
                loginSaveCheckbox_tv.setAlpha(1.0f);
                loginSaveCheckbox.setAlpha(1.0f);
            } else {
                mApp.getCache().setRemember(false);
                mApp.getCache().setPassword("");
                loginSaveCheckbox_tv.setAlpha(0.5f);
                loginSaveCheckbox.setAlpha(0.5f);
            }
            // The previous username is read before it is overwritten below, so a change of account
            // can be detected.
            String name = mApp.getCache().getUsername();

            SystemUtility.activity = this;
            mLoginEmail = loginEditEmail.getText().toString();
            email = mLoginEmail;
            pwd = mLoginPwd;
            // The queued message runs after this method returns, so the cache updates below are in
            // place before LOGIN_AGAIN is handled.
            handler.sendEmptyMessageDelayed(LOGIN_AGAIN, 100);

            if (mLoginEmail != null && !mLoginEmail.isEmpty()) {
                mApp.getCache().setUsername(mLoginEmail);
                if (name != null && !name.equals(email)) {
                    SelnevikManager.getAccountManager(LoginActivity.this).clearAccountList();
                }
            } else {
                mApp.getCache().setUsername("");
            }

            // The earlier check means mLoginPwd is non-null and non-empty here, so the else branch
            // runs and caches the password whatever the checkbox state.
            if (mLoginPwd == null || (mLoginPwd.isEmpty() && !mApp.getCache().isRemember())) {
                mApp.getCache().setPassword("");
            } else {
                mApp.getCache().setPassword(mLoginPwd);
            }
        }
    }

    private void sendUserLogin(String email, String password) {
        // The username is cached before the request, so it matches what was sent.
        mApp.getCache().setUsername(email);
        String url = SystemUtility.userLogin2(email, "");
        AsyncHttpClient client = new AsyncHttpClient();

        try {
            // The password is URL-encoded and sent in the "dcsn" request header; the URL is built
            // with an empty second argument. UTF-8 is always available on Java, so the catch does
            // not run in practice.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        client.addHeader("dcsn", password);
        client.setURLEncodingEnabled(true);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A response with a body cancels the 10-second fallback, is parsed, and resets the
                // spinner. A null body changes nothing and leaves the reset to LOGIN_TIMEOUT.
                if (responseBody != null) {
                    String response = new String(responseBody);
                    handler.removeCallbacks(runnable);
                    responseMsg(response);

                    login_loading_pBar.setVisibility(View.GONE);
                    Login_sigin.setClickable(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Error responses that carry a body are parsed the same way, so a status code in
                // the body is handled by responseMsg even on HTTP failure.
                if (responseBody != null) {
                    String response = new String(responseBody);
                    responseMsg(response);
                    handler.removeCallbacks(runnable);
                    login_loading_pBar.setVisibility(View.GONE);
                    Login_sigin.setClickable(true);
                }
            }
        });
    }

    private void responseMsg(String response) {
        String status = null;
        try {
            JSONObject mMsg = new JSONObject(response);
            // Walks all keys, capturing "status" and storing "token" in the static
            // SystemUtility.AMToken.
            Iterator<?> it1 = mMsg.keys();
            while (it1.hasNext()) {
                String key = it1.next().toString();
                if (key.equals("status")) {
                    status = mMsg.getString(key);
                    continue;
                }
                if (key.equals("token")) {
                    SystemUtility.AMToken = mMsg.getString(key);
                    continue;
                }
            }
            if (status == null) {
                // If no status was seen, getString throws JSONException. It is caught below and
                // ignored, so the method does nothing further.
                JSONObject object = new JSONObject(response);
                status = object.getString("status");
            }
            if (status.equals("200")) {
                // Success order: push connection, user photo, user info, then the device-list
                // request posted 200 ms later with the current email and pwd.
                PushMsgService.onConnectUserMqtt();
                SystemUtility.sendGetUserPhoto(email);
                SystemUtility.sendGetUserInfo();
                //通过eventbus 获取设备列表
                EventBusFactory.getInstance().postDelayed(new GetDeviceList(this, email, pwd), 200);

                // Without a notification device id the main screen opens at once. Otherwise
                // opening it waits for DeviceListEvent, so the id can be passed along.
                if (deviceIDNotif == null) {
                    Intent it = new Intent(LoginActivity.this, MainActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                }
                SelnevikCloudLogin();
            } else if ("462".equals(status)) {
                if (this != null) {
                    ToastUtil.showToast(R.string.selnevik_toast_status_accounterror);
                }
            } else if ("466".equals(status)) {
                if (this != null) {
                    ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
                }
            } else if ("465".equals(status) || "404".equals(status)) {
                SystemUtility.doDownloadUacToken(this, true);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Second login to the cloud service. It takes the credentials from the cache rather than from
     * the fields and posts them as a JSON body.
     */
    private void SelnevikCloudLogin(){
        String userEmail = mApp.getCache().getUsername();
        String password = mApp.getCache().getPassword();
        String url = SystemUtility.getSelnevikCloudLoginURL();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", userEmail);
            jsonObject.put("password", password);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            // MainApplication.mApp is passed as the request context.
            client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("SelnevikCloud", response.toString());
                    try {
                        // When isLogin is true, the token and the flag "1" are stored, and each
                        // user key is copied with a "Cloud" prefix; for example, key "name"
                        // becomes "Cloudname". When it is false, only the flag "0" is stored. A
                        // missing key throws, which is printed and leaves the cache as it was.
                        boolean isLogin = response.getBoolean("isLogin");
                        if(isLogin){
                            String token = response.getString("token");
                            mApp.getMemoryCache().set("Cloudtoken", token);
                            mApp.getMemoryCache().set("CloudisLogin", "1");
                            JSONObject jsonObject = response.getJSONObject("user");
                            Iterator<?> it1 = jsonObject.keys();
                            while (it1.hasNext()) {
                                String key = it1.next().toString();
                                String value = jsonObject.getString(key);
                                mApp.getMemoryCache().set("Cloud"+key, value);
                            }
                        }
                        else{
                            mApp.getMemoryCache().set("CloudisLogin", "0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed request only runs the default handling, so no cloud flag is set.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*********************************************
     * @param e
     * 登陆成功通知重新取设备列表，然后后跳转到mainactivity
     ********************************************/

    public void onEventMainThread(DeviceListEvent e) {
        // Acts only for logins started from a notification. It forwards the device id and the
        // "itemEvent" extra to MainActivity, then clears deviceIDNotif so later events do not
        // reopen it.
        if (deviceIDNotif != null) {
            String itemEvent = getIntent().getStringExtra("itemEvent");
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("notificationDeviceID", deviceIDNotif);
            intent.putExtra("itemEvent", itemEvent);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            deviceIDNotif = null;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent() call in the DeviceListEvent handler see this newer
        // intent. An intent without extras keeps the previous notification values.
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            deviceIDNotif = bundle.getString("notificationDeviceID");
            db20PhoneTime = bundle.getLong("phoneTime", 0);
        }
    }

    public void onEventMainThread(LoginUserEvent e) {
        // Resends the login with the current email and pwd; unlike LOGIN_SIN it shows no spinner
        // and arms no timers.
        sendUserLogin(email, pwd);
    }

    @Override
    public void onStop() {
        // Cancels the 10-second fallback so the form is not switched in while the screen is
        // stopped. Other queued messages stay pending.
        handler.removeCallbacks(runnable);
        super.onStop();
        isStop = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStop = false;
        // Matches the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exits on a second back press within 3 seconds. Example: presses at 10000 ms and
            // 11500 ms give t = 1500, clicks = 2, so "0" is cached as the exit value and the
            // process ends. A second press at 14000 ms gives t = 4000, which starts a new window
            // with clicks = 1. The first press returns false without calling super.
            long t1 = System.currentTimeMillis();
            long t = t1 - t0;
            clicks++;
            if (t > 3 * 1000) {
                t0 = t1;
                clicks = 1;
            }
            if (clicks == 1) {
                return false;
            } else if (clicks == 2) {
                mApp.getCache().setExit("0");
                System.exit(0);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**************************************************************************
     *
     * @see android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])
     *      获得动态请求权限的回调
     **************************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE:
                // A dialog follows only if record-audio, phone-state or write-storage is denied;
                // other denied permissions are ignored. An empty result array skips the loop, so
                // no dialog appears.
                Boolean requiredGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) //录音权限
                            requiredGranted = false;

                        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) //通知电话识别权限
                            requiredGranted = false;

                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) //写入存储权限
                            requiredGranted = false;
                    }
                }
                if (!requiredGranted) {
                    permissionDialog();
                }
                break;
            default:
                break;
        }
    }

    private void permissionDialog() {
        // The dialog is shown before its window content is set, and is then stretched to full
        // screen.
        final Dialog build = new Dialog(this, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setContentView(R.layout.h4_custom_dialog);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        final Button cancelButton = build.findViewById(R.id.custom_dialog_cancel_1);
        final Button okButton = build.findViewById(R.id.custom_dialog_ok_1);
        final TextView prv_warning = build.findViewById(R.id.prv_warning);
        final TextView dialog_tv = build.findViewById(R.id.dialog_tv);
        // The buttons' roles are reversed relative to their ids: cancelButton is labelled yes and
        // opens the settings, and okButton is labelled no and only dismisses.
        cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        okButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
        cancelButton.setTextColor(getResources().getColor(R.color.white));
        okButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));

        okButton.setText(R.string.selnevik_no);
        cancelButton.setText(R.string.selnevik_yes);

        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.selnevik_open_permission);
        dialog_tv.setTextSize(19);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's details page in system settings, built from a "package" URI
                // with the app's package name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                build.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

    }

}
