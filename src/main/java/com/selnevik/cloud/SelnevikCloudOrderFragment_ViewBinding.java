/*
 * Binds the order fragment's views. Each id is found in the source view, cast to the field's type
 * and stored, and seven of the views get a click listener that forwards to the fragment's
 * onViewClicked(View). The lookups cover both an order form, with checkboxes and a pay button, and
 * a success panel, so one layout must hold all of them at the same time. unbind reverses the work
 * by nulling every fragment field and detaching the seven listeners. It fails with an exception if
 * the bindings were already cleared.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class SelnevikCloudOrderFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private SelnevikCloudOrderFragment target;

  /**
   * One private copy per clickable view, matching the seven listeners attached in the constructor;
   * unbind uses them to remove those listeners.
   */
  private View rlSelectPayMethodView;
  private View rlSelectRecriptView;
  private View btnPayNowView;
  private View btnFAQView;
  private View btnCallCustomerServiceView;
  private View tvOrderPayMethodView;
  private View btnSuccessCloseView;

  /**
   * Each required lookup throws if its id is absent, and each cast fails if the view is of another
   * class. The quoted string becomes part of that error and names the field.
   */
  @UiThread
  public SelnevikCloudOrderFragment_ViewBinding(final SelnevikCloudOrderFragment target, View source) {
    this.target = target;

    View view;
    target.tvMonthlys = Utils.findRequiredViewAsType(source, R.id.tvMonthlys, "field 'tvMonthlys'", TextView.class);
    target.tvMonthlyInformation = Utils.findRequiredViewAsType(source, R.id.tvMonthlyInformation, "field 'tvMonthlyInformation'", TextView.class);
    target.tvDeviceArray = Utils.findRequiredViewAsType(source, R.id.tvDeviceArray, "field 'tvDeviceArray'", TextView.class);
    target.tvOrderNumber = Utils.findRequiredViewAsType(source, R.id.tvOrderNumber, "field 'tvOrderNumber'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tvOrderTime, "field 'tvOrderTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlSelectPayMethod, "field 'rlSelectPayMethod' and method 'onViewClicked'");
    target.rlSelectPayMethod = Utils.castView(view, R.id.rlSelectPayMethod, "field 'rlSelectPayMethod'", RelativeLayout.class);
    rlSelectPayMethodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The same handler serves all seven clickable views and can only tell them apart by the
        // view passed in. Adding a clickable view here also needs a matching case in that handler.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSelectRecript, "field 'rlSelectRecript' and method 'onViewClicked'");
    target.rlSelectRecript = Utils.castView(view, R.id.rlSelectRecript, "field 'rlSelectRecript'", RelativeLayout.class);
    rlSelectRecriptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvOrderTotal = Utils.findRequiredViewAsType(source, R.id.tvOrderTotal, "field 'tvOrderTotal'", TextView.class);
    // Both checkboxes are bound without listeners, so no click on them reaches the fragment
    // through this class.
    target.cbTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.cbTermsAndConditions, "field 'cbTermsAndConditions'", CheckBox.class);
    target.cbAutomaticRenewal = Utils.findRequiredViewAsType(source, R.id.cbAutomaticRenewal, "field 'cbAutomaticRenewal'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btnPayNow, "field 'btnPayNow' and method 'onViewClicked'");
    target.btnPayNow = Utils.castView(view, R.id.btnPayNow, "field 'btnPayNow'", Button.class);
    btnPayNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFAQ, "field 'btnFAQ' and method 'onViewClicked'");
    target.btnFAQ = Utils.castView(view, R.id.btnFAQ, "field 'btnFAQ'", Button.class);
    btnFAQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCallCustomerService, "field 'btnCallCustomerService' and method 'onViewClicked'");
    target.btnCallCustomerService = Utils.castView(view, R.id.btnCallCustomerService, "field 'btnCallCustomerService'", Button.class);
    btnCallCustomerServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // A text view rather than a button, yet it is clickable and goes to the same handler as the
    // pay-method row.
    view = Utils.findRequiredView(source, R.id.tvOrderPayMethod, "field 'tvOrderPayMethod' and method 'onViewClicked'");
    target.tvOrderPayMethod = Utils.castView(view, R.id.tvOrderPayMethod, "field 'tvOrderPayMethod'", TextView.class);
    tvOrderPayMethodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llPayOrder = Utils.findRequiredViewAsType(source, R.id.llPayOrder, "field 'llPayOrder'", LinearLayout.class);
    target.tvSuccessAmount = Utils.findRequiredViewAsType(source, R.id.tvSuccessAmount, "field 'tvSuccessAmount'", TextView.class);
    target.tvSuccessSubscription = Utils.findRequiredViewAsType(source, R.id.tvSuccessSubscription, "field 'tvSuccessSubscription'", TextView.class);
    target.tvSuccessDevice = Utils.findRequiredViewAsType(source, R.id.tvSuccessDevice, "field 'tvSuccessDevice'", TextView.class);
    target.tvSuccessPaymentTime = Utils.findRequiredViewAsType(source, R.id.tvSuccessPaymentTime, "field 'tvSuccessPaymentTime'", TextView.class);
    // The field name and the layout id differ here: tvSuccessOrderNumber against
    // tvSuccessOrder_number. Renaming either one must keep this pairing.
    target.tvSuccessOrderNumber = Utils.findRequiredViewAsType(source, R.id.tvSuccessOrder_number, "field 'tvSuccessOrderNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSuccessClose, "field 'btnSuccessClose' and method 'onViewClicked'");
    target.btnSuccessClose = Utils.castView(view, R.id.btnSuccessClose, "field 'btnSuccessClose'", Button.class);
    btnSuccessCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llSuccess = Utils.findRequiredViewAsType(source, R.id.llSuccess, "field 'llSuccess'", LinearLayout.class);
  }

  /**
   * Nulls the fragment's fields before removing the listeners, so the fragment drops its view
   * references even if the views themselves live on.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the method keep working on the fragment after this.target is cleared as
    // the guard against repeated calls.
    SelnevikCloudOrderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMonthlys = null;
    target.tvMonthlyInformation = null;
    target.tvDeviceArray = null;
    target.tvOrderNumber = null;
    target.tvOrderTime = null;
    target.rlSelectPayMethod = null;
    target.rlSelectRecript = null;
    target.tvOrderTotal = null;
    target.cbTermsAndConditions = null;
    target.cbAutomaticRenewal = null;
    target.btnPayNow = null;
    target.btnFAQ = null;
    target.btnCallCustomerService = null;
    target.tvOrderPayMethod = null;
    target.llPayOrder = null;
    target.tvSuccessAmount = null;
    target.tvSuccessSubscription = null;
    target.tvSuccessDevice = null;
    target.tvSuccessPaymentTime = null;
    target.tvSuccessOrderNumber = null;
    target.btnSuccessClose = null;
    target.llSuccess = null;

    // Each anonymous listener holds the final target reference, so detaching it stops the views
    // from keeping the fragment reachable.
    rlSelectPayMethodView.setOnClickListener(null);
    rlSelectPayMethodView = null;
    rlSelectRecriptView.setOnClickListener(null);
    rlSelectRecriptView = null;
    btnPayNowView.setOnClickListener(null);
    btnPayNowView = null;
    btnFAQView.setOnClickListener(null);
    btnFAQView = null;
    btnCallCustomerServiceView.setOnClickListener(null);
    btnCallCustomerServiceView = null;
    tvOrderPayMethodView.setOnClickListener(null);
    tvOrderPayMethodView = null;
    btnSuccessCloseView.setOnClickListener(null);
    btnSuccessCloseView = null;
  }
}
