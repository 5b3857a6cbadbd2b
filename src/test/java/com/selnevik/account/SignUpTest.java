/*
 * Covers registration. The main test opens Forgot password and backs out, then signs up through
 * the e-mail, cloud code, password, nickname and photo screens to the congratulations page, and
 * finally signs in with the new account. A second test checks e-mail format validation, the
 * already-registered reply from the cloud and the wrong-code dialog. A third checks the strength
 * label for several passwords and the rule that a password needs both letters and digits.
 */
package com.selnevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.SignUpCodeActivity;
import com.selnevik.activity.SignUpEmailActivity;
import com.selnevik.activity.SignUpOKActivity;
import com.selnevik.activity.SignUpPhotoActivity;
import com.selnevik.activity.SignUpSetPwdActivity;
import com.selnevik.activity.SignUpUserNameActivity;

import org.junit.Test;

/** Sign up (e-mail, code from the cloud, password, nickname, photo, done), also after a look at Forgot password, then sign in with it. */
public class SignUpTest extends AccountTest {

    @Test
    public void signUpThenSignInWithTheNewAccount() {
        String email = newEmail();
        LoginActivity login = open(LoginActivity.class, new Intent());
        idle(2100);
        // Forgot password first, then back to the start
        login.findViewById(R.id.wel_signIn_btn).performClick();
        login.findViewById(R.id.loginForgetpwd).performClick();
        // Backing out of the forgot-password screen and then the login form must return to the
        // start screen, where the sign-up button is tapped.
        openNext(login, SignUpEmailActivity.class).findViewById(R.id.signUpBack).performClick();
        login.findViewById(R.id.login_back_imgv).performClick();
        login.findViewById(R.id.wel_signUp_btn).performClick();
        SignUpEmailActivity mail = openNext(login, SignUpEmailActivity.class);
        // The 1of4 page label tells sign-up apart from the reset mode seen in the forgot-password
        // test.
        assertEquals(mail.getString(R.string.selnevik_email_sinup_1of4), text(mail, R.id.signUpPage));
        type(mail, R.id.signUpEditEmail, email);
        mail.findViewById(R.id.signUpNext).performClick();
        SignUpCodeActivity code = openNext(mail, SignUpCodeActivity.class);
        type(code, R.id.signUpCode, cloud.lastCode(email));
        code.findViewById(R.id.signUpNext).performClick();
        SignUpSetPwdActivity pwd = openNext(code, SignUpSetPwdActivity.class);
        type(pwd, R.id.signUpPwd, "Secret12");
        type(pwd, R.id.reSignUpPwd, "Secret12");
        // Secret12 is rated medium, matching the strength table in the third test.
        assertEquals(pwd.getString(R.string.selnevik_login_new_password_medium), text(pwd, R.id.pwd_current_ly_tv));
        pwd.findViewById(R.id.signUpNext).performClick();
        SignUpUserNameActivity nick = openNext(pwd, SignUpUserNameActivity.class);
        type(nick, R.id.signUpUserName, "Ann");
        nick.findViewById(R.id.signUpNext).performClick();
        SignUpPhotoActivity photo = openNext(nick, SignUpPhotoActivity.class);
        // The photo step is passed by pressing next without choosing a photo.
        photo.findViewById(R.id.signUpNext).performClick();
        SignUpOKActivity ok = openNext(photo, SignUpOKActivity.class);
        assertEquals(ok.getString(R.string.selnevik_email_sinup_congratulations), text(ok, R.id.tips));
        ok.findViewById(R.id.registerBtnok).performClick();
        started(ok, LoginActivity.class);

        openNext(signIn(email, "Secret12", false), MainActivity.class);
        idle(500);
    }

    @Test
    public void signUpRefusesMalformedOrRegisteredEmailAndWrongCode() {
        String email = newEmail();
        createAccount(email, "secret12");
        SignUpEmailActivity mail = open(SignUpEmailActivity.class, new Intent());
        type(mail, R.id.signUpEditEmail, "user@mail");
        mail.findViewById(R.id.signUpNext).performClick();
        // user@mail is rejected at once, since this assertion runs without waiting, and the error
        // appears in the inline field.
        assertEquals(mail.getString(R.string.selnevik_toast_youxianggeshibuzhengque), text(mail, R.id.selnevik_sinUP_email));
        type(mail, R.id.signUpEditEmail, email);
        mail.findViewById(R.id.signUpNext).performClick();
        // The registered e-mail is refused only after the cloud replies, hence the wait; the same
        // inline field then shows selnevik_email_sinup.
        waitFor(() -> mail.getString(R.string.selnevik_email_sinup).equals(text(mail, R.id.selnevik_sinUP_email)));

        String other = newEmail();
        get(SystemUtility.uResendAct2(other), null);
        SignUpCodeActivity code = open(SignUpCodeActivity.class, new Intent().putExtra("email", other));
        type(code, R.id.signUpCode, "bad");
        code.findViewById(R.id.signUpNext).performClick();
        // A wrong code is reported in a dialog rather than inline, so the test compares
        // dialogText.
        waitFor(() -> code.getString(R.string.selnevik_toast_status_yanzhengmacuowu).equals(dialogText()));
    }

    @Test
    public void passwordShowsItsStrengthAndNeedsLettersAndDigits() {
        SignUpSetPwdActivity pwd = open(SignUpSetPwdActivity.class, new Intent().putExtra("email", newEmail()));
        String[] typed = {"secret", "Secret12", "secretsecret12", "Secret12!"};
        // The table maps secret to weak, Secret12 and secretsecret14-style secretsecret12 to
        // medium, and Secret12! to strong, so greater length alone does not lift medium to strong.
        int[] level = {R.string.selnevik_login_new_password_weak, R.string.selnevik_login_new_password_medium,
                R.string.selnevik_login_new_password_medium, R.string.selnevik_login_new_password_strong};
        for (int i = 0; i < typed.length; i++) {
            type(pwd, R.id.signUpPwd, typed[i]);
            // typed[i] is the assertion message, so a failure names the password that was rated
            // wrongly.
            assertEquals(typed[i], pwd.getString(level[i]), text(pwd, R.id.pwd_current_ly_tv));
        }
        // secretsecret has twelve letters and no digit; the inline error must say that letters and
        // digits are required and must be visible.
        type(pwd, R.id.signUpPwd, "secretsecret");
        type(pwd, R.id.reSignUpPwd, "secretsecret");
        pwd.findViewById(R.id.signUpNext).performClick();
        assertEquals(pwd.getString(R.string.selnevik_toast_lmimabixushishuzihezimuzucheng), text(pwd, R.id.selnevik_sinUP_pwd));
        assertTrue(shown(pwd, R.id.selnevik_sinUP_pwd));
    }
}
