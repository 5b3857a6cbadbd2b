package com.selnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.LostMobileActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.SignUpEmailActivity;
import com.selnevik.database.Account;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens near the start on a phone of 360 x 740 dp, drawn with real graphics and walked by touches
 * at the controls' places: on each, every shown control and text has a size, lies on the screen (or in a
 * part that scrolls) and is the view a touch at its centre reaches.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallPhoneWalkTest extends AppTest {

    @Test
    public void screensNearTheStartAreUsable() {
        String email = newEmail();
        String hub = "0002" + String.format("%08d", System.nanoTime() % 100000000);
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, hub, "UTC", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);

        LoginActivity login = open(LoginActivity.class, new android.content.Intent());
        idle(2100);
        usable("welcome", root(login));
        visitAndLeave(login, R.id.wel_signUp_btn, SignUpEmailActivity.class, R.id.signUpBack);

        touch(login.findViewById(R.id.wel_signIn_btn));
        usable("sign in", root(login));
        visitAndLeave(login, R.id.loginLost_Mobile, LostMobileActivity.class, R.id.back_im);

        ((TextView) login.findViewById(R.id.loginEditEmail)).setText(email);
        ((TextView) login.findViewById(R.id.loginEditPass)).setText("secret12");
        touch(login.findViewById(R.id.loginBtnLogin));
        MainActivity main = openNext(login, MainActivity.class);
        waitFor(() -> {
            Account ac = MainApplication.AccountManager.getAccount(hub);
            return ac != null && ac.getOnline() == 1;
        });
        idle(500);
        usable("main", root(main));

        touch(main.findViewById(R.id.action_menuAndback));
        idle(500);
        usable("menu", main.findViewById(R.id.menu_frame));
        View hubRow = null;
        AbsListView rows = main.findViewById(R.id.aw1_left_fastListView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.device_name_tv);
            if (name != null && name.isShown() && name.getText().length() > 0) {
                hubRow = rows.getChildAt(i).findViewById(R.id.tv_accessory_if_liner);
            }
        }
        touch(hubRow);
        idle(500);
        usable("hub", root(main));
        assertTrue(main.findViewById(R.id.k1mainarm).isShown());

        touch(main.findViewById(R.id.action_right_right_image));
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        usable("hub menu", popup.findViewById(R.id.history_tv).getRootView());
    }

    /** Touches the control that opens the screen of the given type, checks that screen and leaves it by its back control. */
    private void visitAndLeave(Activity from, int control, Class<? extends Activity> type, int back) {
        touch(from.findViewById(control));
        Activity screen = openNext(from, type);
        usable(type.getSimpleName(), root(screen));
        touch(screen.findViewById(back));
        assertTrue(screen.isFinishing());
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** A finger put down and lifted at the centre of the view, through its window. */
    private static void touch(View v) {
        View window = v.getRootView();
        int[] at = place(v);
        int[] origin = place(window);
        float x = at[0] - origin[0] + v.getWidth() / 2f;
        float y = at[1] - origin[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** Fails with every control or text under part that is 0 px, off the window, or covered at its centre. */
    private static void usable(String screen, View part) {
        part.getRootView().requestLayout();
        idle(100);
        List<String> faults = new ArrayList<>();
        check(part, part.getRootView(), false, faults);
        assertEquals(screen + ": " + faults, 0, faults.size());
    }

    private static void check(View v, View window, boolean scrolls, List<String> faults) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = v.isClickable();
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (control || text) {
            String name = v.getClass().getSimpleName() + " " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()));
            int[] at = place(v);
            int[] origin = place(window);
            int x = at[0] - origin[0], y = at[1] - origin[1];
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!scrolls && (x < 0 || y < 0 || x + v.getWidth() > window.getWidth() || y + v.getHeight() > window.getHeight())) {
                faults.add(name + " is off the screen");
            } else if (control && !scrolls && !contains(v, target(window, x + v.getWidth() / 2f, y + v.getHeight() / 2f))) {
                faults.add(name + " is covered");
            }
        }
        if (v instanceof ViewGroup) {
            boolean inner = scrolls || v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof AbsListView
                    || v instanceof android.support.v4.view.ViewPager;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(((ViewGroup) v).getChildAt(i), window, inner, faults);
            }
        }
    }

    private static int[] place(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at;
    }

    private static boolean contains(View v, View target) {
        for (Object p = target; p instanceof View; p = ((View) p).getParent()) {
            if (p == v) {
                return true;
            }
        }
        return false;
    }

    /** The view a touch at x, y of the group goes to: the last drawn shown child there that takes touches. */
    private static View target(View v, float x, float y) {
        if (v.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                View t = target(c, x + v.getScrollX() - c.getLeft() - c.getTranslationX(), y + v.getScrollY() - c.getTop() - c.getTranslationY());
                if (t != null) {
                    return t;
                }
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }
}
