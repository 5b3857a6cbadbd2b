/*
 * Drives account deletion end to end: a newly signed-in user opens the account screen from the
 * menu, taps delete, confirms in the popup and acknowledges the OK-only dialog, after which
 * MainActivity must be finishing. A later sign-in with the same e-mail and password must then
 * bring up the unknown-account toast.
 */
package com.selnevik.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.meltazo.h4plus.R;
import com.selnevik.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delete the account from the account screen: back to the login screen; the cloud no longer knows it. */
public class DeleteAccountTest extends AccountTest {

    @Test
    public void deletedAccountCannotSignIn() {
        String email = newEmail();
        MainActivity main = signedIn(email, "secret12");
        menu(main, R.id.left_menu_title).getView().findViewById(R.id.delpwdBtn).performClick();
        // The delete confirmation is a popup window, not a dialog, so it is found through the
        // application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        // The OK-only dialog is waited for rather than clicked at once, because it may appear only
        // after the request completes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_only_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_only_ok).performClick();
        assertTrue(main.isFinishing());

        String unknown = main.getString(R.string.selnevik_toast_zhanghaoweizhuce);
        signIn(email, "secret12", false);
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
    }
}
