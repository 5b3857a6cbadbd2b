/*
 * Checks two things: the camera's time-zone setting is taken from the phone's default zone, and a
 * chosen date format reaches both the camera and its label, with the camera side read through
 * CameraStub.setting.
 */
package com.selnevik.camera;

import static com.selnevik.camera.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.WheelView;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.ip116.IP116sMainActivity;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The camera takes the phone's time zone, and a date format. */
public class DeviceTimeTest extends CameraTest {

    @Test
    public void timeZoneAndDateFormat() {
        // The JVM-wide default zone is saved here and restored in the finally block, so later
        // tests in the same process keep the zone they started with.
        TimeZone phone = TimeZone.getDefault();
        try {
            signInWithCamera();
            IP116sMainActivity cam = openCamera();
            // The default is changed after the camera screen is open, so Tokyo is the zone in
            // force when the time-zone dialog is confirmed.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            tap(cam, R.id.ip116s_video_set_imgv);
            tap(cam, R.id.ip116s_time_setting_rlt);
            tap(cam, R.id.timeZone);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            waitFor(() -> "Asia/Tokyo".equals(CameraStub.setting(gid, "timezone")));

            tap(cam, R.id.date_format_rl);
            View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((WheelView) pop.findViewById(R.id.ip116s_pop_one_wlv_c)).setSelection(2);
            // Wheel index 2 is expected to be stored as date_format 2 and shown as the day, month
            // and year strings joined by " / ".
            pop.findViewById(R.id.ip116s_pop_ok_btn).performClick();
            waitFor(() -> "2".equals(CameraStub.setting(gid, "date_format")));
            String dmy = cam.getString(R.string.selnevik_day) + " / " + cam.getString(R.string.selnevik_month) + " / "
                    + cam.getString(R.string.selnevik_year);
            assertEquals(dmy, text(cam, R.id.date_format_tv));
        } finally {
            TimeZone.setDefault(phone);
        }
    }
}
