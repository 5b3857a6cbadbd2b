/*
 * Runs a firmware update end to end. publish makes the cloud offer a newer version for ids
 * starting with 0001, and the settings screen shows it. The test then confirms, watches progress
 * and install, and waits until the camera stub reports the new version. The old version is
 * published again in the finally block, so other camera tests see no update on offer.
 */
package com.selnevik.camera;

import static com.selnevik.camera.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.ip116.IP116sMainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A newer firmware is offered in the settings; the camera downloads, installs and restarts with it. */
public class FirmwareTest extends CameraTest {

    @Test
    public void firmwareUpdate() throws Exception {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        // Publishing after the camera is open but before settings are shown lets the settings
        // screen find the newer version when it opens.
        publish("1.2.0");
        try {
            tap(cam, R.id.ip116s_video_set_imgv);
            waitFor(() -> shown(cam, R.id.ip116s_new_firmware_imgv));
            // The label still shows the installed version until the update finishes.
            assertEquals("1.0.0", text(cam, R.id.ip116s_fireware_update_version_tv));
            tap(cam, R.id.ip116s_fireware_update_rlt);
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
            idle(300);
            assertTrue(shown(cam, R.id.roundProgressBar));
            String installing = cam.getString(R.string.pt180_set_other_update_installing) + "...";
            waitFor(() -> installing.equals(text(cam, R.id.ip116s_fw_tv)));
            String success = cam.getString(R.string.pt180_set_other_update_success);
            waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.findViewById(R.id.login_wifi_others) != null
                        && success.equals(((TextView) d.findViewById(R.id.login_wifi_others)).getText().toString());
            });
            // The success dialog is closed with its cancel button; then the camera's stored
            // version and, after an idle, the label must both read the new one.
            ShadowDialog.getLatestDialog().findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
            waitFor(() -> "1.2.0".equals(CameraStub.setting(gid, "fw_version")));
            idle(1500);
            assertEquals("1.2.0", text(cam, R.id.ip116s_fireware_update_version_tv));
        } finally {
            publish("1.0.0");
        }
    }

    /** The firmware service releases a version for the cameras (the maker's side). */
    static void publish(String version) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.port() + "/ota/SET/fwInfo").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The prefix 0001 matches the ids newGid makes, so the release applies to the test's
            // camera; the 200 check below fails the test if the cloud rejects it.
            out.write(("{\"prefix\":\"0001\",\"fwVer\":\"" + version + "\",\"summary\":\"fixes\"}").getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }
}
