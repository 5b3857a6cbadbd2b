/*
 * Collects a new password twice, rates its strength as it is typed, checks both entries when the
 * next button is tapped, then sends the password to the server and opens the next screen when the
 * reply's status is "200". The email read from the launching intent travels with the password
 * through sendSetPassword into responseMsg. On success responseMsg stores both in the app cache
 * and passes them on as extras. The cache's isSignUpEnabled flag is read twice: findViews uses it
 * to set the title and show or hide the strength meter, and responseMsg uses it to pick
 * SignUpUserNameActivity or SignUpOKActivity. The uploading dialog opened before the request is
 * closed in responseMsg and again in onStop.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.utils.PassWordUtil;
import com.selnevik.utils.SelnevikDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpSetPwdActivity extends BaseActivity {

	private ImageView signUpBack;
	private TextView signUpNext;
	private TextView signUpPwdTips;
	private EditText signUpPwd;
	private TextView reSignUpTips;
	private EditText reSignUpPwd;
	private ImageView pwd_delete_iv;
	private ImageView re_pwd_delete_iv;
	private TextView pwdError;
	private boolean isChecked = true;
	private String email;
	private ImageButton signUp_eye;
	/**
	 * Holds the intent for the next screen, built in responseMsg once the server returns status
	 * "200".
	 */
	private Intent intent;

	private View pwd_current_ly_1;
	private View pwd_current_ly_2;
	private View pwd_current_ly_3;
	private TextView pwd_current_ly_tv;
	private RelativeLayout pwd_current_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up3);

		Intent intent = getIntent();
		// getExtras() returns null when the launcher put no extras, so the caller must supply an
		// "email" extra or this line throws.
		email = intent.getExtras().getString("email");
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the shared static field points back at this
		// screen after a later screen is closed.
		SystemUtility.activity = this;
	}

	private void findViews() {
		signUpBack = (ImageView) findViewById(R.id.signUpBack);
		signUpNext = (TextView) findViewById(R.id.signUpNext);
		signUpPwdTips = (TextView) findViewById(R.id.signUpPwdTips);
		signUpPwd = (EditText) findViewById(R.id.signUpPwd);
		reSignUpTips = (TextView) findViewById(R.id.reSignUpTips);
		reSignUpPwd = (EditText) findViewById(R.id.reSignUpPwd);
		pwdError = (TextView) findViewById(R.id.selnevik_sinUP_pwd);

		pwd_current_ly_1 = findViewById(R.id.pwd_current_ly_1);
		pwd_current_ly_2 = findViewById(R.id.pwd_current_ly_2);
		pwd_current_ly_3 = findViewById(R.id.pwd_current_ly_3);
		pwd_current_ly_tv = (TextView) findViewById(R.id.pwd_current_ly_tv);
		pwd_current_rl = (RelativeLayout) findViewById(R.id.pwd_current_rl);

		pwd_delete_iv = (ImageView) findViewById(R.id.pwd_delete_iv);
		re_pwd_delete_iv = (ImageView) findViewById(R.id.re_pwd_delete_iv);

		TextView titleName = (TextView) findViewById(R.id.signUpPage);
		// The cache flag picks the title, and decides whether the strength meter and the password
		// hint appear at all.
		if (mApp.getCache().isSignUpEnabled()) {
			titleName.setText(getString(R.string.selnevik_email_sinup_3of4));
			pwd_current_rl.setVisibility(View.VISIBLE);
			signUpPwd.setHint(getString(R.string.selnevik_password));
		} else {
			pwd_current_rl.setVisibility(View.GONE);
			titleName.setText(getString(R.string.selnevik_email_sinup_forgat));
		}
		signUpPwdTips.setText(getString(R.string.selnevik_email_sinup_new_password));
		reSignUpTips.setText(getString(R.string.selnevik_email_sinup_confirm));

		// Every clickable view uses this activity as its listener, and onClick tells them apart by
		// view id.
		pwd_delete_iv.setOnClickListener(this);
		re_pwd_delete_iv.setOnClickListener(this);
		signUpBack.setOnClickListener(this);
		signUpNext.setOnClickListener(this);

		// The clear icon shows only while its own field has focus, so at most one of the two icons
		// is visible at a time.
		signUpPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwd_delete_iv.setVisibility(View.VISIBLE);
				} else {
					pwd_delete_iv.setVisibility(View.GONE);
				}
			}
		});
		reSignUpPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					re_pwd_delete_iv.setVisibility(View.VISIBLE);
				} else {
					re_pwd_delete_iv.setVisibility(View.GONE);
				}
			}
		});

		signUpPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String pass = signUpPwd.getText().toString();
				// An empty field skips the update, so after the text is cleared the meter keeps
				// showing the last rating.
				if (pass != null && pass.length() != 0) {
					// A null level is treated as "Weak", so the switch below never receives null.
					String result = PassWordUtil.getPwdSecurityLevel(pass);
					if (result == null) {
						result = "Weak";
					}
					// Each level lights exactly one of the three segments: that segment gets the
					// level colour at full opacity, and the other two get device_set_top at 0.4
					// alpha. For example, "Medium" lights only segment 2. Any unrecognised label
					// falls to default, which looks the same as "Weak".
					switch (result) {
						case "Weak":
							pwd_current_ly_tv.setText(getString(R.string.selnevik_login_new_password_weak));
							pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
							pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
							pwd_current_ly_1.setAlpha(1.0f);
							pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.device_set_top));
							pwd_current_ly_2.setAlpha(0.4f);
							pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.device_set_top));
							pwd_current_ly_3.setAlpha(0.4f);
							break;
						case "Medium":
							pwd_current_ly_tv.setText(getString(R.string.selnevik_login_new_password_medium));
							pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_medium));
							pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.device_set_top));
							pwd_current_ly_1.setAlpha(0.4f);
							pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_medium));
							pwd_current_ly_2.setAlpha(1.0f);
							pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.device_set_top));
							pwd_current_ly_3.setAlpha(0.4f);
							break;
						case "Strong":
							pwd_current_ly_tv.setText(getString(R.string.selnevik_login_new_password_strong));
							pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_strong));
							pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.device_set_top));
							pwd_current_ly_1.setAlpha(0.4f);
							pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.device_set_top));
							pwd_current_ly_2.setAlpha(0.4f);
							pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_strong));
							pwd_current_ly_3.setAlpha(1.0f);
							break;
						default:
							pwd_current_ly_tv.setText(getString(R.string.selnevik_login_new_password_weak));
							pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
							pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
							pwd_current_ly_1.setAlpha(1.0f);
							pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.device_set_top));
							pwd_current_ly_2.setAlpha(0.4f);
							pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.device_set_top));
							pwd_current_ly_3.setAlpha(0.4f);
							break;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				if (length > 0) {
					signUpPwdTips.setVisibility(View.VISIBLE);
				} else {
					signUpPwdTips.setVisibility(View.GONE);
				}
				// Any edit to the first field hides a stale error from the last tap on next.
				pwdError.setVisibility(View.GONE);
			}
		});
		reSignUpPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String pass1 = signUpPwd.getText().toString().trim();
				String pass2 = reSignUpPwd.getText().toString().trim();
				if (!pass1.equals(pass2)) {
				}
				pwdError.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The next button reaches full opacity when the confirm field's length equals the
				// first field's length, whatever the characters. For example, "abc1" and "abcd"
				// both have 4 characters, so the button is lit. It drops back to 0.5 only when the
				// confirm field is emptied. Alpha is only a visual cue, and onClick does the real
				// checks.
				int length = s.length();
				if (length > 0) {
					reSignUpTips.setVisibility(View.VISIBLE);
					if (length == signUpPwd.length()) {
						signUpNext.setAlpha(1.0f);
					}
				} else {
					reSignUpTips.setVisibility(View.GONE);
					signUpNext.setAlpha(0.5f);
				}
			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signUpBack:
				finish();
				break;

			case R.id.signUpNext:
				// The checks run in this order: first field empty, second field empty, the two
				// differ, then getIsSpecialPass fails. Only the first failing check shows its
				// message in pwdError. Comparison uses trimmed text, so "abc1 " and "abc1" match
				// and "abc1" is what is sent.
				String pass1 = signUpPwd.getText().toString().trim();
				String pass2 = reSignUpPwd.getText().toString().trim();
				if (pass1 != null) {
					pass1 = pass1.trim();
				}
				if (pass2 != null) {
					pass2 = pass2.trim();
				}
				if (pass1 == null || pass1.equals("")) {
					pwdError.setText(R.string.selnevik_toast_qingshurumima);
					pwdError.setVisibility(View.VISIBLE);
				} else if (pass2 == null || pass2.equals("")) {
					pwdError.setText(R.string.selnevik_toast_qingzaicishurumima);
					pwdError.setVisibility(View.VISIBLE);
				} else if (!pass1.equals(pass2)) {
					pwdError.setText(R.string.selnevik_toast_liangcimimashurubuyizhi);
					pwdError.setVisibility(View.VISIBLE);
				} else if (!SystemUtility.getIsSpecialPass(pass1)) {
					pwdError.setText(R.string.selnevik_toast_lmimabixushishuzihezimuzucheng);
					pwdError.setVisibility(View.VISIBLE);
				} else {
					// The dialog is shown with 10 * 1000 = 10000 before the asynchronous request
					// starts. responseMsg or onStop closes it.
					SelnevikDialog.showUploading.show(10 * 1000);
					sendSetPassword(email, pass1);
				}
				break;

			case R.id.pwd_delete_iv:
				// Setting empty text fires the watchers, which hide the tip label and the error.
				signUpPwd.setText("");
				break;

			case R.id.re_pwd_delete_iv:
				reSignUpPwd.setText("");
				break;
		}
	}


	/**
	 * Closes the dialog first on every path, then looks for a top-level "status" key. A missing
	 * key, or a body that is not JSON, throws JSONException. The empty string sent by onFailure
	 * also throws. In every such case the catch shows the message for getFailType("").
	 */
	private void responseMsg(String result, String email, String password) {
		SelnevikDialog.showUploading.close();
		String status = null;
		try {
			JSONObject mMsg = new JSONObject(result);
			Iterator it = mMsg.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				if (key.equals("status")) {
					status = mMsg.getString(key);
				}
			}
			// Parses the body again and asks for "status" directly, which throws JSONException
			// when the key is absent and so lands in the catch.
			if (status == null) {
				JSONObject jsonResult = new JSONObject(result);
				status = jsonResult.getString("status");
			}
			if (status.equals("200")) {
				// Email and password go into the cache before navigation. The "email" and
				// "password" extras below are what SignUpUserNameActivity reads in onCreate. This
				// screen is not finished, so back returns to it.
				mApp.getCache().setUsername(email);
				mApp.getCache().setPassword(password);

				SelnevikDialog.showUploading.close();
				if (mApp.getCache().isSignUpEnabled()) {
					intent = new Intent(SignUpSetPwdActivity.this, SignUpUserNameActivity.class);
				} else {
					intent = new Intent(SignUpSetPwdActivity.this, SignUpOKActivity.class);
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("email", email);
				mBundle.putString("password", password);
				intent.putExtras(mBundle);
				startActivity(intent);
			} else {
				// Any status other than "200" is passed to getFailType to pick the dialog text.
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}
		} catch (JSONException e) {
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}

	/**
	 * Builds the URL with setPw2 from the email and an empty second argument. The password is not
	 * in the URL: it travels UTF-8 URL-encoded in the "dcsn" header, so "a b&c" is sent as
	 * "a+b%26c".
	 */
	private void sendSetPassword(final String email, final String password) {
		String url = SystemUtility.setPw2(email, "");
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		String content = password;
		try {
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.addHeader("dcsn", content);
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(sf);
		// GET runs asynchronously, and both callbacks hand the same email and password to
		// responseMsg.
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = null;
				// Decoded with the platform default charset.
				response = new String(responseBody);
				responseMsg(response, email, password);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure that carries a body still goes through responseMsg, so the server's
				// status is shown. A failure with no body is handled as unparseable JSON, so the
				// dialog closes and the generic failure message is shown.
				if (responseBody != null) {
					String response = null;
					response = new String(responseBody);
					responseMsg(response, email, password);
				} else {
					responseMsg("", email, password);
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the uploading dialog whenever the screen stops, including when the next screen
		// has been started over it.
		SelnevikDialog.showUploading.close();
	}

}
