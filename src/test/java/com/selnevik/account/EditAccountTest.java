/*
 * Exercises editing on the account screen. Typing a nickname updates the menu's name view, and
 * picking a gallery image goes through ClipHeaderActivity to a new avatar; afterwards the cloud's
 * photo and user-info endpoints must report both. The second test checks that the camera route
 * passes a file-provider output URI and then hands a fixed external-storage file to the same crop
 * activity. The private touch helper builds multi-finger MotionEvents so that the crop view's
 * gesture handling can be driven directly.
 */
package com.selnevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.am.APIURL;
import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.fragment.EditeAccountFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The account screen (menu avatar / title) saves the nickname and a cropped gallery photo to the cloud and the menu shows them; a camera picture goes to the same crop. */
public class EditAccountTest extends AccountTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nicknameAndPhotoAreSavedAndShownInTheMenu() throws Exception {
        String email = newEmail();
        MainActivity main = signedIn(email, "secret12");
        View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
        ImageView avatar = menu.findViewById(R.id.profile_image);
        // The avatar drawable is captured before any edit, so the final assertNotEquals can detect
        // that the cropped photo replaced it.
        Drawable before = avatar.getDrawable();
        Fragment account = menu(main, R.id.left_menu_title);
        assertEquals(EditeAccountFragment.class, account.getClass());

        ((TextView) account.getView().findViewById(R.id.User_ed)).setText("Kim Lane");
        // No save button is pressed; the assertion relies on the menu's name view following the
        // nickname field as it changes.
        assertEquals("Kim Lane", ((TextView) menu.findViewById(R.id.userName)).getText().toString());

        account.getView().findViewById(R.id.iv_head_icon).performClick();
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choose.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(main.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // a blue band at the left, inside the crop as it starts
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(red).drawRect(0, 0, 120, 450, blue);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the pure red and blue survive to the crop; the quality argument
            // has no effect for PNG.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result is delivered as a file URI, so the app reads the picture just written
        // to the cache directory.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = started(main, ClipHeaderActivity.class);
        // 400 is the side length the account screen requests from the crop activity; pinning it
        // here makes any change in avatar size show up.
        assertEquals(400, crop.getIntExtra("side_length", 0));
        ClipHeaderActivity clip = open(ClipHeaderActivity.class, crop);
        // two fingers held still, then one lifted while the other stays: the picture doesn't move
        View shown = ((ViewGroup) ((ViewGroup) clip.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        int y = shown.getHeight() / 2;
        shown.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, y));
        // ACTION_POINTER_DOWN combined with index 1 shifted by ACTION_POINTER_INDEX_SHIFT means
        // the second finger (id 1, x=220) goes down while finger 0 stays at x=100. Both fingers
        // share y, so a correct handler sees no vertical movement.
        shown.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, y, 220, y));
        shown.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y, 220, y));
        shown.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, y, 220, y));
        // This single-finger move at an unchanged point comes after finger 1 is lifted; if the
        // view mishandled the pointer-up, the picture would shift here and pixel (2, 200) would no
        // longer be blue.
        shown.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y));
        shown.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, y));
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by its text, android.R.string.ok, because the test does not
        // reference its id.
        clip.getWindow().getDecorView().findViewsWithText(ok, clip.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The crop activity's result is passed to main by hand, since the two activities are
        // driven separately.
        shadowOf(main).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // Pixel (2, 200) lies two pixels from the cropped image's left edge. With a 120 px band in
        // a 600x450 source, it stays blue only if the crop kept the left side, which is why the
        // check is blue above 200 and red below 50.
        int left = BitmapFactory.decodeFile(shadowOf(clip).getResultIntent().getData().getPath()).getPixel(2, 200);
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 50);
        // The 300 ms idle lets the avatar update run before the drawables are compared.
        idle(300);
        assertNotEquals(before, avatar.getDrawable());

        // The cloud is checked for the nickname and photo only after the test leaves the account
        // screen for About.
        menu(main, R.id.tvAbout);
        String photo = APIURL.INSTANCE.AM_getUserPhoto_URL(SystemUtility.reach(SystemUtility.AMuacIP), SystemUtility.AMToken, email);
        // Any non-empty userPhoto value is accepted; (?s) lets the dot match newlines, so the
        // pattern also works on multi-line JSON.
        waitFor(() -> get(photo, null).matches("(?s).*\"userPhoto\":\"[^\"]+\".*"));
        String info = APIURL.INSTANCE.AM_getUserInfo_URL(SystemUtility.reach(SystemUtility.AMuacIP), SystemUtility.AMToken, email);
        // User info is fetched with the password as get's second argument, while the photo request
        // passes null.
        waitFor(() -> get(info, "secret12").contains("\"nickname\":\"Kim Lane\""));
    }

    /** A touch of the given fingers (x, y pairs), finger i having id i. */
    private static MotionEvent touch(int action, float... xy) {
        // xy holds x, y pairs, so n is the number of pointers; an odd trailing value is dropped by
        // the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // Down time, event time, meta state, button state, device id, edge flags, source and flags
        // are all 0, and precision is 1 on both axes. The pointer index bits already in action
        // select which finger the event refers to.
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void cameraPhotoGoesToTheCrop() throws Exception {
        MainActivity main = signedIn(newEmail(), "secret12");
        // Camera and storage permissions are granted up front, so the take-photo click is not
        // stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Activities started during sign-in are cleared, so getNextStartedActivityForResult
        // returns the capture intent.
        shadowOf(main).clearNextStartedActivities();
        menu(main, R.id.left_menu_title).getView().findViewById(R.id.iv_head_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must use the app's file-provider authority, not a plain file URI.
        assertEquals("com.meltazo.h4plus.fileprovider", output.getAuthority());
        // The capture result carries no data intent, so the crop input can only come from the
        // fixed file checked below, h4plus.jpg in external storage.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = started(main, ClipHeaderActivity.class);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "h4plus.jpg").getPath(), crop.getData().getPath());
    }
}
