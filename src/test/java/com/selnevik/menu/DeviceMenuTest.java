package com.selnevik.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.ip116.IP116sMainActivity;

import org.junit.Test;

/** M1-M3: the menu lists the account's devices from the cloud; a row opens its device; a row's delete removes it. */
public class DeviceMenuTest extends MenuTest {

    @Test
    public void menuListsTheDevicesOnlineAndPullRefreshes() {
        String email = newEmail();
        String cam = newGid("0001");
        MainActivity main = signedIn(email, newGid("0002"), newGid("0104"));
        String hub = main.getString(R.string.h4_name);
        String bell = main.getString(R.string.db20_name);
        waitFor(() -> online(main, hub) && online(main, bell));
        assertNull(row(main, main.getString(R.string.ip116_name)));

        addDevice(email, cam);
        pullDown(list(main));
        waitFor(() -> online(main, main.getString(R.string.ip116_name)));
    }

    @Test
    public void aRowOpensItsDevice() {
        String hub = newGid("0002");
        MainActivity main = signedIn(newEmail(), hub, newGid("0104"), newGid("0001"));
        waitFor(() -> online(main, main.getString(R.string.ip116_name)));

        tap(main, main.getString(R.string.ip116_name));
        started(main, IP116sMainActivity.class);
        tap(main, main.getString(R.string.db20_name));
        started(main, DB20MainActivity.class);
        tap(main, main.getString(R.string.h4_name));
        assertEquals(hub, MainApplication.getInstance().getCache().getH4Gid());
        System.out.println("MODE " + ((android.widget.TextView) main.findViewById(R.id.dev_mode)).getText());
    }

    @Test
    public void deleteRemovesTheDeviceFromCloudAndList() {
        String email = newEmail();
        String bell = newGid("0104");
        MainActivity main = signedIn(email, newGid("0002"), bell);
        main.findViewById(R.id.dev_auth_icon);
        row(main, main.getString(R.string.db20_name)).findViewById(R.id.aw1_leftmenu_del).performClick();
        waitFor(() -> row(main, main.getString(R.string.db20_name)) == null);
        assertFalse(get(SystemUtility.getDevicelist2(email), null).contains(bell));
        assertTrue(get(SystemUtility.getDevicelist2(email), null).contains("0002"));
    }
}
