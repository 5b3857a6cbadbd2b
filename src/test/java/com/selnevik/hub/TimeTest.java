/*
 * Checks the date format read from the hub, changes it with the wheel popup, then synchronises the
 * time zone. The default zone is switched only around the sync click and restored in finally, so
 * the phone's zone comes back even if the click throws.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.WheelView;
import com.selnevik.devicestub.HubStub;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The hub's date format shown and changed; the phone's time zone synchronised to the hub. */
public class TimeTest extends HubTest {

    @Test
    public void dateFormatAndZone() {
        openHub();
        openSettings(R.id.time_rl);
        TextView format = (TextView) view(R.id.text_date_format_value);
        waitFor(() -> "Year/Month/Day".equals(format.getText().toString()));
        view(R.id.rl_date_format).performClick();
        ((WheelView) popup().getContentView().findViewById(R.id.format_day)).setSelection(2);
        popup().getContentView().findViewById(R.id.sd_device_submit).performClick();
        assertEquals("Day/Month/Year", format.getText().toString());

        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            view(R.id.rl_sync_time).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        } finally {
            TimeZone.setDefault(phone);
        }
        // The default zone was restored before this wait, so the hub must have received the zone
        // read during the click.
        waitFor(() -> main.getString(R.string.aw1s_time_sync_time_succ).equals(dialogText(R.id.text_content)));
        assertEquals("2", HubStub.setting(gid, "date_format", "DateFormat"));
        assertEquals("Pacific/Auckland", HubStub.timeZoneOf(gid));
    }
}
