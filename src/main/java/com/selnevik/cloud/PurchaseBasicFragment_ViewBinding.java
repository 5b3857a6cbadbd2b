/*
 * Connects PurchaseBasicFragment's annotated fields to the views of its inflated layout and sends
 * clicks to its onViewClicked. The constructor looks up each view by id through the Utils helpers,
 * which check that required views are present and of the expected type. It keeps the five
 * clickable views in fields so that unbind can detach their listeners. unbind clears the
 * fragment's view fields and the listeners, and it can run only once.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.RotateTextView;

public class PurchaseBasicFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds it empty and throws.
   */
  private PurchaseBasicFragment target;

  /**
   * Clickable views are kept only so that unbind can remove their listeners.
   */
  private View view2131625704;

  private View view2131625707;

  private View view2131625710;

  private View view2131625712;

  private View view2131625677;

  @UiThread
  public PurchaseBasicFragment_ViewBinding(final PurchaseBasicFragment target, View source) {
    this.target = target;

    View view;
    target.tvAnnuallyCost = Utils.findRequiredViewAsType(source, R.id.tvAnnuallyCost, "field 'tvAnnuallyCost'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlAnnually, "field 'rlAnnually' and method 'onViewClicked'");
    target.rlAnnually = Utils.castView(view, R.id.rlAnnually, "field 'rlAnnually'", RelativeLayout.class);
    view2131625704 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding them to the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMonthlyCost = Utils.findRequiredViewAsType(source, R.id.tvMonthlyCost, "field 'tvMonthlyCost'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlMonthly, "field 'rlMonthly' and method 'onViewClicked'");
    target.rlMonthly = Utils.castView(view, R.id.rlMonthly, "field 'rlMonthly'", RelativeLayout.class);
    view2131625707 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReduce, "field 'ivReduce' and method 'onViewClicked'");
    target.ivReduce = Utils.castView(view, R.id.ivReduce, "field 'ivReduce'", ImageView.class);
    view2131625710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvQuantity = Utils.findRequiredViewAsType(source, R.id.tvQuantity, "field 'tvQuantity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivPlus, "field 'ivPlus' and method 'onViewClicked'");
    target.ivPlus = Utils.castView(view, R.id.ivPlus, "field 'ivPlus'", ImageView.class);
    view2131625712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPurchase, "field 'btnPurchase' and method 'onViewClicked'");
    target.btnPurchase = Utils.castView(view, R.id.btnPurchase, "field 'btnPurchase'", Button.class);
    view2131625677 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvAnnually = Utils.findRequiredViewAsType(source, R.id.tvAnnually, "field 'tvAnnually'", TextView.class);
    target.tvMonthly = Utils.findRequiredViewAsType(source, R.id.tvMonthly, "field 'tvMonthly'", TextView.class);
    target.RotateTextView1 = Utils.findRequiredViewAsType(source, R.id.RotateTextView1, "field 'RotateTextView1'", RotateTextView.class);
    target.RotateTextView2 = Utils.findRequiredViewAsType(source, R.id.RotateTextView2, "field 'RotateTextView2'", RotateTextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PurchaseBasicFragment target = this.target;
    // Guards against a second call, since target is cleared on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields is what makes the fragment's null checks in dealResponse and
    // setTotalPrice matter for late responses.
    target.tvAnnuallyCost = null;
    target.rlAnnually = null;
    target.tvMonthlyCost = null;
    target.rlMonthly = null;
    target.ivReduce = null;
    target.tvQuantity = null;
    target.ivPlus = null;
    target.tvTotal = null;
    target.btnPurchase = null;
    target.tvAnnually = null;
    target.tvMonthly = null;
    target.RotateTextView1 = null;
    target.RotateTextView2 = null;

    // The listeners are removed so these views no longer call back into the fragment.
    view2131625704.setOnClickListener(null);
    view2131625704 = null;
    view2131625707.setOnClickListener(null);
    view2131625707 = null;
    view2131625710.setOnClickListener(null);
    view2131625710 = null;
    view2131625712.setOnClickListener(null);
    view2131625712 = null;
    view2131625677.setOnClickListener(null);
    view2131625677 = null;
  }
}
