/*
 * Adds a push e-mail in two steps: the address is sent, then the code recorded for it is typed
 * back, and the list shows one row. It flips the e-mail and arm/disarm switches and leaves with
 * Back so they are saved. It then checks the push settings the cloud returns. Reopening the
 * screen, it deletes the row and confirms the address is gone.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A push e-mail added with its code, the e-mail and arm/disarm switches saved on Back, the e-mail deleted. */
public class NotificationsTest extends HubTest {

    @Test
    public void pushSettings() throws Exception {
        openHub();
        openSettings(R.id.push_message_rl);
        view(R.id.add_email_rl).performClick();
        idle(300);
        ((TextView) view(R.id.add_email_et)).setText("alerts@mail.example");
        view(R.id.send_btn).performClick();
        // The code can be read only after the code-sent toast has appeared.
        waitFor(() -> main.getString(R.string.selnevik_toast_codesendok).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) view(R.id.number_code_et)).setText(cloud.lastCode("alerts@mail.example"));
        view(R.id.send_add_email_btn).performClick();
        ListView emails = (ListView) waitForView(R.id.email_lv);
        // The list carries header or footer views, so rows are counted on the wrapped adapter
        // rather than on the list itself.
        ListAdapter rows = ((HeaderViewListAdapter) emails.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 1);
        view(R.id.emailSwitchBtn).performClick();
        view(R.id.armdisarmSwitchBtn).performClick();
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(1000);
        JSONObject psb = psb();
        assertEquals("1", psb.getString("emailEn"));
        assertEquals("0", psb.getString("notifyEn"));
        assertTrue(psb.getString("pushEmail").contains("alerts@mail.example"));

        view(R.id.push_message_rl).performClick();
        idle(300);
        ListAdapter again = ((HeaderViewListAdapter) ((ListView) view(R.id.email_lv)).getAdapter()).getWrappedAdapter();
        waitFor(() -> again.getCount() == 1);
        again.getView(0, null, null).findViewById(R.id.aw1_setaccess_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_1).performClick();
        idle(1000);
        assertFalse(psb().getString("pushEmail").contains("alerts@mail.example"));
    }

    /**
     * Takes the first entry of the "data" array the cloud returns for this account and hub. The
     * flags emailEn and notifyEn and the pushEmail field are read from that entry.
     */
    private JSONObject psb() throws Exception {
        return new JSONObject(get(SystemUtility.getPsbInfo2(email, gid), null)).getJSONArray("data").getJSONObject(0);
    }
}
