/*
 * Adds and removes push e-mail addresses through the camera's push message screens and checks the
 * account's push settings in the cloud, read as JSON with getPsbInfo2 for email. The verification
 * code comes from cloud.lastCode, which the tests poll after asking for a code. rows unwraps the
 * list's adapter, so emails and the row taps see only the address rows.
 */
package com.selnevik.camera;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.ip116.fragment.IP116sPushMessFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Push messages by e-mail: switch on, add an address with the code the cloud mails, switch it off; Back returns one screen. */
public class PushMessagesTest extends CameraTest {

    @Test
    public void addPushEmailAndSwitchItOff() {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_set_imgv);
        tap(cam, R.id.ip116s_push_message_rlt);
        ((SwitchButton) cam.findViewById(R.id.emailSwitchBtn)).setChecked(true);
        // Switching e-mail on opens a dialog, which is dismissed before going on.
        ShadowDialog.getLatestDialog().dismiss();
        tap(cam, R.id.add_email_rl);
        // Back from the add screen must land on the push screen with its add row shown; the add
        // screen is then opened again.
        cam.onBackPressed();
        idle(100);
        assertTrue(shown(cam, R.id.add_email_rl));
        tap(cam, R.id.add_email_rl);

        ((TextView) cam.findViewById(R.id.add_email_et)).setText("alerts@mail.example");
        tap(cam, R.id.send_btn);
        waitFor(() -> cloud.lastCode("alerts@mail.example") != null);
        ((TextView) cam.findViewById(R.id.number_code_et)).setText(cloud.lastCode("alerts@mail.example"));
        tap(cam, R.id.send_add_email_btn);
        // emails gives -1 while the list is missing or hidden, so this waits both for the return
        // to the list and for one address in it.
        waitFor(() -> emails(cam) == 1);
        ListView list = cam.findViewById(R.id.email_lv);
        assertTrue(psb().contains("\"email\":\"alerts@mail.example\",\"enable\":\"1\""));
        assertTrue(psb().contains("\"emailEn\":\"1\""));

        rows(list).getView(0, null, list).findViewById(R.id.email_notification).performClick();
        tap(cam, R.id.ip116s_title_left_imgb);
        // The row's notification toggle takes effect once the screen is left; the cloud entry then
        // reads enable 0, and the settings screen is shown again.
        waitFor(() -> psb().contains("\"email\":\"alerts@mail.example\",\"enable\":\"0\""));
        assertTrue(shown(cam, R.id.ip116s_push_message_rlt));
    }

    /** A wrong code is refused with the cloud's message; an address deleted from the list is gone from the cloud. */
    @Test
    public void wrongCodeRefusedAndAddressDeleted() {
        signInWithCamera();
        IP116sMainActivity cam = openCamera();
        tap(cam, R.id.ip116s_video_set_imgv);
        tap(cam, R.id.ip116s_push_message_rlt);
        tap(cam, R.id.add_email_rl);
        ((TextView) cam.findViewById(R.id.add_email_et)).setText("night@mail.example");
        tap(cam, R.id.send_btn);
        waitFor(() -> cloud.lastCode("night@mail.example") != null);
        ((TextView) cam.findViewById(R.id.number_code_et)).setText("000000".equals(cloud.lastCode("night@mail.example")) ? "111111" : "000000");
        // The code entered is whichever of two fixed strings differs from the mailed one, so it is
        // wrong. The tips dialog must show the wrong-code text, and the add screen must stay.
        tap(cam, R.id.send_add_email_btn);
        String wrong = cam.getString(R.string.selnevik_toast_status_yanzhengmacuowu);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tips_tv) != null
                && wrong.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_tv)).getText().toString()));
        assertTrue(shown(cam, R.id.send_add_email_btn));

        ((TextView) cam.findViewById(R.id.number_code_et)).setText(cloud.lastCode("night@mail.example"));
        tap(cam, R.id.send_add_email_btn);
        waitFor(() -> emails(cam) == 1);
        ListView list = cam.findViewById(R.id.email_lv);
        rows(list).getView(0, null, list).findViewById(R.id.aw1_setaccess_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In the delete confirmation the cancel-id button confirms, and the address must then
        // disappear from the cloud's settings.
        confirm.findViewById(R.id.custom_dialog_cancel_1).performClick();
        waitFor(() -> !psb().contains("night@mail.example"));

        // the user leaves before the code request is answered: the late reply changes nothing
        tap(cam, R.id.add_email_rl);
        ((TextView) cam.findViewById(R.id.add_email_et)).setText("late@mail.example");
        // These clicks run without idling, so the back press comes before the code request is
        // answered; the idle after the code exists lets the late reply run.
        cam.findViewById(R.id.send_btn).performClick();
        cam.findViewById(R.id.ip116s_title_left_imgb).performClick();
        waitFor(() -> cloud.lastCode("late@mail.example") != null);
        idle(1500);
        assertTrue(cam.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116sPushMessFragment);
    }

    private static int emails(IP116sMainActivity cam) {
        ListView list = cam.findViewById(R.id.email_lv);
        return list != null && list.isShown() ? rows(list).getCount() : -1;
    }

    /** The list's own rows (the list adds a header and a footer). */
    static ListAdapter rows(ListView list) {
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private String psb() {
        return get(SystemUtility.getPsbInfo2(email), null);
    }
}
