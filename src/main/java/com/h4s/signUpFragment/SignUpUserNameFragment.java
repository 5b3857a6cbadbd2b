/*
 * Collects a display name, limits its length in bytes with ByteLimitWatcher, and sends it with the
 * email and password handed over by the password step. The outcome arrives as a status string on
 * the "AM_key_user_info_status" LiveDataBus key. userInfocObserver listens there from onResume
 * until onStop and passes the status to responseMsg. On "200" the photo step replaces signup_frame
 * and gets the same email and password; other statuses show a failure dialog.
 */
package com.h4s.signUpFragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.h4s.ByteLimitWatcher;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.ToastUtil;
import com.module.h4s.R;

import io.reactivex.annotations.Nullable;

public class SignUpUserNameFragment extends SignUpFragment implements View.OnClickListener {
    private View view;
    private ImageView signUpBack,edit_delete_iv;
    private TextView signUpNext,signUpUserNameTips;
    private EditText signUpUserName;
    private FragmentManager fm;
    private FragmentTransaction fmt;
    private String email,password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getActivity().getSupportFragmentManager();
        // responseMsg begins a new transaction before each commit, since a FragmentTransaction
        // can be committed only once.
        fmt = fm.beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_activity_sign_up4,null);
        email = (String) getArguments().get("email");
        // Set by the password step's bundle and passed on unchanged to SignUpPhotoFragment.
        password = (String) getArguments().get("password");
        findViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onLiveDataEventForever();
    }

    private void findViews() {
        edit_delete_iv = (ImageView) view.findViewById(R.id.edit_delete_iv);
        signUpBack = (ImageView) view.findViewById(R.id.signUpBack);
        signUpNext = (TextView) view.findViewById(R.id.signUpNext);
        signUpUserNameTips = (TextView) view.findViewById(R.id.signUpUserNameTips);
        signUpUserName = (EditText) view.findViewById(R.id.signUpUserName);
        // Two watchers are attached to the same field: this one first, then the one that updates
        // the Next alpha and the clear icon.
        ByteLimitWatcher byteWatcher = new ByteLimitWatcher(signUpUserName);
        /**
         *  限制用户名的字节长度
         */
        signUpUserName.addTextChangedListener(byteWatcher);
        edit_delete_iv.setOnClickListener(this);
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        // No branch in onClick matches this field's id, so a click on it does nothing.
        signUpUserName.setOnClickListener(this);
        signUpUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text makes Next opaque and shows the clear icon and the tip; empty
                // text sets alpha 0.4 and hides both. onClick still checks for an empty name
                // itself.
                int len = s.length();
                if (len > 0){
                    signUpNext.setAlpha(1.0f);
                    edit_delete_iv.setVisibility(View.VISIBLE);
                    signUpUserNameTips.setVisibility(View.VISIBLE);
                }else {
                    signUpNext.setAlpha(0.4f);
                    edit_delete_iv.setVisibility(View.GONE);
                    signUpUserNameTips.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.signUpBack) {
            fm.popBackStack();
        } else if (id == R.id.signUpNext) {
            String userName = signUpUserName.getText().toString().trim();
            // A field that is empty or only spaces is rejected. The cached nickname and the name
            // that is sent are both trimmed.
            if (userName == null || userName.equals("")){
                ToastUtil.showToast(getActivity(),R.string.selnevik_toast_qingshuruyonghuming);
                return;
            }
            // Cached before the request is sent, so the nickname stays cached even if the server
            // rejects it.
            H4sCtrl.getCache().setUserNickname(userName);
            String strUser = userName.trim();
            SelnevikDialog.showUploading.show(getActivity(), 10000);
            // The UI language from FCI is sent along with the name and credentials.
            AMpubReq.INSTANCE.sendUserStatusInfo(CGI.getUacIp(), email, password,strUser ,
                    CGI.getLoginToken(), FCI.getLanguage(getActivity()));
        } else if (id == R.id.edit_delete_iv) {
            signUpUserName.setText("");
        }
    }

    //设置用户信息结果回调
    private Observer<String> userInfocObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String status) {
            responseMsg(status);
        }
    };

    private void responseMsg(String str) {
        // str must not be null, since equals is called on it. Only "200" counts as success.
        if (str.equals("200")) {
            // The nickname is cached again from the current field text, trimmed.
            H4sCtrl.getCache().setUserNickname(signUpUserName.getText().toString().trim());
            SelnevikDialog.showUploading.close();
            Bundle bundle = new Bundle();
            bundle.putString("email",email);
            bundle.putString("password",password);
            SignUpPhotoFragment sign = new SignUpPhotoFragment();
            sign.setArguments(bundle);
            // Added to the back stack so back from the photo step returns here.
            fmt = fm.beginTransaction();
            fmt.replace(R.id.signup_frame,sign);
            fmt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fmt.addToBackStack(null);
            fmt.commit();
        } else {
            SelnevikDialog.showUploading.close();
            // The upload dialog is closed on both paths before the next step or the error is
            // shown.
            SelnevikDialog.showMessageDialog(getActivity(), H4sCtrl.getFailType(getActivity(), str));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters so that a status that arrives after stop is not handled here.
        SelnevikDialog.showUploading.close();
        onLiveDataEventRemove();
    }

    /**
     * 注册监听
     */
    private void onLiveDataEventForever() {
        // observeForever needs the explicit removeObserver in onStop with this same instance.
        LiveDataBus.get("AM_key_user_info_status", String.class).observeForever(userInfocObserver);
    }

    /**
     * 移除监听
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("AM_key_user_info_status", String.class).removeObserver(userInfocObserver);
    }
}
