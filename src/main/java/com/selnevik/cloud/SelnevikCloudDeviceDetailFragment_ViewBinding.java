/*
 * Binds the device detail fragment's views. The constructor looks up each id in the source view,
 * casts the view to the field's type and stores it on the fragment. Six of these views get a click
 * listener, and every one of them forwards to the fragment's single onViewClicked(View). Those six
 * views are also kept in this object's own fields, so unbind can detach their listeners after the
 * fragment's fields are cleared. Binding must happen after the layout is inflated, and unbind
 * throws if it is called a second time.
 */
package com.selnevik.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltazo.h4plus.R;

public class SelnevikCloudDeviceDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null here is how unbind detects a repeated
   * call.
   */
  private SelnevikCloudDeviceDetailFragment target;

  /**
   * Private copies of the six clickable views. unbind uses them to remove the listeners, because
   * it nulls the fragment's own fields first and those can no longer be used.
   */
  private View llPackageDetailsView;
  private View tvAllEventsView;
  private View tvBookmarksView;
  private View ibDeleteAlarmVideoView;
  private View scHistorySearchTimeivView;
  private View btnDeviceDetailUpgradeView;

  /**
   * Every lookup is required: a missing id throws with the quoted description naming the field,
   * and a view of another class fails in the cast. The layout must therefore contain all these ids
   * with matching view types.
   */
  @UiThread
  public SelnevikCloudDeviceDetailFragment_ViewBinding(final SelnevikCloudDeviceDetailFragment target,
      View source) {
    this.target = target;

    // Reused for each clickable view, because that view has to be stored both in the fragment
    // field and in the private field that holds its listener.
    View view;
    target.ivSCDeviceImg = Utils.findRequiredViewAsType(source, R.id.ivSCDeviceImg, "field 'ivSCDeviceImg'", ImageView.class);
    target.tvSCDeviceName = Utils.findRequiredViewAsType(source, R.id.tvSCDeviceName, "field 'tvSCDeviceName'", TextView.class);
    target.tvSCUserType = Utils.findRequiredViewAsType(source, R.id.tvSCUserType, "field 'tvSCUserType'", TextView.class);
    target.tvSCSlogan = Utils.findRequiredViewAsType(source, R.id.tvSCSlogan, "field 'tvSCSlogan'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llPackageDetails, "field 'llPackageDetails' and method 'onViewClicked'");
    target.llPackageDetails = Utils.castView(view, R.id.llPackageDetails, "field 'llPackageDetails'", LinearLayout.class);
    llPackageDetailsView = view;
    // Wrapped in a debouncing listener, so a rapid second tap is ignored instead of calling the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the one shared handler can tell the six sources apart
        // by their ids.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAllEvents, "field 'tvAllEvents' and method 'onViewClicked'");
    target.tvAllEvents = Utils.castView(view, R.id.tvAllEvents, "field 'tvAllEvents'", TextView.class);
    tvAllEventsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBookmarks, "field 'tvBookmarks' and method 'onViewClicked'");
    target.tvBookmarks = Utils.castView(view, R.id.tvBookmarks, "field 'tvBookmarks'", TextView.class);
    tvBookmarksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.Recyclerview = Utils.findRequiredViewAsType(source, R.id.Recyclerview, "field 'Recyclerview'", RecyclerView.class);
    target.SwipeRefresh = Utils.findRequiredViewAsType(source, R.id.SwipeRefresh, "field 'SwipeRefresh'", SwipeRefreshLayout.class);
    target.llNoEvent = Utils.findRequiredViewAsType(source, R.id.llNoEvent, "field 'llNoEvent'", LinearLayout.class);
    target.rlDeviceInfo = Utils.findRequiredViewAsType(source, R.id.rlDeviceInfo, "field 'rlDeviceInfo'", RelativeLayout.class);
    // These two are bound as plain View with no cast, so any view class in the layout fits.
    target.viewAllEvents = Utils.findRequiredView(source, R.id.viewAllEvents, "field 'viewAllEvents'");
    target.viewBookmarks = Utils.findRequiredView(source, R.id.viewBookmarks, "field 'viewBookmarks'");
    target.tvNoEventText = Utils.findRequiredViewAsType(source, R.id.tvNoEventText, "field 'tvNoEventText'", TextView.class);
    // The layout id uses underscores while the field is camel case; the description string names
    // the field, not the id.
    view = Utils.findRequiredView(source, R.id.ib_delete_alarm_video, "field 'ibDeleteAlarmVideo' and method 'onViewClicked'");
    target.ibDeleteAlarmVideo = Utils.castView(view, R.id.ib_delete_alarm_video, "field 'ibDeleteAlarmVideo'", ImageButton.class);
    ibDeleteAlarmVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.scHistorySearchTimerl = Utils.findRequiredViewAsType(source, R.id.sc_history_search_time_rl, "field 'scHistorySearchTimerl'", RelativeLayout.class);
    target.scHistorySearchTimetv = Utils.findRequiredViewAsType(source, R.id.sc_history_search_time_tv, "field 'scHistorySearchTimetv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sc_history_search_time_iv, "field 'scHistorySearchTimeiv' and method 'onViewClicked'");
    target.scHistorySearchTimeiv = Utils.castView(view, R.id.sc_history_search_time_iv, "field 'scHistorySearchTimeiv'", ImageView.class);
    scHistorySearchTimeivView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDeviceDetailUpgrade, "field 'btnDeviceDetailUpgrade' and method 'onViewClicked'");
    target.btnDeviceDetailUpgrade = Utils.castView(view, R.id.btnDeviceDetailUpgrade, "field 'btnDeviceDetailUpgrade'", Button.class);
    btnDeviceDetailUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivSCarr = Utils.findRequiredViewAsType(source, R.id.ivSCarr, "field 'ivSCarr'", ImageView.class);
  }

  /**
   * Clears the fragment's fields and then detaches the six listeners. target is read into a local
   * and nulled first, so a second call throws instead of running again.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelnevikCloudDeviceDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSCDeviceImg = null;
    target.tvSCDeviceName = null;
    target.tvSCUserType = null;
    target.tvSCSlogan = null;
    target.llPackageDetails = null;
    target.tvAllEvents = null;
    target.tvBookmarks = null;
    target.Recyclerview = null;
    target.SwipeRefresh = null;
    target.llNoEvent = null;
    target.rlDeviceInfo = null;
    target.viewAllEvents = null;
    target.viewBookmarks = null;
    target.tvNoEventText = null;
    target.ibDeleteAlarmVideo = null;
    target.scHistorySearchTimerl = null;
    target.scHistorySearchTimetv = null;
    target.scHistorySearchTimeiv = null;
    target.btnDeviceDetailUpgrade = null;
    target.ivSCarr = null;

    // Each anonymous listener captures target. Removing it through the private copies keeps a view
    // that outlives the fragment from also keeping the fragment reachable.
    llPackageDetailsView.setOnClickListener(null);
    llPackageDetailsView = null;
    tvAllEventsView.setOnClickListener(null);
    tvAllEventsView = null;
    tvBookmarksView.setOnClickListener(null);
    tvBookmarksView = null;
    ibDeleteAlarmVideoView.setOnClickListener(null);
    ibDeleteAlarmVideoView = null;
    scHistorySearchTimeivView.setOnClickListener(null);
    scHistorySearchTimeivView = null;
    btnDeviceDetailUpgradeView.setOnClickListener(null);
    btnDeviceDetailUpgradeView = null;
  }
}
