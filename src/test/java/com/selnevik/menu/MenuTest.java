package com.selnevik.menu;

import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;

/** Helpers of the main screen and menu tests: devices given at the cloud stand-in, the menu's rows. */
abstract class MenuTest extends AppTest {
    private static int devices;

    /** A new device id of the kind the prefix gives (com.daldeVio.CGI: "0002" hub, "0104" doorbell, "0001" camera). */
    static String newGid(String prefix) {
        return prefix + "7" + (++devices) + System.nanoTime() % 100000;
    }

    /** Gives the account a device of its own at the cloud stand-in, as the setup flows add one. */
    static void addDevice(String email, String gid) {
        get(SystemUtility.addDevice2(email, gid, "Europe-Berlin", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);
    }

    /** Registers the account and gives it the devices. */
    static void account(String email, String... gids) {
        createAccount(email, "secret12");
        for (String gid : gids) {
            addDevice(email, gid);
        }
    }

    /** Signs in and opens the menu once it lists the devices (the list adds a header, 5 menu rows and a footer). */
    MainActivity menu(String email, int devices) {
        MainActivity main = openNext(signIn(email, "secret12", true), MainActivity.class);
        openMenu(main);
        waitFor(() -> list(main).getCount() == devices + 7);
        return main;
    }

    MainActivity signedIn(String email, String... gids) {
        account(email, gids);
        return menu(email, gids.length);
    }

    /** The host's part: each start is a new process, where the file provider has not yet cached its roots. */
    @Before
    public void newProcessFiles() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The menu button of the main screen's title bar; the menu slides open. */
    static void openMenu(MainActivity main) {
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(300);
    }

    static ListView list(MainActivity main) {
        return main.findViewById(R.id.aw1_left_fastListView);
    }

    /** The shown menu row whose text is the given one, or null. */
    static View row(MainActivity main, String text) {
        ListView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.device_name_tv, R.id.alexa_tv}) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null && t.isShown() && text.equals(t.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Taps the row with the given text. */
    static void tap(MainActivity main, String text) {
        row(main, text).findViewById(R.id.tv_accessory_if_liner).performClick();
        idle(300);
    }

    /** Whether the row shows its device online (the online colour of its name). */
    static boolean online(MainActivity main, String text) {
        return nameColor(main, text) == main.getColor(R.color.aw1s_setting_text);
    }

    static boolean offline(MainActivity main, String text) {
        return nameColor(main, text) == main.getColor(R.color.item_divider);
    }

    private static int nameColor(MainActivity main, String text) {
        View row = row(main, text);
        return row == null ? 0 : ((TextView) row.findViewById(R.id.device_name_tv)).getCurrentTextColor();
    }
}
