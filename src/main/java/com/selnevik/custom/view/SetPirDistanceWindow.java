package com.selnevik.custom.view;

import android.widget.PopupWindow;

/**
 * Popup of the camera's motion screen for the PIR distance (low / medium / high). The screen
 * only ever dismisses it.
 */
public class SetPirDistanceWindow extends PopupWindow {
}
