package com.selnevik.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4RecordsFragment;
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
import com.selnevik.devicestub.HubStub;

import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Device sessions, alarm pushes, sign-in elsewhere, push notifications. */
public class PushTest extends AppTest {
    /**
     * The same password creates every account and signs in to it, so both uses change together.
     */
    private static final String PWD = "secret12";
    /**
     * Every GCM push in these tests is broadcast with this action, both device alarms from push
     * and the bare service message.
     */
    private static final String GCM = "com.google.android.c2dm.intent.RECEIVE";

    @Test
    public void deviceSessionCarriesCommandsAndReplies() {
        // gid appends eight digits taken from System.nanoTime to the kind prefix, so ids from
        // separate calls usually differ.
        String hub = gid("0002");
        MainActivity main = signedIn(account(hub), hub);
        // the session reports the hub online; the hub page's get_scene_current is answered with its mode
        waitFor(() -> online(hub) == 1);
        TextView mode = main.findViewById(R.id.dev_mode);
        // getText returns a CharSequence, so contentEquals compares the text without converting it
        // first.
        waitFor(() -> main.getString(R.string.h4_h_disarm).contentEquals(mode.getText()));
        idle(500);
    }

    @Test
    public void alarmShowsDialogAndRingOpensCall() {
        String camera = gid("0001");
        String bell = gid("0104");
        MainActivity main = signedIn(account(camera, bell), null);
        waitFor(() -> online(camera) == 1 && online(bell) == 1);
        CameraStub.motion(camera);
        // The dialog helper returns the latest dialog only once it is showing, so the motion push
        // has already been handled when the field is read.
        assertEquals("Activity detected by HD Wifi Camera at", text(dialog(), R.id.pushmsg_time));
        DoorbellStub.ring(bell);
        // The ring must start the call screen for this doorbell, which is checked through the gid
        // extra of the started intent.
        assertEquals(bell, started(main, DB20CallActivity.class).getStringExtra("gid"));
    }

    @Test
    public void loginElsewhereShowsNotice() {
        String email = account();
        signedIn(email, null);
        UserTopicStub.loginFromOtherPhone(email, "udid-of-another-phone");
        assertEquals("Your account has signed in on another phone", text(dialog(), R.id.user_login_name));
    }

    @Test
    public void notificationOpensDeviceScreen() {
        String hub = gid("0002");
        String email = account(hub);
        deliver(push(hub, "Home hub"));
        Notification n = notification();
        assertEquals("Home hub : Hall alarm", shadowOf(n).getContentTitle());
        // The tap intent saved in the notification is passed to sign-in with the last flag false,
        // unlike signedIn, which passes true.
        MainActivity main = openNext(signIn(shadowOf(n.contentIntent).getSavedIntent(), email, PWD, false), MainActivity.class);
        // Success means the main screen lands on the records fragment instead of its default
        // content.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof H4RecordsFragment);
    }

    @Test
    public void hubAlarmNamesItsSensorAndTimeInTheHubZone() {
        String hub = gid("0002");
        MainActivity main = signedIn(account(hub), hub);
        String hall = HubStub.addAccessory(hub, "U-hall", 2, "", "Hall");
        TextView mode = main.findViewById(R.id.dev_mode);
        main.findViewById(R.id.k1mainarm).performClick();
        waitFor(() -> main.getString(R.string.h4_h_arm).contentEquals(mode.getText()));
        // a person walks past the sensor: the hub pushes the alarm on sub-topic 101
        assertTrue(HubStub.pressSensor(hub, hall));
        // getRawOffset is in milliseconds and leaves out daylight saving, so raw holds the
        // standard offset in minutes.
        int raw = TimeZone.getTimeZone(HubStub.timeZoneOf(hub)).getRawOffset() / 60000;
        // The sign comes from raw and the digits from its absolute value: 60 gives GMT+01:00, and
        // -330 gives GMT-05:30.
        String zone = String.format(Locale.ROOT, "GMT%s%02d:%02d", raw < 0 ? "-" : "+", Math.abs(raw) / 60, Math.abs(raw) % 60);
        // The alarm dialog shows the time in the user_login_name field and the sensor text in
        // pushmsg_time.
        String time = text(dialog(), R.id.user_login_name);
        assertTrue(text(dialog(), R.id.pushmsg_time).endsWith(" : Hall alarm"));
        // Two spaces separate the clock from the zone, and Pattern.quote keeps the '+' literal;
        // passing time as the message shows the actual text when the match fails.
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d  " + Pattern.quote(zone) + ".*"));
    }

    @Test
    public void userTopicRules() {
        String email = account();
        signedIn(email, null);
        // this phone's own login is no notice; another phone's, with the app in the background, is a notification
        UserTopicStub.loginFromOtherPhone(email, SystemUtility.getMyUUID());
        // A process entry for the app's package with IMPORTANCE_CACHED makes ActivityManager
        // report the app as in the background.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(away));
        UserTopicStub.loginFromOtherPhone(email, "udid-of-another-phone");
        Notification n = notification();
        assertEquals("Your account has signed in on another phone", shadowOf(n).getContentTitle());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Neither login event may show a dialog, neither this phone's own login nor the background
        // one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void gcmRules() {
        String email = account();
        // a service message (cmsg) is shown as it is and opens the login screen
        deliver(new Intent(GCM).putExtra("gcm.notification.cmsg", "Service notice"));
        Notification n = notification();
        assertEquals("Service notice", shadowOf(n).getContentTitle());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent of a service message carries no notificationDeviceID extra.
        assertNull(tap.getStringExtra("notificationDeviceID"));
        // while the app is open a push gives no notification
        signedIn(email, null);
        deliver(push(gid("0002"), "Other hub"));
        // idle gives the second push time to post; a new notification under the same id would
        // change the title checked below.
        idle(1000);
        assertEquals("Service notice", shadowOf(notification()).getContentTitle());
    }

    /** A GCM push of a device alarm as it reaches the phone. */
    private static Intent push(String gid, String alias) {
        // timeStamp is in seconds, and the zone is fixed at +01:00 with dst 0.
        return new Intent(GCM).putExtra("gcm.notification.itemEvent", "10")
                .putExtra("gcm.notification.itemName", "Hall")
                .putExtra("gcm.notification.deviceID", gid).putExtra("gcm.notification.deviceAlias", alias)
                .putExtra("gcm.notification.timeZone", "+01:00").putExtra("gcm.notification.dst", "0")
                .putExtra("gcm.notification.timeStamp", "" + System.currentTimeMillis() / 1000);
    }

    /** The system hands a GCM push to the app's receivers; the services they start are created. */
    private void deliver(Intent push) {
        // The sendBroadcast goes to the app's receivers, idle lets them run, and startServices
        // creates the services they started.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle(100);
        startServices();
    }

    private static Notification notification() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Every check reads the notification posted under the id R.string.app_name, so a later
        // post under that id replaces the earlier one.
        waitFor(() -> shadowOf(nm).getNotification(R.string.app_name) != null);
        return shadowOf(nm).getNotification(R.string.app_name);
    }

    private static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A new account holding the given devices, bound at the cloud as the setup flows do. */
    private static String account(String... gids) {
        String email = newEmail();
        createAccount(email, PWD);
        // Each device is bound with time zone UTC and admin rights; with no gids the account is
        // created with no devices.
        for (String gid : gids) {
            get(SystemUtility.addDevice2(email, gid, "UTC", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);
        }
        return email;
    }

    /** Signs in, opens the main screen and, when hub is given, chooses it in the menu once it is online. */
    private MainActivity signedIn(String email, String hub) {
        MainActivity main = openNext(signIn(email, PWD, true), MainActivity.class);
        // With hub null the main screen is left as it opened; otherwise the hub is chosen only
        // once it reports online.
        if (hub != null) {
            waitFor(() -> online(hub) == 1);
            // Opens the device menu, and the pauses around the tap let the menu and then the
            // chosen page settle.
            main.findViewById(R.id.action_menuAndback).performClick();
            idle(300);
            tapDeviceRow(main, hub);
            idle(500);
        }
        return main;
    }

    private static String gid(String kind) {
        return kind + String.format("%08d", System.nanoTime() % 100000000);
    }

    private static int online(String gid) {
        Account a = MainApplication.AccountManager.getAccount(gid);
        // -1 marks a device that MainApplication's account list does not know yet, so a waitFor
        // for online == 1 keeps waiting until the device appears.
        return a == null ? -1 : a.getOnline();
    }

    private static String text(Dialog d, int id) {
        // The view with this id must be a TextView in the dialog, or the cast or getText call
        // fails.
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
