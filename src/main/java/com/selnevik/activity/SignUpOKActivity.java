/*
 * Shows the last screen of either the sign-up or the forgotten-password flow, choosing its texts
 * from the cached sign-up flag. Its button clears the cached password and opens LoginActivity with
 * the "tlag" extra set to "1". sendUserLogin stores the email as the cached username and sends a
 * login GET with the URL-encoded password in the "dcsn" header. On status "200" it saves the
 * returned token in SystemUtility.AMToken, posts a GetDeviceList event and opens MainActivity;
 * other replies and failures close the uploading dialog and show a failure message.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.event.GetDeviceList;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.SelnevikDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpOKActivity extends BaseActivity {

    private Button registerBtnok;
    private TextView tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_register_ok);
        findViews();


    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtility.activity = this;
    }

    private void findViews() {
        TextView title = (TextView) findViewById(R.id.text_title);
        registerBtnok = (Button) findViewById(R.id.registerBtnok);
        tips = (TextView) findViewById(R.id.tips);
        registerBtnok.setOnClickListener(this);

        TextView titleName = (TextView) findViewById(R.id.tips1);
        // Sign-up shows the congratulation tip and the tips1 view; the reset-password path hides
        // tips1 and shows the new-password tip. The title text is cleared in both cases.
        if (mApp.getCache().isSignUpEnabled()) {  //注册
            tips.setText(R.string.selnevik_email_sinup_congratulations);
            titleName.setVisibility(View.VISIBLE);
            title.setText("");
        } else {                                          //忘记密码
            titleName.setVisibility(View.GONE);
            title.setText("");
            tips.setText(R.string.selnevik_email_sinup_ok_new_password);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerBtnok:
                // Only the cached password is emptied before LoginActivity opens; the cached
                // username is left as it was.
                mApp.getCache().setPassword("");
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("tlag", "1");
                startActivity(intent);

                break;
        }
    }

    private void sendUserLogin(final String email, String password) {
        //获取登录的TOKEN
        mApp.getCache().setUsername(email);
        // The URL is built with an empty password; the real password travels only in the "dcsn"
        // header.
        String url = SystemUtility.userLogin2(email, "");

        final AsyncHttpClient client = new AsyncHttpClient();
        final MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        // pwd keeps the raw password for the GetDeviceList event, because password is reassigned
        // to its URL-encoded form just below.
        final String pwd = password;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch, which
            // would leave the raw password in place, does not run in practice.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("dcsn", password);
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                String response = new String(body);
                try {
                    JSONObject obj = new JSONObject(response);
                    String ret = obj.getString("status");
                    // On "200" the token is stored and the dialog closed before the event is
                    // posted and MainActivity started; the remember flag is set last.
                    if (ret.equals("200")) {
                        SystemUtility.AMToken = obj.getString("token");
                        SelnevikDialog.showUploading.close();
                        EventBusFactory.postEvent(new GetDeviceList(SignUpOKActivity.this, email, pwd));
                        Intent intent = new Intent(SignUpOKActivity.this, MainActivity.class);
                        startActivity(intent);
                        mApp.getCache().setRemember(true);
                    } else {
                        // Any other status, or a body that is not JSON, closes the dialog and
                        // shows the getFailType text for that status or for "".
                        SelnevikDialog.showUploading.close();
                        SelnevikDialog.showMessageDialog(SystemUtility.getFailType(ret));
                    }
                } catch (JSONException e) {
                    SelnevikDialog.showUploading.close();
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                }
                SelnevikDialog.showUploading.close();
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any uploading dialog still open once this screen is no longer visible, for
        // example after MainActivity has started.
        SelnevikDialog.showUploading.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
