package com.selnevik.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** M4: My shares lists the users the account shares with; a share is added with an access period, changed and stopped. */
public class SharesTest extends MenuTest {

    @Test
    public void shareIsAddedChangedAndStopped() throws Exception {
        String owner = newEmail();
        String friend = newEmail();
        createAccount(friend, "secret34");
        String hub = newGid("0002");
        MainActivity main = signedIn(owner, hub);
        main.findViewById(R.id.tvMyShares).performClick();
        idle(300);
        waitFor(() -> shown(main, R.id.no_share_rl));

        // a new share user: e-mail and name, the hub, access by week days and hours
        main.findViewById(R.id.action_right_right_image).performClick();
        idle(300);
        ((TextView) main.findViewById(R.id.add_friend_email_ed)).setText(friend);
        ((TextView) main.findViewById(R.id.add_friend_name_ed)).setText("Bob");
        pickDevice(main);
        main.findViewById(R.id.admin_time).performClick();
        main.findViewById(R.id.action_right_right_image).performClick();
        waitFor(() -> share(owner, friend) != null && "Bob".equals(share(owner, friend).optString("shareAlias")));
        JSONObject s = share(owner, friend);
        assertEquals("2", s.getString("auth"));
        assertEquals("0000-2359", s.getString("time"));
        assertEquals("12345", s.getString("day"));

        idle(300);
        // back to My shares: the user's row; changed to a date range
        main.onBackPressed();
        idle(300);
        waitFor(() -> shown(main, R.id.user_share_lv) && ((ListView) main.findViewById(R.id.user_share_lv)).getChildCount() == 1);
        ListView users = main.findViewById(R.id.user_share_lv);
        assertEquals("Bob", ((TextView) users.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        users.getChildAt(0).findViewById(R.id.access_icon_name_rl).performClick();
        idle(300);
        pickDevice(main);
        main.findViewById(R.id.by_date_checkBox).performClick();
        main.findViewById(R.id.action_right_right_image).performClick();
        String today = DateUtils.getDate();
        waitFor(() -> (today + "-" + today).equals(share(owner, friend).optString("period")));
        assertEquals("", share(owner, friend).getString("time"));

        // stopped
        idle(300);
        pickDevice(main);
        main.findViewById(R.id.stop_share_check).performClick();
        main.findViewById(R.id.action_right_right_image).performClick();
        waitFor(() -> share(owner, friend) == null);
    }

    /** Taps the first device of the share screen's list. */
    private static void pickDevice(MainActivity main) {
        ListView devices = main.findViewById(R.id.add_friend_device_lv);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        idle(300);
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
