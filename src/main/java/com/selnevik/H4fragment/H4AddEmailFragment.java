/*
 * Lets the user add an email address in two steps: request a verification code for the entered
 * address, then submit the address together with that code. Both steps send an asynchronous GET
 * through AsyncHttpClient, using the SSL socket factory from SystemUtility. Every reply body goes
 * to responseMsg, which reads its "status" field and branches on the request type, 1 for the code
 * and 2 for the add. The isSend flag and the 60-second MyCountDownTimer, which shows the remaining
 * seconds from number on the send button, keep the user from requesting codes again too quickly.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class H4AddEmailFragment extends SelnevikBaseFragment implements View.OnClickListener{
    private View view;
    private Button sendEmailCode_btn;
    private Button sendAddEmail_btn;
    private ImageView email_cloes,code_cloes;
    private EditText email_edit, emailCode_edit;
    private String userEmail;
    /**
     * Started only by a "200" reply to a code request; onDestroy cancels it so no tick reaches the
     * button after the fragment is gone.
     */
    private MyCountDownTimer mc;
    /**
     * Seconds shown on the send button: set to 60 before each countdown and lowered by one on each
     * tick.
     */
    private int number;
    /**
     * Blocks repeat code requests. It is cleared after a send and set back to true in
     * MyCountDownTimer.onFinish, on a code reply other than "200", or in the add-success branch of
     * responseMsg.
     */
    private boolean isSend = true;
    /**
     * Value of getH4Gid from the cache, set in onCreateView and put into both request URLs.
     */
    private String deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_fragment_set_addemail, null);
        initView();
        initActionTitle();
        // Both values are read here, before any click can happen, because both URL builders use
        // them; userEmail is the cached account name, not the address being added.
        userEmail= mApp.getCache().getUsername();
        deviceId=mApp.getCache().getH4Gid();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void initActionTitle() {
        RelativeLayout layout=(RelativeLayout)getActivity().findViewById(R.id.h4_actionBar_rlt);
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.selnevik_add_email);
        actionBack.setImageResource(R.drawable.aw1s_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setVisibility(View.GONE);
    }
    private void initView() {

        email_edit = (EditText) view.findViewById(R.id.add_email_et);
        emailCode_edit = (EditText) view.findViewById(R.id.number_code_et);
        email_cloes = (ImageView) view.findViewById(R.id.email_del);
        sendEmailCode_btn = (Button) view.findViewById(R.id.send_btn);
        sendAddEmail_btn = (Button) view.findViewById(R.id.send_add_email_btn);
        code_cloes = (ImageView) view.findViewById(R.id.code_del);

        // 60000 ms in 1000 ms steps gives one onTick about every second; the same object is
        // started again for each accepted code request.
        mc = new MyCountDownTimer(60000, 1000);

        sendAddEmail_btn.setOnClickListener(this);
        sendEmailCode_btn.setOnClickListener(this);
        email_cloes.setOnClickListener(this);
        code_cloes.setOnClickListener(this);
        email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The email clear icon uses INVISIBLE and keeps its space in the layout, while the
                // code field's icon below uses GONE and gives its space up.
                if (hasFocus) {
                    email_cloes.setVisibility(View.VISIBLE);
                } else {
                    email_cloes.setVisibility(View.INVISIBLE);
                }
            }
        });
        emailCode_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    code_cloes.setVisibility(View.VISIBLE);
                } else {
                    code_cloes.setVisibility(View.GONE);
                }
            }
        });
        email_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard; returning false lets the editor still
                // run its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
                }
                return false;
            }
        });
    }
    @Override
    public boolean onBack() {
        // Pops this screen first, then defers to the base class for the return value.
        getFragmentManager().popBackStack();
        return super.onBack();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_del:
                email_edit.setText("");
                break;
            case R.id.code_del:
                emailCode_edit.setText("");
                break;
            case R.id.send_btn:
                // While a code request is pending or the countdown runs, isSend is false and taps
                // do nothing, with no message shown.
                if (isSend) {
                    String email = email_edit.getText().toString();

                    if (email == null || email.equals("")) {
                        ToastUtil.showToast(getString(R.string.selnevik_toast_qingshuruyouxiang));
                        return;
                    }
                    if (!SystemUtility.isCheckEmail(email)) {
                        ToastUtil.showToast(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
                        return;
                    }
                    SelnevikDialog.showUploading.show(10000);
                    // Type 1 tells responseMsg that this reply answers a code request.
                    sendEmailCode(email, 1);
                    // Cleared before the reply arrives, because the request is asynchronous. If
                    // the reply is not "200" the timer never starts, and responseMsg, or a failure
                    // without a reply, sets it back.
                    isSend = false;
                }
                break;
            case R.id.send_add_email_btn:
                // The code is trimmed but the address is not, so spaces around the address reach
                // isCheckEmail and the URL as typed.
                String code = emailCode_edit.getText().toString().trim();
                String emailcode = email_edit.getText().toString();
                if (emailcode == null || emailcode.equals("")) {
                    ToastUtil.showToast(getString(R.string.selnevik_toast_qingshuruyouxiang));
                    return;
                }
                if (!SystemUtility.isCheckEmail(emailcode)) {
                    ToastUtil.showToast(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
                    return;
                }
                if(code == null || code.equals("")){
                    ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
                    return;
                }
                SelnevikDialog.showUploading.show(50000);
                // Type 2 marks the reply as the answer to the add request.
                sendEmailCodeAdd(emailcode, code, 2);
                break;
            case R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;
        }
    }
    /**
     * Builds the URL from the account name, the new address, deviceId and the app type, then sends
     * a GET; a reply body from either callback, even with an error status, goes to responseMsg.
     */
    private void sendEmailCode(String email, final int type) {
        String url = SystemUtility.sendEmailCode(userEmail, email, deviceId, SystemUtility.getAPPType());
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    responseMsg(response, type);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    String response = new String(bytes);
                    responseMsg(response, type);
                } else {
                    // A failure with no body has no status to read, so the gate is reopened here
                    // instead.
                    isSend = true;
                }
            }
        });
    }

    /**
     * Works like sendEmailCode, but the URL carries the code in place of the app type and isSend
     * is not touched; a failure with no body calls nothing, so the uploading dialog is not closed
     * here.
     */
    private void sendEmailCodeAdd(String email, String emailCode, final int type) {
        String url = SystemUtility.sendAddPushEmail(userEmail, email, deviceId, emailCode);
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    responseMsg(response, type);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    String response = new String(bytes);
                    responseMsg(response, type);
                }
            }
        });
    }


    /**
     * Closes the uploading dialog and, if the fragment is still attached, reads "status" and acts
     * on it together with type: it starts the countdown, closes the screen or shows a toast.
     */
    private void responseMsg(String response, final int type) {
        try {
            SelnevikDialog.showUploading.close();
            // A reply that comes after the user has left the screen changes nothing more.
            if (!isAdded()) {
                return;
            }
            JSONObject mMsg;
            String status = null;
            try {
                mMsg = new JSONObject(response);
                // Looks through the keys for "status"; if none is found, the getString below
                // throws JSONException and the catch shows a generic failure toast.
                Iterator it = mMsg.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    if (key.equals("status")) {
                        status = mMsg.getString(key);

                    }
                }
                if (status == null) {
                    JSONObject object = new JSONObject(response);
                    status = object.getString("status");
                }
                // Any reply to a code request other than "200" reopens the gate, "201" included.
                if (type == 1 && !status.equals("200")) {
                    isSend = true;
                }
                // For example, type 1 with "200" shows the sent toast, sets number to 60 and
                // starts the countdown.
                if ((status.equals("200") && type == 1)) {
                    Log.i("send", "------------senf-" + status);
                    ToastUtil.showToast(getString(R.string.selnevik_toast_codesendok));
                    number = 60;
                    mc.start();
                } else if ((status.equals("201"))||(status.equals("200") && type==2)) {
                    getFragmentManager().popBackStack();
                    number = 60;
                    sendEmailCode_btn.setText(getString(R.string.selnevik_email_sinup_send));
                    isSend = true;
                } else if (status.equals("463")) {
                    ToastUtil.showToast(R.string.selnevik_email_sinup);
                } else {
                    ToastUtil.showToast(SystemUtility.getFailType(status));
                }
            } catch (JSONException e) {
                // Only a code request has closed the gate, so only type 1 reopens it after a reply
                // that cannot be parsed.
                if (type == 1) {
                    isSend = true;
                }
                ToastUtil.showToast(SystemUtility.getFailType(""));
            }
        }finally {
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's number, isSend and sendEmailCode_btn
     * directly.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On the last step the button gets back its send text and normal background, and
            // isSend is set again, which allows a new request.
            number = 60;
            sendEmailCode_btn.setText(getString(R.string.selnevik_email_sinup_send));
            isSend = true;
            sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selnevik_passwordc_selector));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick sets the waiting background and shows the count: with number at 60, a tick
            // lowers it to 59 and the button shows the resend text followed by (59).
            Log.i("MainActivity", millisUntilFinished + "");
            sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selnevik_email_send));
            number--;
            sendEmailCode_btn.setText(getString(R.string.selnevik_add_email_resend) + "(" + number + ")");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }


}
