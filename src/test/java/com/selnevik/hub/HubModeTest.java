/*
 * Opens a hub, waits for the disarmed mode it reports, taps arm and waits for the mode text to
 * follow the hub's confirmed change.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4MainFragment;

import org.junit.Test;

/** The hub screen shows the hub's mode and changes it. */
public class HubModeTest extends HubTest {

    @Test
    public void armFromHubScreen() {
        openHub();
        assertTrue(content() instanceof H4MainFragment);
        TextView mode = (TextView) view(R.id.dev_mode);
        // Tapping before the reported mode is shown could let the hub's first status overwrite the
        // change.
        waitFor(() -> main.getString(R.string.h4_h_disarm).equals(mode.getText().toString()));
        view(R.id.k1mainarm).performClick();
        waitFor(() -> main.getString(R.string.h4_h_arm).equals(mode.getText().toString()));
        assertTrue(((RadioButton) view(R.id.k1mainarm)).isChecked());
    }
}
