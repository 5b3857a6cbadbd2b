package com.selnevik.db20.view;

import com.selnevik.db20.activity.IPictureChangeListener;

/**
 * The doorbell album's picture viewer: the shared viewer (extras image_urls, image_index), which
 * also tells the album, through the listener set before it opens, that a picture was deleted.
 */
public class ImagePagerActivity extends com.selnevik.custom.gridimage.ImagePagerActivity {

    private static IPictureChangeListener onPictureChangeListener;

    public static void setOnPictureChangeListener(IPictureChangeListener listener) {
        onPictureChangeListener = listener;
    }

    @Override
    protected void onPicturesChanged() {
        if (onPictureChangeListener != null) {
            onPictureChangeListener.onPictureChange();
        }
    }
}
