package com.selnevik;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The host's part: the phone's camera; the one the app opened last is kept, so a test can show it a picture. */
@Implements(Camera.class)
public class ShadowOpenedCamera extends ShadowCamera {
    private static Camera opened;

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    /** The camera the app opened last, or null. */
    public static Camera opened() {
        return opened;
    }
}
