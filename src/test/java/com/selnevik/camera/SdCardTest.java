/*
 * Drives the camera's SD card settings page end to end. It checks that loop recording starts on
 * and that the available space ends in GB. It switches loop recording off, then formats the card
 * through the confirm dialog and waits for the success toast.
 */
package com.selnevik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.ip116.IP116sMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SD card: usage shown, loop recording off, format. */
public class SdCardTest extends CameraTest {

    @Test
    public void loopRecordingAndFormat() {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_set_imgv);
        tap(cam, R.id.ip116s_sd_card_rlt);
        SwitchButton loop = cam.findViewById(R.id.ip116s_ac_time_SwitchBtn);
        assertTrue(loop.isChecked());
        assertTrue(LiveViewTest.text(cam, R.id.ip116s_setting_usage_info_available_tv).endsWith("GB"));

        loop.setChecked(false);
        // The switch state alone proves nothing here, so the camera's own sd_record_round setting
        // must read "0" before the switch is checked again.
        waitFor(() -> "0".equals(CameraStub.setting(gid, "sd_record_round")));
        idle(300);
        assertFalse(loop.isChecked());

        tap(cam, R.id.ip116s_setting_format_sdcard_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        String done = cam.getString(R.string.ipc_sd_formatted_succ);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // After the format the camera still reports loop recording off.
        assertEquals("0", CameraStub.setting(gid, "sd_record_round"));
    }
}
