package com.selnevik.hub;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The networks the hub sees are listed, the current one marked; one chosen with its password, the hub joins it. */
public class HubWifiTest extends HubTest {

    @Test
    public void joinNetwork() {
        ListView list = wifiList();
        assertEquals("HomeNet", ((TextView) view(R.id.text_curren_wifi)).getText().toString());
        // the network the hub is on is marked connected, and only that one
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean current = "HomeNet".equals(((TextView) list.getChildAt(i).findViewById(R.id.city_tv)).getText().toString());
            assertEquals(current, list.getChildAt(i).findViewById(R.id.connected_tv).isShown());
        }
        list.performItemClick(null, 2, 2);
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.login_wifi_pass)).setText("neighbour-pass");
        password.findViewById(R.id.wifi_login_dialog_ok_1).performClick();
        waitFor(() -> main.getString(R.string.selnevik_toast_wangluoqiehuangchenggong).equals(dialogText(R.id.dialog_tv)));
        assertEquals("Neighbour", ((TextView) view(R.id.text_curren_wifi)).getText().toString());
    }

    /** "Others…" under the list: a network typed by hand, open (no password), is set. */
    @Test
    public void joinTypedNetwork() {
        wifiList();
        assertEquals(main.getString(R.string.db20_set_others), ((TextView) ((ViewGroup) view(R.id.foot_rl_others)).getChildAt(0)).getText().toString());
        view(R.id.foot_rl_others).performClick();
        Dialog others = ShadowDialog.getLatestDialog();
        ((TextView) others.findViewById(R.id.login_wifi_other_name)).setText("Cafe-Guest");
        others.findViewById(R.id.type_rlt).performClick();
        popup().getContentView().findViewById(R.id.opne_tv).performClick();
        assertEquals("None", ((TextView) others.findViewById(R.id.type_tv)).getText().toString());
        others.findViewById(R.id.wifi_other_dialog_ok_1).performClick();
        waitFor(() -> main.getString(R.string.selnevik_toast_wangluoqiehuangchenggong).equals(dialogText(R.id.dialog_tv)));
        assertEquals("Cafe-Guest", ((TextView) view(R.id.text_curren_wifi)).getText().toString());
    }

    /** The hub's settings → Others → Network → Wi-Fi selection, once it lists 4 networks and "Others". */
    private ListView wifiList() {
        openHub();
        openSettings(R.id.others_rl);
        view(R.id.rl_network_dia).performClick();
        idle(300);
        view(R.id.rl_wifi_sele).performClick();
        ListView list = (ListView) waitForView(R.id.list_wifilist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        return list;
    }
}
