/*
 * Reads the entry and exit delays the hub reports, changes one time and one tone switch, saves
 * with the title bar's right image and checks all four stored values through HubStub.setting.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.WheelView;
import com.selnevik.devicestub.HubStub;

import org.junit.Test;

/** Entry and exit delays and their tones are shown from the hub, changed and saved to it. */
public class DelayTest extends HubTest {

    @Test
    public void changeDelays() {
        openHub();
        openSettings(R.id.delay_rl);
        TextView exit = (TextView) view(R.id.text_exit_delay_time_value);
        // The screen must first show the hub's value of 30s; changing it earlier could be
        // overwritten when the hub's reply arrives.
        waitFor(() -> "30s".equals(exit.getText().toString()));
        view(R.id.rl_exit_delay_time).performClick();
        ((WheelView) popup().getContentView().findViewById(R.id.format_day)).setSelection(45);
        popup().getContentView().findViewById(R.id.sd_device_submit).performClick();
        assertEquals("45s", exit.getText().toString());
        ((CompoundButton) view(R.id.switch_entry_delay)).performClick();
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(500);
        // The edited time goes to arm_delay, and the toggled switch shows up as ArmDelayTone 1,
        // while alarm_delay keeps 30 and 0.
        assertEquals("45", HubStub.setting(gid, "arm_delay", "ArmDelayTime"));
        assertEquals("1", HubStub.setting(gid, "arm_delay", "ArmDelayTone"));
        assertEquals("30", HubStub.setting(gid, "alarm_delay", "AlarmDelayTime"));
        assertEquals("0", HubStub.setting(gid, "alarm_delay", "AlarmDelayTone"));
    }
}
