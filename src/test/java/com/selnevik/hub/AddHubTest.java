package com.selnevik.hub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4APSuccFragment;
import com.selnevik.SystemUtility;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.devicestub.DeviceStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** A hub in AP mode is set up over its own Wi-Fi (its LAN side) from the menu's add-device row, the home network typed under "Others", and lands on the account. */
public class AddHubTest extends HubTest {

    /** The host's part: the phone is on the given Wi-Fi. */
    private static void phoneOn(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void setUpOverHubWifi() {
        gid = newGid("0002");
        chooseAddHub();
        ActivityController<H4NetConfActivity> c =
                Robolectric.buildActivity(H4NetConfActivity.class, started(main, H4NetConfActivity.class)).setup();
        try {
            H4NetConfActivity conf = c.get();
            conf.findViewById(R.id.btn_aw1_bg_next).performClick();
            conf.findViewById(R.id.aw1_ap_next_btn).performClick();
            // the hub's button held: it opens its own Wi-Fi, and the phone joins it
            assertTrue(DeviceStub.startApMode(gid));
            phoneOn("Home Cloud System-5A1C");
            c.pause().resume();
            ListView networks = conf.findViewById(R.id.h4_ap_list);
            idle(5000);
            waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() == 5);
            idle(1000);
            // "Others": the home network typed by hand, with its security type and password
            networks.performItemClick(null, 4, 4);
            android.app.Dialog others = ShadowDialog.getLatestDialog();
            ((TextView) others.findViewById(R.id.login_wifi_other_name)).setText("HomeNet");
            others.findViewById(R.id.type_rlt).performClick();
            popup().getContentView().findViewById(R.id.wpa2_tv).performClick();
            ((TextView) others.findViewById(R.id.login_wifi_other_pass)).setText("home-pass");
            others.findViewById(R.id.wifi_other_dialog_ok_1).performClick();
            phoneOn("HomeNet");
            idle(32000);
            waitFor(() -> {
                Fragment f = conf.getSupportFragmentManager().findFragmentById(R.id.frame_root_net_config);
                return f instanceof H4APSuccFragment;
            });
            assertTrue(get(SystemUtility.getDevicelist2(email), null).contains(gid));
        } finally {
            c.pause().stop().destroy();
        }
    }
}
