/*
 * Tests camera network setup. The first two tests share toNetworkList, which creates a new
 * account, opens the IP116 guide from the add-device menu and starts the camera in AP mode through
 * DeviceStub. It then sets the phone's Wi-Fi to the camera's network and restarts the activity so
 * the camera's network list loads; sendHomeNet picks HomeNet and sends its password. One test
 * rejoins HomeNet and expects the camera on the account with the phone's time zone. The other
 * stays on the camera's network and expects the failure screen after a minute. A third test
 * changes Wi-Fi from an existing camera's settings.
 */
package com.selnevik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.devicestub.DeviceStub;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.ip116.IP116sSSIDInfoSeri;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** A new camera set up over its own Wi-Fi (AP guide) joins the home network and the account. */
public class ApSetupTest extends CameraTest {

    @Test
    public void apSetupAddsTheCamera() {
        // The controller is kept so that the finally block can tear the activity down even when an
        // assertion fails.
        ActivityController<IP116sNetConfActivity> c = toNetworkList();
        IP116sNetConfActivity ap = c.get();
        try {
            // The cache already holds gid, the id of the camera being set up, before the home
            // network is sent.
            assertEquals(gid, MainApplication.mApp.getCache().getIP116DeviceId());
            sendHomeNet(ap);
            // the camera joins it; so does the phone again
            joinWifi("HomeNet");
            // idle(31000) advances time past the setup's waiting stage; the timeout test uses
            // 61000 to go beyond a minute.
            idle(31000);
            waitFor(() -> shown(ap, R.id.star_tbtn));
            // The device list must contain gid with an empty alias and auth 0, in that field
            // order, since the match is a plain substring.
            assertTrue(get(SystemUtility.getDevicelist2(email), null).contains("\"deviceID\":\"" + gid + "\",\"deviceAlias\":\"\",\"auth\":\"0\""));

            tap(ap, R.id.star_tbtn);
            IP116sMainActivity cam = open(IP116sMainActivity.class, started(ap, IP116sMainActivity.class));
            // The camera's timezone setting, read back through CameraStub.setting, must equal the
            // phone's default time-zone id.
            waitFor(() -> TimeZone.getDefault().getID().equals(CameraStub.setting(gid, "timezone")));
            assertTrue(shown(cam, R.id.ip116s_video_play_imgb));
        } finally {
            c.pause().stop().destroy();
        }
    }

    /** The phone stays on the camera's own Wi-Fi: after a minute the setup gives up; the camera is not added. */
    @Test
    public void apSetupTimesOut() {
        ActivityController<IP116sNetConfActivity> c = toNetworkList();
        IP116sNetConfActivity ap = c.get();
        try {
            sendHomeNet(ap);
            idle(61000);
            assertEquals(ap.getString(R.string.ip116_ap_title_connection_problem),
                    ((TextView) ap.findViewById(R.id.ip116s_ap_title_tv)).getText().toString());
            // This is a substring check on gid alone, so any mention of the camera in the list
            // fails the test.
            assertFalse(get(SystemUtility.getDevicelist2(email), null).contains(gid));
            tap(ap, R.id.ip116s_ap_failed_ok_btn);
            assertTrue(ap.isFinishing());
        } finally {
            c.pause().stop().destroy();
        }
    }

    /**
     * A new account opens the IP116 setup from the menu's add-device chooser, goes through the guide,
     * joins the camera's Wi-Fi (the camera's reset button held) and comes back to the camera's network list.
     */
    private ActivityController<IP116sNetConfActivity> toNetworkList() {
        // The inherited email, gid and main fields are overwritten, so each test uses a fresh
        // account and camera id.
        email = newEmail();
        gid = newGid();
        createAccount(email, "secret12");
        main = openNext(signIn(email, "secret12", false), MainActivity.class);
        idle(500);
        tap(main, R.id.add_dev);
        tap(main, R.id.add_ip116_device_rl);
        ActivityController<IP116sNetConfActivity> c =
                Robolectric.buildActivity(IP116sNetConfActivity.class, started(main, IP116sNetConfActivity.class)).setup();
        IP116sNetConfActivity ap = c.get();
        tap(ap, R.id.ip116s_next_btn);
        tap(ap, R.id.ip116s_next_btn2);
        // The guide's pages are passed with next, next2 and next; the last tap must send the user
        // to the system Settings screen.
        tap(ap, R.id.ip116s_next_btn);
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(ap).getNextStartedActivity().getAction());
        DeviceStub.startApMode(gid);
        // The camera's SSID is WiFi Cam- followed by gid from index 8; for example, gid
        // abcdefgh1234 gives WiFi Cam-1234.
        joinWifi("WiFi Cam-" + gid.substring(8));
        // Pausing, stopping and restarting the activity plays the return from Settings after the
        // Wi-Fi change.
        c.pause().stop().restart().start().resume();
        waitFor(() -> {
            ListView l = ap.findViewById(R.id.ip116s_wifilist_lv);
            // The list counts as loaded only once it has more than one entry.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 1;
        });
        return c;
    }

    /** Picks the home network from the camera's list and sends it with its password. */
    private static void sendHomeNet(IP116sNetConfActivity ap) {
        ListView networks = ap.findViewById(R.id.ip116s_wifilist_lv);
        tap(ap, R.id.ip116s_process_set_wifi_tv);
        // Every entry whose SSID is HomeNet is clicked; the title-text check after the loop shows
        // that one was found.
        for (int i = 0; i < networks.getAdapter().getCount(); i++) {
            if ("HomeNet".equals(((IP116sSSIDInfoSeri) networks.getAdapter().getItem(i)).getWifiSsid())) {
                networks.performItemClick(null, i, i);
            }
        }
        assertEquals("HomeNet", ((TextView) ap.findViewById(R.id.ip116s_process_set_wifi_tv)).getText().toString());
        ((TextView) ap.findViewById(R.id.ip116s_process_set_pwd_et)).setText("home-secret");
        tap(ap, R.id.ip116s_next_btn);
    }

    /** Settings → Network → Wi-Fi: the camera lists the networks it sees and moves to another. */
    @Test
    public void changeWifiFromSettings() {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_set_imgv);
        tap(cam, R.id.ip116s_network_config_rlt);
        tap(cam, R.id.ip116s_change_wifi_rl);
        ListView networks = cam.findViewById(R.id.ip116s_change_wifi_lv);
        // The camera reports four networks with HomeNet first; position 2 is Neighbour, which
        // opens the Wi-Fi login dialog.
        waitFor(() -> networks.getAdapter().getCount() == 4);
        assertEquals("HomeNet", ((IP116sSSIDInfoSeri) networks.getAdapter().getItem(0)).getWifiSsid());
        networks.performItemClick(null, 2, 2);
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("Neighbour", ((TextView) login.findViewById(R.id.login_wifi_name)).getText().toString());
        ((TextView) login.findViewById(R.id.login_wifi_pass)).setText("next-door");
        login.findViewById(R.id.wifi_login_dialog_ok_1).performClick();
        String done = cam.getString(R.string.selnevik_toast_wangluoqiehuangchenggong);
        // Both the dialog's text view and its message are checked inside the wait, because the
        // latest dialog may not yet be the success dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv) != null
                && done.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv)).getText().toString()));
    }

    private static void joinWifi(String ssid) {
        // Wi-Fi is enabled and a ShadowWifiInfo carrying the SSID is set as the WifiManager's
        // connection info, so the app sees the phone on that network.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
