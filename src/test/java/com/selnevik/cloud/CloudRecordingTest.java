package com.selnevik.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.SwitchButton;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** K1..K5: the doorbells' cloud recording, opened from the menu's cloud row after sign-in. */
@Config(qualifiers = "h1600dp")
public class CloudRecordingTest extends AppTest {
    private static int devices;

    /** A new account owning a new DB20 doorbell, signed in; returns the main screen. */
    private MainActivity signedInWithDoorbell(String gid) {
        String email = newEmail();
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, gid, "Europe-Paris", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);
        LoginActivity login = signIn(email, "secret12", false);
        MainActivity main = openNext(login, MainActivity.class);
        waitFor(() -> MainApplication.mApp.getMemoryCache().getCloud("token").length() > 0);
        return main;
    }

    private static String newDoorbell() {
        return "0104" + String.format("%08d", ++devices) + System.nanoTime() % 10000;
    }

    /** Opens the cloud screen the way the menu's cloud row does. */
    private static void openCloud(MainActivity main) {
        main.switchConent(new SelnevikCloudMainFragment());
        idle(300);
    }

    /** The shown dialog that holds the given view. */
    private static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A JSON POST with the app's cloud token, as the cloud screens send them; returns the answer. */
    private static JSONObject post(String url, String json) {
        try {
            JSONObject body = new JSONObject(json).put("token", MainApplication.mApp.getMemoryCache().getCloud("token"));
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void k1FreePlanAndRecordingSwitch() throws Exception {
        String gid = newDoorbell();
        MainActivity main = signedInWithDoorbell(gid);
        openCloud(main);
        // A doorbell without a plan: the note offers the free plan, the doorbell is chosen, the plan is activated.
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        Dialog choose = dialogWith(R.id.lvDeviceLists);
        idle(100);
        ListView choice = choose.findViewById(R.id.lvDeviceLists);
        choice.performItemClick(choice.getChildAt(0), 0, 0);
        choose.findViewById(R.id.btnContinue).performClick();
        toast("Activate the package successfully");
        ListView list = main.findViewById(R.id.lvDeviceList);

        waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
        idle(200);
        // Free header, the doorbell, the recording switch.
        assertTrue(list.getChildAt(0).findViewById(R.id.rlPlanView).isShown());
        assertEquals(main.getString(R.string.db20_name), ((TextView) list.getChildAt(1).findViewById(R.id.tvDeviceName)).getText().toString());
        SwitchButton recording = list.getChildAt(2).findViewById(R.id.cloudRecordingSwitchBtn);
        assertTrue(recording.isShown() && recording.isChecked());
        JSONObject cloudDevices = post(SystemUtility.getCloudDeviceList(), "{}");
        assertEquals(15, cloudDevices.getJSONArray("deviceList").getJSONObject(0).getJSONObject("plan").getInt("bs_service_plan_id"));

        // Recording off: confirmed in the dialog, the cloud keeps it.
        idle(500);
        ShadowToast.reset();
        recording.performClick();
        dialogWith(R.id.tvDialogContent).findViewById(R.id.btnYes).performClick();
        toast(main.getString(R.string.cloud_switch_success));
        assertEquals(0, post(SystemUtility.getCloudDeviceList(), "{}").getInt("cloud_switch"));
        assertTrue(!recording.isChecked());
    }
}
