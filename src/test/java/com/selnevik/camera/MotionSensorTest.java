/*
 * Drives the motion sensor settings and checks the camera stub after each change, both its stored
 * pir values through CameraStub.setting and whether it detects motion through CameraStub.motion.
 * The time window is set on the motion screen and sent when that screen is left. Turning the
 * sensor off there must also show in the settings screen's own switch, and that switch can turn
 * the sensor back on by itself.
 */
package com.selnevik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.WheelView;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.ip116.IP116sMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The motion sensor: on, with a time window; off on its screen, on again from the settings. */
public class MotionSensorTest extends CameraTest {

    @Test
    public void motionSensorTimeWindow() {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_set_imgv);
        tap(cam, R.id.ip116_motion_rlt);
        ((SwitchButton) cam.findViewById(R.id.MotionTimingSwitchBtn)).setChecked(true);
        assertTrue(shown(cam, R.id.pir_time_set));
        tap(cam, R.id.pir_set_star);
        // pick selects wheel indices equal to the hour and the minute. The camera stores times as
        // hour and minute digits with no leading zero, so 22:00 becomes 2200 and 6:30 becomes 630.
        pick(22, 0);
        tap(cam, R.id.pir_set_end);
        pick(6, 30);
        assertEquals("22:00", LiveViewTest.text(cam, R.id.pir_set_star_tv));
        tap(cam, R.id.ip116s_title_left_imgb);
        // Only the start time is awaited; the idle lets the remaining values arrive before they
        // are asserted.
        waitFor(() -> "2200".equals(CameraStub.setting(gid, "pir_start_tm")));
        idle(500);
        assertEquals("1", CameraStub.setting(gid, "pir_sn_mode"));
        assertEquals("1", CameraStub.setting(gid, "pir_tm_state"));
        assertEquals("2200", CameraStub.setting(gid, "pir_start_tm"));
        assertEquals("630", CameraStub.setting(gid, "pir_end_tm"));
        // the sensitivity the camera holds (medium) goes back to it unchanged
        assertEquals("1", CameraStub.setting(gid, "pir_sensitivity"));
        assertTrue(CameraStub.motion(gid));

        // off on the motion screen: the camera no longer records motion, the settings' switch shows it off
        tap(cam, R.id.ip116_motion_rlt);
        ((SwitchButton) cam.findViewById(R.id.NightVisionSwitchBtn)).setChecked(false);
        // On the motion screen, the switch with id NightVisionSwitchBtn holds the sensor state;
        // leaving the screen sends pir_sn_mode 0.
        tap(cam, R.id.ip116s_title_left_imgb);
        waitFor(() -> "0".equals(CameraStub.setting(gid, "pir_sn_mode")));
        idle(500);
        assertFalse(CameraStub.motion(gid));
        assertFalse(((SwitchButton) cam.findViewById(R.id.ip116_motion_SwitchBtn)).isChecked());

        // on again from the settings' switch
        ((SwitchButton) cam.findViewById(R.id.ip116_motion_SwitchBtn)).setChecked(true);
        // No change of screen is needed here: the settings switch sends pir_sn_mode 1 by itself.
        waitFor(() -> "1".equals(CameraStub.setting(gid, "pir_sn_mode")));
        assertTrue(CameraStub.motion(gid));
    }

    private static void pick(int hour, int minute) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = w.getContentView();
        ((WheelView) v.findViewById(R.id.format_day)).setSelection(hour);
        ((WheelView) v.findViewById(R.id.format_Math)).setSelection(minute);
        v.findViewById(R.id.sd_device_submit).performClick();
        idle(200);
    }
}
