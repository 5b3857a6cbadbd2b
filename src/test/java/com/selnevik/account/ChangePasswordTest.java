/*
 * Tests changing a password from the account screen. change walks the sliding menu's title row to
 * the account screen, then to the change-password screen, fills the old, new and confirm fields,
 * presses OK and returns that screen. One test signs in again with the changed password. The other
 * checks three refusals: a new password equal to the old one, a confirm field that differs, and
 * one without digits.
 */
package com.selnevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.activity.MainActivity;
import com.selnevik.fragment.ChangePasswordFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change password (old / new / confirm): the cloud keeps the new one; the same password is refused. */
public class ChangePasswordTest extends AccountTest {

    /** Opens Change password from the account screen and sends the three fields. */
    static Fragment change(MainActivity main, String old, String now, String confirm) {
        // idle(100) lets the screen swap take place before content_frame is read below.
        menu(main, R.id.left_menu_title).getView().findViewById(R.id.changpwdBtn).performClick();
        idle(100);
        Fragment change = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View v = change.getView();
        ((TextView) v.findViewById(R.id.oldPwdEditText)).setText(old);
        ((TextView) v.findViewById(R.id.newPwdEditText)).setText(now);
        ((TextView) v.findViewById(R.id.conNewPwdEditText)).setText(confirm);
        // Callers do their own checks after this: a cloud answer arrives later and must be waited
        // for.
        v.findViewById(R.id.btn_h4_bg_ok).performClick();
        return change;
    }

    @Test
    public void newPasswordIsKeptBySignIn() {
        String email = newEmail();
        MainActivity main = signedIn(email, "secret12");
        // typed with a trailing space in both fields, which the screen trims
        assertEquals(ChangePasswordFragment.class, change(main, "secret12", "better34 ", "better34 ").getClass());
        String done = main.getString(R.string.selnevik_toast_mimaxiugaichenggong);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // Signing in with "better34", without the trailing space, reaches the main screen.
        openNext(signIn(email, "better34", false), MainActivity.class);
    }

    @Test
    public void samePasswordMismatchOrNoDigitsAreRefused() {
        MainActivity main = signedIn(newEmail(), "secret12");
        String same = main.getString(R.string.selnevik_toast_status_jiumimacuowu);
        change(main, "secret12", "secret12", "secret12");
        // The same-password refusal is shown as a dialog only after the cloud answers, so this
        // polls.
        waitFor(() -> same.equals(dialogText()));

        Fragment change = change(main, "secret12", "better34", "better35");
        // Here the refusal is an inline hint on the change-password screen.
        assertTrue(change.getView().findViewById(R.id.confirm_result_hint).isShown());
        change(main, "secret12", "betterpw", "betterpw");
        // Checked at once, with no waiting, right after the click.
        assertEquals(main.getString(R.string.selnevik_toast_lmimabixushishuzihezimuzucheng), ShadowToast.getTextOfLatestToast());
    }
}
