/*
 * Signs accounts in with devices registered in the cloud and checks the side menu. Rows turn
 * online, a device added later appears after a pull-down refresh, and each row opens its own
 * screen. A delete removes the device both from the list and from the cloud's device list. The
 * last test covers a camera left in AP mode: it shows offline, opens nothing, can be deleted, and
 * leaves only the menu's fixed rows.
 */
package com.selnevik.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.devicestub.Broker;
import com.selnevik.devicestub.DeviceStub;
import com.selnevik.ip116.IP116sMainActivity;

import org.junit.Test;

/** The menu lists the account's devices from the cloud; a row opens its device; a row's delete removes it. */
public class DeviceMenuTest extends MenuTest {

    @Test
    public void menuListsTheDevicesOnlineAndPullRefreshes() {
        String email = newEmail();
        String cam = newGid("0001");
        MainActivity main = signedIn(email, newGid("0002"), newGid("0104"));
        String hub = main.getString(R.string.h4_name);
        String bell = main.getString(R.string.db20_name);
        waitFor(() -> online(main, hub) && online(main, bell));
        // The camera is not registered yet, so no row carries its name.
        assertNull(row(main, main.getString(R.string.ip116_name)));

        addDevice(email, cam);
        // The camera is added only after the list has loaded, so it can appear only after this
        // downward drag refreshes the list.
        drag(list(main), 10, 410);
        waitFor(() -> online(main, main.getString(R.string.ip116_name)));
    }

    @Test
    public void aRowOpensItsDevice() {
        String hub = newGid("0002");
        MainActivity main = signedIn(newEmail(), hub, newGid("0104"), newGid("0001"));
        waitFor(() -> online(main, main.getString(R.string.ip116_name)));

        tap(main, main.getString(R.string.ip116_name));
        started(main, IP116sMainActivity.class);
        tap(main, main.getString(R.string.db20_name));
        started(main, DB20MainActivity.class);
        // After the doorbell screen opens, the hub's mode view must not be shown yet. It appears
        // only once the hub row is tapped.
        assertFalse(shown(main, R.id.dev_mode));
        tap(main, main.getString(R.string.h4_name));
        assertFalse(shown(main, R.id.menu_frame));
        // the hub screen shows the mode this hub reports
        TextView mode = main.findViewById(R.id.dev_mode);
        waitFor(() -> mode.isShown() && main.getString(R.string.h4_h_disarm).contentEquals(mode.getText()));
    }

    @Test
    public void deleteRemovesTheDeviceFromCloudAndList() {
        String email = newEmail();
        String bell = newGid("0104");
        String hub = newGid("0002");
        MainActivity main = signedIn(email, hub, bell);
        row(main, main.getString(R.string.db20_name)).findViewById(R.id.aw1_leftmenu_del).performClick();
        waitFor(() -> row(main, main.getString(R.string.db20_name)) == null);
        String cloudList = get(SystemUtility.getDevicelist2(email), null);
        assertFalse(cloudList.contains(bell));
        assertTrue(cloudList.contains(hub));
    }

    @Test
    public void anOfflineCameraOpensNothingAndRemovingTheLastDeviceLeavesTheMenuRows() {
        String cam = newGid("0001");
        DeviceStub.startApMode(cam); // off its network: its session reports it offline
        MainActivity main = signedIn(newEmail(), cam);
        String name = main.getString(R.string.ip116_name);
        waitFor(() -> offline(main, name));
        tap(main, name);
        // Tapping an offline row starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the cloud answers the emptied list with "no devices" (467)
        row(main, name).findViewById(R.id.aw1_leftmenu_del).performClick();
        waitFor(() -> row(main, name) == null);
        // With its only device gone, the list keeps seven rows: a header, five menu rows and a
        // footer.
        assertEquals(7, list(main).getCount());
        // Takes the camera out of AP mode again before the test ends; the idle gives that change
        // time to run.
        Broker.device(cam).apWifi("HomeNet", "secret", "WPA2"); // back on its network, out of AP mode
        idle(1500);
    }
}
