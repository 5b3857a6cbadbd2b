package com.selnevik.custom.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that holds one JazzyViewPager page as its first child. Adapters check for it in
 * isViewFromObject, so a page may come wrapped in one.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}
