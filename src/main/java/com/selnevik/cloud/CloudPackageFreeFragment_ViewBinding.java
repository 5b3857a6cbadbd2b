/*
 * Binds the free package fragment's single usage-time text view and clears it on unbind. The
 * lookup throws if the id is missing or is not a TextView.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class CloudPackageFreeFragment_ViewBinding implements Unbinder {
    private CloudPackageFreeFragment target;

    @UiThread
    public CloudPackageFreeFragment_ViewBinding(CloudPackageFreeFragment target, View source) {
        this.target = target;

        target.tvCloudUsageTime = Utils.findRequiredViewAsType(source, R.id.tvCloudUsageTime, "field 'tvCloudUsageTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CloudPackageFreeFragment target = this.target;
        // As in the other bindings, a second unbind throws IllegalStateException because target is
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCloudUsageTime = null;
    }
}
