/*
 * Adds a sensor, starts test mode from the others screen, and presses the sensor through HubStub.
 * The test-mode dialog must then show the sensor's name and the expected signal drawable. Its quit
 * button must close the dialog and turn test mode off on the hub.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.devicestub.HubStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** In test mode a triggered sensor shows with its name and signal; quitting ends test mode. */
public class TestModeTest extends HubTest {

    @Test
    public void triggeredSensorShows() {
        openHub();
        String hall = HubStub.addAccessory(gid, "U-hall", 2, "", "Hall");
        openSettings(R.id.others_rl);
        view(R.id.rl_test_mode).performClick();
        // The dialog is captured right after the click, so later lookups use this instance even if
        // another dialog opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(500);
        assertTrue(HubStub.pressSensor(gid, hall));
        TextView name = dialog.findViewById(R.id.text_sensor_title);
        waitFor(() -> name.isShown());
        assertEquals("Hall", name.getText().toString());
        assertEquals(R.drawable.aw1s_signal01,
                shadowOf(dialog.findViewById(R.id.image_sensor_singal).getBackground()).getCreatedFromResId());
        dialog.findViewById(R.id.btn_quit).performClick();
        idle(300);
        assertFalse(dialog.isShowing());
        assertEquals("0", HubStub.setting(gid, "test_mode", "enable"));
    }
}
