/*
 * Connects SelnevikCloudPayMethodFragment to its inflated layout. The constructor finds each
 * required view by id, casts it, stores it on the fragment's fields, and gives each row a
 * debouncing listener that forwards to onViewClicked. unbind reverses all of this: it nulls the
 * fragment's fields and removes the listeners, and it may run only once per instance. The fragment
 * obtains this object from ButterKnife.bind and keeps it as its Unbinder.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class SelnevikCloudPayMethodFragment_ViewBinding implements Unbinder {
    private SelnevikCloudPayMethodFragment target;

    /**
     * The row views are also held here so that unbind can still detach their listeners after the
     * fragment's fields have been nulled.
     */
    private View rlPayPalView;
    private View rlWeChatPayView;
    private View rlOtherPayView;

    @UiThread
    public SelnevikCloudPayMethodFragment_ViewBinding(final SelnevikCloudPayMethodFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // string only names the field in that error message.
        target.ivPayPalIcon = Utils.findRequiredViewAsType(source, R.id.ivPayPalIcon, "field 'ivPayPalIcon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rlPayPal, "field 'rlPayPal' and method 'onViewClicked'");
        target.rlPayPal = Utils.castView(view, R.id.rlPayPal, "field 'rlPayPal'", RelativeLayout.class);
        rlPayPalView = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks until a reset posted to
        // the main thread has run, so a fast double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ivWeChatPayIcon = Utils.findRequiredViewAsType(source, R.id.ivWeChatPayIcon, "field 'ivWeChatPayIcon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rlWeChatPay, "field 'rlWeChatPay' and method 'onViewClicked'");
        target.rlWeChatPay = Utils.castView(view, R.id.rlWeChatPay, "field 'rlWeChatPay'", RelativeLayout.class);
        rlWeChatPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ivOtherPayIcon = Utils.findRequiredViewAsType(source, R.id.ivOtherPayIcon, "field 'ivOtherPayIcon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rlOtherPay, "field 'rlOtherPay' and method 'onViewClicked'");
        target.rlOtherPay = Utils.castView(view, R.id.rlOtherPay, "field 'rlOtherPay'", RelativeLayout.class);
        rlOtherPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelnevikCloudPayMethodFragment target = this.target;
        // target is nulled straight after this check, so any second call reaches the check and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPayPalIcon = null;
        target.rlPayPal = null;
        target.ivWeChatPayIcon = null;
        target.rlWeChatPay = null;
        target.ivOtherPayIcon = null;
        target.rlOtherPay = null;

        // Clearing the listeners drops the anonymous classes that capture target, so the row views
        // stop referencing the fragment.
        rlPayPalView.setOnClickListener(null);
        rlPayPalView = null;
        rlWeChatPayView.setOnClickListener(null);
        rlWeChatPayView = null;
        rlOtherPayView.setOnClickListener(null);
        rlOtherPayView = null;
    }
}
