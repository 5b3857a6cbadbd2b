/*
 * Collects a new password twice, shows a three-bar strength meter while the user types, checks the
 * pair and sends it with the email through AMpubReq. The result is not returned by the call but
 * arrives later as a status string on the "AM_key_set_pwd_status" LiveDataBus key, which
 * setPwdObserver listens to between onResume and onStop. On status "200" the email and password
 * are cached in H4sCtrl and the signup_frame content is replaced by the username step or the OK
 * step, chosen by isSignUpEnabled. Any other status shows a failure dialog. The email comes from
 * the "email" fragment argument.
 */
package com.h4s.signUpFragment;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.LogCtrl;
import com.h4s.H4sCtrl;
import com.h4s.PassWordUtil;
import com.h4s.SelnevikDialog;
import com.module.h4s.R;

public class SignUpSetPwdFragment extends SignUpFragment implements View.OnClickListener{
    private View view;
    private ImageView signUpBack,pwd_delete_iv,re_pwd_delete_iv;
    private TextView signUpNext,signUpPwdTips,reSignUpTips,pwdError,pwd_current_ly_tv;
    private EditText signUpPwd,reSignUpPwd;
    private FragmentManager fm;
    private FragmentTransaction fmt;
    private boolean isChecked = true;
    /**
     * Read from the fragment arguments in onCreateView; it is sent with the request and passed on
     * to the next fragment.
     */
    private String email;
    private RelativeLayout pwd_current_rl;
    private View pwd_current_ly_1,pwd_current_ly_2,pwd_current_ly_3;
    private static final LogCtrl LOG = LogCtrl.getLog();
    private ImageButton signUp_eye;
    private Intent intent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getActivity().getSupportFragmentManager();
        // The result observer begins a fresh transaction for each success result, since a
        // FragmentTransaction can be committed only once.
        fmt = fm.beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes that need a parent view are
        // not applied.
        view = inflater.inflate(R.layout.selnevik_activity_sign_up3,null);
        // getArguments() must return a bundle here or this line throws; a missing "email" key
        // leaves email null.
        email = (String) getArguments().get("email");

        findViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume; onStop removes the same observer, so registrations do not
        // pile up.
        onLiveDataEventForever();
    }

    private void findViews() {
        signUpBack = (ImageView) view.findViewById(R.id.signUpBack);
        signUpNext = (TextView) view.findViewById(R.id.signUpNext);
        signUpPwdTips = (TextView) view.findViewById(R.id.signUpPwdTips);
        signUpPwd = (EditText) view.findViewById(R.id.signUpPwd);
        reSignUpTips = (TextView) view.findViewById(R.id.reSignUpTips);
        reSignUpPwd = (EditText) view.findViewById(R.id.reSignUpPwd);
        pwdError = (TextView)view.findViewById(R.id.selnevik_sinUP_pwd);
        pwd_current_ly_1 = view.findViewById(R.id.pwd_current_ly_1);
        pwd_current_ly_2 = view.findViewById(R.id.pwd_current_ly_2);
        pwd_current_ly_3 = view.findViewById(R.id.pwd_current_ly_3);
        pwd_current_ly_tv = (TextView) view.findViewById(R.id.pwd_current_ly_tv);
        pwd_current_rl = (RelativeLayout) view.findViewById(R.id.pwd_current_rl);
        pwd_delete_iv = (ImageView) view.findViewById(R.id.pwd_delete_iv);
        re_pwd_delete_iv =(ImageView) view.findViewById(R.id.re_pwd_delete_iv);
        TextView textView = (TextView) view.findViewById(R.id.signUpPage);
        // The same flag picks the title and hint here and the next fragment in setPwdObserver.
        // When it is false the page shows the forgot-password title.
        if (H4sCtrl.getCache().isSignUpEnabled()) {
            textView.setText(getString(R.string.selnevik_email_sinup_3of4));
            signUpPwd.setHint(getString(R.string.selnevik_password));
        }else {
            textView.setText(getString(R.string.selnevik_email_sinup_forgat));
        }
        signUpPwdTips.setText(getString(R.string.selnevik_email_sinup_new_password));
        reSignUpTips.setText(getString(R.string.selnevik_email_sinup_confirm));
        pwd_delete_iv.setOnClickListener(this);
        re_pwd_delete_iv.setOnClickListener(this);
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        // The clear icon for each field is shown only while that field has focus.
        signUpPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    pwd_delete_iv.setVisibility(View.VISIBLE);
                }else
                    pwd_delete_iv.setVisibility(View.GONE);
            }
        });
        reSignUpPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    re_pwd_delete_iv.setVisibility(View.VISIBLE);
                }else
                    re_pwd_delete_iv.setVisibility(View.GONE);
            }
        });

        signUpPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read from the field rather than from s. Empty text leaves the meter
                // as it was, so clearing the field keeps the last level on screen.
                String pwd1 = signUpPwd.getText().toString();
                if (pwd1 == null || pwd1.length() == 0) {
                } else {
                    String pwd_current = PassWordUtil.getPwdSecurityLevel(pwd1);
                    // A null level is treated as "Weak". Any other unknown string falls to the
                    // default branch, which draws the same as "Weak".
                    if(pwd_current == null){
                        pwd_current =  "Weak";
                    }
                    // The meter fills bars from the left. "Strong" colours all three bars 37C25B,
                    // "Medium" colours two bars F58B0D, and "Weak" colours one bar F01717; the
                    // unfilled bars get C8C8CC.
                    switch (pwd_current){
                        case "Strong":
                            pwd_current_ly_tv.setText(getString(R.string.selnevik_login_new_password_strong));
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.color_37C25B));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.color_37C25B));
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.color_37C25B));
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.color_37C25B));
                            break;
                        case "Medium":
                            pwd_current_ly_tv.setText(getString(R.string.selnevik_login_new_password_medium));
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.color_F58B0D));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.color_F58B0D));
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.color_F58B0D));
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.color_C8C8CC));
                            break;
                        case "Weak":
                            pwd_current_ly_tv.setText(getString(R.string.selnevik_login_new_password_weak));
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.color_F01717));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.color_F01717));
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.color_C8C8CC));
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.color_C8C8CC));
                            break;
                        default:
                            pwd_current_ly_tv.setText(getString(R.string.selnevik_login_new_password_weak));
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.color_F01717));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.color_F01717));
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.color_C8C8CC));
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.color_C8C8CC));
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tip label is shown only while the field has text. Any edit also hides the
                // error left by a failed Next.
                int len = s.length();
               if (len > 0){
                    signUpPwdTips.setVisibility(View.VISIBLE);
                }else
                    signUpPwdTips.setVisibility(View.GONE);
                pwdError.setVisibility(View.GONE);
            }
        });

        reSignUpPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newPwd = signUpPwd.getText().toString().trim();
                String reNewPwd = reSignUpPwd.getText().toString().trim();
                newPwd.equals(reNewPwd);
                // Editing the confirm field also hides the last error.
                pwdError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if (len > 0){
                    reSignUpTips.setVisibility(View.VISIBLE);
                    // Next turns fully opaque only when the two lengths match. For example, with
                    // password "abc12" and confirm "abc1" the alpha stays as it was, and it drops
                    // to 0.5 only when the confirm field is emptied. The alpha is only visual,
                    // since onClick runs its checks whatever it is.
                    if (len == signUpPwd.length()){
                        signUpNext.setAlpha(1.0f);
                    }
                }else {
                    reSignUpTips.setVisibility(View.GONE);
                    signUpNext.setAlpha(0.5f);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.signUpBack) {
            // Returns to the previous step that was added to the back stack.
            fm.popBackStack();
        } else if (id == R.id.signUpNext) {
            String pwd = signUpPwd.getText().toString().trim();
            String rPwd = reSignUpPwd.getText().toString().trim();
            if (pwd != null) {
                pwd = pwd.trim();
            }
            if (rPwd != null) {
                rPwd = rPwd.trim();
            }
            // The checks run in order: empty password, empty confirmation, mismatch, then
            // FCI.getIsSpecialPass. The first failure shows its message in pwdError and stops. For
            // example, "abc" against "abd" stops at the mismatch check.
            if (pwd == null || pwd.equals("")) {
                pwdError.setText(R.string.selnevik_toast_qingshurumima);
                pwdError.setVisibility(View.VISIBLE);
                return;
            }
            if (rPwd == null || rPwd.equals("")) {
                pwdError.setText(R.string.selnevik_toast_qingzaicishurumima);
                pwdError.setVisibility(View.VISIBLE);
                return;
            }
            if (!pwd.equals(rPwd)) {
                pwdError.setText(R.string.selnevik_toast_liangcimimashurubuyizhi);
                pwdError.setVisibility(View.VISIBLE);
                return;
            }
            if (!FCI.getIsSpecialPass(pwd)) {
                pwdError.setText(R.string.selnevik_toast_lmimabixushishuzihezimuzucheng);
                pwdError.setVisibility(View.VISIBLE);
                return;
            }

            // The dialog stays open until setPwdObserver or onStop closes it.
            SelnevikDialog.showUploading.show(getActivity(), 10000);
            // Sends the trimmed password with the email and the tokens held by CGI.
            AMpubReq.INSTANCE.sendSetPassword(CGI.getUacIp(), CGI.getUacToken(),
                    email, pwd, CGI.getLoginToken());
        } else if (id == R.id.pwd_delete_iv) {
            signUpPwd.setText("");
        } else if (id == R.id.re_pwd_delete_iv) {
            reSignUpPwd.setText("");
        }
    }

    //设置密码结果回调
     private Observer<String> setPwdObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String status) {
            LOG.d("AM_KEY_SET_PWD_STATUS");
            SelnevikDialog.showUploading.close();
            String pwd = signUpPwd.getText().toString().trim();
            if (status.equals("200")) {
                fmt = fm.beginTransaction();
                H4sCtrl.getCache().setUsername(email);
                H4sCtrl.getCache().setPassword(pwd);
                Bundle bundle = new Bundle();
                bundle.putString("email",email);
                bundle.putString("password",pwd);
                // true moves on to the username step and false goes to the OK step. Both get the
                // same email and password bundle.
                if (H4sCtrl.getCache().isSignUpEnabled()){
                    SignUpUserNameFragment signUpUserNameFragment = new SignUpUserNameFragment();
                    signUpUserNameFragment.setArguments(bundle);
                    fmt.replace(R.id.signup_frame,signUpUserNameFragment);
                    fmt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Added to the back stack so that the next page's back button returns here.
                    fmt.addToBackStack(null);
                    fmt.commit();
                }else {
                    SignUpOKFragment signOk = new SignUpOKFragment();
                    signOk.setArguments(bundle);
                    fmt.replace(R.id.signup_frame,signOk);
                    fmt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fmt.addToBackStack(null);
                    fmt.commit();
                }
            } else {
                // H4sCtrl.getFailType maps the status string to the text shown in the dialog.
                SelnevikDialog.showMessageDialog(getActivity(), H4sCtrl.getFailType(getActivity(), status));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open upload dialog and stops listening, so a result that arrives while the
        // fragment is stopped is not handled by it.
        SelnevikDialog.showUploading.close();
        onLiveDataEventRemove();
    }

    /**
     * 注册监听
     */
    private void onLiveDataEventForever() {
        // observeForever is not tied to a lifecycle, so the observer must be removed by hand. The
        // same setPwdObserver instance is passed here and to removeObserver so the removal
        // matches.
        LiveDataBus.get("AM_key_set_pwd_status", String.class).observeForever(setPwdObserver);
    }

    /**
     * 移除监听
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("AM_key_set_pwd_status", String.class).removeObserver(setPwdObserver);
    }
}
