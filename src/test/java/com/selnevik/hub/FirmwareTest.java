package com.selnevik.hub;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4sUpdateProgressFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A newer firmware at the cloud is marked under Settings → Others → Firmware update; accepted
 * there, the hub installs it and the update's progress is shown. (The hub screen's own prompt is
 * closed by the screen's refresh on the device list the app fetches again at sign-in.)
 */
public class FirmwareTest extends HubTest {

    @Test
    public void updateHubFromSettings() {
        String release = System.getProperty("h4plus.server") + "/ota/SET/fwInfo";
        post(release, "{\"prefix\":\"000f\",\"fwVer\":\"1.2.0\",\"summary\":\"fixes\"}");
        try {
            openHub("000f");
            openSettings(R.id.others_rl);
            waitFor(() -> view(R.id.text_update_flag).isShown());
            view(R.id.rl_firmware_update).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertTrue(main.getString(R.string.aw1s_others_firmware_update)
                    .contentEquals(((TextView) ask.findViewById(R.id.text_title)).getText()));
            ask.findViewById(R.id.btn_right).performClick();
            idle(300);
            assertTrue(content() instanceof H4sUpdateProgressFragment);
            TextView state = (TextView) view(R.id.textView3);
            String installing = main.getString(R.string.pt180_set_other_update_installing) + "...";
            waitFor(() -> installing.equals(state.getText().toString()));
        } finally {
            // the release is withdrawn: other hubs of this kind are not offered it
            post(release, "{\"prefix\":\"000f\",\"fwVer\":\"0.0.1\"}");
        }
    }
}
