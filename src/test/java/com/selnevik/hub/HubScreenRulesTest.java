/*
 * Drives the hub screen through SOS, disarm and loss of connection, checking the mode text, the
 * centre light's drawable and animation, and whether the mode buttons still respond.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.devicestub.DeviceStub;

import org.junit.Test;

/** The hub screen's states: SOS blinks red, disarm is green and still, an offline hub takes no mode. */
public class HubScreenRulesTest extends HubTest {

    @Test
    public void sosDisarmAndOffline() {
        openHub();
        TextView mode = (TextView) view(R.id.dev_mode);
        ImageView light = (ImageView) view(R.id.center_icon_bg);
        view(R.id.k1mainsos).performClick();
        waitFor(() -> main.getString(R.string.h4_h_sos).equals(mode.getText().toString()));
        assertEquals(R.drawable.h4plus_m_redlight, shadowOf(light.getDrawable()).getCreatedFromResId());
        // A running animation on the light is what makes it blink; after disarm it is null, so the
        // light stays still.
        assertNotNull(light.getAnimation());

        view(R.id.k1maindisarm).performClick();
        waitFor(() -> main.getString(R.string.h4_h_disarm).equals(mode.getText().toString()));
        assertEquals(R.drawable.h4plus_m_greenlight, shadowOf(light.getDrawable()).getCreatedFromResId());
        assertNull(light.getAnimation());

        // Putting the hub into AP mode cuts it off from the cloud, and the screen then shows it
        // offline.
        DeviceStub.startApMode(gid);
        waitFor(() -> view(R.id.dev_offline).isShown());
        assertFalse(mode.isShown());
        // The mode buttons stop taking clicks while the hub is offline.
        assertFalse(view(R.id.k1mainarm).isClickable());
    }
}
