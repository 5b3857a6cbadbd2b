package com.selnevik.account;

import static org.junit.Assert.assertEquals;

import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;

import org.junit.Test;

/** A2: sign in with e-mail and password reaches the main screen. */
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
}
