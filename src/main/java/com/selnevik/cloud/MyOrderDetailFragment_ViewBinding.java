/*
 * Connects MyOrderDetailFragment to its inflated layout. The constructor looks up each required
 * view by id, stores it in the fragment's matching field, and routes clicks on the renewal row and
 * the delete and pay buttons to the fragment's onViewClicked. unbind reverses this by nulling
 * every field, removing the three click listeners and dropping the fragment reference, so it can
 * run once per binding. Every lookup is required, so a layout that lacks one of these ids fails at
 * binding time, with the quoted field description in the error.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class MyOrderDetailFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as released.
     */
    private MyOrderDetailFragment target;

    /**
     * The clickable views are kept here so unbind can remove their listeners after the fragment's
     * fields have been nulled.
     */
    private View llAutomaticRenewalStatusView;
    private View btnOrderDeleteView;
    private View btnOrderPayView;

    /**
     * Runs on the UI thread; each found view is cast to its field's type, so an id that points at
     * a different widget class fails here rather than later.
     */
    @UiThread
    public MyOrderDetailFragment_ViewBinding(final MyOrderDetailFragment target, View source) {
        this.target = target;

        target.ivOrderStatus = Utils.findRequiredViewAsType(source, R.id.ivOrderStatus, "field 'ivOrderStatus'", ImageView.class);
        target.tvOrderStatus = Utils.findRequiredViewAsType(source, R.id.tvOrderStatus, "field 'tvOrderStatus'", TextView.class);
        target.tvOrderPlayType = Utils.findRequiredViewAsType(source, R.id.tvOrderPlayType, "field 'tvOrderPlayType'", TextView.class);
        target.tvOrderPlayNumber = Utils.findRequiredViewAsType(source, R.id.tvOrderPlayNumber, "field 'tvOrderPlayNumber'", TextView.class);
        target.tvOrderNumber = Utils.findRequiredViewAsType(source, R.id.tvOrderNumber, "field 'tvOrderNumber'", TextView.class);
        target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tvOrderTime, "field 'tvOrderTime'", TextView.class);
        target.tvOrderOfDevice = Utils.findRequiredViewAsType(source, R.id.tvOrderOfDevice, "field 'tvOrderOfDevice'", TextView.class);
        target.tvOrderAmount = Utils.findRequiredViewAsType(source, R.id.tvOrderAmount, "field 'tvOrderAmount'", TextView.class);
        target.tvPayMethod = Utils.findRequiredViewAsType(source, R.id.tvPayMethod, "field 'tvPayMethod'", TextView.class);
        target.tvAutomaticRenewalStatus = Utils.findRequiredViewAsType(source, R.id.tvAutomaticRenewalStatus, "field 'tvAutomaticRenewalStatus'", TextView.class);
        // This view is both a field and a click source, so it is found once and then cast, and the
        // error text names both uses.
        View view = Utils.findRequiredView(source, R.id.llAutomaticRenewalStatus, "field 'llAutomaticRenewalStatus' and method 'onViewClicked'");
        target.llAutomaticRenewalStatus = Utils.castView(view, R.id.llAutomaticRenewalStatus, "field 'llAutomaticRenewalStatus'", LinearLayout.class);
        llAutomaticRenewalStatusView = view;
        // The debouncing listener drops a tap that arrives before the main thread has handled the
        // previous one; slower repeat taps still get through.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All three listeners call the same method, which tells the views apart by id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnOrderDelete, "field 'btnOrderDelete' and method 'onViewClicked'");
        target.btnOrderDelete = Utils.castView(view, R.id.btnOrderDelete, "field 'btnOrderDelete'", Button.class);
        btnOrderDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnOrderPay, "field 'btnOrderPay' and method 'onViewClicked'");
        target.btnOrderPay = Utils.castView(view, R.id.btnOrderPay, "field 'btnOrderPay'", Button.class);
        btnOrderPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.llOrderProcessing = Utils.findRequiredViewAsType(source, R.id.llOrderProcessing, "field 'llOrderProcessing'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyOrderDetailFragment target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's view fields read null, so code touching them after
        // onDestroyView sees null.
        target.ivOrderStatus = null;
        target.tvOrderStatus = null;
        target.tvOrderPlayType = null;
        target.tvOrderPlayNumber = null;
        target.tvOrderNumber = null;
        target.tvOrderTime = null;
        target.tvOrderOfDevice = null;
        target.tvOrderAmount = null;
        target.tvPayMethod = null;
        target.tvAutomaticRenewalStatus = null;
        target.llAutomaticRenewalStatus = null;
        target.btnOrderDelete = null;
        target.btnOrderPay = null;
        target.llOrderProcessing = null;

        // Listeners are removed from the views themselves so the views no longer refer back to the
        // fragment.
        llAutomaticRenewalStatusView.setOnClickListener(null);
        llAutomaticRenewalStatusView = null;
        btnOrderDeleteView.setOnClickListener(null);
        btnOrderDeleteView = null;
        btnOrderPayView.setOnClickListener(null);
        btnOrderPayView = null;
    }
}
