/*
 * Binds five views of the main cloud fragment: a device list, a renew button, a navigation text
 * and two linear layouts. Only the renew button gets a click listener, and it calls the fragment's
 * no-argument onViewClicked. unbind clears the fields and that listener, and throws if called
 * again.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class SelnevikCloudMainFragment_ViewBinding implements Unbinder {
  private SelnevikCloudMainFragment target;

  /**
   * Held apart from the fragment field so unbind can still detach the listener after that field is
   * nulled.
   */
  private View btnRenewView;

  @UiThread
  public SelnevikCloudMainFragment_ViewBinding(final SelnevikCloudMainFragment target, View source) {
    this.target = target;

    View view;
    target.lvDeviceList = Utils.findRequiredViewAsType(source, R.id.lvDeviceList, "field 'lvDeviceList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btnRenew, "field 'btnRenew' and method 'onViewClicked'");
    target.btnRenew = Utils.castView(view, R.id.btnRenew, "field 'btnRenew'", Button.class);
    btnRenewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // No view is passed here, so the fragment's handler serves this one button and cannot tell
        // sources apart.
        target.onViewClicked();
      }
    });
    target.tvSCNoEquipmentNavigation = Utils.findRequiredViewAsType(source, R.id.tvSCNoEquipmentNavigation, "field 'tvSCNoEquipmentNavigation'", TextView.class);
    target.llNoEquipment = Utils.findRequiredViewAsType(source, R.id.llNoEquipment, "field 'llNoEquipment'", LinearLayout.class);
    target.llYesEquipment = Utils.findRequiredViewAsType(source, R.id.llYesEquipment, "field 'llYesEquipment'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelnevikCloudMainFragment target = this.target;
    // target doubles as the bound flag; clearing it before the fields makes a repeated unbind fail
    // at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvDeviceList = null;
    target.btnRenew = null;
    target.tvSCNoEquipmentNavigation = null;
    target.llNoEquipment = null;
    target.llYesEquipment = null;

    btnRenewView.setOnClickListener(null);
    btnRenewView = null;
  }
}
