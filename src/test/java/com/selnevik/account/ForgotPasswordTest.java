/*
 * Runs the forgot-password path against the cloud. An account is created first; the login screen's
 * forgot link then leads through the same e-mail, code and password activities used for sign-up,
 * with the code read back from cloud.lastCode. The password screen must hide its current-password
 * row, and the finish screen must show the new-password wording before returning to login. Signing
 * in with the new password must then reach MainActivity.
 */
package com.selnevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.meltazo.h4plus.R;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.SignUpCodeActivity;
import com.selnevik.activity.SignUpEmailActivity;
import com.selnevik.activity.SignUpOKActivity;
import com.selnevik.activity.SignUpSetPwdActivity;

import org.junit.Test;

/** Forgot password (e-mail, code from the cloud, new password), then sign in with the new one. */
public class ForgotPasswordTest extends AccountTest {

    @Test
    public void resetPasswordThenSignInWithIt() {
        String email = newEmail();
        createAccount(email, "secret12");
        LoginActivity login = open(LoginActivity.class, new Intent());
        // idle(2100) passes the login screen's opening stage before its sign-in button is tapped;
        // the other login-screen tests use the same wait.
        idle(2100);
        login.findViewById(R.id.wel_signIn_btn).performClick();
        login.findViewById(R.id.loginForgetpwd).performClick();
        SignUpEmailActivity mail = openNext(login, SignUpEmailActivity.class);
        // The e-mail activity serves both sign-up and reset, and its page title shows which mode
        // it was opened in.
        assertEquals(mail.getString(R.string.selnevik_email_sinup_forgat), text(mail, R.id.signUpPage));
        type(mail, R.id.signUpEditEmail, email);
        mail.findViewById(R.id.signUpNext).performClick();
        SignUpCodeActivity code = openNext(mail, SignUpCodeActivity.class);
        type(code, R.id.signUpCode, cloud.lastCode(email));
        code.findViewById(R.id.signUpNext).performClick();
        SignUpSetPwdActivity pwd = openNext(code, SignUpSetPwdActivity.class);
        assertFalse(shown(pwd, R.id.pwd_current_rl));
        type(pwd, R.id.signUpPwd, "newpass34");
        type(pwd, R.id.reSignUpPwd, "newpass34");
        pwd.findViewById(R.id.signUpNext).performClick();
        SignUpOKActivity ok = openNext(pwd, SignUpOKActivity.class);
        assertEquals(ok.getString(R.string.selnevik_email_sinup_ok_new_password), text(ok, R.id.tips));
        ok.findViewById(R.id.registerBtnok).performClick();
        started(ok, LoginActivity.class);

        openNext(signIn(email, "newpass34", false), MainActivity.class);
        idle(500);
    }
}
