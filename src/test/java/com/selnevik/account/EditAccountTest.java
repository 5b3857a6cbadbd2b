package com.selnevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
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
import org.robolectric.shadows.ShadowEnvironment;

/** The account screen (menu avatar / title) saves the nickname and a cropped gallery photo to the cloud and the menu shows them; a camera picture goes to the same crop. */
public class EditAccountTest extends AccountTest {

    @Test
    public void nicknameAndPhotoAreSavedAndShownInTheMenu() throws Exception {
        String email = newEmail();
        MainActivity main = signedIn(email, "secret12");
        View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
        ImageView avatar = menu.findViewById(R.id.profile_image);
        Drawable before = avatar.getDrawable();
        Fragment account = menu(main, R.id.left_menu_title);
        assertEquals(EditeAccountFragment.class, account.getClass());

        ((TextView) account.getView().findViewById(R.id.User_ed)).setText("Kim Lane");
        assertEquals("Kim Lane", ((TextView) menu.findViewById(R.id.userName)).getText().toString());

        account.getView().findViewById(R.id.iv_head_icon).performClick();
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choose.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(main.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = started(main, ClipHeaderActivity.class);
        assertEquals(400, crop.getIntExtra("side_length", 0));
        ClipHeaderActivity clip = open(ClipHeaderActivity.class, crop);
        ArrayList<View> ok = new ArrayList<>();
        clip.getWindow().getDecorView().findViewsWithText(ok, clip.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        shadowOf(main).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        idle(300);
        assertNotEquals(before, avatar.getDrawable());

        menu(main, R.id.tvAbout);
        String photo = APIURL.INSTANCE.AM_getUserPhoto_URL(SystemUtility.reach(SystemUtility.AMuacIP), SystemUtility.AMToken, email);
        waitFor(() -> get(photo, null).matches("(?s).*\"userPhoto\":\"[^\"]+\".*"));
        String info = APIURL.INSTANCE.AM_getUserInfo_URL(SystemUtility.reach(SystemUtility.AMuacIP), SystemUtility.AMToken, email);
        waitFor(() -> get(info, "secret12").contains("\"nickname\":\"Kim Lane\""));
    }

    @Test
    public void cameraPhotoGoesToTheCrop() throws Exception {
        MainActivity main = signedIn(newEmail(), "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(main).clearNextStartedActivities();
        menu(main, R.id.left_menu_title).getView().findViewById(R.id.iv_head_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.meltazo.h4plus.fileprovider", output.getAuthority());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = started(main, ClipHeaderActivity.class);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "h4plus.jpg").getPath(), crop.getData().getPath());
    }
}
