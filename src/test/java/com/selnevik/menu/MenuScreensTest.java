/*
 * Opens each screen reachable from the signed-in main screen and checks where it lands. The
 * add-device chooser starts one setup activity per device type, or shows the scan fragment. Help
 * downloads the manual and hands it to a PDF viewer. The information rows open an outside link,
 * the about text, a web page and a help video, and the cloud row opens the cloud recording
 * fragment.
 */
package com.selnevik.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.cloud.SelnevikCloudMainFragment;
import com.selnevik.fragment.AlexaHelpFragment;
import com.selnevik.fragment.CaptureFragment;
import com.selnevik.ip116.IP116sNetConfActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The screens the menu opens, the cloud row among them. */
public class MenuScreensTest extends MenuTest {

    private static Fragment content(MainActivity main) {
        // Returns the fragment currently in the content frame, which the screen checks compare
        // against.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // A short idle follows each click, so the screen it opens is in place before the next
        // step.
        idle(300);
    }

    @Test
    public void addDeviceChooserAsksForEachSetupOrTheScan() {
        MainActivity main = signedIn(newEmail());
        // The chooser's rows stay reachable after each setup activity starts, so one opening
        // serves every choice.
        click(main, R.id.add_dev);
        click(main, R.id.add_h4_device_rl);
        started(main, H4NetConfActivity.class);
        click(main, R.id.add_ip116_device_rl);
        started(main, IP116sNetConfActivity.class);
        click(main, R.id.add_db20_device_rl);
        started(main, DB20APWifiActivity.class);
        click(main, R.id.addDeviceTDC);
        assertTrue(content(main) instanceof CaptureFragment);
    }

    @Test
    public void helpDownloadsTheManualAndOpensIt() throws Exception {
        MainActivity main = signedIn(newEmail());
        tap(main, main.getString(R.string.selnevik_main_left_help));
        click(main, R.id.aw1_help_rl);
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent[] view = new Intent[1];
        // A one-element array lets the lambda keep the started intent, because a lambda cannot
        // assign a local variable.
        waitFor(() -> (view[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("100.0%", ((TextView) progress.findViewById(R.id.login_center)).getText().toString());
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The manual is handed over through the app's FileProvider, identified by this authority.
        assertEquals("com.meltazo.h4plus.fileprovider", view[0].getData().getAuthority());
        File pdf = new File(android.os.Environment.getExternalStorageDirectory(), "h4_plus/h4_plus.pdf");
        // The saved file must begin with the "%PDF" signature. It is read as ISO-8859-1 so that
        // every byte maps to one char.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        // the stored manual opens without a new download
        click(main, R.id.aw1_help_rl);
        // No new progress dialog appears: the latest dialog is still the one from the first
        // download.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertEquals("application/pdf", shadowOf(main).getNextStartedActivity().getType());
    }

    @Test
    public void informationScreensOpenFromTheMenu() {
        MainActivity main = signedIn(newEmail());
        tap(main, main.getString(R.string.nest_products));
        Intent nest = shadowOf(main).getNextStartedActivity();
        // The outside link is expected in the form SystemUtility.reach gives it.
        assertEquals(SystemUtility.reach("https://home.nest.com/"), nest.getDataString());

        tap(main, main.getString(R.string.selnevik_main_left_about));
        assertEquals("V 1.4.5",
                ((TextView) main.findViewById(R.id.selnevik_version_tv)).getText().toString());

        openMenu(main);
        tap(main, main.getString(R.string.selnevik_amazonAlexa));
        click(main, R.id.selnevik_alexa_url);
        WebView store = main.findViewById(R.id.webview_frag);
        // The web page must load from the server named by the h4plus.server system property.
        assertTrue(shadowOf(store).getLastLoadedUrl().startsWith(System.getProperty("h4plus.server")));
        click(main, R.id.action_menuAndback);
        click(main, R.id.selnevik_alexa_help);
        click(main, R.id.alexa_how_video);
        assertTrue(content(main) instanceof AlexaHelpFragment);
        VideoView video = main.findViewById(R.id.alexa_videoView);
        // The help video is expected to come from the app's raw resources, addressed by an
        // android.resource URI.
        assertEquals("android.resource://" + main.getPackageName() + "/" + R.raw.alexa_device_binding_video,
                shadowOf(video).getVideoPath());
    }

    @Test
    public void cloudRowOpensCloudRecording() {
        MainActivity main = signedIn(newEmail());
        tap(main, main.getString(R.string.selnevik_cloud));
        assertTrue(content(main) instanceof SelnevikCloudMainFragment);
    }
}
