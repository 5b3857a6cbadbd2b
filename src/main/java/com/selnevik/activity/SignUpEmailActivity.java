/*
 * Collects an email address, checks its format as the user types, and on Next sends it to one of
 * two server requests chosen by the cached sign-up flag: resend-activation when sign-up is
 * enabled, reset-password otherwise. Both requests go through getHttps, which runs an asynchronous
 * GET and hands any response body, from success or failure, to responseMsg. responseMsg reads the
 * JSON "status" field and then does one of three things: it opens SignUpCodeActivity with the
 * email, shows an inline message under the field, or shows a failure dialog. The uploading dialog
 * opened before the request is closed on each reply path and again in onStop.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpEmailActivity extends BaseActivity {

    private EditText signUpEditEmail;
    private ImageView signUpBack;
    /**
     * email_Already_exist is shared by two messages: the "already exists" text set in responseMsg
     * and the wrong-format text set in onClick.
     */
    private TextView signUpNext, email_Already_exist;
    private ImageView email_delete_iv;
    private TextView signUpEmailTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_sign_up1);
        findViews();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in the static SystemUtility.activity field on every resume, so the
        // field points at this screen while it is in front.
        SystemUtility.activity = this;
    }

    private void findViews() {
        email_Already_exist = (TextView) findViewById(R.id.selnevik_sinUP_email);
        // The message view starts hidden and appears only after a format error or a "463" status.
        email_Already_exist.setVisibility(View.GONE);
        signUpBack = (ImageView) findViewById(R.id.signUpBack);
        signUpNext = (TextView) findViewById(R.id.signUpNext);
        signUpEmailTips = (TextView) findViewById(R.id.signUpEmailTips);
        signUpEditEmail = (EditText) findViewById(R.id.signUpEditEmail);
        email_delete_iv = (ImageView) findViewById(R.id.edit_delete_iv);
        final View bottom_view = findViewById(R.id.bottom_view);
        TextView titleName = (TextView) findViewById(R.id.signUpPage);
        // The same cached flag later decides in onClick which request is sent, so the title and
        // the request follow one setting.
        if (mApp.getCache().isSignUpEnabled()) {
            titleName.setText(getString(R.string.selnevik_email_sinup_1of4));
        } else {
            titleName.setText(getString(R.string.selnevik_email_sinup_forgat));
        }
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        email_delete_iv.setOnClickListener(this);

        signUpEditEmail.setOnClickListener(this);
        // The bottom view is drawn at alpha 0.8 while the field has focus and at 0.5 otherwise.
        signUpEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bottom_view.setAlpha(0.8f);
                } else {
                    bottom_view.setAlpha(0.5f);
                }
            }
        });
        signUpEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) { //软键盘点击完成后自动将软键盘收起
                    InputMethodManager imm = (InputMethodManager) SignUpEmailActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(signUpEditEmail.getWindowToken(), 0);
                }
                // Returning false leaves the event unconsumed, so the default editor-action
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });
        signUpEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field text is checked on each change. Next is fully opaque only while
                // it passes isCheckEmail, but it stays clickable either way, which is why onClick
                // checks the format again.
                if (SystemUtility.isCheckEmail(signUpEditEmail.getText().toString())) {
                    signUpNext.setAlpha(1.0f);

                } else {
                    signUpNext.setAlpha(0.5f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon and the tips are visible only while the field is non-empty.
                // Tapping the delete icon sets the text to "", which hides both again through this
                // same callback.
                int count = s.length();
                if (count > 0) {
                    email_delete_iv.setVisibility(View.VISIBLE);
                    signUpEmailTips.setVisibility(View.VISIBLE);
                } else {
                    email_delete_iv.setVisibility(View.GONE);
                    signUpEmailTips.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpBack:
                finish();
                break;
            case R.id.signUpNext:
                // The text is trimmed first, so input of only spaces counts as empty and shows the
                // enter-email toast rather than the format error.
                String email = signUpEditEmail.getText().toString().trim();
                if (email == null || email.equals("")) {
                    ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
                } else if (!SystemUtility.isCheckEmail(email)) {
                    email_Already_exist.setVisibility(View.VISIBLE);
                    email_Already_exist.setText(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
                } else {
                    // The uploading dialog is opened before the request is sent. responseMsg, the
                    // body-less failure path and onStop close it.
                    SelnevikDialog.showUploading.show(10000);
                    if (email != null) {
                        // Sign-up enabled sends type 1 through the resend-activation URL;
                        // otherwise type 2 goes through the reset-password URL.
                        if (mApp.getCache().isSignUpEnabled()) {
                            sendResendAct(email, 1);
                        } else {
                            sendResetPw(email, 2);
                        }
                    }


                }
                break;
            case R.id.edit_delete_iv:
                signUpEditEmail.setText("");
                break;
        }
    }

    private void sendResetPw(String email, int type) {
        String url = SystemUtility.resetPw2(email);
        getHttps(url, type);
    }

    private void sendResendAct(String email, int type) {
        String url = SystemUtility.uResendAct2(email);
        getHttps(url, type);
    }

    private void getHttps(String url, final int type) {
        // The email is read again from the field, trimmed, and captured by the handler; this is
        // the value later passed to SignUpCodeActivity.
        final String email = signUpEditEmail.getText().toString().trim();
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request builds a new client and sets on it the SSL socket factory supplied by
        // SystemUtility.
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                String response = new String(body);
                responseMsg(response, email);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A failure that carries a body is parsed the same way as a success, so the
                // server's status field still drives the screen. Only a failure with no body goes
                // straight to the generic getFailType("") dialog.
                if (body != null) {
                    String response = new String(body);
                    responseMsg(response, email);
                } else {
                    SelnevikDialog.showUploading.close();
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
                }

            }


        });
    }

    private void responseMsg(String response, String email) {
        try {
            // The dialog is closed before any parsing, so it is dismissed even when the body is
            // not valid JSON.
            SelnevikDialog.showUploading.close();
            String status = null;
            try {
                JSONObject mMsg = new JSONObject(response);
                // Keys are scanned for "status". If none is found, the fallback getString on a
                // fresh parse throws JSONException, which ends in the generic failure dialog.
                for (Iterator<?> it = mMsg.keys(); it.hasNext(); ) {
                    String key = it.next().toString();
                    if (key.equals("status")) {
                        status = mMsg.getString(key);
                    }
                }
                if (status == null) {
                    status = new JSONObject(response).getString("status");
                }
                // Example: {"status":"200"} hides the message and opens SignUpCodeActivity with
                // the "email" extra. {"status":"463"} shows the already-exist text under the
                // field. Any other value, such as "500", is passed to getFailType for the dialog
                // text.
                if (status.equals("200")) {
                    email_Already_exist.setVisibility(View.GONE);
                    Intent intent = new Intent(this, SignUpCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("email", email);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (status.equals("463")) {
                    email_Already_exist.setVisibility(View.VISIBLE);
                    email_Already_exist.setText(getString(R.string.selnevik_email_sinup));
                } else {
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
                }

            } catch (JSONException e) {
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
            }
        } finally {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the uploading dialog when the screen stops, so it does not stay over the next
        // activity, such as SignUpCodeActivity, after a 200 reply.
        SelnevikDialog.showUploading.close();
    }
}
