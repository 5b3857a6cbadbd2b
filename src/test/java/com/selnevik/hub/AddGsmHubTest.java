package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4APGSMAddFragment;
import com.selnevik.H4fragment.H4APSuccFragment;
import com.selnevik.ShadowOpenedCamera;
import com.selnevik.SystemUtility;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.utils.CalendarUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** A GSM hub added by its QR code; its APN sent to the hub's SIM by SMS; the hub comes online on the account. */
public class AddGsmHubTest extends HubTest {

    @Test
    public void scanSetApnAndAdd() throws WriterException {
        String serial = "0002K7Q3ZX8MW2RT5B9D";
        gid = CalendarUtil.DecodeSN(serial);
        chooseAddHub();
        H4NetConfActivity conf = open(H4NetConfActivity.class, started(main, H4NetConfActivity.class));
        conf.findViewById(R.id.gsm_ap_tv).performClick();
        idle(300);
        // the phone has a back camera; the scanner opens it on its preview surface
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        conf.findViewById(R.id.add_gsm_scan).performClick();
        idle(300);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) conf.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(surface.getCallbacks())) {
            c.surfaceCreated(surface);
        }
        Camera camera = ShadowOpenedCamera.opened();
        waitFor(() -> camera != null && shadowOf(camera).isPreviewing());
        // the camera sees the code on the hub
        shadowOf(camera).invokePreviewCallback(frame(serial, camera.getParameters().getPreviewSize()));
        waitFor(() -> screen(conf) instanceof H4APGSMAddFragment);
        conf.findViewById(R.id.apn_setting_btn).performClick();
        idle(300);
        // a short APN: one SMS part (the host's SMS service divides no longer texts)
        ((TextView) conf.findViewById(R.id.apn_edit)).setText("web");
        ((TextView) conf.findViewById(R.id.phone_edit)).setText("+15550123");
        // the phone can send SMS
        shadowOf(conf.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        conf.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> screen(conf) instanceof H4APSuccFragment);
        int depth = conf.getSupportFragmentManager().getBackStackEntryCount();
        idle(1000);
        // the hub's later messages open no second success screen
        assertEquals(depth, conf.getSupportFragmentManager().getBackStackEntryCount());

        assertTrue(get(SystemUtility.getDevicelist2(email), null).contains(gid));
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550123", sms.getDestinationAddress());
        String command = new String(Base64.getDecoder().decode(sms.getText()), StandardCharsets.UTF_8);
        assertTrue(command.contains("\"cmd\":\"set_apn\"") && command.contains("\"apn\":\"web\""));
    }

    /** A preview frame (NV21) of the QR code of text, black on white, in the middle of the picture. */
    private static byte[] frame(String text, Camera.Size size) throws WriterException {
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    nv21[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    private static Fragment screen(H4NetConfActivity conf) {
        return conf.getSupportFragmentManager().findFragmentById(R.id.frame_root_net_config);
    }
}
