/*
 * Walks through the camera album. From live view, a snapshot and a four-second recording are made.
 * The album must then show one picture, open it in ImagePagerActivity at index 0, share it through
 * a chooser and delete it. Finally the recording must play. item builds a grid cell straight from
 * the adapter, and videos searches the album fragment's children for the videos grid.
 */
package com.selnevik.camera;

import static com.selnevik.camera.LiveViewTest.files;
import static com.selnevik.camera.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.ip116.fragment.IP116sAlbumFragment;
import com.selnevik.ip116.fragment.IP116sAlbumVideosFragment;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The album: the pictures and recordings taken from the live view; view, share, delete, play. */
public class AlbumTest extends CameraTest {

    @Test
    public void albumOfPicturesAndVideos() {
        // one process: the app's folder lies in the storage that sharing offers (Robolectric gives each test its own)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(SystemUtility.SD_SAVE_PIC_PATH).getParent());
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_play_imgb);
        // Snapshot and record are tapped only after the buffering bar is hidden.
        waitFor(() -> !shown(cam, R.id.ip116s_video_buffing_pBar));
        tap(cam, R.id.ip116s_video_snapshot_imgv);
        tap(cam, R.id.ip116s_video_record_imgv);
        // Recording is stopped after the timer shows four seconds.
        waitFor(() -> "00:00:04".equals(text(cam, R.id.ip116s_video_rectiming_tv)));
        tap(cam, R.id.ip116s_video_record_imgv);
        String pictures = SystemUtility.getIP116sSnapshotPath(gid);
        // The snapshot is counted on disk in the per-camera folder, by file-name prefix and .png,
        // before the album is opened.
        waitFor(() -> files(pictures, SystemUtility.PIC_FILE_NAME, ".png") == 1);

        PlaybackTest.liveMenu(cam, R.id.ip116_live_history_imgv);
        String label = cam.getString(R.string.ip116_album_pictures);
        // The tab label carries the count in parentheses, so label(1) means one picture; after
        // deletion it drops back to the bare label.
        waitFor(() -> (label + "(1)").equals(text(cam, R.id.ip116s_album_pictures_tv)));

        // view a picture
        GridView grid = cam.findViewById(R.id.gridView);
        item(grid, 0).performClick();
        Intent view = started(cam, ImagePagerActivity.class);
        assertEquals(0, view.getIntExtra("image_index", -1));

        // share and delete: edit, select all
        tap(cam, R.id.ip116s_title_right_imgb);
        // The right title button enters edit mode and the right title text selects everything, so
        // share and delete both act on the one picture.
        tap(cam, R.id.ip116s_title_right_tv);
        cam.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(cam).getNextStartedActivity();
        // The started intent is a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT and
        // must carry a stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        cam.findViewById(R.id.del_btn2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel).performClick();
        waitFor(() -> label.equals(text(cam, R.id.ip116s_album_pictures_tv)));
        // Deletion is checked twice, once in the label and once on disk.
        assertEquals(0, files(pictures, SystemUtility.PIC_FILE_NAME, ".png"));

        // the recording plays
        tap(cam, R.id.ip116s_album_videos_tv);
        waitFor(() -> (cam.getString(R.string.ip116_album_videos) + "(1)").equals(text(cam, R.id.ip116s_album_videos_tv)));
        item(videos(cam), 0).performClick();
        idle(500);
        assertTrue(shown(cam, R.id.ip116s_album_video_vv));
        // While the video plays, the title must end in a time such as 0:00:04.
        assertTrue(text(cam, R.id.ip116s_title_center_tv).matches(".*\\d+:\\d\\d:\\d\\d"));
    }

    static View item(GridView grid, int i) {
        // The cell is built by calling the adapter's getView with no recycled view, so this works
        // even if the grid has laid out no children; the click goes to albumpic_item.
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.albumpic_item);
    }

    static GridView videos(IP116sMainActivity cam) {
        // Searches the top-level fragments for the album, then its child fragments for the videos
        // tab; returns null when either one is not attached.
        for (Fragment f : cam.getSupportFragmentManager().getFragments()) {
            if (f instanceof IP116sAlbumFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof IP116sAlbumVideosFragment) {
                        return c.getView().findViewById(R.id.gridView);
                    }
                }
            }
        }
        return null;
    }
}
