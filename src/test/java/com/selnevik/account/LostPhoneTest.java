/*
 * Drives the lost-phone screen opened from the login page. Once the image code has loaded as a
 * bitmap, the test sends a deliberately wrong code and expects the invalid-code toast. It then
 * retypes the code reported by cloud.lostCode and expects the success toast. The account is
 * created first, so the cloud knows the e-mail and password.
 */
package com.selnevik.account;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.meltazo.h4plus.R;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.LostMobileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Lost phone: the image code is shown; e-mail, password and code are sent; the reply is shown. */
public class LostPhoneTest extends AccountTest {

    @Test
    public void lostPhoneSendsTheImageCodeAndShowsTheReply() {
        String email = newEmail();
        createAccount(email, "secret12");
        LoginActivity login = open(LoginActivity.class, new Intent());
        idle(2100);
        login.findViewById(R.id.wel_signIn_btn).performClick();
        login.findViewById(R.id.loginLost_Mobile).performClick();
        LostMobileActivity lost = openNext(login, LostMobileActivity.class);
        ImageView image = lost.findViewById(R.id.code_iv);
        // Sending is tried only once code_iv holds a BitmapDrawable, that is, after the image code
        // has loaded.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        type(lost, R.id.lost_phone_email, email);
        type(lost, R.id.lost_phone_pwd, "secret12");
        type(lost, R.id.lost_phone_code, "bad");
        lost.findViewById(R.id.lost_phone_send_bt).performClick();
        String invalid = lost.getString(R.string.lost_phone_status_invalid_code);
        // Each wait compares against the latest toast, so the success wait below cannot be
        // satisfied by this invalid-code toast.
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));

        type(lost, R.id.lost_phone_code, cloud.lostCode());
        lost.findViewById(R.id.lost_phone_send_bt).performClick();
        String done = lost.getString(R.string.lost_phone_status_sucess);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }
}
