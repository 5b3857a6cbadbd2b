/*
 * Arms the hub, triggers a hall sensor, and opens the records from the title bar's popup,
 * expecting the arm event and the alarm. The other title button filters the list to alarms only,
 * leaving one row. Then the calendar popup's OK opens the range screen, which for today shows the
 * same two records.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4ScreenRecordsFragment;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.devicestub.HubStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The hub's records (all / alarms only) from the hub screen's menu, then today's range from the calendar. */
public class RecordsTest extends HubTest {

    @Test
    public void allAlarmAndRange() {
        // The day's range checked at the end must hold both records, so the run must not cross
        // midnight.
        notAcrossMidnight();
        openHub();
        String hall = HubStub.addAccessory(gid, "U-hall", 2, "", "Hall");
        view(R.id.k1mainarm).performClick();
        TextView mode = (TextView) view(R.id.dev_mode);
        // Waiting for the armed text makes sure the hub is armed before the sensor is pressed. The
        // alarm record below depends on that order.
        waitFor(() -> main.getString(R.string.h4_h_arm).equals(mode.getText().toString()));
        HubStub.pressSensor(gid, hall);
        idle(300);

        main.findViewById(R.id.action_right_right_image).performClick();
        popup().getContentView().findViewById(R.id.history_tv).performClick();
        ListAdapter records = rows();
        // Newest first: the alarm is at position 0 and the arm event at position 1.
        waitFor(() -> records.getCount() == 2);
        assertEquals("Hall alarm", label(records, 0));
        assertEquals("Armed by " + email, label(records, 1));
        main.findViewById(R.id.action_menu_conent_right).performClick();
        // The filter is checked at once, with no wait, on the same adapter reference.
        assertEquals(1, records.getCount());
        assertEquals("Hall alarm", label(records, 0));

        main.findViewById(R.id.action_right_right_image).performClick();
        popup().getContentView().findViewById(R.id.calendar_ok_btn).performClick();
        idle(300);
        assertTrue(content() instanceof H4ScreenRecordsFragment);
        ListAdapter range = rows();
        waitFor(() -> range.getCount() == 2);
    }

    /** The words a record row shows. */
    private static String label(ListAdapter rows, int position) {
        // The row is built fresh from the adapter, with a throwaway parent to inflate into, rather
        // than taken from the list on screen.
        View row = rows.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) row.findViewById(R.id.alarm_name)).getText().toString();
    }

    private ListAdapter rows() {
        ListAdapter a = ((PullToRefreshListView) waitForView(R.id.PullToRefresh_lv)).getRefreshableView().getAdapter();
        // The adapter is unwrapped only when the list has added headers or footers, so this helper
        // serves both record screens.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
