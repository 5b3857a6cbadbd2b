/*
 * Fills two alarm phone rows on the hub's push-message settings, toggles their call and SMS icons,
 * leaves with Back and reads what the hub stored through HubStub.setting. Saving happens on
 * leaving the screen, so the hub is read only after the Back click and the idle that follows.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.devicestub.HubStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Alarm phone numbers with their call and SMS switches are saved to the hub on Back. */
public class AlarmPhonesTest extends HubTest {

    @Test
    public void saveNumbers() throws Exception {
        openHub();
        openSettings(R.id.push_message_rl);
        view(R.id.phone_calls_rl).performClick();
        idle(500);
        ((TextView) view(R.id.phone_number_editx)).setText("+15550100");
        // The first number gets both call and SMS turned on and the second only SMS, giving the
        // expected "1 1" and "0 1" below.
        view(R.id.phone_number_call).performClick();
        view(R.id.phone_number_message).performClick();
        ((TextView) view(R.id.phone_number_editx2)).setText("+15550199");
        view(R.id.phone_number_message2).performClick();
        assertEquals(R.drawable.h4_setting_phone01, icon(R.id.phone_number_call));
        assertEquals(R.drawable.h4_setting_message01, icon(R.id.phone_number_message2));
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(500);

        // HubStub.setting returns the stored number list as JSON text, one object per phone in
        // screen order.
        JSONArray list = new JSONArray(HubStub.setting(gid, "gsm_phone_numbers", "GsmPhoneNumberList"));
        JSONObject first = list.getJSONObject(0);
        JSONObject second = list.getJSONObject(1);
        assertEquals("+15550100 1 1", first.getString("GsmPhoneNumber") + " " + first.getString("GsmPhoneCallEnable")
                + " " + first.getString("GsmPhoneSmsEnable"));
        // optString reads a missing call flag as "0", so the check passes whether the hub stores
        // the flag as off or leaves it out.
        assertEquals("+15550199 0 1", second.getString("GsmPhoneNumber") + " " + second.optString("GsmPhoneCallEnable", "0")
                + " " + second.getString("GsmPhoneSmsEnable"));
    }

    private int icon(int id) {
        // The drawable is identified by the resource id it was created from, which tells the on
        // and off icons apart.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }
}
