/*
 * Binds the purchase fragment's ViewPager field from its layout and nulls it again in unbind. The
 * constructor throws if the view is missing or is not a ViewPager, and a second unbind throws
 * IllegalStateException.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class SelnevikCloudPurchaseFragment_ViewBinding implements Unbinder {
    private SelnevikCloudPurchaseFragment target;

    @UiThread
    public SelnevikCloudPurchaseFragment_ViewBinding(SelnevikCloudPurchaseFragment target, View source) {
        this.target = target;

        target.ViewPagerPurchase = Utils.findRequiredViewAsType(source, R.id.ViewPagerPurchase, "field 'ViewPagerPurchase'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelnevikCloudPurchaseFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the field means a repeated call stops at the check above.
        this.target = null;

        target.ViewPagerPurchase = null;
    }
}
