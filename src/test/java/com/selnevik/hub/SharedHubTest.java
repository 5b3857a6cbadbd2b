/*
 * Sets up a hub owned by one account and shared with a second, general-rights account, which
 * becomes the signed-in user. The fields gid and email are replaced, so later helpers act for that
 * user. One test changes the name and the arm/disarm notice from the shared settings screen and
 * checks that the cloud holds both. The other uses an access period already past and expects the
 * authorisation screen instead of the hub.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4AuthFragment;
import com.selnevik.H4fragment.H4SettingSharedFragment;
import com.selnevik.SystemUtility;

import org.json.JSONObject;
import org.junit.Test;

/** A user the hub is shared with has the shared settings (name, arm/disarm notice); an expired share shows the notice. */
public class SharedHubTest extends HubTest {

    private void share(String period) {
        String owner = newEmail();
        gid = newGid("0002");
        createAccount(owner, "secret12");
        get(SystemUtility.addDevice2(owner, gid, "UTC", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);
        email = newEmail();
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, gid, "UTC", SystemUtility.AM_AUTH_GENERAL, period, "", ""), null);
    }

    @Test
    public void sharedSettings() throws Exception {
        share("20200101-20991231");
        chooseHub();
        assertTrue(openSettings(0) instanceof H4SettingSharedFragment);
        CompoundButton notice = (CompoundButton) view(R.id.armdisarmSwitchBtn);
        waitFor(notice::isChecked);
        view(R.id.image_edit).performClick();
        ((TextView) view(R.id.edit_myhub)).setText("Garden hub");
        notice.performClick();
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(1000);
        assertTrue(get(SystemUtility.getDevicelist2(email), null).contains("Garden hub"));
        JSONObject psb = new JSONObject(get(SystemUtility.getPsbInfo2(email, gid), null)).getJSONArray("data").getJSONObject(0);
        assertEquals("0", psb.getString("notifyEn"));
    }

    @Test
    public void expiredShareShowsNotice() {
        share("20200101-20200131");
        chooseHub();
        assertTrue(content() instanceof H4AuthFragment);
    }
}
