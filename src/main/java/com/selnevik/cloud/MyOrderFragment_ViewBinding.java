/*
 * Looks up the order recycler and the empty-state layout of MyOrderFragment by id and stores them
 * in its fields. unbind nulls both fields and the fragment reference, and throws if it is called a
 * second time. A layout missing either id makes binding fail at once.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class MyOrderFragment_ViewBinding implements Unbinder {
    private MyOrderFragment target;

    @UiThread
    public MyOrderFragment_ViewBinding(MyOrderFragment target, View source) {
        this.target = target;

        target.OrderRecycler = Utils.findRequiredViewAsType(source, R.id.OrderRecycler, "field 'OrderRecycler'", RecyclerView.class);
        target.llNoOrder = Utils.findRequiredViewAsType(source, R.id.ll_no_order, "field 'llNoOrder'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyOrderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.OrderRecycler = null;
        target.llNoOrder = null;
    }
}
