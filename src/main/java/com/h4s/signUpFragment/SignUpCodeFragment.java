/*
 * Drives the second step of an email flow: the user enters the verification code mailed to the
 * address passed in the "email" argument, can request a new code, and moves on to the password
 * page. The flow is account creation when H4sCtrl's cache reports sign-up enabled, and password
 * reset otherwise. Requests go out through AMpubReq, and their status strings come back on four
 * LiveDataBus keys. Observers for those keys are registered in onResume and removed in onStop, and
 * all four feed responseMsg. A 60-second CountDownTimer and the shared number, isSend and
 * isStartSend fields decide when the resend button may be pressed.
 */
package com.h4s.signUpFragment;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.LogCtrl;
import com.base.utils.appConfig;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.ToastUtil;
import com.module.h4s.R;

/**
 * 注册验证码输入
 */
public class SignUpCodeFragment extends SignUpFragment implements View.OnClickListener{

    /**
     * Shared logger, used only by the four status observers.
     */
    private static final LogCtrl LOG = LogCtrl.getLog();
    private ImageView signUpBack, edit_delete_iv;
    private TextView signUpNext, receive_tv, resend_tv, signUpCodeTips, top_codeTips;
    private Button sent_btn;
    private EditText signUpCode;
    private Button signUpSend;
    private View view;
    /**
     * Address taken from the fragment arguments in onCreateView and sent with every request and
     * passed on to the next page; no request is sent while it is null.
     */
    private String email;
    private MyCountDownTimer mc;
    private FragmentManager fm;
    private FragmentTransaction fmt;
    /**
     * isSend gates sent_btn: it starts false, becomes true only when a countdown ends or a code is
     * accepted, and is cleared after each press. isStartSend is true while a countdown is ticking.
     */
    private boolean isSend,isStartSend;
    /**
     * Seconds left before a resend is allowed, shared by the timer, the handler and responseMsg,
     * and reset to 60 whenever a countdown ends.
     */
    private int number = 60;
    /**
     * Time at which the fragment stopped while a countdown was running; only written in the shown
     * code.
     */
    private long isStartTime;
    /**
     * Message code that the handler below reacts to.
     */
    private final int RESEND = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager belongs to the activity, so popBackStack and replace here act on the
        // activity's back stack.
        fm = getActivity().getSupportFragmentManager();
        // Only an initial transaction; responseMsg begins a fresh one before each navigation.
        fmt = fm.beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
         view = inflater.inflate(
                R.layout.selnevik_activity_sign_up2, null);
        // The caller must set arguments containing "email"; the value is cast to String without
        // checks.
        email = (String) getArguments().get("email");
        findViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // observeForever is not tied to the lifecycle, so each registration here is paired with
        // the removal in onStop to keep callbacks off a stopped fragment.
        onLiveDataEventForever();
    }

    private void findViews() {
        // The counter is reset here because findViews runs each time the view is inflated, for
        // example when returning from the password page.
        number=60;
        signUpBack = (ImageView) view.findViewById(R.id.signUpBack);
        signUpNext = (TextView) view.findViewById(R.id.signUpNext);
        signUpCodeTips = (TextView) view.findViewById(R.id.signUpCodeTips);
        signUpCode = (EditText) view.findViewById(R.id.signUpCode);
        signUpSend = (Button) view.findViewById(R.id.signUpSend);
        receive_tv = (TextView) view.findViewById(R.id.receive);
        resend_tv = (TextView)view.findViewById(R.id.resend_tv);
        sent_btn = (Button)view.findViewById(R.id.sent_btn);
        top_codeTips = (TextView)view.findViewById(R.id.top_text);
        edit_delete_iv = (ImageView)view.findViewById(R.id.edit_delete_iv);

        TextView signUpPage=(TextView)view.findViewById(R.id.signUpPage);
        // The page label reflects which flow is running: sign-up or forgotten password.
        if(H4sCtrl.getCache().isSignUpEnabled()){
            signUpPage.setText(getString(R.string.selnevik_email_sinup_2of4));
        }else{
            signUpPage.setText(getString(R.string.selnevik_email_sinup_forgat));
        }

        signUpCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's Done action the keyboard is hidden; returning false lets the
                // default Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMgr = (InputMethodManager)
                            getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(signUpCode.getWindowToken(), 0);
                }
                return false;
            }
        });

        edit_delete_iv.setOnClickListener(this);
        sent_btn.setOnClickListener(this);
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        signUpCode.setOnClickListener(this);
        signUpSend.setOnClickListener(this);
        resend_tv.setOnClickListener(this);
        // Initial state before the first tick: the send button is shown, and the "received" text
        // and counter are hidden.
        signUpSend.setVisibility(View.VISIBLE);
        receive_tv.setVisibility(View.GONE);
        resend_tv.setVisibility(View.GONE);
        signUpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty input hides the top hint and shows the clear icon; the next button
                // reaches full opacity only when exactly 6 characters are present. For example,
                // typing "12345" leaves it at 0.5, and the sixth digit sets it to 1.
                int length = s.length();
                if (length > 0) {
                    top_codeTips.setVisibility(View.GONE);
                    edit_delete_iv.setVisibility(View.VISIBLE);
                    signUpCodeTips.setVisibility(View.VISIBLE);
                    if (length == 6) {
                        signUpNext.setAlpha(1F);
                    }
                } else {
                    top_codeTips.setVisibility(View.VISIBLE);
                    edit_delete_iv.setVisibility(View.GONE);
                    signUpNext.setAlpha(0.5F);
                    signUpCodeTips.setVisibility(View.GONE);
                }
            }
        });
        // Cancels a timer left from an earlier view, so that two timers never tick against the
        // same counter.
        if (mc != null) {
            mc.cancel();
        }
        // A countdown of 60 000 ms with 1 000 ms ticks starts as soon as the page appears, since a
        // code has just been sent.
        mc = new MyCountDownTimer(60 * 1000, 1000);
        mc.start();
    }

    private void nextCode() {
        // Surrounding spaces are dropped; an empty result shows a toast and sends nothing.
        String code = signUpCode.getText().toString().trim();
        if (code == null || code.equals("")) {
            ToastUtil.showToast(
                    getActivity(), R.string.selnevik_toast_shuruyanzhengma
            );
            return;
        }
        // The uploading dialog stays up until responseMsg or onStop closes it.
        SelnevikDialog.showUploading.show(getActivity(), 50000);

        if (email != null) {
           // Sign-up creates the account with the code directly. The reset flow only checks the
           // code, and its answer arrives on the check-verify-code key as case 4.
           if(H4sCtrl.getCache().isSignUpEnabled()){
               String uac_ip = CGI.getUacIp();
               String uac_port = CGI.getLoginToken();
               String host_ip = FCI.GetHostIp(getActivity());
               AMpubReq.INSTANCE.sendCreateAcc(uac_ip,email,code,uac_port,host_ip);
           }else{
               String uac_ip = CGI.getUacIp();

               String uac_port = CGI.getLoginToken();
               AMpubReq.INSTANCE.sendCheckVerifyCode(uac_ip,email,code,uac_port);
           }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.signUpBack) {
            // The timer is stopped before leaving so that its callbacks do not touch this page's
            // views after it is popped.
            if(mc !=null){
                mc.cancel();
            }
            fm.popBackStack();
        } else if (id == R.id.signUpNext) {
            nextCode();
        } else if (id == R.id.signUpSend) {
            SelnevikDialog.showUploading.show(getActivity(), 10 * 1000);
            if (email != null) {
                String uac_ip = CGI.getUacIp();
                String uac_port = CGI.getLoginToken();
                String host_ip = FCI.GetHostIp(getActivity());
                String app_type = appConfig.APP_TYPE;
                String language = FCI.getLanguage(getActivity());
                if (H4sCtrl.getCache().isSignUpEnabled()) {
                    AMpubReq.INSTANCE.sendResendAct(uac_ip, uac_port, email, app_type, language);
                }else{
                    AMpubReq.INSTANCE.sendResetPw(uac_ip, uac_port, email, app_type, language);
                }
            }
        } else if (id == R.id.sent_btn) {
            // Presses are ignored until isSend is true. The first press sends the request, then
            // clears the flag and disables the button until the next onFinish.
            if(isSend){
                SelnevikDialog.showUploading.show(getActivity(), 10 * 1000);
                if (email != null) {
                    String uac_ip = CGI.getUacIp();
                    String uac_port = CGI.getLoginToken();
                    String host_ip = FCI.GetHostIp(getActivity());
                    String app_type = appConfig.APP_TYPE;

                    String language = FCI.getLanguage(getActivity());

                    if (H4sCtrl.getCache().isSignUpEnabled()) {
                        AMpubReq.INSTANCE.sendResendAct(uac_ip, uac_port, email, app_type, language);
                    }else{
                        AMpubReq.INSTANCE.sendResetPw(uac_ip, uac_port, email, app_type, language);
                    }
                }
                isSend = false;
                sent_btn.setEnabled(false);
            }
        } else if (id == R.id.edit_delete_iv) {
            // Clearing the field also fires the text watcher, which hides the clear icon and dims
            // the next button.
            signUpCodeTips.setVisibility(View.INVISIBLE);
            signUpCode.setText("");
        }
    }

    //回调支持的观察者
    private Observer<String> createAccObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String token) {
            LOG.d("AM_KEY_LOGIN_USER_TOKEN  token:" + token);
            if (token != null) {
                responseMsg(token, 3);
            }
        }
    };

    private Observer<String> checkVerifyCodeObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String token) {
            LOG.d("AM_KEY_LOGIN_USER_TOKEN  token:" + token);
            if (token != null) {
                responseMsg(token, 4);
            }
        }
    };

    private Observer<String> resendActObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String token) {
            LOG.d("AM_KEY_LOGIN_USER_TOKEN  token:" + token);
            if (token != null) {
                responseMsg(token, 1);
            }
        }
    };

    private Observer<String> resetPwdObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String token) {
            LOG.d("AM_KEY_LOGIN_USER_TOKEN  token:" + token);
            if (token != null) {
                responseMsg(token, 2);
            }
        }
    };

    /**
     * obj is the server status string and code is the request kind set by the observer. "200" for
     * a resend (1 or 2) shows a toast and restarts the countdown. "201" for any kind, or "200" for
     * kinds 3 and 4, opens the password page. "463" shows a toast, and any other status goes to
     * H4sCtrl.getFailType for a message dialog. For example, ("200", 3) navigates, while ("200",
     * 1) only restarts the timer.
     */
    private void responseMsg(final String obj, int code) {
        SelnevikDialog.showUploading.close();

        if(obj.equals("200")&&(code==1||code==2)){
            ToastUtil.showToast(
                    getActivity(), getString(R.string.selnevik_toast_codesendok)
            );
            // Calling start on a CountDownTimer again counts from the full 60 seconds measured
            // from now.
            mc.start();
            return;
        }
        if (obj.equals("201") || (obj.equals("200") &&(code == 4 ||code==3))) {
            SelnevikDialog.showUploading.close();
            Bundle data = new Bundle();
            data.putString("email", email);
            SignUpSetPwdFragment signUpSetPwdFragment = new SignUpSetPwdFragment();
            //将 新的Bundle对象设置给fragment
            signUpSetPwdFragment.setArguments(data);
            // 每次跳转都需要新的事务，已提交的事务不能再次提交
            fmt = fm.beginTransaction();
            fmt.replace(R.id.signup_frame, signUpSetPwdFragment);
            fmt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fmt.addToBackStack(null);
            fmt.commit();
            // 重置倒计时
            number = 60;
            // Counter and resend state are reset so that the page is ready if the user comes back
            // to it.
            resend_tv.setText(number + "");
            isSend = true;
            sent_btn.setClickable(true);
        }else  if (obj.equals("463")){
            ToastUtil.showToast(
                    getActivity(), R.string.selnevik_email_sinup
            );
        }else{
            SelnevikDialog.showMessageDialog(
                    getActivity(),H4sCtrl.getFailType(getActivity(),obj));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();

        // Records when the page stopped while a countdown was in progress.
        if(isStartSend){
            isStartTime = System.currentTimeMillis();
        }
        // Closes any pending uploading dialog, because the observers removed above can no longer
        // close it.
        SelnevikDialog.showUploading.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mc != null) {
            mc.cancel();
        }
    }

    /**
     * Drives the resend countdown on the main thread, where its callbacks may touch views. Each
     * tick shows the decremented counter, and the end of the countdown re-enables sent_btn.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the counter returns to 60, a resend is allowed, and the
            // button is restored to full opacity and its clickable background.
            number = 60;
            resend_tv.setText(number + "");
            isSend = true;
            isStartSend = false;
            sent_btn.setEnabled(true);
            sent_btn.setClickable(true);
            sent_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selnevik_login_btn_click));
            sent_btn.setAlpha(1 + 0F);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The tick switches the layout from the send button to the "received" text plus
            // counter, then shows number after it has been decremented, so the first tick shows
            // 59.
            Log.i("MainActivity", millisUntilFinished + "");
            sent_btn.setBackgroundColor(getResources().getColor(R.color.titBlue3));
            sent_btn.setAlpha(0.4F);
            signUpSend.setVisibility(View.GONE);
            receive_tv.setVisibility(View.VISIBLE);
            resend_tv.setVisibility(View.VISIBLE);
            number--;
            isStartSend = true;
            resend_tv.setText(number + "");
        }
    }

    /**
     * An alternative one-second countdown: each RESEND message decrements number and posts itself
     * again after 1 000 ms until number reaches 0. At that point the counter is reset to 60 and
     * sent_btn becomes clickable again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == RESEND) {
                signUpSend.setVisibility(View.GONE);
                receive_tv.setVisibility(View.VISIBLE);
                resend_tv.setVisibility(View.VISIBLE);
                number--;
                if (number == 0) {
                    number = 60;
                    resend_tv.setText(number + "");
                    isSend = true;
                    isStartSend = false;
                    sent_btn.setClickable(true);
                } else {
                    isStartSend = true;
                    resend_tv.setText(number + "");
                    sent_btn.setClickable(false);
                    handler.sendEmptyMessageDelayed(RESEND, 1000);
                }
            }
        }
    };

    /**
     * Must remove the same observer instances that onLiveDataEventForever registered, or the bus
     * keeps holding this fragment.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("AM_key_create_acc_status", String.class).removeObserver(createAccObserver);
        LiveDataBus.get("AM_key_check_verify_code_status", String.class).removeObserver(checkVerifyCodeObserver);
        LiveDataBus.get("AM_key_resend_act_status", String.class).removeObserver(resendActObserver);
        LiveDataBus.get("AM_key_reset_pwd_status", String.class).removeObserver(resetPwdObserver);

    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("AM_key_create_acc_status", String.class).observeForever(createAccObserver);
        LiveDataBus.get("AM_key_check_verify_code_status", String.class).observeForever(checkVerifyCodeObserver);
        LiveDataBus.get("AM_key_resend_act_status", String.class).observeForever(resendActObserver);
        LiveDataBus.get("AM_key_reset_pwd_status", String.class).observeForever(resetPwdObserver);
    }
}
