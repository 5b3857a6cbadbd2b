/*
 * Walks through the hub's own settings screen with a door sensor already added. It renames the
 * hub, flips four switches, picks the siren volume and duration, and saves with the title bar's
 * right button. Each value is then read back from HubStub, and the new name from the account's
 * device list. Next it saves an APN, turns test mode on and lets ten simulated minutes pass until
 * the hub reports it off. Finally it deletes the hub.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.WheelView;
import com.selnevik.devicestub.HubStub;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My hub: name, detections, door-unlock notice, siren volume and duration, APN; then the hub is deleted. */
public class MyHubTest extends HubTest {

    @Test
    public void editThenDeleteHub() {
        openHub();
        // The door accessory is added before the screen opens. The wait below expects the unclosed
        // row to be shown and the tamper switch to be loaded as on.
        HubStub.addAccessory(gid, "U-front", 1, "OD", "Front door");
        openSettings(R.id.my_hub_rl);
        waitFor(() -> view(R.id.unclosed_lyt).isShown() && ((CompoundButton) view(R.id.switch_tampering_alarm)).isChecked());
        view(R.id.image_edit).performClick();
        ((TextView) view(R.id.edit_myhub)).setText("Garage hub");
        // Each click flips one switch. Jamming, GPRS and unlock notice go from off to on, and
        // tamper goes from on to off, as the assertions below show.
        for (int id : new int[]{R.id.switch_jamming, R.id.switch_gprs, R.id.switch_tampering_alarm, R.id.switch_unclosed}) {
            view(id).performClick();
        }
        assertTrue(view(R.id.apn_rl).isShown());
        // The wheel index is not always the stored value: index 1 is saved as volume "1", while
        // index 4 is saved as duration "5".
        pick(R.id.rl_set_volume, 1);
        pick(R.id.rl_set_tip_length, 4);
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(500);
        assertEquals("Garage hub", HubStub.setting(gid, "device_name", "device_name"));
        assertEquals("1", HubStub.setting(gid, "jamming_detect_en", "JammingDetectEn"));
        assertEquals("1", HubStub.setting(gid, "gprs_en", "GPRSEnable"));
        assertEquals("0", HubStub.setting(gid, "tamper_detect_en", "TamperDetectEn"));
        assertEquals("1", HubStub.setting(gid, "unlock_notify_en", "DoorUnlockNotifyEn"));
        assertEquals("1", HubStub.setting(gid, "host_siren_parms", "HostSirenVolumn"));
        assertEquals("5", HubStub.setting(gid, "host_siren_parms", "HostSirenTime"));
        assertTrue(get(SystemUtility.getDevicelist2(email), null).contains("Garage hub"));

        view(R.id.my_hub_rl).performClick();
        idle(500);
        view(R.id.apn_rl).performClick();
        idle(300);
        ((TextView) view(R.id.apn_edit_apn)).setText(" internet.example ");
        ((TextView) view(R.id.apn_edit_name)).setText("web");
        view(R.id.btn_ok).performClick();
        idle(500);
        assertEquals("internet.example", HubStub.setting(gid, "apninfo", "GsmApn"));
        assertEquals("web", HubStub.setting(gid, "apninfo", "GsmApnUseranme"));

        // test mode ends by itself after its ten minutes
        view(R.id.test_mode_rl).performClick();
        idle(300);
        assertEquals("1", HubStub.setting(gid, "test_mode", "enable"));
        // Advances the main looper's clock by ten minutes, so the test mode's timer fires without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        idle(300);
        assertEquals("0", HubStub.setting(gid, "test_mode", "enable"));

        view(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_1).performClick();
        idle(500);
        // With the only device deleted, the device list answer is expected to carry 467.
        assertTrue(get(SystemUtility.getDevicelist2(email), null).contains("467"));
    }

    /** Opens the row's wheel, picks the entry and confirms. */
    private void pick(int row, int index) {
        view(row).performClick();
        ((WheelView) popup().getContentView().findViewById(R.id.format_day)).setSelection(index);
        popup().getContentView().findViewById(R.id.sd_device_submit).performClick();
    }
}
