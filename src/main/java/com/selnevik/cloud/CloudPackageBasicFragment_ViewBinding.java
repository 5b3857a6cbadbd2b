/*
 * Fills the basic package fragment's four text views and its purchase button from the inflated
 * layout, and routes button clicks to onViewClicked. The button view is kept in a field so unbind
 * can detach the listener. unbind also nulls every bound field and may be called only once.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.RotateTextView;

public class CloudPackageBasicFragment_ViewBinding implements Unbinder {
    private CloudPackageBasicFragment target;

    /**
     * The purchase button view, kept so unbind can remove its click listener after the fragment's
     * fields are cleared.
     */
    private View view2131625677;

    @UiThread
    public CloudPackageBasicFragment_ViewBinding(final CloudPackageBasicFragment target, View source) {
        this.target = target;

        View view;
        target.tvBasicCloudUsageTime = Utils.findRequiredViewAsType(source, R.id.tvBasicCloudUsageTime, "field 'tvBasicCloudUsageTime'", TextView.class);
        target.tvBookmarksNumber = Utils.findRequiredViewAsType(source, R.id.tvBookmarksNumber, "field 'tvBookmarksNumber'", TextView.class);
        target.RotateTextView1 = Utils.findRequiredViewAsType(source, R.id.RotateTextView1, "field 'RotateTextView1'", RotateTextView.class);
        target.RotateTextView2 = Utils.findRequiredViewAsType(source, R.id.RotateTextView2, "field 'RotateTextView2'", RotateTextView.class);
        // An untyped lookup is used because this view serves both as the field and as the click
        // source. castView then checks that it is a Button.
        view = Utils.findRequiredView(source, R.id.btnPurchase, "field 'btnPurchase' and method 'onViewClicked'");
        target.btnPurchase = Utils.castView(view, R.id.btnPurchase, "field 'btnPurchase'", Button.class);
        view2131625677 = view;
        // DebouncingOnClickListener drops a repeated click that arrives before the previous one
        // has been handled. A fast double tap therefore opens the purchase screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CloudPackageBasicFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBasicCloudUsageTime = null;
        target.tvBookmarksNumber = null;
        target.RotateTextView1 = null;
        target.RotateTextView2 = null;
        target.btnPurchase = null;

        // Removing the listener drops the anonymous class's reference to target, which would
        // otherwise keep the fragment reachable through the button view.
        view2131625677.setOnClickListener(null);
        view2131625677 = null;
    }
}
