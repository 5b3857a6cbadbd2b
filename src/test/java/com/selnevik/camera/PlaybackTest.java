/*
 * Plays back the camera's SD recordings by date, on the playback screen opened from the live
 * screen's title menu. The test checks the title against today's date and drives play, snapshot,
 * speed, pause and a timeline drag. It then picks yesterday in the calendar popup and expects the
 * no-recording tips dialog. title, liveMenu, pickDay and drag build the expected title and feed
 * the popups and touch events.
 */
package com.selnevik.camera;

import static com.selnevik.camera.LiveViewTest.files;
import static com.selnevik.camera.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.ip116.IP116sMainActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Playback by date from the SD card: play, snapshot, speed, pause, seek on the timeline, another day. */
public class PlaybackTest extends CameraTest {

    @Test
    public void playbackByDate() {
        // Today is read once after this call and reused for yesterday, so the run must stay within
        // one date.
        notAcrossMidnight();
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        liveMenu(cam, R.id.ip116_live_replay_imgv);
        Calendar today = Calendar.getInstance();
        assertEquals(title(today), text(cam, R.id.ip116s_title_center_tv));
        waitFor(() -> shown(cam, R.id.ip116s_playback_play_imgb));

        tap(cam, R.id.ip116s_playback_play_imgb);
        waitFor(() -> !shown(cam, R.id.ip116s_playback_buffer_pbar) && !shown(cam, R.id.ip116s_playback_play_imgb));
        tap(cam, R.id.ip116s_playback_snapshot_down_imgv);
        waitFor(() -> files(SystemUtility.getIP116sSnapshotPath(gid), SystemUtility.PIC_FILE_NAME, ".png") == 1);
        // Each tap on the speed button steps the rate: x2 after the first tap, x4 after the
        // second.
        tap(cam, R.id.ip116s_playback_speed_down_imgv);
        assertEquals("x2", text(cam, R.id.ip116_playback_speed_tv));
        tap(cam, R.id.ip116s_playback_speed_down_imgv);
        assertEquals("x4", text(cam, R.id.ip116_playback_speed_tv));
        // The pause button toggles: the first tap shows the play button and the second hides it
        // again.
        tap(cam, R.id.ip116s_playback_play_down_imgv);
        assertTrue(shown(cam, R.id.ip116s_playback_play_imgb));
        tap(cam, R.id.ip116s_playback_play_down_imgv);
        assertFalse(shown(cam, R.id.ip116s_playback_play_imgb));

        // drag the timeline an hour back: the time under the line shows while dragging, then it seeks
        String before = text(cam, R.id.ip116s_playback_time_down_tv);
        drag(cam.findViewById(R.id.ip116s_playback_seekbar_down_twh_c), 120);
        assertNotEquals(before, text(cam, R.id.ip116s_playback_time_down_tv));
        // After the drag the screen seeks, and 2.5 s of idle are given for the buffer bar to
        // clear.
        idle(2500);
        assertFalse(shown(cam, R.id.ip116s_playback_buffer_pbar));

        // yesterday: the card holds nothing of it
        today.add(Calendar.DAY_OF_MONTH, -1);
        tap(cam, R.id.ip116s_title_right_imgb);
        pickDay(today);
        assertEquals(title(today), text(cam, R.id.ip116s_title_center_tv));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tips_tv) != null);
        assertEquals(cam.getString(R.string.selnevik_sd_record_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_tv)).getText().toString());
    }

    static String title(Calendar c) {
        // Calendar months start at 0, hence the +1. There is no zero padding, so the fifth day of
        // the third month of year Y reads Y / 3 / 5.
        return c.get(Calendar.YEAR) + " / " + (c.get(Calendar.MONTH) + 1) + " / " + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Opens the live screen's title menu and picks an entry. */
    static void liveMenu(IP116sMainActivity cam, int entry) {
        tap(cam, R.id.ip116s_title_right_imgb);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        idle(500);
    }

    /** Picks a day in the calendar popup and confirms. */
    static void pickDay(Calendar day) {
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A single step back is taken, which is enough when yesterday falls in the previous month.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            pop.findViewById(R.id.calendar_prev_imgb).performClick();
        }
        // The day grid is the second child of the grid layout, and its adapter items are Calendar
        // objects. A match needs the same month and day because the grid can hold days of
        // neighbouring months; the year is not compared.
        AdapterView<?> grid = (AdapterView<?>) ((LinearLayout) pop.findViewById(R.id.calendar_grid_llt)).getChildAt(1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Calendar c = (Calendar) grid.getAdapter().getItem(i);
            if (c.get(Calendar.MONTH) == day.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        pop.findViewById(R.id.calendar_ok_btn).performClick();
        idle(500);
    }

    /** A slow drag to the right by dx pixels, ending at rest. */
    static void drag(View v, int dx) {
        long t = SystemClock.uptimeMillis();
        float y = 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++) {
            // With dx 120, the four moves land at x 130, 160, 190 and 220, 200 ms apart. The last
            // move repeats x 220 at 2000 ms so the finger is still before it lifts at 2100 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, 100 + dx * i / 4f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100 + dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 100 + dx, y, 0));
        idle(100);
    }
}
