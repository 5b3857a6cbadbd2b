package com.selnevik.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selnevik.utils.Log;

/**
 * Vertical LinearLayoutManager for the alarm-video list, whose data is replaced from network
 * replies: a layout pass that meets a list changed under it (RecyclerView's "Inconsistency
 * detected" IndexOutOfBoundsException) is logged and dropped; the next notify lays the list out
 * again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    private static final Log LOG = Log.getLog();

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LOG.e("layout skipped: " + e.getMessage());
        }
    }
}
