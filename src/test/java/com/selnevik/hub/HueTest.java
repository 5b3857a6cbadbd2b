/*
 * Drives the bridge settings screen end to end. With no bridge shown, it adds one, confirms the
 * success dialog, and goes back to reopen the screen with its mode rows. It then arms a mode,
 * ticks the first room and the second scene, and leaves with Back. On reopening it expects both
 * choices still ticked, so they must have been saved and read back. Last, it deletes the bridge
 * and expects the empty state again.
 */
package com.selnevik.hub;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meltazo.h4plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A Hue bridge added, its rooms and scenes in a mode's settings saved to the hub, the bridge removed. */
public class HueTest extends HubTest {

    @Test
    public void bridgeRoomsScenesAndRemove() {
        openHub();
        openSettings(R.id.hue_rl);
        waitFor(() -> view(R.id.no_hue).isShown());
        view(R.id.add_hue_rl).performClick();
        // The add counts as done only once the dialog's text equals the OK status string. The
        // dialog's OK button then closes it.
        waitFor(() -> main.getString(R.string.selnevik_toast_status_ok).equals(dialogText(R.id.dialog_tv)));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
        idle(300);
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(300);
        view(R.id.hue_rl).performClick();
        waitFor(() -> waitForView(R.id.hue_mode_lit).isShown());

        armMode();
        LinearLayout rooms = (LinearLayout) waitForView(R.id.hue_mode_rooms_llt);
        RadioGroup scenes = (RadioGroup) view(R.id.hue_mode_scenes_rg);
        // Clicking a room or scene before both lists have filled would reach for children that do
        // not exist yet, so the test waits for two rooms and three scenes.
        waitFor(() -> rooms.getChildCount() == 2 && scenes.getChildCount() == 3);
        rooms.getChildAt(0).performClick();
        scenes.getChildAt(1).performClick();
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(500);
        armMode();
        LinearLayout again = (LinearLayout) view(R.id.hue_mode_rooms_llt);
        RadioGroup scenesAgain = (RadioGroup) view(R.id.hue_mode_scenes_rg);
        waitFor(() -> again.getChildCount() == 2 && ((CheckBox) again.getChildAt(0)).isChecked()
                && scenesAgain.getChildCount() == 3 && ((RadioButton) scenesAgain.getChildAt(1)).isChecked());
        main.findViewById(R.id.action_menuAndback).performClick();
        idle(500);

        view(R.id.delete_hue).performClick();
        // Pressing this dialog button carries out the delete, as the empty state checked below
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_1).performClick();
        idle(500);
        view(R.id.hue_rl).performClick();
        waitFor(() -> waitForView(R.id.no_hue).isShown());
    }

    private void armMode() {
        view(R.id.hue_arm_rl).performClick();
        idle(300);
    }
}
