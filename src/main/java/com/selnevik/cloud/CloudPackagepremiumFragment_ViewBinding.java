/*
 * Binds the premium fragment's two text views and purchase button, and forwards debounced button
 * clicks to onViewClicked. The button view is stored so unbind can detach its listener. unbind
 * nulls the fragment fields and throws if called twice.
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

public class CloudPackagepremiumFragment_ViewBinding implements Unbinder {
    private CloudPackagepremiumFragment target;

    /**
     * Holds the button view that carries the click listener until unbind.
     */
    private View view2131625677;

    @UiThread
    public CloudPackagepremiumFragment_ViewBinding(final CloudPackagepremiumFragment target, View source) {
        this.target = target;

        View view;
        target.tvPremiumCloudUsageTime = Utils.findRequiredViewAsType(source, R.id.tvPremiumCloudUsageTime, "field 'tvPremiumCloudUsageTime'", TextView.class);
        target.tvPremiumBookmarksNumber = Utils.findRequiredViewAsType(source, R.id.tvPremiumBookmarksNumber, "field 'tvPremiumBookmarksNumber'", TextView.class);
        // The untyped lookup comes first so the same view can serve as both the Button field and
        // the listener owner.
        view = Utils.findRequiredView(source, R.id.btnPurchase, "field 'btnPurchase' and method 'onViewClicked'");
        target.btnPurchase = Utils.castView(view, R.id.btnPurchase, "field 'btnPurchase'", Button.class);
        view2131625677 = view;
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
        CloudPackagepremiumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPremiumCloudUsageTime = null;
        target.tvPremiumBookmarksNumber = null;
        target.btnPurchase = null;

        // Detaching the listener drops the anonymous class's hold on target, so the fragment is no
        // longer reachable through the button.
        view2131625677.setOnClickListener(null);
        view2131625677 = null;
    }
}
