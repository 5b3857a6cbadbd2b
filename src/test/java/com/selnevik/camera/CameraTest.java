package com.selnevik.camera;

import android.view.View;

import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.Account;
import com.selnevik.ip116.IP116sMainActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

/** Base of the camera tests: an account with its own IP116, signed in, and the camera opened from the menu. */
public abstract class CameraTest extends AppTest {
    private static int cameras;
    protected String email;
    protected String gid;
    protected MainActivity main;

    /**
     * Display frames come when the looper's clock reaches them (the firmware screen animates without
     * end; unpaused, each frame would move the clock on by itself and idling would never finish).
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** A new camera id (IP116 ids start with 0001). */
    protected static String newGid() {
        return String.format("0001%08d", (System.nanoTime() / 1000 + ++cameras) % 100000000);
    }

    /** A new account owning a new camera (bound as the setup flow binds it), signed in to the main screen. */
    protected void signInWithCamera() {
        email = newEmail();
        gid = newGid();
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, gid, "Europe-Berlin", SystemUtility.AM_AUTH_ADMIN + ":pw", "", "", ""), null);
        main = openNext(signIn(email, "secret12", false), MainActivity.class);
    }

    /** Taps the camera's row in the left menu once it shows online; returns the camera screen it opens. */
    protected IP116sMainActivity openCamera() {
        waitFor(() -> {
            Account a = MainApplication.AccountManager.getAccount(gid);
            return a != null && a.getOnline() == 1;
        });
        idle(200);
        tapDeviceRow(main, gid);
        IP116sMainActivity camera = openNext(main, IP116sMainActivity.class);
        idle(500);
        return camera;
    }

    protected static void tap(android.app.Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle(400);
    }
}
