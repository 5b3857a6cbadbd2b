/*
 * Binds the package fragment's single pager view by id and clears it on unbind, which throws if
 * the binding was already cleared.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class SelnevikCloudPackageFragment_ViewBinding implements Unbinder {
  private SelnevikCloudPackageFragment target;

  @UiThread
  public SelnevikCloudPackageFragment_ViewBinding(SelnevikCloudPackageFragment target, View source) {
    this.target = target;

    // A required lookup: a missing id, or a view that is not a ViewPager, throws here with a
    // message naming the field.
    target.CloudPackageViewPager = Utils.findRequiredViewAsType(source, R.id.CloudPackageViewPager, "field 'CloudPackageViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelnevikCloudPackageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.CloudPackageViewPager = null;
  }
}
