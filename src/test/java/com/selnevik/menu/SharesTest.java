package com.selnevik.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.utils.DateUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My shares lists the users the account shares with; a share is added with an access period, changed and stopped. */
public class SharesTest extends MenuTest {

    @Test
    public void shareIsAddedChangedAndStopped() throws Exception {
        notAcrossMidnight();
        String owner = newEmail();
        String friend = newEmail();
        createAccount(friend, "secret34");
        MainActivity main = signedIn(owner, newGid("0002"));
        main.findViewById(R.id.tvMyShares).performClick();
        waitFor(() -> shown(main, R.id.no_share_rl));

        // a new share user: e-mail and name, the hub, access by week days (Mon-Fri) and hours
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(300);
        ((TextView) main.findViewById(R.id.add_friend_email_ed)).setText(friend);
        ((TextView) main.findViewById(R.id.add_friend_name_ed)).setText("Bob");
        access(main, R.id.admin_time);
        waitFor(() -> share(owner, friend) != null && "Bob".equals(share(owner, friend).optString("shareAlias")));
        JSONObject s = share(owner, friend);
        assertEquals("2", s.getString("auth"));
        assertEquals("0000-2359", s.getString("time"));
        assertEquals("12345", s.getString("day"));

        // My shares lists the user; from the user's row: a date range, then full access, then stopped
        idle(300);
        main.onBackPressed();
        idle(300);
        waitFor(() -> ((ListView) main.findViewById(R.id.user_share_lv)).getChildCount() == 1);
        ListView users = main.findViewById(R.id.user_share_lv);
        assertEquals("Bob", ((TextView) users.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        users.getChildAt(0).findViewById(R.id.access_icon_name_rl).performClick();
        idle(300);
        // the end date: one tap on the 3rd of next month
        choose(main, R.id.by_date_checkBox);
        main.findViewById(R.id.date_time_end).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.calendar_next_imgb).performClick();
        AdapterView<?> days = (AdapterView<?>) ((ViewGroup) picker.findViewById(R.id.calendar_grid_llt)).getChildAt(1);
        Calendar third = Calendar.getInstance();
        third.set(Calendar.DAY_OF_MONTH, 3);
        third.add(Calendar.MONTH, 1);
        for (int i = 0; i < days.getCount(); i++) {
            Calendar day = (Calendar) days.getAdapter().getItem(i);
            if (day.get(Calendar.MONTH) == third.get(Calendar.MONTH) && day.get(Calendar.DAY_OF_MONTH) == 3) {
                days.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.calendar_ok_btn).performClick();
        String end = String.format("%tY%<tm%<td", third);
        assertEquals(String.format("%tY/%<tm/%<td", third), ((TextView) main.findViewById(R.id.date_end_tv)).getText().toString());
        main.findViewById(R.id.action_right_right_image).performClick();
        waitFor(() -> (DateUtils.getDate() + "-" + end).equals(share(owner, friend).optString("period")));
        assertEquals("", share(owner, friend).getString("time"));
        idle(300);
        access(main, R.id.admin_full);
        waitFor(() -> "1".equals(share(owner, friend).optString("auth")));
        assertEquals("", share(owner, friend).getString("period"));
        idle(300);
        access(main, R.id.stop_share_check);
        waitFor(() -> share(owner, friend) == null);
    }

    @Test
    public void aShareTheUserRemovesIsNoLongerListed() {
        String hub = newGid("0002");
        String friend = newEmail();
        createAccount(friend, "secret34");
        MainActivity main = signedIn(newEmail(), hub);
        get(SystemUtility.addDevice2(friend, hub, "300", SystemUtility.AM_AUTH_GENERAL, "", "0000-2359", "12345"), null);
        main.findViewById(R.id.tvMyShares).performClick();
        waitFor(() -> shown(main, R.id.user_share_lv) && ((ListView) main.findViewById(R.id.user_share_lv)).getChildCount() == 1);
        // the user removes the shared hub on his phone; the owner leaves the app and comes back
        get(SystemUtility.delteDevice2(friend, hub), "secret34");
        leaveAndReturn(main);
        waitFor(() -> shown(main, R.id.no_share_rl));
    }

    @Test
    public void aShareTheCloudRefusesIsNotKept() {
        MainActivity main = signedIn(newEmail(), newGid("0002"));
        main.findViewById(R.id.tvMyShares).performClick();
        waitFor(() -> shown(main, R.id.no_share_rl));
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(300);
        // an e-mail that has no account: the cloud refuses the share, and the app says so
        ((TextView) main.findViewById(R.id.add_friend_email_ed)).setText(newEmail());
        access(main, R.id.admin_full);
        waitFor(() -> main.getString(R.string.selnevik_toast_zhanghaoweizhuce).equals(ShadowToast.getTextOfLatestToast()));
        // the device is offered as a new share again, not as one to change or stop
        ListView devices = main.findViewById(R.id.add_friend_device_lv);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        idle(300);
        assertFalse(shown(main, R.id.stop_share_rlt));
    }

    @Test
    public void aDeviceSharedWithTheUserIsListedAsSharedAndNotOfferedForSharing() {
        String hub = newGid("0002");
        account(newEmail(), hub);
        String friend = newEmail();
        account(friend, newGid("0001"));
        // the share as the access screen sends it
        get(SystemUtility.addDevice2(friend, hub, "300", SystemUtility.AM_AUTH_GENERAL, "", "0000-2359", "12345"), null);
        MainActivity main = menu(friend, 2);
        assertEquals(tint(main, R.color.item_divider), authIcon(main, R.string.h4_name));
        assertEquals(tint(main, R.color.white), authIcon(main, R.string.ip116_name));

        main.findViewById(R.id.tvMyShares).performClick();
        waitFor(() -> shown(main, R.id.no_share_rl));
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(300);
        ListView devices = main.findViewById(R.id.add_friend_device_lv);
        assertEquals(1, devices.getCount());
        assertEquals(main.getString(R.string.ip116_name), ((TextView) devices.getChildAt(0).findViewById(R.id.device_name_tv)).getText().toString());
    }

    private static ColorFilter tint(MainActivity main, int color) {
        return new PorterDuffColorFilter(main.getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    private static ColorFilter authIcon(MainActivity main, int name) {
        return ((ImageView) row(main, main.getString(name)).findViewById(R.id.dev_auth_icon)).getColorFilter();
    }

    /** Taps the first device of the share screen's list, then the given choice of its access screen, then OK. */
    private static void access(MainActivity main, int choice) {
        choose(main, choice);
        main.findViewById(R.id.action_right_right_image).performClick();
    }

    /** Taps the first device of the share screen's list, then the given choice of its access screen. */
    private static void choose(MainActivity main, int choice) {
        ListView devices = main.findViewById(R.id.add_friend_device_lv);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        idle(300);
        assertTrue(shown(main, choice));
        main.findViewById(choice).performClick();
    }

    /** The share of the owner's devices with the user, as the cloud stand-in holds it, or null. */
    private static JSONObject share(String owner, String user) {
        try {
            JSONArray list = new JSONObject(get(SystemUtility.getShareList2(owner), null)).getJSONObject("list").getJSONArray("shareDevice");
            for (int i = 0; i < list.length(); i++) {
                if (user.equals(list.getJSONObject(i).getString("userEmail"))) {
                    return list.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
