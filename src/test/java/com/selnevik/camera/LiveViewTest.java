/*
 * Exercises the live camera screen through its views. Results are checked in three places: view
 * visibility, files written under the camera's snapshot and record folders, and values the camera
 * stub holds. liveViewAndItsControls walks through play, privacy, talk, snapshot, recording and
 * three video settings. shortRecordingAndPrivacyRules covers a recording too short to keep and the
 * times the privacy switch is refused. text, choose and files are shared with the other camera
 * tests.
 */
package com.selnevik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.ip116.IP116sMainActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The camera screen: live view, privacy mode, talk, snapshot, record, quality / flip / frequency. */
public class LiveViewTest extends CameraTest {

    @Test
    public void liveViewAndItsControls() {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_play_imgb);
        // Playback counts as started once both the buffering bar and the play button are hidden.
        waitFor(() -> !shown(cam, R.id.ip116s_video_buffing_pBar) && !shown(cam, R.id.ip116s_video_play_imgb));

        // privacy on: confirm "Yes"; the camera keeps it and the video page gives way to the hint
        ((SwitchButton) cam.findViewById(R.id.ip116_live_priv_sbtn)).setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_1).performClick();
        waitFor(() -> shown(cam, R.id.ip116s_video_hint_tv));
        // Unchecking the switch turns privacy on, so the stub's priv_mode reads 1; checking it
        // again gives 0.
        assertEquals("1", CameraStub.setting(gid, "priv_mode"));
        // The hint must contain today's date in GMT in yyyy/MM/dd form, with month and day
        // zero-padded.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy/MM/dd");
        day.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        assertTrue(text(cam, R.id.ip116s_video_hint_tv).contains(day.format(new java.util.Date())));
        assertFalse(shown(cam, R.id.ip116s_video_page_llt));
        ((SwitchButton) cam.findViewById(R.id.ip116_live_priv_sbtn)).setChecked(true);
        waitFor(() -> shown(cam, R.id.ip116s_video_page_llt));
        assertEquals("0", CameraStub.setting(gid, "priv_mode"));

        // hold to talk
        View mic = cam.findViewById(R.id.ip116s_video_mic_imgv);
        // Both events share one down time t, and the up event is stamped 900 ms later to match the
        // idle between them. The loading view is checked right after the up event, with no idle.
        long t = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(900);
        assertTrue(shown(cam, R.id.ip116s_talk_loading));
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(shown(cam, R.id.ip116s_talk_loading));

        // snapshot and a recording of five seconds
        tap(cam, R.id.ip116s_video_snapshot_imgv);
        // files counts names with the given prefix and suffix, so exactly one png must appear in
        // the snapshot folder.
        waitFor(() -> files(SystemUtility.getIP116sSnapshotPath(gid), SystemUtility.PIC_FILE_NAME, ".png") == 1);
        tap(cam, R.id.ip116s_video_record_imgv);
        assertTrue(shown(cam, R.id.ip116s_video_rec_rlt));
        // Waiting for the timer to read 00:00:04 keeps the clip at four seconds or more, long
        // enough to be kept when it is stopped.
        waitFor(() -> "00:00:04".equals(((TextView) cam.findViewById(R.id.ip116s_video_rectiming_tv)).getText().toString()));
        tap(cam, R.id.ip116s_video_record_imgv);
        assertEquals(1, files(SystemUtility.getIP116sRecordPath(gid), SystemUtility.VIDEO_FILE_NAME, ".mp4"));

        // settings: quality high, flip + mirror, 60 Hz
        tap(cam, R.id.ip116s_video_set_imgv);
        tap(cam, R.id.ip116s_video_quality_rlt);
        // Each popup choice maps to a stored value: the first quality button gives video_mode 2,
        // the fourth flip button sets both mirror_state and flip_state to 1, and the third
        // frequency button gives video_freq 1.
        choose(R.id.ip116s_popwind_one_btn);
        tap(cam, R.id.ip116s_video_flip_rlt);
        choose(R.id.ip116s_popwind_four_btn);
        tap(cam, R.id.ip116s_video_standard_rlt);
        choose(R.id.ip116s_popwind_three_btn);
        // Only the last setting is awaited; the earlier two are asserted right after it.
        waitFor(() -> "1".equals(CameraStub.setting(gid, "video_freq")));
        assertEquals("2", CameraStub.setting(gid, "video_mode"));
        assertEquals("1", CameraStub.setting(gid, "mirror_state"));
        assertEquals("1", CameraStub.setting(gid, "flip_state"));
        assertEquals(cam.getString(R.string.ip116_quality_high), text(cam, R.id.ip116s_video_quality_tv));
        assertEquals(cam.getString(R.string.ip116_flip_tv_flip_mirror), text(cam, R.id.ip116s_video_flip_tv));
        assertEquals(cam.getString(R.string.ip116_frequency_60hz), text(cam, R.id.ip116s_video_standard_tv));
    }

    /** A recording under four seconds is dropped when the screen is left; privacy mode can't start while recording; "No" leaves it off. */
    @Test
    public void shortRecordingAndPrivacyRules() {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_play_imgb);
        waitFor(() -> !shown(cam, R.id.ip116s_video_buffing_pBar));
        tap(cam, R.id.ip116s_video_record_imgv);
        SwitchButton priv = cam.findViewById(R.id.ip116_live_priv_sbtn);
        // While recording, unchecking the switch leaves it checked and shows a dialog with the
        // ip116s_live_mode text instead.
        priv.setChecked(false);
        assertTrue(priv.isChecked());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(cam.getString(R.string.ip116s_live_mode), ((TextView) refused.findViewById(R.id.login_wifi_others)).getText().toString());
        refused.dismiss();
        // Stopping early still leaves one mp4 in the folder. It is gone once the screen is left,
        // here by opening settings, and no png with the video prefix may remain either.
        tap(cam, R.id.ip116s_video_record_imgv);
        String dir = SystemUtility.getIP116sRecordPath(gid);
        assertEquals(1, files(dir, SystemUtility.VIDEO_FILE_NAME, ".mp4"));
        tap(cam, R.id.ip116s_video_set_imgv);
        assertEquals(0, files(dir, SystemUtility.VIDEO_FILE_NAME, ".mp4") + files(dir, SystemUtility.VIDEO_FILE_NAME, ".png"));
        tap(cam, R.id.ip116s_title_left_imgb);

        priv = cam.findViewById(R.id.ip116_live_priv_sbtn);
        priv.setChecked(false);
        // Here the ok-id button declines, so privacy stays off: the switch stays checked,
        // priv_mode stays 0 and no hint is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        idle(500);
        assertTrue(priv.isChecked());
        assertEquals("0", CameraStub.setting(gid, "priv_mode"));
        assertFalse(shown(cam, R.id.ip116s_video_hint_tv));
    }

    static String text(IP116sMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void choose(int button) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        w.getContentView().findViewById(button).performClick();
        idle(300);
    }

    static int files(String dir, String prefix, String suffix) {
        // File.list returns null when the folder does not exist, and that counts as zero files.
        String[] names = new File(dir).list((d, n) -> n.startsWith(prefix) && n.endsWith(suffix));
        return names == null ? 0 : names.length;
    }
}
