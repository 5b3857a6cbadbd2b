/*
 * Drives the camera's settings screens as a user would and checks the outcome in the cloud's
 * device list, read with getDevicelist2 for the account held in email. renameThenDelete works as
 * the owner made by signInWithCamera. sharedUserSettingsAndExpiredAccess binds that same camera to
 * two more accounts with general rights, one of them with a period that has already ended, and
 * checks what each of them is shown.
 */
package com.selnevik.camera;

import static com.selnevik.camera.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.ip116.IP116sMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Rename and delete the camera; a shared user's settings; expired access. */
public class DeviceSettingsTest extends CameraTest {

    @Test
    public void renameThenDelete() {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_set_imgv);
        tap(cam, R.id.ip116_set_editName_imgv);
        ((EditText) cam.findViewById(R.id.ip116s_home_et)).setText("Porch");
        // Leaving the edit screen through the title's left button submits the name, so the test
        // polls the cloud list for the new alias before it checks the live screen's label.
        tap(cam, R.id.ip116s_title_left_imgb);
        waitFor(() -> get(SystemUtility.getDevicelist2(email), null).contains("\"deviceAlias\":\"Porch\""));
        assertEquals("Porch", text(cam, R.id.ip116_live_name_tv));

        tap(cam, R.id.ip116s_video_set_imgv);
        tap(cam, R.id.ip116s_delete_device_rlt);
        // The dialog's ok button confirms the delete; the activity finishing and the id leaving
        // the owner's list are awaited one after the other.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        waitFor(cam::isFinishing);
        waitFor(() -> !get(SystemUtility.getDevicelist2(email), null).contains(gid));
    }

    /** A shared user (auth 2) gets the share settings and no privacy switch; one whose period is over gets the notice. */
    @Test
    public void sharedUserSettingsAndExpiredAccess() {
        signInWithCamera();
        String expired = newEmail();
        createAccount(expired, "secret12");
        get(SystemUtility.addDevice2(expired, gid, "300", SystemUtility.AM_AUTH_GENERAL, "20200101-20200131", "", ""), null);
        // email now names the general user whose period has not ended, so the device-list wait
        // after that user's delete reads this user's list.
        email = newEmail();
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, gid, "300", SystemUtility.AM_AUTH_GENERAL, "", "", ""), null);

        main = openNext(signIn(email, "secret12", false), MainActivity.class);
        IP116sMainActivity cam = openCamera();
        assertFalse(shown(cam, R.id.ip116_live_priv_sbtn));
        tap(cam, R.id.ip116s_video_set_imgv);
        assertTrue(shown(cam, R.id.ip116s_set_share_et));
        tap(cam, R.id.ip116s_delete_device_rlt);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        waitFor(() -> !get(SystemUtility.getDevicelist2(email), null).contains(gid));

        email = expired;
        main = openNext(signIn(expired, "secret12", false), MainActivity.class);
        cam = openCamera();
        assertTrue(shown(cam, R.id.ip116s_auth_tv));
        assertEquals(cam.getString(R.string.ip116s_auth_expired), text(cam, R.id.ip116s_auth_tv));
    }
}
