package com.selnevik.hub;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** H12: the networks the hub sees are listed; one chosen with its password, the hub joins it. */
public class HubWifiTest extends HubTest {

    @Test
    public void joinNetwork() {
        openHub();
        openSettings(R.id.others_rl);
        view(R.id.rl_network_dia).performClick();
        idle(300);
        view(R.id.rl_wifi_sele).performClick();
        ListView list = (ListView) waitForView(R.id.list_wifilist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5); // 4 networks and "others"
        assertEquals("HomeNet", ((TextView) view(R.id.text_curren_wifi)).getText().toString());
        list.performItemClick(null, 2, 2);
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.login_wifi_pass)).setText("neighbour-pass");
        password.findViewById(R.id.wifi_login_dialog_ok_1).performClick();
        waitFor(() -> main.getString(R.string.selnevik_toast_wangluoqiehuangchenggong).equals(dialogText(R.id.dialog_tv)));
        assertEquals("Neighbour", ((TextView) view(R.id.text_curren_wifi)).getText().toString());
    }
}
