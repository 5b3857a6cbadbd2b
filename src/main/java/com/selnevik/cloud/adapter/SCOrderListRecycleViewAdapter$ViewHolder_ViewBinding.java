/*
 * Binds the order-list row holder's eight view fields to views found by resource id in an inflated
 * item layout, and releases them again on unbind. The constructor fills the holder's fields;
 * unbind clears them and can run only once per binding.
 */
package com.selnevik.cloud.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class SCOrderListRecycleViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, and that is how a second unbind is detected.
   */
  private SCOrderListRecycleViewAdapter.ViewHolder target;

  @UiThread
  public SCOrderListRecycleViewAdapter$ViewHolder_ViewBinding(SCOrderListRecycleViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes it throw, and the
    // quoted field description is what that error names.
    target.tvOrderType = Utils.findRequiredViewAsType(source, R.id.tvOrderType, "field 'tvOrderType'", TextView.class);
    target.rlOrderFinshed = Utils.findRequiredViewAsType(source, R.id.rlOrderFinshed, "field 'rlOrderFinshed'", RelativeLayout.class);
    target.tvPackageType = Utils.findRequiredViewAsType(source, R.id.tvPackageType, "field 'tvPackageType'", TextView.class);
    target.tvOrderDevice = Utils.findRequiredViewAsType(source, R.id.tvOrderDevice, "field 'tvOrderDevice'", TextView.class);
    target.btnOrderDelete = Utils.findRequiredViewAsType(source, R.id.btnOrderDelete, "field 'btnOrderDelete'", Button.class);
    target.btnOrderPay = Utils.findRequiredViewAsType(source, R.id.btnOrderPay, "field 'btnOrderPay'", Button.class);
    target.llOrderUnfinshed = Utils.findRequiredViewAsType(source, R.id.llOrderUnfinshed, "field 'llOrderUnfinshed'", LinearLayout.class);
    // view_bg is fetched as a plain View, so no type check is made for it.
    target.view_bg = Utils.findRequiredView(source, R.id.view_bg, "field 'view_bg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SCOrderListRecycleViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call fails at the check above instead of
    // touching an already released holder.
    this.target = null;

    target.tvOrderType = null;
    target.rlOrderFinshed = null;
    target.tvPackageType = null;
    target.tvOrderDevice = null;
    target.btnOrderDelete = null;
    target.btnOrderPay = null;
    target.llOrderUnfinshed = null;
    target.view_bg = null;
  }
}
