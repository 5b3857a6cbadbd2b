/*
 * Looks up each row widget by ID in the item layout passed as source and stores it in the matching
 * field of SCAlleventsBookmarksRecycleViewAdapter.ViewHolder, keeping a reference to that holder.
 * unbind later sets the same twelve fields back to null. It may run only once: the held reference
 * is what tells an active binding from a cleared one.
 */
package com.selnevik.cloud.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class SCAlleventsBookmarksRecycleViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings have already been
   * released.
   */
  private SCAlleventsBookmarksRecycleViewAdapter.ViewHolder target;

  @UiThread
  public SCAlleventsBookmarksRecycleViewAdapter$ViewHolder_ViewBinding(SCAlleventsBookmarksRecycleViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup either returns the view cast to the given class or throws, and the quoted text
    // names the field in the error message, so a layout without one of these IDs fails as soon as
    // the holder is created.
    target.cloudPicImagv = Utils.findRequiredViewAsType(source, R.id.cloud_pic_imagv, "field 'cloudPicImagv'", ImageView.class);
    target.ivMarksStatus = Utils.findRequiredViewAsType(source, R.id.ivMarksStatus, "field 'ivMarksStatus'", ImageView.class);
    target.tvDetectionAlarm = Utils.findRequiredViewAsType(source, R.id.tvDetectionAlarm, "field 'tvDetectionAlarm'", TextView.class);
    target.tvDetectionDate = Utils.findRequiredViewAsType(source, R.id.tvDetectionDate, "field 'tvDetectionDate'", TextView.class);
    target.cloudMsg = Utils.findRequiredViewAsType(source, R.id.cloud_msg, "field 'cloudMsg'", ImageView.class);
    target.cloudMsgCountTv = Utils.findRequiredViewAsType(source, R.id.cloud_msg_count_tv, "field 'cloudMsgCountTv'", TextView.class);
    target.cloudMsgCountRlt = Utils.findRequiredViewAsType(source, R.id.cloud_msg_count_rlt, "field 'cloudMsgCountRlt'", RelativeLayout.class);
    target.cloudMsgRlt = Utils.findRequiredViewAsType(source, R.id.cloud_msg_rlt, "field 'cloudMsgRlt'", RelativeLayout.class);
    target.ip116ItemRlt = Utils.findRequiredViewAsType(source, R.id.ip116_item_rlt, "field 'ip116ItemRlt'", LinearLayout.class);
    // alarmType is declared as a plain View, so no cast is needed; only its background colour is
    // changed later.
    target.alarmType = Utils.findRequiredView(source, R.id.alarm_type, "field 'alarmType'");
    target.cbAlarmVideoItem = Utils.findRequiredViewAsType(source, R.id.cb_alarm_video_item, "field 'cbAlarmVideoItem'", CheckBox.class);
    target.llCheckboxItem = Utils.findRequiredViewAsType(source, R.id.ll_checkbox_item, "field 'llCheckboxItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SCAlleventsBookmarksRecycleViewAdapter.ViewHolder target = this.target;
    // A second unbind call lands here because the first one nulled the reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so a call that comes in while this
    // one runs also sees null and throws.
    this.target = null;

    // Nulling every field drops the holder's references to the row's views.
    target.cloudPicImagv = null;
    target.ivMarksStatus = null;
    target.tvDetectionAlarm = null;
    target.tvDetectionDate = null;
    target.cloudMsg = null;
    target.cloudMsgCountTv = null;
    target.cloudMsgCountRlt = null;
    target.cloudMsgRlt = null;
    target.ip116ItemRlt = null;
    target.alarmType = null;
    target.cbAlarmVideoItem = null;
    target.llCheckboxItem = null;
  }
}
