/*
 * Checks a camera's PIR alarm list. Two motion events are injected through CameraStub, and the
 * list must then show two rows. Playing one alarm must finish loading without reaching its end
 * marker. A day with no alarms must show the empty view and that date in the title.
 */
package com.selnevik.camera;

import static com.selnevik.camera.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.ip116.IP116sMainActivity;

import java.util.Calendar;

import org.junit.Test;

/** The alarm list from the SD card; play an alarm; a day without alarms. */
public class AlarmListTest extends CameraTest {

    @Test
    public void alarmListAndPlayback() {
        // notAcrossMidnight is called before the alarms are made, so that they and the date called
        // yesterday fall on the expected days.
        notAcrossMidnight();
        signInWithCamera();
        CameraStub.motion(gid);
        CameraStub.motion(gid);
        IP116sMainActivity cam = openCamera();
        PlaybackTest.liveMenu(cam, R.id.ip116_live_pir_imgv);
        waitFor(() -> alarms(cam) == 2);

        // Position 1 is clicked, not 0, since the pull-to-refresh list counts its header row in
        // item positions.
        list(cam).performItemClick(null, 1, 1);
        idle(300);
        waitFor(() -> !shown(cam, R.id.ip116s_alarm_playback_pbar));
        assertFalse(shown(cam, R.id.ip116s_alarm_playback_end_tv));
        tap(cam, R.id.ip116s_title_left_imgb);
        assertTrue(shown(cam, R.id.ip116_PullToRefresh_lv));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        tap(cam, R.id.ip116s_title_right_imgb);
        PlaybackTest.pickDay(yesterday);
        waitFor(() -> shown(cam, R.id.noRecords));
        // The title must show the picked day as year/month/day, e.g. 2024/03/05; Calendar.MONTH is
        // zero-based, hence the +1.
        assertEquals(String.format("%d/%02d/%02d", yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH)), text(cam, R.id.ip116s_title_center_tv));
    }

    static ListView list(IP116sMainActivity cam) {
        return ((PullToRefreshListView) cam.findViewById(R.id.ip116_PullToRefresh_lv)).getRefreshableView();
    }

    static int alarms(IP116sMainActivity cam) {
        if (!shown(cam, R.id.ip116_PullToRefresh_lv)) {
            return -1;
        }
        ListView l = list(cam);
        // Returns -1 while the list view is hidden, 0 before an adapter is set, and otherwise the
        // adapter count minus header and footer rows; for example, two alarms with one header give
        // 3 - 1 = 2.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }
}
