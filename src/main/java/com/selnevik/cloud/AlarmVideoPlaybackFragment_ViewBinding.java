/*
 * Connects six views of the alarm video playback layout to fields of the fragment and clears them
 * again. The constructor looks each view up by id in source, so it must run after that view tree
 * is inflated. unbind drops those references when the view goes away and may run only once per
 * binding.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class AlarmVideoPlaybackFragment_ViewBinding implements Unbinder {
    private AlarmVideoPlaybackFragment target;

    @UiThread
    public AlarmVideoPlaybackFragment_ViewBinding(AlarmVideoPlaybackFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is absent from
        // source or the view has another type. A layout change therefore fails here rather than
        // later.
        target.tvAlarmVideoName = Utils.findRequiredViewAsType(source, R.id.tvAlarmVideoName, "field 'tvAlarmVideoName'", TextView.class);
        target.tvAlarmVideoTime = Utils.findRequiredViewAsType(source, R.id.tvAlarmVideoTime, "field 'tvAlarmVideoTime'", TextView.class);
        target.rlAlarmVideoInfo = Utils.findRequiredViewAsType(source, R.id.rlAlarmVideoInfo, "field 'rlAlarmVideoInfo'", RelativeLayout.class);
        target.ivSelnevikEnlarge = Utils.findRequiredViewAsType(source, R.id.ivSelnevikEnlarge, "field 'ivSelnevikEnlarge'", ImageView.class);
        target.ivTelephone = Utils.findRequiredViewAsType(source, R.id.ivTelephone, "field 'ivTelephone'", ImageView.class);
        target.ivCloudVideoThumbnail = Utils.findRequiredViewAsType(source, R.id.ivCloudVideoThumbnail, "field 'ivCloudVideoThumbnail'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlarmVideoPlaybackFragment target = this.target;
        // A second unbind call finds target already null and throws, so double unbinding is
        // reported instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvAlarmVideoName = null;
        target.tvAlarmVideoTime = null;
        target.rlAlarmVideoInfo = null;
        target.ivSelnevikEnlarge = null;
        target.ivTelephone = null;
        target.ivCloudVideoThumbnail = null;
    }
}
