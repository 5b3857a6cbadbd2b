/*
 * Sends a lost-phone request: it shows a code image downloaded from the server, collects email,
 * password and the typed code, and posts them as JSON. onCreate builds the views and fetches the
 * first image, tapping the image fetches a new one, and the send button runs sendLostPhone. An
 * uploading dialog is shown before the post and is closed in each response callback. The server's
 * status string chooses which toast appears.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LostMobileActivity extends Activity implements View.OnClickListener{

    private ImageView code_iv;
    private EditText email_et;
    private EditText pwd_et;
    private EditText code_et;
    private Button send_bt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_frag_lost_mobile);
        initView();
        getLostPhoneCode();
    }

    /**
     * A new AsyncHttpClient is used on each call. If the request fails, onFailure does nothing, so
     * the image already shown stays in place.
     */
    private void getLostPhoneCode() {
        String url = SystemUtility.getLostPhoneCodeUrl();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get( url,new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // decodeByteArray returns null for bytes that are not a decodable image, and
                // setImageBitmap(null) then leaves the view empty.
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                code_iv.setImageBitmap(bmp);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }

    private void initView() {
        ImageView back_im = (ImageView) findViewById(R.id.back_im);
        back_im.setColorFilter(getResources().getColor(R.color.white));

        back_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        code_iv = (ImageView) findViewById(R.id.code_iv);
        email_et = (EditText) findViewById(R.id.lost_phone_email);
        pwd_et = (EditText) findViewById(R.id.lost_phone_pwd);
        code_et = (EditText) findViewById(R.id.lost_phone_code);
        send_bt = (Button) findViewById(R.id.lost_phone_send_bt);
        // Both views share this activity's onClick, which dispatches on the view id.
        code_iv.setOnClickListener(this);
        send_bt.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as SystemUtility's current activity each time it returns to the
        // foreground.
        SystemUtility.activity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.code_iv:
                getLostPhoneCode();
                break;
            case R.id.lost_phone_send_bt:
                sendLostPhone();
                break;


        }
    }

    /**
     * The fields are trimmed and checked in order: email, password, code. The first empty one
     * shows its own toast and returns. For example, email "a@b" with a blank password toasts the
     * password message, and no dialog or request follows.
     */
    private void sendLostPhone() {
        String email = email_et.getText().toString().trim();
        String pwd = pwd_et.getText().toString().trim();
        String code = code_et.getText().toString().trim();

        if (TextUtils.isEmpty(email)){
            ToastUtil.showToast(R.string.lost_phone_toast_input_email);
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            ToastUtil.showToast(R.string.lost_phone_toast_input_password);
            return;
        }
        if (TextUtils.isEmpty(code)){
            ToastUtil.showToast(R.string.lost_phone_toast_input_code);
            return;
        }

        // Shown only after validation passes, so an early return never leaves it open. The success
        // callback and both failure callbacks below each close it.
        SelnevikDialog.showUploading.show(15 * 1000);

        String url = SystemUtility.getLostPhoneSendUrl();
        // Body shape: {"user", "pwd", "code", "type":"dc", "lang"}. A JSONException from put is
        // only printed, so any key that fails to be added is simply missing from the body.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user",email);
            jsonObj.put("pwd",pwd);
            jsonObj.put("code",code);
            jsonObj.put("type","dc");
            jsonObj.put("lang", SystemUtility.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ByteArrayEntity entity = null;
        try {
            // The JSON is sent as UTF-8 bytes, and the entity is tagged application/json, the same
            // content type passed to post below.
            entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient  asyncHttpClient = new AsyncHttpClient();

        // The application object, not this activity, is given as the request context.
        asyncHttpClient.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                SelnevikDialog.showUploading.close();
                if (null != response){
                    try {

                        // Both keys must exist. If either is missing, getString throws, the catch
                        // below prints it, and no toast appears.
                        String status = response.getString("status");
                        String desc = response.getString("desc");
                        // Each of the four listed status strings maps to its own toast resource.
                        // Any other status closes the dialog and shows nothing.
                        if ("460".equals(status)){
                            ToastUtil.showToast(R.string.lost_phone_status_invalid_code);
                        }else if ("464".equals(status)){
                            ToastUtil.showToast(R.string.lost_phone_status_wrong_pwd);
                        }else if ("466".equals(status)){
                            ToastUtil.showToast(R.string.lost_phone_status_user_not_exist);
                        }else if ("200".equals(status)){
                            ToastUtil.showToast(R.string.lost_phone_status_sucess);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Used when the error body parses as JSON. It shows the generic failure toast, closes
            // the dialog, and logs the body when there is one.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showToast(R.string.lost_phone_fail);
                SelnevikDialog.showUploading.close();
                if (null != errorResponse){
                    Log.e("lostMobile","errorResponse.................."+errorResponse.toString());
                }
            }

            // Used when the error body is not JSON. It gives the same toast and closes the dialog
            // the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showToast(R.string.lost_phone_fail);
                SelnevikDialog.showUploading.close();
            }
        });

    }
}
