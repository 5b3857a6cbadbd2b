/*
 * Connects TelephoneNumbersFragment to its inflated layout. The constructor looks up the four
 * EditTexts and the contacts ImageView by id, failing when one is missing or of the wrong type,
 * and sends clicks on the image to onViewClicked. unbind reverses this a single time, clearing the
 * fields and removing the listener.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class TelephoneNumbersFragment_ViewBinding implements Unbinder {
  private TelephoneNumbersFragment target;

  /**
   * Keeps the contacts view so unbind can detach its click listener.
   */
  private View view2131625734;

  @UiThread
  public TelephoneNumbersFragment_ViewBinding(final TelephoneNumbersFragment target, View source) {
    this.target = target;

    View view;
    target.etPolicePhoneNumber = Utils.findRequiredViewAsType(source, R.id.etPolicePhoneNumber, "field 'etPolicePhoneNumber'", EditText.class);
    target.etHospitalPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etHospitalPhoneNumber, "field 'etHospitalPhoneNumber'", EditText.class);
    target.etFirePhoneNumber = Utils.findRequiredViewAsType(source, R.id.etFirePhoneNumber, "field 'etFirePhoneNumber'", EditText.class);
    target.etFamilyPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etFamilyPhoneNumber, "field 'etFamilyPhoneNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ivContacts, "field 'ivContacts' and method 'onViewClicked'");
    target.ivContacts = Utils.castView(view, R.id.ivContacts, "field 'ivContacts'", ImageView.class);
    view2131625734 = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap launches the contact
    // picker only once.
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
    TelephoneNumbersFragment target = this.target;
    // target is cleared right after this check, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPolicePhoneNumber = null;
    target.etHospitalPhoneNumber = null;
    target.etFirePhoneNumber = null;
    target.etFamilyPhoneNumber = null;
    target.ivContacts = null;

    view2131625734.setOnClickListener(null);
    view2131625734 = null;
  }
}
