/*
 * Collects an email address and, depending on H4sCtrl.getCache().isSignUpEnabled(), sends either a
 * sign-up request (sendResendAct) or a password-reset request (sendResetPw) through AMpubReq.
 * Submission needs the isService flag, which is set by a terms checkbox in sign-up mode and forced
 * on in reset mode. The reply is not returned by the call: it arrives as a status string on one of
 * two LiveDataBus keys. Observers on those keys are attached in onResume, detached in onStop, and
 * both feed responseMsg. On "200", responseMsg commits the transaction begun in onCreateView,
 * swapping in SignUpCodeFragment with the email.
 */
package com.h4s.signUpFragment;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.h4s.activity.SeviceTermsActivity;
import com.module.h4s.R;

public class SignUpEmailFragment extends SignUpFragment implements View.OnClickListener {
    private static final LogCtrl LOG = LogCtrl.getLog();
    private View view;
    private FragmentTransaction fmt;
    private FragmentManager fm;
    private EditText signUpEditEmail;
    private TextView signUpNext;
    private TextView email_Already_exist;
    private TextView email_Already_exist2;
    private TextView signUpEmailTips;
    private String email;
    private ImageView signUpBack;
    private ImageView email_delete_iv, service_icon, service_icon2;
    private TextView terms_service_tv, terms_service_tv2;
    // true once the terms are accepted (always true in the reset-password flow)
    private boolean isService = false;
    private RelativeLayout service_trems_rl, service_trems_rl2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_activity_sign_up1, null);
        fm = getActivity().getSupportFragmentManager();
        // The transaction started here is kept in fmt and is only filled in and committed when
        // responseMsg receives a "200" status.
        fmt = fm.beginTransaction();
        findViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // observeForever is not tied to the lifecycle, so the observers are removed by hand in
        // onStop; status strings are therefore handled only between resume and stop.
        onLiveDataEventForever();
        // Runs on every resume after findViews has bound the views: both terms-of-service links
        // are hidden when the language is "cn" and shown for every other language.
        if (FCI.getLanguage(getContext()).equals("cn")) {
            terms_service_tv.setVisibility(View.GONE);
            terms_service_tv2.setVisibility(View.GONE);
        } else {
            terms_service_tv2.setVisibility(View.VISIBLE);
            terms_service_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the views and wires every listener. It also picks which terms row to show:
     * service_trems_rl, or service_trems_rl2 for "cn". Each row has its own checkbox icon and
     * links, but both checkboxes share the single isService flag.
     */
    private void findViews() {
        email_Already_exist = view.findViewById(R.id.selnevik_sinUP_email);
        email_Already_exist.setVisibility(View.GONE);
        email_Already_exist2 = view.findViewById(R.id.selnevik_sinUP_email2);
        email_Already_exist2.setVisibility(View.GONE);
        signUpBack = view.findViewById(R.id.signUpBack);
        signUpNext = view.findViewById(R.id.signUpNext);
        signUpEmailTips = view.findViewById(R.id.signUpEmailTips);
        signUpEditEmail = view.findViewById(R.id.signUpEditEmail);
        email_delete_iv = view.findViewById(R.id.edit_delete_iv);
        View bottom_view = view.findViewById(R.id.bottom_view);
        terms_service_tv = view.findViewById(R.id.terms_service_tv);
        terms_service_tv.setOnClickListener(this);
        terms_service_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        terms_service_tv2 = view.findViewById(R.id.terms_service_tv2);
        terms_service_tv2.setOnClickListener(this);
        terms_service_tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        TextView privacyTv = view.findViewById(R.id.privacy_poliy_tv);
        privacyTv.setOnClickListener(this);
        privacyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView privacyTv2 = view.findViewById(R.id.privacy_poliy_tv2);
        privacyTv2.setOnClickListener(this);
        privacyTv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        service_icon = view.findViewById(R.id.service_icon);
        service_icon.setOnClickListener(this);
        service_icon2 = view.findViewById(R.id.service_icon2);
        service_icon2.setOnClickListener(this);
        service_trems_rl = view.findViewById(R.id.service_trems_rl);
        service_trems_rl2 = view.findViewById(R.id.service_trems_rl2);
        TextView signUpPageTv = view.findViewById(R.id.signUpPage);
        // In sign-up mode a terms row is shown and must be accepted. In reset mode both rows are
        // hidden and isService is forced true, so Next and Done work without any checkbox.
        if (H4sCtrl.getCache().isSignUpEnabled()) {
            signUpPageTv.setText(getString(R.string.selnevik_email_sinup_1of4));
            service_trems_rl.setVisibility(View.VISIBLE);
            // isService is a field of the fragment instance and outlives its view, so when the
            // view is rebuilt (for example on returning from the back stack), an earlier
            // acceptance is redrawn as checked icons.
            if (isService) {
                service_icon.setImageResource(R.drawable.service_icon_true);
                service_icon2.setImageResource(R.drawable.service_icon_true);
            }
            if (FCI.getLanguage(getActivity()).equals("cn")) {
                service_trems_rl2.setVisibility(View.VISIBLE);
                service_trems_rl.setVisibility(View.GONE);
            }
        } else {
            service_trems_rl.setVisibility(View.GONE);
            service_trems_rl2.setVisibility(View.GONE);
            isService = true;
            signUpPageTv.setText(getString(R.string.selnevik_email_sinup_forgat));
        }
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        email_delete_iv.setOnClickListener(this);

        signUpEditEmail.setOnClickListener(this);
        // The view under the field acts as a focus indicator: alpha 0.8 while the email field has
        // focus, 0.5 otherwise.
        signUpEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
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
                // The keyboard's Done action submits just like Next, and only once the terms are
                // accepted. Returning false leaves the event unconsumed, so the editor's default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isService) {
                        startSignUp();
                    }
                }
                return false;
            }
        });
        signUpEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Alpha is the button's only visual enabled state: 1 when the text passes
                // FCI.isCheckEmail and terms are accepted, 0.5 otherwise. The button stays
                // clickable, and startSignUp re-checks the format itself.
                if (FCI.isCheckEmail(signUpEditEmail.getText().toString()) && isService) {
                    signUpNext.setAlpha(1);
                } else {
                    signUpNext.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon and the tips text appear only while the field holds at least one
                // character.
                if (s.length() > 0) {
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
        int id = v.getId();
        if (id == R.id.signUpBack) {
            getActivity().finish();
        } else if (id == R.id.signUpNext) {
            // Next checks only the terms flag here; empty input and email format are handled
            // inside startSignUp.
            if (isService) {
                startSignUp();
            }
        } else if (id == R.id.edit_delete_iv) {
            signUpEditEmail.setText("");
        } else if (id == R.id.service_icon) {
            // Unchecking dims Next right away. Checking restores full alpha only if the current
            // text is already a valid email, matching the rule used in onTextChanged.
            if (isService) {
                service_icon.setImageResource(R.drawable.service_icon);
                isService = false;
                signUpNext.setAlpha(0.5f);
            } else {
                service_icon.setImageResource(R.drawable.service_icon_true);
                isService = true;
                if (FCI.isCheckEmail(signUpEditEmail.getText().toString()) && isService) {
                    signUpNext.setAlpha(1);
                }
            }
        } else if (id == R.id.service_icon2) {
            // Same toggle as service_icon, for the "cn" row; it changes only its own icon, while
            // the flag is shared.
            if (isService) {
                service_icon2.setImageResource(R.drawable.service_icon);
                isService = false;
                signUpNext.setAlpha(0.5f);
            } else {
                service_icon2.setImageResource(R.drawable.service_icon_true);
                isService = true;
                if (FCI.isCheckEmail(signUpEditEmail.getText().toString()) && isService) {
                    signUpNext.setAlpha(1);
                }
            }
        } else if (id == R.id.terms_service_tv) {
            // The terms and privacy links all open SeviceTermsActivity; the string extra
            // "isService" selects the content, "1" for terms and "2" for privacy.
            Intent termsIntent = new Intent(getActivity(), SeviceTermsActivity.class);
            termsIntent.putExtra("isService", "1");
            startActivity(termsIntent);
        } else if (id == R.id.terms_service_tv2) {
            Intent termsIntent2 = new Intent(getActivity(), SeviceTermsActivity.class);
            termsIntent2.putExtra("isService", "1");
            startActivity(termsIntent2);
        } else if (id == R.id.privacy_poliy_tv) {
            Intent termsIntent3 = new Intent(getContext(), SeviceTermsActivity.class);
            termsIntent3.putExtra("isService", "2");
            startActivity(termsIntent3);
        } else if (id == R.id.privacy_poliy_tv2) {
            Intent termsIntent4 = new Intent(getActivity(), SeviceTermsActivity.class);
            termsIntent4.putExtra("isService", "2");
            startActivity(termsIntent4);
        }
    }

    /**
     * The trimmed text is stored in the email field so responseMsg can pass it on. An empty value
     * shows a toast; an invalid format shows an inline error, using the second label when the
     * language is "cn". Otherwise it shows the upload dialog and sends the request with the UAC
     * address, the login token, the app type and the language. The result comes back only through
     * the LiveDataBus observers.
     */
    private void startSignUp() {
        email = signUpEditEmail.getText().toString().trim();
        if (email == null || email.equals("")) {

            ToastUtil.showToast(getActivity(), R.string.selnevik_toast_qingshuruyouxiang);
            return;
        }
        if (!FCI.isCheckEmail(email)) {
            email_Already_exist.setVisibility(View.VISIBLE);
            email_Already_exist.setText(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
            if (FCI.getLanguage(getActivity()).equals("cn")) {
                email_Already_exist2.setVisibility(View.VISIBLE);
                email_Already_exist.setVisibility(View.GONE);
                email_Already_exist2.setText(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
            }
            return;
        }
        // This dialog is closed by responseMsg when a status arrives, or by onStop if the fragment
        // stops first.
        SelnevikDialog.showUploading.show(getActivity(), 10000);
        if (email != null) {
            String ip = CGI.getUacIp();
            String token = CGI.getLoginToken();
            FCI.GetHostIp(getActivity());
            String appId = appConfig.APP_TYPE;
            String lang = FCI.getLanguage(getActivity());
            // The same mode flag that chose the page text picks the request, so the observer that
            // answers also depends on this mode.
            if (H4sCtrl.getCache().isSignUpEnabled()) {
                AMpubReq.INSTANCE.sendResendAct(ip, token, email, appId, lang);
            } else {
                AMpubReq.INSTANCE.sendResetPw(ip, token, email, appId, lang);
            }
        }
    }

    /**
     * Closes the upload dialog first, whatever the status. "200" clears the inline errors and
     * replaces signup_frame with SignUpCodeFragment, passing the email under "email"; adding it to
     * the back stack lets Back return to this screen. "463" shows the selnevik_email_sinup text
     * inline ("cn" uses the second label). Any other code is turned into a message by
     * H4sCtrl.getFailType and shown in a dialog.
     */
    private void responseMsg(String msg) {
        SelnevikDialog.showUploading.close();
        if (msg.equals("200")) {
            email_Already_exist.setVisibility(View.GONE);
            email_Already_exist2.setVisibility(View.GONE);
            Bundle b_sign = new Bundle();
            b_sign.putString("email", email);
            SignUpCodeFragment sCodeF = new SignUpCodeFragment();
            sCodeF.setArguments(b_sign);
            fmt.replace(R.id.signup_frame, sCodeF);
            fmt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fmt.addToBackStack(null);
            fmt.commit();
        } else if (msg.equals("463")) {
            email_Already_exist.setVisibility(View.VISIBLE);
            email_Already_exist.setText(getString(R.string.selnevik_email_sinup));
            if (FCI.getLanguage(getActivity()).equals("cn")) {
                email_Already_exist2.setVisibility(View.VISIBLE);
                email_Already_exist.setVisibility(View.GONE);
                email_Already_exist2.setText(getString(R.string.selnevik_email_sinup));
            }
        } else {
            SelnevikDialog.showMessageDialog(getActivity(), H4sCtrl.getFailType(getActivity(), msg));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Observers are dropped here rather than in onDestroy, so a status posted while this
        // screen is stopped, such as while the terms activity is open, does not reach responseMsg.
        onLiveDataEventRemove();
        SelnevikDialog.showUploading.close();
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("AM_key_resend_act_status", String.class).observeForever(resendActObserver);
        LiveDataBus.get("AM_key_reset_pwd_status", String.class).observeForever(resetPwdObserver);
    }

    private void onLiveDataEventRemove() {
        LiveDataBus.get("AM_key_resend_act_status", String.class).removeObserver(resendActObserver);
        LiveDataBus.get("AM_key_reset_pwd_status", String.class).removeObserver(resetPwdObserver);
    }

    /**
     * Both observers only log their key and hand the status string to responseMsg, so sign-up and
     * reset replies share one handler.
     */
    private Observer<String> resendActObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("AM_KEY_RESEND_ACT_STATUS");
            responseMsg(s);
        }
    };
    private Observer<String> resetPwdObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("AM_KEY_RESET_PWD_STATUS");
            responseMsg(s);
        }
    };
}
