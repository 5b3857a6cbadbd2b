/*
 * Loads the six timed groups, edits the first row (switch on, a time, the arm mode and Monday) and
 * saves with the title bar's right button. The saved groups are then read from HubStub as a JSON
 * array, and the first entry is checked.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.WheelView;
import com.selnevik.devicestub.HubStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The hub's six timed groups are read, one is switched on with time, mode and day, and saved. */
public class TimedGroupTest extends HubTest {

    @Test
    public void editAndSaveGroup() throws Exception {
        openHub();
        openSettings(R.id.arm_rl);
        ListView list = (ListView) view(R.id.list_record);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        View row = list.getChildAt(0);
        row.findViewById(R.id.group_switvhBtn_01).performClick();
        row.findViewById(R.id.group_mode_time_01).performClick();
        ((WheelView) popup().getContentView().findViewById(R.id.format_day)).setSelection(7);
        ((WheelView) popup().getContentView().findViewById(R.id.format_Math)).setSelection(30);
        popup().getContentView().findViewById(R.id.sd_device_submit).performClick();
        row.findViewById(R.id.modes_itme_rl).performClick();
        popup().getContentView().findViewById(R.id.btn_arm).performClick();
        // With Monday as the only ticked day, STMRepeat is expected to be "2", and the arm button
        // is expected to give STMScene "3".
        row.findViewById(R.id.mon_checkBox).performClick();
        idle(300);
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(500);

        JSONObject group = new JSONArray(HubStub.setting(gid, "scene_time_modes", "STMGroups")).getJSONObject(0);
        assertEquals("0730", group.getString("STMTime"));
        assertEquals("1", group.getString("STMEnable"));
        assertEquals("3", group.getString("STMScene"));
        assertEquals("2", group.getString("STMRepeat"));
    }
}
