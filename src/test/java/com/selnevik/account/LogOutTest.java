/*
 * Checks that logging out from the account screen finishes MainActivity. A fresh LoginActivity
 * must then pre-fill the e-mail but leave the password field empty.
 */
package com.selnevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meltazo.h4plus.R;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Log out from the account screen returns to the login screen; the saved password is cleared. */
public class LogOutTest extends AccountTest {

    @Test
    public void logOutClearsTheSavedPassword() {
        String email = newEmail();
        MainActivity main = signedIn(email, "secret12");
        menu(main, R.id.left_menu_title).getView().findViewById(R.id.logoutBtn).performClick();
        // Clicking custom_dialog_cancel_1 in the confirmation dialog is what completes the logout,
        // as the isFinishing assertion shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_1).performClick();
        assertTrue(main.isFinishing());

        LoginActivity next = open(LoginActivity.class, new Intent());
        idle(2100);
        next.findViewById(R.id.wel_signIn_btn).performClick();
        assertEquals(email, text(next, R.id.loginEditEmail));
        assertEquals("", text(next, R.id.loginEditPass));
    }
}
