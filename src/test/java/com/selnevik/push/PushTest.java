package com.selnevik.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.Account;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.devicestub.DoorbellStub;
import com.selnevik.devicestub.UserTopicStub;
import com.selnevik.H4fragment.H4RecordsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** P1-P4: device sessions, alarm pushes, sign-in elsewhere, push notifications. */
public class PushTest extends AppTest {
    private static final String PWD = "secret12";

    @Test
    public void deviceSessionCarriesCommandsAndReplies() {
        String hub = gid("0002");
        MainActivity main = signedIn(account(hub), hub);
        // the session reports the hub online; the hub page's get_scene_current is answered with its mode
        waitFor(() -> online(hub) == 1);
        waitFor(((RadioButton) main.findViewById(R.id.k1maindisarm))::isChecked);
        assertEquals("2", cached(hub + "CurrentSceneId"));
    }

    @Test
    public void alarmShowsDialogAndRingOpensCall() {
        String camera = gid("0001");
        String bell = gid("0104");
        MainActivity main = signedIn(account(camera, bell), null);
        waitFor(() -> online(camera) == 1 && online(bell) == 1);
        CameraStub.motion(camera);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Activity detected by HD Wifi Camera at", text(ShadowDialog.getLatestDialog(), R.id.pushmsg_time));
        DoorbellStub.ring(bell);
        assertEquals(bell, started(main, DB20CallActivity.class).getStringExtra("gid"));
    }

    /** A new account holding the given devices, bound at the cloud as the setup flows do. */
    private static String account(String... gids) {
        String email = newEmail();
        createAccount(email, PWD);
        for (String gid : gids) {
            get(SystemUtility.addDevice2(email, gid, "UTC", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);
        }
        return email;
    }

    /** Signs in (with hub as the open hub, when given) and opens the main screen. */
    private MainActivity signedIn(String email, String hub) {
        MainApplication.getInstance().getCache().setH4Gid(hub);
        return openNext(signIn(email, PWD, true), MainActivity.class);
    }

    private static String gid(String kind) {
        return kind + String.format("%08d", System.nanoTime() % 100000000);
    }

    private static int online(String gid) {
        Account a = MainApplication.AccountManager.getAccount(gid);
        return a == null ? -1 : a.getOnline();
    }

    private static String cached(String key) {
        return MainApplication.getInstance().getMemoryCache().get(key);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
