package com.selnevik.hub;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4sUpdateProgressFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** H18: a newer firmware at the cloud is offered on the hub screen; accepted, the update's progress is shown. */
public class FirmwareTest extends HubTest {

    @Test
    public void updateHub() {
        String release = System.getProperty("h4plus.server") + "/ota/SET/fwInfo";
        post(release, "{\"prefix\":\"000f\",\"fwVer\":\"1.2.0\",\"summary\":\"fixes\"}");
        try {
            openHub("000f");
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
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
