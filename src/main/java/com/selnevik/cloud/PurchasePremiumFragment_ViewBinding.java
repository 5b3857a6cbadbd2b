/*
 * Connects PurchasePremiumFragment's annotated fields to views in its inflated layout and routes
 * clicks on six of them to onViewClicked. The constructor looks up each id, checks and casts it to
 * the field's type, and keeps the clickable views so unbind can detach their listeners. unbind
 * clears the fragment's fields and these listeners, and a second call throws.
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

public class PurchasePremiumFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is how a second unbind is detected.
   */
  private PurchasePremiumFragment target;

  /**
   * Kept only so unbind can remove the click listeners from these six views.
   */
  private View rlAnnuallyView;
  private View rlMonthlyView;
  private View ivReduceView;
  private View ivPlusView;
  private View btnPurchaseView;
  private View rlQuarterlyView;

  @UiThread
  public PurchasePremiumFragment_ViewBinding(final PurchasePremiumFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is of another type; the
    // quoted text names the field in that error.
    target.tvAnnuallyCost = Utils.findRequiredViewAsType(source, R.id.tvPAnnuallyCost, "field 'tvAnnuallyCost'", TextView.class);
    View view;
    // A view that is both a field and a click target is found once, cast into the field, and kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.rlAnnually, "field 'rlAnnually' and method 'onViewClicked'");
    target.rlAnnually = Utils.castView(view, R.id.rlAnnually, "field 'rlAnnually'", RelativeLayout.class);
    rlAnnuallyView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before it re-enables itself on
    // the main thread, then forwards the click to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMonthlyCost = Utils.findRequiredViewAsType(source, R.id.tvPMonthlyCost, "field 'tvMonthlyCost'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlMonthly, "field 'rlMonthly' and method 'onViewClicked'");
    target.rlMonthly = Utils.castView(view, R.id.rlMonthly, "field 'rlMonthly'", RelativeLayout.class);
    rlMonthlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReduce, "field 'ivReduce' and method 'onViewClicked'");
    target.ivReduce = Utils.castView(view, R.id.ivReduce, "field 'ivReduce'", ImageView.class);
    ivReduceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvQuantity = Utils.findRequiredViewAsType(source, R.id.tvQuantity, "field 'tvQuantity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivPlus, "field 'ivPlus' and method 'onViewClicked'");
    target.ivPlus = Utils.castView(view, R.id.ivPlus, "field 'ivPlus'", ImageView.class);
    ivPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvPTotal, "field 'tvTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPurchase, "field 'btnPurchase' and method 'onViewClicked'");
    target.btnPurchase = Utils.castView(view, R.id.btnPurchase, "field 'btnPurchase'", Button.class);
    btnPurchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These four text views are fields only and get no click listener.
    target.tvAnnually = Utils.findRequiredViewAsType(source, R.id.tvAnnually, "field 'tvAnnually'", TextView.class);
    target.tvMonthly = Utils.findRequiredViewAsType(source, R.id.tvMonthly, "field 'tvMonthly'", TextView.class);
    target.tvQuarterly = Utils.findRequiredViewAsType(source, R.id.tvQuarterly, "field 'tvQuarterly'", TextView.class);
    target.tvQuarterlyCost = Utils.findRequiredViewAsType(source, R.id.tvQuarterlyCost, "field 'tvQuarterlyCost'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlQuarterly, "field 'rlQuarterly' and method 'onViewClicked'");
    target.rlQuarterly = Utils.castView(view, R.id.rlQuarterly, "field 'rlQuarterly'", RelativeLayout.class);
    rlQuarterlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the target reference first, then sets every bound field to null so the fragment's null
   * checks treat the views as gone, then detaches the listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    PurchasePremiumFragment target = this.target;
    // A second call throws IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
    target.tvQuarterly = null;
    target.tvQuarterlyCost = null;
    target.rlQuarterly = null;

    // Removing each listener drops its reference to the fragment, so these views no longer call
    // onViewClicked.
    rlAnnuallyView.setOnClickListener(null);
    rlAnnuallyView = null;
    rlMonthlyView.setOnClickListener(null);
    rlMonthlyView = null;
    ivReduceView.setOnClickListener(null);
    ivReduceView = null;
    ivPlusView.setOnClickListener(null);
    ivPlusView = null;
    btnPurchaseView.setOnClickListener(null);
    btnPurchaseView = null;
    rlQuarterlyView.setOnClickListener(null);
    rlQuarterlyView = null;
  }
}
