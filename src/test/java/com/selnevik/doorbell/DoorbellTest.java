/*
 * Drives the DB20 doorbell screens under Robolectric against DoorbellStub, VideoDeviceStub, the
 * cloud server and the push service. Most tests start with signInWithDoorbell, which makes a new
 * account bound to a new doorbell id, signs in and stores the main screen in main. openDoorbell,
 * playing and settings then build on main to reach the live view, a running stream or one settings
 * page. Results are checked in the UI, in the app's memory cache through cached, and in what the
 * stubs or the cloud report. apSetupAddsDoorbell alone starts with no doorbell and sets main
 * itself.
 */
package com.selnevik.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.fragment.DB20AlbumFragment;
import com.selnevik.db20.fragment.DB20AlbumPictureFragment;
import com.selnevik.devicestub.DoorbellStub;
import com.selnevik.devicestub.VideoDeviceStub;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.MyUtil;

import org.junit.Test;

/** The DB20 doorbell from the menu through its screens, against the cloud and doorbell stand-ins. */
public class DoorbellTest extends AppTest {
    /**
     * Run-wide counter for doorbell ids; together with the time suffix it keeps ids apart between
     * tests and between runs.
     */
    private static int devices;
    /**
     * Main screen of the signed-in account, set by signInWithDoorbell or apSetupAddsDoorbell and
     * read by openDoorbell and the ring test.
     */
    protected MainActivity main;

    /** A new account owning a new doorbell, signed in; returns the doorbell's id. */
    protected String signInWithDoorbell() {
        String email = newEmail();
        // The id is "0104DB", the counter, then nanoTime mod 100000; for example, counter 3 and
        // remainder 4521 give "0104DB34521". The "0104" prefix is the one the firmware test's
        // fwInfo names.
        String gid = "0104DB" + (++devices) + System.nanoTime() % 100000;
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, gid, "Europe-London", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);
        LoginActivity login = signIn(email, "secret12", false);
        main = openNext(login, MainActivity.class);
        // The method returns only once AccountManager knows the doorbell, so openDoorbell can find
        // its row.
        waitFor(() -> MainApplication.AccountManager.getAccount(gid) != null);
        return gid;
    }

    /** Opens the doorbell by its row in the menu. */
    protected DB20MainActivity openDoorbell(String gid) {
        idle(200);
        tapDeviceRow(main, gid);
        DB20MainActivity db20 = openNext(main, DB20MainActivity.class);
        idle(500);
        return db20;
    }

    /** The doorbell's newest cloud events as the cloud-recording service lists them (the app's cloud token). */
    protected static String cloudEvents(String gid) {
        // The body is built by string concatenation with the app's current cloud token and a page
        // size of 10. The raw answer is returned as text for contains or regex checks.
        return post(SystemUtility.getSelnevikCloudEventListURL(), "{\"token\":\"" + MainApplication.mApp.getMemoryCache().getCloud("token")
                + "\",\"size\":10,\"values\":{\"device_id\":\"" + gid + "\"}}");
    }

    protected static int resId(android.app.Activity a, int id) {
        // Returns the resource id the ImageView's drawable was created from, so icons can be
        // compared with R.drawable values.
        return org.robolectric.Shadows.shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The doorbell connects, plays (buffering ends), shows signal and quality; 1080P is chosen. */
    @Test
    public void liveViewPlaysWithQualityAndSignal() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = openDoorbell(gid);
        db20.findViewById(R.id.fvImagePlay).performClick();
        // Buffering shows right after play, and the wait ends when it hides.
        assertTrue(shown(db20, R.id.fvbuffing));
        waitFor(() -> !shown(db20, R.id.fvbuffing));
        assertEquals(R.drawable.de20_live_signal01, resId(db20, R.id.db20_live_signal_iv));
        TextView quality = db20.findViewById(R.id.db20_live_quality_tv);
        // 720P is the quality shown before any choice.
        assertEquals("720P", quality.getText().toString());
        quality.performClick();
        // Taps the high entry in the quality popup.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.db20_quality_high_tv).performClick();
        waitFor(() -> "1080P".equals(quality.getText().toString()));
        // Choosing 1080P stores video_mode "2" under gid + "video_mode" in the memory cache.
        assertEquals("2", MainApplication.mApp.getMemoryCache().get(gid + "video_mode"));
        assertFalse(shown(db20, R.id.db20_battery_below_rl));
    }

    /** A ring and a motion event show under the live view, newest first; opening the ring marks it read. */
    @Test
    public void latestEventsUnderLiveView() {
        String gid = signInWithDoorbell();
        // Event "36" is raised first, then "35"; the adapter's first item must be "35", the one
        // raised last.
        assertTrue(DoorbellStub.event(gid, "36"));
        assertTrue(DoorbellStub.event(gid, "35"));
        DB20MainActivity db20 = openDoorbell(gid);
        ListView list = db20.findViewById(R.id.db20_live_history_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("35", ((DB20HistoryCloudInterfaceBean.RowsBean) list.getAdapter().getItem(0)).getItemEvent());
        // Before the tap the cloud lists an event with is_answer 0.
        assertTrue(cloudEvents(gid).contains("\"is_answer\":0"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(300);
        assertNotNull(db20.getSupportFragmentManager().findFragmentByTag("cloud_history"));
        // The regex ties is_answer 1 to event 35: [^}]* cannot cross a closing brace, so both
        // values must sit in the same JSON object.
        waitFor(() -> cloudEvents(gid).matches(".*\"itemEvent\":\"35\"[^}]*\"is_answer\":1.*"));
    }

    /** A ring on the main screen opens the call screen; accept goes live in call mode with talk and sound on. */
    @Test
    public void ringOpensCallAndAcceptGoesLiveWithTalk() {
        String gid = signInWithDoorbell();
        idle(500);
        // Event "35" raised while the main screen is open starts DB20CallActivity from it.
        assertTrue(DoorbellStub.event(gid, "35"));
        DB20CallActivity call = openNext(main, DB20CallActivity.class);
        // The accept button is used only after the loading text hides.
        waitFor(() -> !shown(call, R.id.db20_call_load_tv));
        call.findViewById(R.id.db20_call_accept_btn).performClick();
        DB20MainActivity db20 = openNext(call, DB20MainActivity.class);
        // Gives the call-mode live view time to come up before its controls are checked.
        idle(1500);
        // The stop screen shows, and the talk and sound icons are both open without being tapped.
        assertTrue(shown(db20, R.id.db20_stop_screen));
        assertEquals(R.drawable.db20_ic_live_micro_open, resId(db20, R.id.db20_mic_imageview));
        assertEquals(R.drawable.db20_ic_live_voice_open, resId(db20, R.id.db20_audio_imageview));
    }

    /** Opens the doorbell and starts its live view; returns when the first frame is in. */
    protected DB20MainActivity playing(String gid) {
        DB20MainActivity db20 = openDoorbell(gid);
        db20.findViewById(R.id.fvImagePlay).performClick();
        // Returns only once buffering is hidden.
        waitFor(() -> !shown(db20, R.id.fvbuffing));
        return db20;
    }

    protected static String[] files(String dir, String prefix) {
        // Names in the folder that start with the prefix.
        return new java.io.File(dir).list((d, n) -> n.startsWith(prefix));
    }

    /** Talk (microphone) and sound switch on and off on the live view. */
    @Test
    public void talkAndMute() {
        DB20MainActivity db20 = playing(signInWithDoorbell());
        // One tap each opens talk and sound; a second tap closes them again.
        db20.findViewById(R.id.db20_mic_imageview).performClick();
        db20.findViewById(R.id.db20_audio_imageview).performClick();
        assertEquals(R.drawable.db20_ic_live_micro_open, resId(db20, R.id.db20_mic_imageview));
        assertEquals(R.drawable.db20_ic_live_voice_open, resId(db20, R.id.db20_audio_imageview));
        db20.findViewById(R.id.db20_mic_imageview).performClick();
        db20.findViewById(R.id.db20_audio_imageview).performClick();
        assertEquals(R.drawable.db20_ic_live_micro_close, resId(db20, R.id.db20_mic_imageview));
        assertEquals(R.drawable.db20_ic_live_voice_close, resId(db20, R.id.db20_audio_imageview));
    }

    /** A snapshot and a 4 s recording land in the doorbell's folders and are counted in the album. */
    @Test
    public void snapshotAndRecordGoToAlbum() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = playing(gid);
        db20.findViewById(R.id.db20_snapshot_imageview1).performClick();
        // Recording starts right after the snapshot and stops once the timer reads num2time(4).
        db20.findViewById(R.id.db20_record_imageview1).performClick();
        TextView timing = db20.findViewById(R.id.db20_rec_timing);
        waitFor(() -> MyUtil.num2time(4).equals(timing.getText().toString()));
        db20.findViewById(R.id.db20_record_imageview1).performClick();
        waitFor(() -> files(SystemUtility.getPT180HSnapshotPath(gid), SystemUtility.DB20_PIC_FILE_NAME).length == 1);
        // After one recording, two files in the record folder carry the video prefix.
        assertEquals(2, files(SystemUtility.getPT180HRecordPath(gid), SystemUtility.DB20_VIDEO_FILE_NAME).length);
        db20.findViewById(R.id.db20album).performClick();
        // album_videos is a static field on DB20AlbumFragment and is null until the album view
        // exists, so it is checked before its text. Both the video and picture labels must end in
        // "(1)".
        waitFor(() -> DB20AlbumFragment.album_videos != null && DB20AlbumFragment.album_videos.getText().toString().endsWith("(1)"));
        waitFor(() -> DB20AlbumFragment.album_pictures.getText().toString().endsWith("(1)"));
    }

    /** The album lists a picture under its day, opens it, shares it and deletes it. */
    @Test
    public void albumViewShareDelete() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = playing(gid);
        db20.findViewById(R.id.db20_snapshot_imageview1).performClick();
        waitFor(() -> files(SystemUtility.getPT180HSnapshotPath(gid), SystemUtility.DB20_PIC_FILE_NAME).length == 1);
        db20.findViewById(R.id.db20album).performClick();
        idle(300);
        // Switches to the pictures tab, whose label carries the count.
        DB20AlbumFragment.album_pictures.performClick();
        waitFor(() -> DB20AlbumFragment.album_pictures.getText().toString().endsWith("(1)"));
        // The picture list belongs to a DB20AlbumPictureFragment inside DB20AlbumFragment's child
        // fragment manager, so both managers are searched.
        android.view.View pictures = db20.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DB20AlbumFragment).findFirst().get().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DB20AlbumPictureFragment).findFirst().get().getView();
        ListView list = pictures.findViewById(R.id.db20_swipeMenuListView);
        // a day header, then the picture
        assertEquals(2, list.getAdapter().getCount());
        // Position 1, the picture, starts ImagePagerActivity with a list of one image url.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, ((java.util.List<?>) started(db20, com.selnevik.db20.view.ImagePagerActivity.class).getSerializableExtra("image_urls")).size());
        // The title-bar button turns on edit mode, which uses a separate list,
        // db20_albumvideo_listView, where position 1 is again the picture.
        db20.findViewById(R.id.db20_action_right_right_image).performClick();
        idle(100);
        ListView edit = pictures.findViewById(R.id.db20_albumvideo_listView);
        edit.performItemClick(edit.getAdapter().getView(1, null, edit), 1, 1);
        pictures.findViewById(R.id.db20_share_btn).performClick();
        // The share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent share = org.robolectric.Shadows.shadowOf(db20).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        pictures.findViewById(R.id.db20_del_btn1).performClick();
        ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.custom_dialog_ok).performClick();
        idle(100);
        // After the delete is confirmed, no picture file is left.
        assertEquals(0, files(SystemUtility.getPT180HSnapshotPath(gid), SystemUtility.DB20_PIC_FILE_NAME).length);
    }

    /** Opens the doorbell's settings tab and one of its rows. */
    protected DB20MainActivity settings(String gid, int row) {
        DB20MainActivity db20 = openDoorbell(gid);
        // Settings open only after the doorbell's fw_version is in the memory cache.
        waitFor(() -> MainApplication.mApp.getMemoryCache().get(gid + "fw_version") != null);
        db20.findViewById(R.id.db20setting).performClick();
        idle(300);
        db20.findViewById(row).performClick();
        idle(300);
        return db20;
    }

    protected static String cached(String gid, String key) {
        // Keys are the gid followed by the setting name, for example gid + "tamper_sw".
        return MainApplication.mApp.getMemoryCache().get(gid + key);
    }

    /** General: a new name is saved at the cloud, the tamper switch and night vision at the doorbell. */
    @Test
    public void generalNameTamperNightVision() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = settings(gid, R.id.settingLinearGeneral);
        db20.findViewById(R.id.db20_night_vision_rl).performClick();
        // The popup's first button sets Auto, and the doorbell then reports night_on_state "0".
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ip116s_popwind_one_btn).performClick();
        waitFor(() -> "Auto".equals(((TextView) db20.findViewById(R.id.db20_night_vision_value)).getText().toString()));
        assertEquals("0", VideoDeviceStub.setting(gid, "night_on_state"));
        ((TextView) db20.findViewById(R.id.device_username)).setText("Front door");
        db20.findViewById(R.id.db20_general_tampering_sb).performClick();
        // One save sends both the name and the tamper switch: tamper_sw reads "0" in the cache,
        // and the cloud's device info carries the new alias.
        db20.findViewById(R.id.db20_action_right_right_image).performClick();
        waitFor(() -> "0".equals(cached(gid, "tamper_sw")));
        // The device info is fetched for the signed-in user's email.
        String email = MainApplication.mApp.getCache().getUsername();
        waitFor(() -> get(SystemUtility.getDeviceInfo2(gid, email), null).contains("\"deviceAlias\":\"Front door\""));
    }

    /** The motion sensor's schedule is switched on and saved at the doorbell. */
    @Test
    public void motionSensorSchedule() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = settings(gid, R.id.settingLinearPIR);
        assertTrue(shown(db20, R.id.db20_sensor_setting_ll));
        // The timing switch shows the schedule fields; saving stores end time 2359 and
        // pir_tm_state "1".
        db20.findViewById(R.id.db20_timming_sb).performClick();
        assertTrue(shown(db20, R.id.week_time_end));
        db20.findViewById(R.id.db20_action_right_right_image).performClick();
        waitFor(() -> "2359".equals(cached(gid, "pir_end_tm")));
        assertEquals("1", cached(gid, "pir_tm_state"));
    }

    protected static android.view.View popup() {
        // Looked up fresh on each call, so once a popup is replaced the newest one is used.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The phone's time zone is synchronised to the doorbell; month/day/year is chosen and sent on leaving. */
    @Test
    public void timeZoneAndDateFormat() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = settings(gid, R.id.settingLinearTimesyn);
        db20.findViewById(R.id.timeLinearZone).performClick();
        // OK syncs the phone's zone: tz_name in the cache must equal the JVM's default zone id.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
        waitFor(() -> java.util.TimeZone.getDefault().getID().equals(cached(gid, "tz_name")));
        // On the format wheel, index 1 gives a text starting with selnevik_month; it is sent only
        // when the page is left, as date_format "1".
        db20.findViewById(R.id.timeLinearFormat).performClick();
        ((com.selnevik.custom.view.WheelView) popup().findViewById(R.id.format_day)).setSelection(1);
        popup().findViewById(R.id.sd_device_submit).performClick();
        assertTrue(((TextView) db20.findViewById(R.id.timeTextFormat)).getText().toString().startsWith(db20.getString(R.string.selnevik_month)));
        db20.findViewById(R.id.db20_action_menuAndback).performClick();
        waitFor(() -> "1".equals(VideoDeviceStub.setting(gid, "date_format")));
    }

    /** The chime the ringtone wheel is moved to plays; the one picked is set on the doorbell and shown again on return. */
    @Test
    public void ringtoneChosen() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = settings(gid, R.id.settingLinearRingtone);
        // Index 3 on the ringtone wheel goes with R.raw.doorbell4, ring_index "3" and the name
        // "Wolves".
        db20.findViewById(R.id.ringingRelat).performClick();
        ((com.selnevik.custom.view.WheelView) popup().findViewById(R.id.format_day)).setSelection(3);
        idle(300);
        // the phone finishes loading the chime the wheel stopped on, which then plays
        org.robolectric.shadows.ShadowSoundPool pool = org.robolectric.Shadows.shadowOf(com.selnevik.ShadowLoadedSoundPool.loaded());
        pool.notifyResourceLoaded(R.raw.doorbell4, true);
        // wasResourcePlayed on the shadow shows the chime was played once its load completed.
        assertTrue(pool.wasResourcePlayed(R.raw.doorbell4));
        popup().findViewById(R.id.sd_device_submit).performClick();
        waitFor(() -> "3".equals(VideoDeviceStub.setting(gid, "ring_index")));
        // Leaving and reopening the page reads the chosen name back.
        db20.findViewById(R.id.db20_action_menuAndback).performClick();
        idle(300);
        db20.findViewById(R.id.settingLinearRingtone).performClick();
        idle(300);
        assertEquals("Wolves", ((TextView) db20.findViewById(R.id.ringingshow)).getText().toString());
    }

    /** A new doorbell firmware is offered under More, installed with progress; the video frequency is set to 60 Hz. */
    @Test
    public void firmwareUpdateAndVideoFrequency() throws Exception {
        // the host's animations off: the update screen's endless fade would hold the paused looper
        android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        String gid = signInWithDoorbell();
        // Publishes firmware 1.2.0 for the "0104" prefix on the server named by the h4plus.server
        // system property, so the More page can offer it.
        post(System.getProperty("h4plus.server") + "/ota/SET/fwInfo", "{\"prefix\":\"0104\",\"fwVer\":\"1.2.0\",\"summary\":\"fixes\"}");
        DB20MainActivity db20 = settings(gid, R.id.settingLinearOthers);
        // Wheel index 1 shows "60 Hz" at once; video_freq "1" reaches the doorbell only after the
        // page is left.
        db20.findViewById(R.id.db20_hz).performClick();
        ((com.selnevik.custom.view.WheelView) popup().findViewById(R.id.format_day)).setSelection(1);
        popup().findViewById(R.id.sd_device_submit).performClick();
        assertEquals("60 Hz", ((TextView) db20.findViewById(R.id.text_hz_db20)).getText().toString());
        db20.findViewById(R.id.db20_action_menuAndback).performClick();
        waitFor(() -> "1".equals(VideoDeviceStub.setting(gid, "video_freq")));
        // Reopening More shows the new-firmware icon, which the wait ties to the offer posted
        // above.
        db20.findViewById(R.id.settingLinearOthers).performClick();
        idle(300);
        waitFor(() -> shown(db20, R.id.imageView_new_firmware_db20));
        db20.findViewById(R.id.db20_update).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        // Success needs both the cached version 1.2.0 and the result dialog's text.
        waitFor(() -> "1.2.0".equals(cached(gid, "fw_version")));
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.login_center) != null
                && "Update succeeded".equals(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.login_center)).getText().toString()));
        // Restores normal animation durations after the update.
        android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1f);
    }

    /** A wrong code is refused; a push e-mail is added with the e-mailed code and the "Wave" tone is saved; the push service holds both. */
    @Test
    public void notificationEmailAndTone() {
        String gid = signInWithDoorbell();
        String email = MainApplication.mApp.getCache().getUsername();
        String pushEmail = newEmail();
        DB20MainActivity db20 = settings(gid, R.id.setting_notification);
        idle(500);
        db20.findViewById(R.id.indicatorLightSwitchBtn).performClick();
        db20.findViewById(R.id.add_email_rl).performClick();
        idle(300);
        ((TextView) db20.findViewById(R.id.ip116s_email_verify_email)).setText(pushEmail);
        db20.findViewById(R.id.ip116_email_verify_send).performClick();
        // cloud.lastCode gives the code the server mailed to the address.
        waitFor(() -> cloud.lastCode(pushEmail) != null);
        TextView code = db20.findViewById(R.id.ip116_email_verify_code);
        // Picks a code that cannot match: "111111" if the mailed code is "000000", else "000000".
        code.setText("000000".equals(cloud.lastCode(pushEmail)) ? "111111" : "000000");
        db20.findViewById(R.id.ip116s_email_verify_bt).performClick();
        waitFor(() -> db20.getString(R.string.selnevik_toast_status_wrong_code).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the refusal no dialog is showing and the verify button remains, so the code can be
        // entered again.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(db20, R.id.ip116s_email_verify_bt));
        code.setText(cloud.lastCode(pushEmail));
        db20.findViewById(R.id.ip116s_email_verify_bt).performClick();
        // The push-service info for this account and doorbell then lists the address.
        waitFor(() -> get(SystemUtility.getPsbInfo2(email, gid), null).contains(pushEmail));
        idle(500);
        db20.findViewById(R.id.wave_rl).performClick();
        db20.findViewById(R.id.db20_action_right_right_image).performClick();
        // Choosing the Wave row and saving stores tone "Wave" and is followed by the ok toast.
        waitFor(() -> get(SystemUtility.getPsbInfo2(email, gid), null).contains("\"tone\":\"Wave\""));
        waitFor(() -> db20.getString(R.string.selnevik_toast_status_ok).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The cloud history lists the events; one clip plays; one event is shared and deleted. */
    @Test
    public void historyPlayShareDelete() {
        String gid = signInWithDoorbell();
        assertTrue(DoorbellStub.event(gid, "36"));
        assertTrue(DoorbellStub.event(gid, "35"));
        DB20MainActivity db20 = openDoorbell(gid);
        db20.findViewById(R.id.db20history).performClick();
        idle(300);
        ListView rows = db20.findViewById(R.id.db20_history_lv);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // The pull-to-refresh list's refreshable view is clicked at position 1 to open the clip
        // player.
        ListView list = ((com.selnevik.custom.slipview.PullToRefreshListView) db20.findViewById(R.id.db20_PullToRefresh_lv)).getRefreshableView();
        list.performItemClick(null, 1, 1);
        idle(300);
        // The player's max-time label reads 00:01 once the clip has loaded.
        waitFor(() -> "00:01".equals(((TextView) db20.findViewById(R.id.db20_video_txt_max_time)).getText().toString()));
        // Returns to the list without a UI tap.
        db20.getSupportFragmentManager().popBackStackImmediate();
        idle(300);
        db20.findViewById(R.id.db20_action_right_right_image).performClick();
        // In edit mode row 0 is selected, shared (its text carries a "/media/" link) and deleted.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        db20.findViewById(R.id.db20_share_btn).performClick();
        Intent share = org.robolectric.Shadows.shadowOf(db20).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/media/"));
        db20.findViewById(R.id.db20_del_btn1).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
        // count comes back as a string; "1" means one of the two events is gone.
        waitFor(() -> cloudEvents(gid).contains("\"count\":\"1\""));
    }

    /** History paging: events that share a second keep the cloud's order, so pulling up at the end brings each event once, newest first. */
    @Test
    public void historyPagesEventsOfOneSecond() {
        String gid = signInWithDoorbell();
        // Waits until the current time is within the first 300 ms of a second, so the twelve
        // events are raised within one second.
        waitFor(() -> System.currentTimeMillis() % 1000 < 300);
        for (int i = 0; i < 12; i++) {
            assertTrue(DoorbellStub.event(gid, "36"));
        }
        DB20MainActivity db20 = openDoorbell(gid);
        db20.findViewById(R.id.db20history).performClick();
        idle(300);
        ListView rows = db20.findViewById(R.id.db20_history_lv);
        // The first page holds ten events.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
        View list = db20.findViewById(R.id.db20_PullToRefresh_lv);
        // Drags up from near the list's bottom, at most ten times, until the count is no longer
        // 10.
        for (int i = 0; i < 10 && rows.getAdapter().getCount() == 10; i++) {
            drag(list, list.getHeight() - 20, 0);
            idle(1000);
        }
        assertEquals(12, rows.getAdapter().getCount());
        // Each id must be greater than the next one: no event repeats and the order holds across
        // the page edge.
        for (int i = 1; i < 12; i++) {
            assertTrue(((DB20HistoryCloudInterfaceBean.RowsBean) rows.getAdapter().getItem(i - 1)).getId()
                    > ((DB20HistoryCloudInterfaceBean.RowsBean) rows.getAdapter().getItem(i)).getId());
        }
    }

    /** Live view rules: no events shows the empty text; nothing is captured while stopped; battery at 20% or less is shown; a clip under 4 s is dropped. */
    @Test
    public void liveViewRules() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = openDoorbell(gid);
        // With no events the empty text is shown.
        waitFor(() -> shown(db20, R.id.db20_live_no_history));
        db20.findViewById(R.id.db20_snapshot_imageview1).performClick();
        // A snapshot while the stream is stopped raises pt180_toast_zhangtingzhuangtai.
        assertEquals(db20.getString(R.string.pt180_toast_zhangtingzhuangtai), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Battery 15 shows the banner with the level in its text; 21 hides it again.
        DoorbellStub.battery(gid, 15);
        waitFor(() -> shown(db20, R.id.db20_battery_below_rl));
        assertEquals("Battery low 15%", ((TextView) db20.findViewById(R.id.db20_battery_below_tv)).getText().toString());
        DoorbellStub.battery(gid, 21);
        waitFor(() -> !shown(db20, R.id.db20_battery_below_rl));
        db20.findViewById(R.id.fvImagePlay).performClick();
        waitFor(() -> !shown(db20, R.id.fvbuffing));
        // A recording stopped after 500 ms leaves no video file.
        db20.findViewById(R.id.db20_record_imageview1).performClick();
        idle(500);
        db20.findViewById(R.id.db20_record_imageview1).performClick();
        assertEquals(0, files(SystemUtility.getPT180HRecordPath(gid), SystemUtility.DB20_VIDEO_FILE_NAME).length);
    }

    /** Call rules: motion shows the alarm dialog, not the call; a ring on the doorbell screen opens the call; decline closes it and opens nothing; an unanswered call closes after 15 s. */
    @Test
    public void callRules() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = openDoorbell(gid);
        assertTrue(DoorbellStub.event(gid, "36"));
        // Event "36" on the doorbell screen opens PushMsgService's dialog for this gid instead of
        // a call.
        waitFor(() -> PushMsgService.DialogHashMap.get(gid) != null && PushMsgService.DialogHashMap.get(gid).isShowing());
        assertTrue(DoorbellStub.event(gid, "35"));
        // Event "35" starts DB20CallActivity carrying the gid extra, and the call screen is opened
        // from that intent.
        Intent ring = started(db20, DB20CallActivity.class);
        assertEquals(gid, ring.getStringExtra("gid"));
        DB20CallActivity call = open(DB20CallActivity.class, ring);
        waitFor(() -> !shown(call, R.id.db20_call_load_tv));
        call.findViewById(R.id.db20_call_decline_btn).performClick();
        // Decline finishes the call and clears DB20MainActivity.isCall. The loop drains every
        // activity the call started and checks that none is DB20MainActivity.
        assertTrue(call.isFinishing());
        assertFalse(DB20MainActivity.isCall);
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(call).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent().getClassName().equals(DB20MainActivity.class.getName()));
        }
        assertTrue(DoorbellStub.event(gid, "35"));
        DB20CallActivity unanswered = open(DB20CallActivity.class, started(db20, DB20CallActivity.class));
        // At 14 s the unanswered call is still open; by 15.2 s it has closed.
        idle(14000);
        assertFalse(unanswered.isFinishing());
        idle(1200);
        assertTrue(unanswered.isFinishing());
    }

    /** Change Wi-Fi: Settings, Network, Wi-Fi lists the networks the doorbell sees; the chosen one is set and joined. */
    @Test
    public void changeWifiFromSettings() {
        String gid = signInWithDoorbell();
        DB20MainActivity db20 = settings(gid, R.id.settingLinearNetwork);
        db20.findViewById(R.id.db20_wifi_rl).performClick();
        idle(300);
        ListView networks = db20.findViewById(R.id.db20_wifiselection_lv);
        // The doorbell reports four networks; position 1 is HomeNet-5G.
        waitFor(() -> networks.getAdapter().getCount() == 4);
        networks.performItemClick(null, 1, 1);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("HomeNet-5G", ((TextView) dialog.findViewById(R.id.db20_wifi_name_tv)).getText().toString());
        ((TextView) dialog.findViewById(R.id.db20_wifi_pwd_edt)).setText("secret-5g");
        dialog.findViewById(R.id.db20_wifi_ok).performClick();
        // The stub's ssid changes once the doorbell has taken the new network.
        waitFor(() -> "HomeNet-5G".equals(VideoDeviceStub.setting(gid, "ssid")));
    }

    /** The phone's Wi-Fi is on the network of this name (the host's part: the person joins it in the phone's settings). */
    protected static void phoneJoins(String ssid) {
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // The SSID is set inside double quotes, the form Android's WifiInfo reports.
        org.robolectric.Shadows.shadowOf(info).setSSID("\"" + ssid + "\"");
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** AP mode: with no doorbell yet, "+" leads through the guide onto the doorbell's own Wi-Fi; a network is given and the doorbell is added to the account. */
    @Test
    public void apSetupAddsDoorbell() {
        String email = newEmail();
        createAccount(email, "secret12");
        main = openNext(signIn(email, "secret12", false), MainActivity.class);
        idle(500);
        // A new AP-mode doorbell id that is not bound to any account.
        String gid = "0104AP" + System.nanoTime() % 100000;
        assertTrue(com.selnevik.devicestub.DeviceStub.startApMode(gid));
        // DB20MainActivity is opened directly from an intent.
        DB20MainActivity db20 = open(DB20MainActivity.class, new Intent(main, DB20MainActivity.class));
        idle(300);
        db20.findViewById(R.id.add_device_iv).performClick();
        // The guide is built with buildActivity from the intent the add button started, then taken
        // through setup.
        org.robolectric.android.controller.ActivityController<com.selnevik.db20.activity.DB20APWifiActivity> ap =
                org.robolectric.Robolectric.buildActivity(com.selnevik.db20.activity.DB20APWifiActivity.class,
                        started(db20, com.selnevik.db20.activity.DB20APWifiActivity.class)).setup();
        idle(300);
        android.app.Activity guide = ap.get();
        guide.findViewById(R.id.ip116s_next_btn).performClick();
        guide.findViewById(R.id.ip116s_next_btn2).performClick();
        guide.findViewById(R.id.ip116s_next_btn2).performClick();
        guide.findViewById(R.id.ip116s_next_btn2).performClick();
        // The doorbell's own Wi-Fi name ends with the gid's last four characters; for example,
        // "0104AP12345" gives "Smart Video Doorbell-2345".
        phoneJoins("Smart Video Doorbell-" + gid.substring(gid.length() - 4));
        // Pause and resume so the guide reads the phone's Wi-Fi again.
        ap.pause().resume();
        idle(1500);
        guide.findViewById(R.id.ip116s_next_btn2).performClick();
        idle(300);
        ListView networks = guide.findViewById(R.id.db20_step5_listView);
        // The doorbell reports five networks; position 0 is joined with a password.
        waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() == 5);
        networks.performItemClick(null, 0, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.db20_wifi_pwd_edt)).setText("home-secret");
        dialog.findViewById(R.id.db20_wifi_ok).performClick();
        // The phone goes back to HomeNet while the doorbell joins it.
        phoneJoins("HomeNet");
        idle(21000);
        // The setup is done when the account lists the doorbell and the success fragment shows;
        // the stub then reports ssid HomeNet.
        waitFor(() -> MainApplication.AccountManager.getAccount(gid) != null);
        waitFor(() -> ap.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.selnevik.db20.fragment.DB20SetWifiSuccessfullyFragment));
        assertEquals("HomeNet", VideoDeviceStub.setting(gid, "ssid"));
        // The guide was built with buildActivity, so it is taken through the rest of its lifecycle
        // here.
        ap.pause().stop().destroy();
    }
}
