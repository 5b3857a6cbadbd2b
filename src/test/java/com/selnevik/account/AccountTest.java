package com.selnevik.account;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.activity.MainActivity;

/** The account tests' steps: fill and read a screen's fields, a new account signed in, a menu row opened. */
abstract class AccountTest extends AppTest {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A new account with this password, signed in (remember on): the main screen. */
    MainActivity signedIn(String email, String password) {
        createAccount(email, password);
        MainActivity main = openNext(signIn(email, password, true), MainActivity.class);
        idle(300);
        return main;
    }

    /** Clicks the view of the sliding menu (LeftFragment) with this id; returns the screen it put in the content frame. */
    static Fragment menu(MainActivity main, int id) {
        main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(id).performClick();
        idle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
