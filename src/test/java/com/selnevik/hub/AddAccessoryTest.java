/*
 * Each test gets a new account and hub from openHub and opens the accessory list through
 * openSettings. The title bar's right image turns the hub's learn mode on, and pressing it again
 * opens a dialog whose cancel ends learn mode. HubStub plays the sensor's press, and the test
 * checks the result through the list adapter's row count and the latest toast.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meltazo.h4plus.R;
import com.selnevik.devicestub.HubStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "+" puts the hub in learn mode, a pressed sensor joins and is listed; cancel ends learn mode. */
public class AddAccessoryTest extends HubTest {

    @Test
    public void pairThenCancel() {
        openHub();
        openSettings(R.id.accessory_rl);
        ListView list = (ListView) view(R.id.aw1_setaccessory_listview);
        // The ListView wraps its adapter in a HeaderViewListAdapter, so rows are counted on the
        // inner adapter and header rows are left out.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        main.findViewById(R.id.action_right_right_image).performClick();
        // The idle gives the app time to switch the hub to learn mode before the sensor is
        // pressed.
        idle(300);
        // A non-null result shows the hub took the sensor while learning; the same call at the end
        // must return null once learning is cancelled.
        assertNotNull(HubStub.pairAccessory(gid, "U-smoke", 5, "", "Smoke"));
        waitFor(() -> rows.getCount() == 2);
        assertEquals(main.getString(R.string.h4_ac_successfully_paired), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.action_right_right_image).performClick();
        // Cancel in the dialog opened by the second tap ends learn mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        idle(300);
        assertNull(HubStub.pairAccessory(gid, "U-glass", 6, "", "Glass"));
    }

    @Test
    public void pairedTwiceIsRefused() {
        openHub();
        // The accessory is on the hub before the screen opens, so the list loads with it already
        // there.
        HubStub.addAccessory(gid, "U-key", 73, "", "Key fob");
        openSettings(R.id.accessory_rl);
        ListAdapter rows = ((HeaderViewListAdapter) ((ListView) view(R.id.aw1_setaccessory_listview)).getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 2);
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(300);
        // The same UUID and code as the existing accessory; the refusal toast and the unchanged
        // row count are what get checked.
        HubStub.pairAccessory(gid, "U-key", 73, "", "Key fob");
        waitFor(() -> main.getString(R.string.h4_ac_repeat_paired).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows.getCount());
    }
}
