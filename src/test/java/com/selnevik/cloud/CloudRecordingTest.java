/*
 * Exercises the doorbell cloud-recording screens through the app's UI under Robolectric, and
 * checks each step against the cloud server's JSON answers. Each test makes a fresh account and a
 * fresh doorbell id, signs in, waits for the cloud token, then reaches the cloud screen through
 * the side menu. Alarms and plans are put on the server directly (alarm posts to /device/alarm,
 * TestPlans.activate adds a plan) before the screen is opened, so the lists it loads already hold
 * them. postWithToken reuses the app's own token, so a test can ask the server what the app has
 * just changed.
 */
package com.selnevik.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.cloudstub.TestPlans;
import com.selnevik.custom.view.SwitchButton;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The doorbells' cloud recording, opened from the menu's cloud row after sign-in. */
public class CloudRecordingTest extends AppTest {
    /**
     * Counter shared by every test in the JVM; newDoorbell bumps it so two doorbells made in one
     * run get different ids.
     */
    private static int devices;

    /** A new account owning a new DB20 doorbell, signed in; returns the main screen. */
    private MainActivity signedInWithDoorbell(String gid) {
        // AM_AUTH_ADMIN makes this account the doorbell's owner; bookmarksAndSharingNeedAPaidPlan
        // calls account directly to add a second user with a different auth.
        return signedIn(account(gid, SystemUtility.AM_AUTH_ADMIN));
    }

    /** A new account given the doorbell with the given auth (the first one binds it as its owner). */
    private static String account(String gid, String auth) {
        // The password given here must match the one signedIn signs in with.
        String email = newEmail();
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, gid, "Europe-Paris", auth, "", "", ""), null);
        return email;
    }

    /**
     * Returns the main screen only once the memory cache holds a non-empty cloud token, because
     * postWithToken and the cloud screens send that token.
     */
    private MainActivity signedIn(String email) {
        LoginActivity login = signIn(email, "secret12", false);
        MainActivity main = openNext(login, MainActivity.class);
        waitFor(() -> MainApplication.mApp.getMemoryCache().getCloud("token").length() > 0);
        return main;
    }

    private static String newDoorbell() {
        // Builds "0104", the counter padded to eight digits, then nanoTime mod 10000, which is not
        // padded and so has one to four digits. For example, the first call with a remainder of
        // 372 gives "010400000001372". The counter keeps ids apart within a run, and the time
        // suffix keeps them apart across runs against the same server.
        return "0104" + String.format("%08d", ++devices) + System.nanoTime() % 10000;
    }

    /** Opens the menu and taps its cloud row. */
    private static void openCloud(MainActivity main) {
        // Opens the side menu, whose rows are then searched by label, not by position.
        main.findViewById(R.id.action_menuAndback).performClick();
        ListView menu = main.findViewById(R.id.aw1_left_fastListView);
        // One-slot array so the lambda passed to waitFor can hand the found row out; a lambda can
        // only capture effectively final locals.
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView name = menu.getChildAt(i).findViewById(R.id.alexa_tv);
                // A row counts only if its label view exists, is shown and reads the
                // selnevik_cloud string; rows without alexa_tv are skipped.
                if (name != null && name.isShown() && main.getString(R.string.selnevik_cloud).equals(name.getText().toString())) {
                    row[0] = menu.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        // The click goes to tv_accessory_if_liner inside the matched row, not to the row itself.
        row[0].findViewById(R.id.tv_accessory_if_liner).performClick();
        idle(300);
    }

    /** The shown dialog that holds the given view. */
    private static Dialog dialogWith(int id) {
        // Same one-slot capture as in openCloud.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Takes the first dialog that is still showing and contains the view; dialogs
                // ShadowDialog tracks but that are closed fail isShowing and are passed over.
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
    private static JSONObject postWithToken(String url, String json) {
        try {
            // Copies the caller's JSON and adds the current cloud token, so callers never pass it.
            // The token is read at call time, after signedIn has waited for it.
            JSONObject body = new JSONObject(json).put("token", MainApplication.mApp.getMemoryCache().getCloud("token"));
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput(true) turns HttpURLConnection's default GET into a POST with a body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For status 400 and above the error stream is read instead, so an error answer is
            // still parsed and returned as JSON for the test to check.
            return new JSONObject(new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any I/O or JSON parsing failure, including an answer that is not JSON, reaches the
            // caller as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The doorbell reports an alarm to the cloud (a clip comes with it) at the given time (epoch s). */
    private static int alarm(String gid, String itemEvent, long timeStamp) {
        // The body is built by string concatenation, with timeStamp sent as a string. optInt gives
        // 0 when the answer has no id; k3 uses the returned id to fetch the alarm's comments.
        return postWithToken("http://127.0.0.1:" + cloud.port() + "/device/alarm",
                "{\"deviceID\":\"" + gid + "\",\"itemEvent\":\"" + itemEvent + "\",\"timeStamp\":\"" + timeStamp + "\"}").optInt("id");
    }

    /** Opens the cloud screen's row of the (only) doorbell and returns its event list. */
    private static RecyclerView openDoorbell(MainActivity main) {
        openCloud(main);
        ListView list = main.findViewById(R.id.lvDeviceList);
        // Three rows are awaited; k1 shows them as the plan header, the doorbell and its recording
        // switch, so position 1 is the doorbell.
        waitFor(() -> list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle(300);
        return main.findViewById(R.id.Recyclerview);
    }

    /** Opens the doorbell's event list and taps its one event once it shows. */
    private static void tapOnlyEvent(MainActivity main) {
        RecyclerView events = openDoorbell(main);
        // The single event row must be laid out first, because getChildAt(0) has nothing to click
        // until then.
        waitFor(() -> events.getChildCount() == 1);
        events.getChildAt(0).performClick();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after the match means a later toast() call with the same text has to see a new
        // toast, not this one.
        ShadowToast.reset();
        idle(100);
    }

    @Test
    public void k1FreePlanAndRecordingSwitch() throws Exception {
        String gid = newDoorbell();
        MainActivity main = signedInWithDoorbell(gid);
        openCloud(main);
        // A doorbell without a plan: the note offers the free plan, the doorbell is chosen, the plan is activated.
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        // The chooser lists the account's doorbells; the one new doorbell sits at position 0.
        Dialog choose = dialogWith(R.id.lvDeviceLists);
        idle(100);
        ListView choice = choose.findViewById(R.id.lvDeviceLists);
        choice.performItemClick(choice.getChildAt(0), 0, 0);
        choose.findViewById(R.id.btnContinue).performClick();
        toast("Activate the package successfully");
        ListView list = main.findViewById(R.id.lvDeviceList);

        // Both the adapter count and the laid-out children must reach 3 before rows are read by
        // index.
        waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
        idle(200);
        // Free header, the doorbell, the recording switch.
        assertTrue(list.getChildAt(0).findViewById(R.id.rlPlanView).isShown());
        assertEquals(main.getString(R.string.db20_name), ((TextView) list.getChildAt(1).findViewById(R.id.tvDeviceName)).getText().toString());
        SwitchButton recording = list.getChildAt(2).findViewById(R.id.cloudRecordingSwitchBtn);
        assertTrue(recording.isShown() && recording.isChecked());
        JSONObject cloudDevices = postWithToken(SystemUtility.getCloudDeviceList(), "{}");
        // Plan id 15 is the Free plan in TestPlans, so this shows the free plan was stored at the
        // cloud, not only shown.
        assertEquals(15, cloudDevices.getJSONArray("deviceList").getJSONObject(0).getJSONObject("plan").getInt("bs_service_plan_id"));

        // Recording off: confirmed in the dialog, the cloud keeps it.
        idle(500);
        // Clears the activation toast, so toast() below only matches one raised by the switch.
        ShadowToast.reset();
        recording.performClick();
        dialogWith(R.id.tvDialogContent).findViewById(R.id.btnYes).performClick();
        toast(main.getString(R.string.cloud_switch_success));
        // cloud_switch sits at the top level of the device-list answer; 0 shows the cloud stored
        // recording off.
        assertEquals(0, postWithToken(SystemUtility.getCloudDeviceList(), "{}").getInt("cloud_switch"));
        assertTrue(!recording.isChecked());
    }

    @Test
    public void k2AlarmVideosRangeDeleteBookmark() throws Exception {
        // The range step below picks today and expects the two recent alarms in it, so both alarms
        // and the picked day must fall on the same date.
        notAcrossMidnight();
        String gid = newDoorbell();
        MainActivity main = signedInWithDoorbell(gid);
        // Epoch seconds: one alarm five days (5 × 86400 s) back and two within the last two
        // seconds, so a range of today alone keeps two of the three.
        long now = System.currentTimeMillis() / 1000;
        alarm(gid, "36", now - 5 * 86400);
        alarm(gid, "35", now - 2);
        alarm(gid, "15", now - 1);
        // Plan 16 (Basic) is added after the alarms and before the screen opens, so the first load
        // lists all three.
        TestPlans.activate(cloud, gid, 16);
        RecyclerView events = openDoorbell(main);
        waitFor(() -> events.getChildCount() == 3);
        assertEquals(main.getString(R.string.selnevik_cloud_alarm_sensor), text(events.getChildAt(0), R.id.tvDetectionAlarm));

        // Date range: scrolled, the calendar shows in the title bar; today alone is picked.
        events.smoothScrollBy(0, 100);
        idle(300);
        // The calendar icon in the title bar is checked as shown only after the scroll.
        View calendar = main.findViewById(R.id.action_right_right_image);
        assertTrue(calendar.isShown());
        calendar.performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The days grid is the second child of calendar_grid_llt, and its adapter items are Dates.
        GridView days = (GridView) ((ViewGroup) picker.getContentView().findViewById(R.id.calendar_grid_llt)).getChildAt(1);
        Calendar today = Calendar.getInstance();
        // Looks for the cell whose Date has today's day-of-year and year; both are compared
        // because a day-of-year number repeats each year. If no cell matches, nothing is picked
        // and the count never drops to two.
        for (int i = 0; i < days.getCount(); i++) {
            Calendar day = Calendar.getInstance();
            day.setTime((Date) days.getAdapter().getItem(i));
            if (day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                days.performItemClick(null, i, i);
                break;
            }
        }
        picker.getContentView().findViewById(R.id.calendar_ok_btn).performClick();
        // Two rows remain: the five-day-old alarm falls outside today.
        waitFor(() -> events.getChildCount() == 2);
        assertTrue(main.findViewById(R.id.sc_history_search_time_tv).isShown());

        // Delete: edit mode, the first row checked, confirmed; the cloud drops it.
        main.findViewById(R.id.action_right_left2_image).performClick();
        idle(200);
        // In edit mode each row has a checkbox; only the first is checked.
        events.getChildAt(0).findViewById(R.id.cb_alarm_video_item).performClick();
        main.findViewById(R.id.ib_delete_alarm_video).performClick();
        dialogWith(R.id.tv_content).findViewById(R.id.btnOk).performClick();
        // The list drops to one row, and the server must also hold two of the three alarms, so the
        // delete reached the cloud and not only the list.
        waitFor(() -> events.getChildCount() == 1);
        JSONObject left = postWithToken(SystemUtility.getSelnevikCloudAlarmListURL(), "{\"values\":{\"device_id\":\"" + gid + "\"}}");
        assertEquals(2, left.getJSONArray("list").length());
        main.findViewById(R.id.action_menuAndback).performClick();

        // Bookmark: the clip opened, bookmarked in its title bar; the Bookmarks tab lists it.
        events.getChildAt(0).performClick();
        idle(500);
        // On the clip screen the same title-bar id bookmarks the clip.
        main.findViewById(R.id.action_right_left2_image).performClick();
        // Polls the server's alarm list filtered by bookmark 1 until the answer carries a list.
        waitFor(() -> postWithToken(SystemUtility.getSelnevikCloudAlarmListURL(), "{\"values\":{\"device_id\":\"" + gid + "\",\"bookmark\":1}}").has("list"));
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(500);
        main.findViewById(R.id.tvBookmarks).performClick();
        RecyclerView marks = main.findViewById(R.id.Recyclerview);
        // The Bookmarks tab shows its rows in a view with the same Recyclerview id as the event
        // list.
        waitFor(() -> marks.getChildCount() == 1);
    }

    /** An event that came without a clip says so when tapped. */
    @Test
    public void k2EventWithoutClip() {
        String gid = newDoorbell();
        MainActivity main = signedInWithDoorbell(gid);
        // Reported one second ago with itemEvent "20"; tapping it must raise the toast below.
        alarm(gid, "20", System.currentTimeMillis() / 1000 - 1);
        TestPlans.activate(cloud, gid, 16);
        tapOnlyEvent(main);
        toast("video not found");
    }

    @Test
    public void k3PlayShareAndComment() throws Exception {
        String gid = newDoorbell();
        MainActivity main = signedInWithDoorbell(gid);
        // The id is kept so the alarm's comments can be asked for by bs_alarm_id later; plan 17 is
        // Premium in TestPlans.
        int alarmId = alarm(gid, "35", System.currentTimeMillis() / 1000 - 1);
        TestPlans.activate(cloud, gid, 17);
        tapOnlyEvent(main);
        idle(300);
        assertEquals(main.getString(R.string.selnevik_cloud_alarm_pressed), ((TextView) main.findViewById(R.id.tvAlarmVideoName)).getText().toString());

        // Share: the clip is downloaded, then handed to the chooser through the app's file provider.
        main.findViewById(R.id.action_right_right_image).performClick();
        dialogWith(R.id.btnShare).findViewById(R.id.btnShare).performClick();
        // The share starts a chooser; the clip's Uri is the EXTRA_STREAM of the Intent wrapped as
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Uri clip = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.meltazo.h4plus.fileprovider", clip.getAuthority());
        // Maps the provider path back to a file. A path of "/external/a/b.mp4" drops its
        // 10-character "/external/" prefix and is resolved under the external storage path. A
        // length above 0 shows the download was written.
        assertTrue(new java.io.File(SystemUtility.getExternalStoragePath(), clip.getPath().substring("/external/".length())).length() > 0);

        // Play: the clip plays to its end (the host's media: one second).
        main.findViewById(R.id.cloud_alarm_play).performClick();
        TextView length = main.findViewById(R.id.cloud_max_time);
        waitFor(() -> "00:01".equals(length.getText().toString()));

        // Comment: shown with today's date, sent to the cloud, listed after a refresh.
        ((TextView) main.findViewById(R.id.cloud_msg_ed)).setText("Parcel left at the door");
        main.findViewById(R.id.send_btn).performClick();
        idle(100);
        ListView list = main.findViewById(R.id.cloud_msg_lv);
        // Only the leading year and slash are compared, so the check holds on any month and day.
        String year = Calendar.getInstance().get(Calendar.YEAR) + "/";
        // getView(0, null, list) builds the row fresh from the adapter, so the check does not
        // depend on the row being laid out.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tv_msg_time).startsWith(year));
        String comments = "{\"values\":{\"bs_alarm_id\":" + alarmId + "}}";
        // Waits until the server holds exactly one comment for this alarm's id.
        waitFor(() -> postWithToken(SystemUtility.getSelnevikCloudVideoCommentstURL(), comments).optJSONArray("list").length() == 1);
        // After the refresh the list is reloaded, so one entry with the sent text shows the
        // comment made the round trip.
        main.findViewById(R.id.ivSelnevikRefresh).performClick();
        idle(500);
        assertEquals(1, list.getCount());
        assertEquals("Parcel left at the door", text(list.getAdapter().getView(0, null, list), R.id.my_msg_tv));
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tv_msg_time).startsWith(year));
    }

    @Test
    public void k4TelephoneNumbers() throws Exception {
        String gid = newDoorbell();
        MainActivity main = signedInWithDoorbell(gid);
        alarm(gid, "36", System.currentTimeMillis() / 1000 - 1);
        TestPlans.activate(cloud, gid, 16);
        tapOnlyEvent(main);
        idle(300);

        // None kept yet: the telephone button opens the editor; four numbers saved.
        main.findViewById(R.id.ivTelephone).performClick();
        // findViewById gives null until the editor's views exist, so this waits for them.
        waitFor(() -> main.findViewById(R.id.etPolicePhoneNumber) != null);
        int[] fields = {R.id.etPolicePhoneNumber, R.id.etHospitalPhoneNumber, R.id.etFirePhoneNumber, R.id.etFamilyPhoneNumber};
        // Fills police, hospital, fire and family in that order: i = 0 gives "555-0100", i = 3
        // gives "555-0103".
        for (int i = 0; i < 4; i++) {
            ((TextView) main.findViewById(fields[i])).setText("555-010" + i);
        }
        main.findViewById(R.id.action_right_right_text).performClick();
        // The save counts as done when the telephone endpoint answers status 200; optInt turns a
        // missing status into 0.
        waitFor(() -> postWithToken(SystemUtility.getSelnevikCloudTelephoneURL(), "{}").optInt("status") == 200);
        idle(300);

        // Kept: the dialog reads them; "change number" edits the family number in place.
        main.findViewById(R.id.ivTelephone).performClick();
        Dialog numbers = dialogWith(R.id.tvFamilyPhoneNumber);
        assertEquals("555-0100", ((TextView) numbers.findViewById(R.id.tvPoliceDepartmentNumber)).getText().toString());
        // btnYes here reopens the editor with the saved values, so the family field holds
        // 555-0103.
        numbers.findViewById(R.id.btnYes).performClick();
        idle(300);
        TextView family = main.findViewById(R.id.etFamilyPhoneNumber);
        assertEquals("555-0103", family.getText().toString());
        family.setText("555-0199");
        main.findViewById(R.id.action_right_right_text).performClick();
        waitFor(() -> postWithToken(SystemUtility.getSelnevikCloudTelephoneURL(), "{}").toString().contains("555-0199"));
        // Still four numbers after the change, so the edit replaced the family entry rather than
        // adding one.
        assertEquals(4, postWithToken(SystemUtility.getSelnevikCloudTelephoneURL(), "{}").getJSONArray("phoneList").length());
    }

    @Test
    public void k5PlansPricesAndUnpaidOrder() throws Exception {
        String gid = newDoorbell();
        MainActivity main = signedInWithDoorbell(gid);
        openCloud(main);
        // btnNo turns down the free-plan offer and leaves the doorbell without a plan.
        dialogWith(R.id.btnNo).findViewById(R.id.btnNo).performClick();

        // Plans: the title bar's prompt opens them; the Basic plan's page leads to its prices.
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(500);
        // The Basic plan's views are reached through the parent of its usage-time label.
        View plan = (View) main.findViewById(R.id.tvBasicCloudUsageTime).getParent();
        assertEquals(main.getString(R.string.N_days_of_cloud_storage), text(plan, R.id.tvBasicCloudUsageTime));
        plan.findViewById(R.id.btnPurchase).performClick();
        idle(500);
        // Two levels up from tvTotal is the view that holds all the price fields.
        View prices = (View) main.findViewById(R.id.tvTotal).getParent().getParent();
        waitFor(() -> "$2.99".equals(text(prices, R.id.tvMonthlyCost)));
        assertEquals("$29.99", text(prices, R.id.tvAnnuallyCost));
        prices.findViewById(R.id.rlMonthly).performClick();
        idle(100);
        prices.findViewById(R.id.ivPlus).performClick();
        idle(100);
        // Monthly at $2.99 with the quantity raised once to 2 gives 2 × 2.99 = $5.98.
        assertEquals("$5.98", text(prices, R.id.tvTotal));

        // A doorbell must be chosen and the terms agreed; the payment answers unpaid: the order stays open, no plan.
        prices.findViewById(R.id.btnPurchase).performClick();
        Dialog choose = dialogWith(R.id.lvDeviceLists);
        idle(100);
        // Continue with no doorbell chosen only raises the toast; the dialog stays open and is
        // used again below.
        choose.findViewById(R.id.btnContinue).performClick();
        toast("Please select the device to purchase the package");
        ListView doorbells = choose.findViewById(R.id.lvDeviceLists);
        doorbells.performItemClick(doorbells.getChildAt(0), 0, 0);
        choose.findViewById(R.id.btnContinue).performClick();
        idle(300);
        View order = main.findViewById(R.id.llPayOrder);
        assertEquals("$5.98", text(order, R.id.tvOrderTotal));
        order.findViewById(R.id.btnPayNow).performClick();
        toast("Please agree to the terms and conditions");
        // At this point the order list answers status 111105.
        assertEquals(111105, postWithToken(SystemUtility.getSelnevikCloudOrderListURL(), "{}").getInt("status"));
        order.findViewById(R.id.cbTermsAndConditions).performClick();
        order.findViewById(R.id.btnPayNow).performClick();
        // With the terms ticked the payment is tried and answers unpaid: the order keeps its
        // number and stays on screen, and the success view stays hidden.
        toast("The payment was not completed");
        assertTrue(text(order, R.id.tvOrderNumber).length() > 0);
        assertTrue(order.isShown() && !main.findViewById(R.id.llSuccess).isShown());
        JSONObject orders = postWithToken(SystemUtility.getSelnevikCloudOrderListURL(), "{}");
        // The newest order is stored with status "0", and the device list shows no plan for the
        // doorbell.
        assertEquals("0", orders.getJSONArray("orderList").getJSONObject(0).getString("status"));
        assertTrue(!postWithToken(SystemUtility.getCloudDeviceList(), "{}").getJSONArray("deviceList").getJSONObject(0).has("plan"));

        // Payment method: the tick moves to the row chosen last.
        order.findViewById(R.id.rlSelectPayMethod).performClick();
        idle(300);
        // Rows are tapped in turn; only the last one tapped ends with the complete_blue tick.
        main.findViewById(R.id.rlPayPal).performClick();
        idle(100);
        main.findViewById(R.id.rlOtherPay).performClick();
        // The drawable's source resource id, read through Robolectric's shadow, tells which icon
        // each row shows.
        assertEquals(R.drawable.selnevik_, shadowOf(((android.widget.ImageView) main.findViewById(R.id.ivPayPalIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.selnevik_complete_blue, shadowOf(((android.widget.ImageView) main.findViewById(R.id.ivOtherPayIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bookmarksAndSharingNeedAPaidPlan() throws Exception {
        String gid = newDoorbell();
        // The first account is made only to own the doorbell; its email is not needed afterwards.
        account(gid, SystemUtility.AM_AUTH_ADMIN);
        TestPlans.activate(cloud, gid, 15);
        alarm(gid, "36", System.currentTimeMillis() / 1000 - 1);
        // A second account given AM_AUTH_ADVANCE shares the doorbell, and this is the account
        // signed in.
        MainActivity main = signedIn(account(gid, SystemUtility.AM_AUTH_ADVANCE));
        RecyclerView events = openDoorbell(main);
        waitFor(() -> events.getChildCount() == 1);

        // A shared doorbell on the free plan: its bookmarks are asked for, none, and no upgrade offered.
        main.findViewById(R.id.tvBookmarks).performClick();
        TextView none = main.findViewById(R.id.tvNoEventText);
        waitFor(() -> none.isShown());
        assertEquals(main.getString(R.string.no_bookmark), none.getText().toString());
        // The upgrade button stays hidden for this shared doorbell on the free plan.
        assertTrue(!main.findViewById(R.id.btnDeviceDetailUpgrade).isShown());
        idle(100);
        main.findViewById(R.id.tvAllEvents).performClick();
        waitFor(() -> events.isShown() && events.getChildCount() == 1);

        // Sharing a free clip offers the upgrade instead.
        events.getChildAt(0).performClick();
        idle(300);
        main.findViewById(R.id.action_right_right_image).performClick();
        Dialog offer = dialogWith(R.id.tv_content);
        // The dialog's text is read through its decor view because text() takes a View.
        assertEquals(main.getString(R.string.selnevik_cloud_video_share), text(offer.getWindow().getDecorView(), R.id.tv_content));
        offer.findViewById(R.id.btnCancel).performClick();
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(500);

        // A bookmark is refused by the cloud; its upgrade leads to the purchase screen.
        RecyclerView again = main.findViewById(R.id.Recyclerview);
        waitFor(() -> again.getChildCount() == 1);
        // ivMarksStatus is the bookmark icon on the event row.
        again.getChildAt(0).findViewById(R.id.ivMarksStatus).performClick();
        Dialog refused = dialogWith(R.id.tv_content);
        assertEquals(main.getString(R.string.cloud_bookmark_failure), text(refused.getWindow().getDecorView(), R.id.tv_content));
        refused.findViewById(R.id.btnOk).performClick();
        idle(500);
        // OK on the refusal opens the purchase pager.
        assertTrue(main.findViewById(R.id.ViewPagerPurchase).isShown());
    }

    @Test
    public void aDoorbellWithoutPlanIsOfferedLaterAndRecordingOffNeedsConfirming() throws Exception {
        MainActivity main = signedInWithDoorbell(newDoorbell());
        openCloud(main);
        Dialog note = dialogWith(R.id.tvDialogContent);
        assertEquals(main.getString(R.string.note_content), text(note.getWindow().getDecorView(), R.id.tvDialogContent));
        note.findViewById(R.id.btnNo).performClick();
        ListView list = main.findViewById(R.id.lvDeviceList);
        // Without a plan the list has a single row, which holds the recording switch.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(!main.findViewById(R.id.btnRenew).isShown());

        // Recording off, then "no": it stays on, at the cloud too.
        SwitchButton recording = list.getChildAt(0).findViewById(R.id.cloudRecordingSwitchBtn);
        idle(500);
        recording.performClick();
        dialogWith(R.id.tvDialogContent).findViewById(R.id.btnNo).performClick();
        idle(300);
        // No leaves the switch on, and the server's cloud_switch stays at 1.
        assertTrue(recording.isChecked());
        assertEquals(1, postWithToken(SystemUtility.getCloudDeviceList(), "{}").getInt("cloud_switch"));
    }
}
