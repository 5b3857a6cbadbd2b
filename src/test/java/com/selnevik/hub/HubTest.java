package com.selnevik.hub;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Base of the hub tests: an account owning one H4 hub, signed in, the hub chosen in the menu. */
public abstract class HubTest extends AppTest {
    private static int hubs;
    protected String email;
    protected String gid;
    protected MainActivity main;

    /** A new account with a new hub (gid 0002...), signed in; the hub chosen as the menu does. */
    protected MainActivity openHub() {
        return openHub("0002");
    }

    /** As openHub, the hub's id starting with the given kind prefix (0002, 0009, 000f). */
    protected MainActivity openHub(String prefix) {
        email = newEmail();
        gid = newGid(prefix);
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, gid, "UTC", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);
        return chooseHub();
    }

    protected static String newGid(String prefix) {
        return prefix + String.format("%08d", ++hubs + System.nanoTime() % 100000 * 100);
    }

    /** Signs in as email (password secret12) and chooses the hub gid in the menu, once it is online. */
    protected MainActivity chooseHub() {
        LoginActivity login = signIn(email, "secret12", false);
        main = openNext(login, MainActivity.class);
        waitFor(() -> {
            Account ac = MainApplication.AccountManager.getAccount(gid);
            return ac != null && ac.getOnline() == 1;
        });
        tapDeviceRow(main, gid);
        idle(500);
        return main;
    }

    /** A new account (no devices) signed in; the menu's add-device row, then the H4 setup. */
    protected void chooseAddHub() {
        email = newEmail();
        createAccount(email, "secret12");
        main = openNext(signIn(email, "secret12", false), MainActivity.class);
        idle(500);
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(300);
        main.findViewById(R.id.add_dev).performClick();
        idle(300);
        view(R.id.add_h4_device_rl).performClick();
    }

    /** The fragment in content_frame. */
    protected Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected View view(int id) {
        return content().getView().findViewById(id);
    }

    /** The hub screen's menu (top right) → Settings, then the given row (0: none); returns the screen shown. */
    protected Fragment openSettings(int row) {
        main.findViewById(R.id.action_right_right_image).performClick();
        popup().getContentView().findViewById(R.id.setting_tv).performClick();
        idle(300);
        if (row != 0) {
            view(row).performClick();
            idle(300);
        }
        return content();
    }

    protected static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The view of the content screen once the screen that has it is shown. */
    protected android.view.View waitForView(int id) {
        waitFor(() -> content() != null && content().getView() != null && content().getView().findViewById(id) != null);
        return view(id);
    }

    /** The text of a view of the dialog shown last ("" when it has none). */
    protected static String dialogText(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView t = d == null ? null : d.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }
}
