/*
 * Drives the hub's accessory settings screen and checks what the hub stub stores afterwards. Three
 * accessories are seeded first. Then one row gets a zone mode, one has SOS switched off, one is
 * deleted and one is renamed through its row views. Leaving the screen comes before the stub's
 * records are read.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meltazo.h4plus.R;
import com.selnevik.devicestub.HubStub;

import org.json.JSONObject;
import org.junit.Test;

/** The accessory list with detectors and controls; rename, zone mode, SOS, delete reach the hub. */
public class AccessoriesTest extends HubTest {

    @Test
    public void editAccessories() throws Exception {
        openHub();
        String door = HubStub.addAccessory(gid, "U-door", 1, "OD", "Door");
        String pir = HubStub.addAccessory(gid, "U-pir", 2, "", "Hall");
        String remote = HubStub.addAccessory(gid, "U-remote", 73, "", "Remote");
        openSettings(R.id.accessory_rl);
        ListView list = (ListView) view(R.id.aw1_setaccessory_listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows fill in asynchronously, so the test waits for the full count before tapping any of
        // them.
        waitFor(() -> rows.getCount() == 5);

        row(list, 1).findViewById(R.id.type_rl).performClick();
        popup().getContentView().findViewById(R.id.rl_hour_zone).performClick();
        row(list, 4).findViewById(R.id.type_rl).performClick();
        popup().getContentView().findViewById(R.id.rl_sos_off).performClick();
        // Deleting index 2 leaves index 1 as the same row, so the rename below still lands on the
        // door accessory.
        row(list, 2).findViewById(R.id.aw1_btn_del).performClick();
        waitFor(() -> rows.getCount() == 4);
        ((EditText) row(list, 1).findViewById(R.id.ac_name)).setText("Front door");
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(500);

        assertEquals("3", node(door).getString("ModeEnableList"));
        assertEquals("Front door", node(door).getString("UserName"));
        assertEquals("1", node(remote).getString("DisableSOS"));
        assertNull(HubStub.accessory(gid, pir));
    }

    private JSONObject node(String devId) throws Exception {
        // The asserted fields sit in the first entry of the accessory's NodesList.
        return HubStub.accessory(gid, devId).getJSONArray("NodesList").getJSONObject(0);
    }

    private static View row(ListView list, int i) {
        // Builds the row from the wrapped adapter instead of reading a child of the list, so rows
        // not laid out on screen still work.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }
}
