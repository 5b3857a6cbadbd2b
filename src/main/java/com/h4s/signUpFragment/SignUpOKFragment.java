/*
 * Shows the last screen of the sign-up or password-reset flow, choosing its texts from
 * H4sCtrl.getCache().isSignUpEnabled(). It reads the "email" and "password" arguments when the
 * view is created; in sign-up mode the email is saved through setSAVEDPrivacyEmail. The OK button
 * clears any cached login session, finishes the host activity and opens LoginActivity.
 */
package com.h4s.signUpFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.activity.LoginActivity;
import com.module.h4s.R;

public class SignUpOKFragment extends SignUpFragment implements View.OnClickListener {
    private View view;
    private TextView tips;
    private String email, pwd;
    private Button registerBtnok;
    private FragmentTransaction fmt;
    private FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getActivity().getSupportFragmentManager();
        fmt = fm.beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_activity_register_ok, null);
        // Requires an arguments Bundle; a missing key gives null here rather than an error, but a
        // missing Bundle throws.
        email = (String) getArguments().get("email");
        pwd = (String) getArguments().get("password");
        findViews();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews() {
        TextView titleTv = view.findViewById(R.id.text_title);
        registerBtnok = view.findViewById(R.id.registerBtnok);
        tips = view.findViewById(R.id.tips);
        registerBtnok.setOnClickListener(this);
        TextView tips1 = view.findViewById(R.id.tips1);
        // Sign-up mode shows the congratulation text plus tips1 and saves the email. Reset mode
        // hides tips1 and shows the new-password text.
        if (H4sCtrl.getCache().isSignUpEnabled()) {
            tips.setText(R.string.selnevik_email_sinup_congratulations);
            tips1.setVisibility(View.VISIBLE);
            titleTv.setText("");
            setPrivacy();
        } else {
            tips1.setVisibility(View.GONE);
            titleTv.setText("");
            tips.setText(R.string.selnevik_email_sinup_ok_new_password);
        }

    }

    private void setPrivacy() {
        H4sCtrl.getCache().setSAVEDPrivacyEmail(email);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.registerBtnok) {
            String username = H4sCtrl.getCache().getUsername();
            String password = H4sCtrl.getCache().getPassword();
            // Only when both a cached username and a cached password exist are the account manager
            // cleared, the stored password blanked and all MQTT connections destroyed through
            // NativeAgent, dropping the previous session before login.
            if (username != null && password != null) {
                H4sCtrl.getAcMger().clear();
                H4sCtrl.getCache().setPassword("");
                NativeAgent.getInstance().destroyAllMqtt();
            }
            // Finishes the host activity, then starts LoginActivity with the int extra "tlag" set
            // to 1.
            getActivity().finish();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.putExtra("tlag", 1);
            startActivity(i);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the upload dialog in case it is still showing when this screen stops.
        SelnevikDialog.showUploading.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
