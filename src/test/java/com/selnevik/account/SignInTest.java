/*
 * Covers e-mail sign-in. A correct password reaches MainActivity and caches the username. A wrong
 * password shows the server's account-error toast, and a malformed e-mail is refused with exactly
 * one format toast. A remembered account skips the login form on the next start. Unlike the other
 * account tests, this class extends AppTest directly.
 */
package com.selnevik.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign in with e-mail and password reaches the main screen; its error paths; remember signs in by itself. */
public class SignInTest extends AppTest {

    @Test
    public void signInOpensMainScreen() {
        String email = newEmail();
        createAccount(email, "secret12");
        LoginActivity login = signIn(email, "secret12", true);
        MainActivity main = openNext(login, MainActivity.class);
        assertEquals(email, MainApplication.getInstance().getCache().getUsername());
        idle(500);
    }

    @Test
    public void wrongPasswordShowsServersErrorAndMalformedEmailIsNotSent() {
        String email = newEmail();
        createAccount(email, "secret12");
        LoginActivity login = signIn(email, "wrong99", false);
        String wrong = login.getString(R.string.selnevik_toast_status_accounterror);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        // Toasts are reset so that shownToastCount counts only what the malformed e-mail produces;
        // exactly one toast carrying the format message is expected.
        ShadowToast.reset();
        login = signIn("user.mail.example", "secret12", false);
        idle(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.selnevik_toast_youxianggeshibuzhengque), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedAccountSignsInByItselfOnTheNextStart() {
        String email = newEmail();
        createAccount(email, "secret12");
        openNext(signIn(email, "secret12", true), MainActivity.class);

        LoginActivity next = open(LoginActivity.class, new Intent());
        openNext(next, MainActivity.class);
        // login_in_rl being GONE shows that the login form was never displayed before MainActivity
        // opened.
        assertEquals(View.GONE, next.findViewById(R.id.login_in_rl).getVisibility());
    }
}
