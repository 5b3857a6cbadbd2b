package com.selnevik.hub;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import com.meltazo.h4plus.R;
import com.selnevik.devicestub.HubStub;

import org.junit.Test;

/** The sirens' switch shows the hub's setting; turned off and confirmed, the hub holds it. */
public class SirenTest extends HubTest {

    @Test
    public void sirensOff() {
        openHub();
        openSettings(R.id.siren_rl);
        CompoundButton sirens = (CompoundButton) view(R.id.switch_volume);
        waitFor(sirens::isChecked);
        sirens.performClick();
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(500);
        assertEquals("0", HubStub.setting(gid, "all_siren_indicate", "AllSirenIndicateEn"));
    }
}
