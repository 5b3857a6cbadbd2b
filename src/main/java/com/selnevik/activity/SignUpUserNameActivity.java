/*
 * Collects a nickname after the password step and sends it together with the email and password
 * passed in the intent extras. When the server answers "200" it opens SignUpPhotoActivity.
 * findViews adds a byte-limit watcher and a watcher that toggles the clear icon, tip and button
 * opacity. onClick validates the field and calls sendUserStatusInfo, whose callbacks feed
 * responseMsg. The uploading dialog shown before the request is closed on every response path and
 * again in onStop.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpUserNameActivity extends BaseActivity {

    private ImageView signUpBack;
    private TextView signUpNext;
    private TextView signUpUserNameTips;
    private EditText signUpUserName;
    private String email;
    private String password;
    private ImageView edit_delete_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_sign_up4);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects the "email" and "password" extras that SignUpSetPwdActivity.responseMsg puts.
        // getExtras() returns null when there are none, and then this line throws.
        email = bundle.getString("email");
        password = bundle.getString("password");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtility.activity = this;
    }

    private void findViews() {
        edit_delete_iv = (ImageView) findViewById(R.id.edit_delete_iv);
        signUpBack = (ImageView) findViewById(R.id.signUpBack);
        signUpNext = (TextView) findViewById(R.id.signUpNext);
        signUpUserNameTips = (TextView) findViewById(R.id.signUpUserNameTips);
        signUpUserName = (EditText) findViewById(R.id.signUpUserName);
        // Watchers run in the order they are added, so ByteLimitWatcher sees each edit before the
        // visibility watcher below.
        ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(signUpUserName);
        signUpUserName.addTextChangedListener(byteLimitWatcher);

        edit_delete_iv.setOnClickListener(this);
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);

        signUpUserName.setOnClickListener(this);
        signUpUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the clear icon and tip and dims next to 0.4. Any text
                // restores all three.
                int length = s.length();
                if (length > 0) {
                    signUpNext.setAlpha(1.0f);
                    edit_delete_iv.setVisibility(View.VISIBLE);
                    signUpUserNameTips.setVisibility(View.VISIBLE);
                } else {
                    signUpNext.setAlpha(0.4f);
                    edit_delete_iv.setVisibility(View.GONE);
                    signUpUserNameTips.setVisibility(View.GONE);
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
                // Trimming turns "  abc  " into "abc" before the empty check.
                String userName = signUpUserName.getText().toString().trim();
                if (userName == null || userName.equals("")) {
                    ToastUtil.showToast(R.string.selnevik_toast_qingshuruyonghuming);
                } else {
                    // A field of only spaces is rejected; the nickname is cached and sent
                    // trimmed.
                    mApp.getCache().setUserNickname(userName);
                    userName = userName.trim();
                    // The dialog is shown with 10 * 1000 = 10000 before the asynchronous request
                    // starts. responseMsg, the no-body failure branch or onStop closes it.
                    SelnevikDialog.showUploading.show(10 * 1000);
                    sendUserStatusInfo(email, password, userName);
                }
                break;
            case R.id.edit_delete_iv:
                signUpUserName.setText("");
                break;

        }
    }


    private void sendUserStatusInfo(String email, final String password, String userName) {

        // The URL comes from userStatusInfo2 with the email, an empty second argument and the
        // nickname. The password goes UTF-8 URL-encoded in the "dcsn" header, as in
        // SignUpSetPwdActivity.
        String url = SystemUtility.userStatusInfo2(email, "", userName);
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
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String response = null;
                response = new String(responseBody);
                // Caches the field's current trimmed text again before the status is checked, so
                // the cache is updated even when the status is not "200".
                mApp.getCache().setUserNickname(signUpUserName.getText().toString().trim());
                responseMsg(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A failure with no body closes the dialog and shows getFailType("").
                if (responseBody != null) {
                    String response = null;
                    response = new String(responseBody);
                    responseMsg(response);
                } else {
                    SelnevikDialog.showUploading.close();
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
                }
            }

        });
    }

    /**
     * Same status lookup as in SignUpSetPwdActivity: a body that is not JSON, or one with no
     * "status" key, ends in the catch with getFailType(""). The dialog is closed in each branch.
     */
    private void responseMsg(String result) {
        String status = null;
        Intent intent;
        try {
            JSONObject mMsg = new JSONObject(result);
            Iterator it = mMsg.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                if (key.equals("status")) {
                    status = mMsg.getString(key);
                }
            }
            if (status == null) {
                JSONObject jsonResult = new JSONObject(result);
                status = jsonResult.getString("status");
            }
            if (status.equals("200")) {
                SelnevikDialog.showUploading.close();
                intent = new Intent(SignUpUserNameActivity.this, SignUpPhotoActivity.class);
                // Starts the photo screen with no extras and leaves this screen on the back stack.
                startActivity(intent);
            } else {
                SelnevikDialog.showUploading.close();
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
            }
        } catch (JSONException e) {
            SelnevikDialog.showUploading.close();
            SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the uploading dialog whenever the screen stops, including after the photo screen
        // opens.
        SelnevikDialog.showUploading.close();
    }
}
