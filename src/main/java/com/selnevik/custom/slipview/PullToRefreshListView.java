/*
 * Supplies the ListView half of PullToRefreshBase: the base decides when a pull starts and how far
 * it has gone, asking isReadyForPullDown and isReadyForPullUp whether the list rests at an end,
 * and calls setIndicatorSize, which changes the height of the header or footer spinner. The base
 * constructor calls createRefreshableView, so both indicators exist before this class's own
 * constructor body runs.
 */
package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh around a ListView. The indicators are the list's own header (row 0) and footer
 * (after the last row): each a spinner with no height until pulled.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * No initializers here: createRefreshableView assigns these during the base constructor,
     * before this class's field initializers run, so an initializer such as = null would overwrite
     * them afterwards.
     */
    private FrameLayout mHeader;
    private FrameLayout mFooter;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        mHeader = makeIndicator(context);
        mFooter = makeIndicator(context);
        // Added as non-selectable rows, so the header is list position 0 and the footer is
        // position getCount() - 1.
        list.addHeaderView(mHeader, null, false);
        list.addFooterView(mFooter, null, false);
        return list;
    }

    private static FrameLayout makeIndicator(Context context) {
        FrameLayout frame = new FrameLayout(context);
        // A height of 0 hides the spinner; setIndicatorSize only ever changes this height.
        frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        // An empty list counts as being at its top; otherwise the first child must not be scrolled
        // above the top padding.
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        // getCount includes the header and footer, so the last position is the footer row; e.g. 10
        // data rows give a count of 12 and a last position of 11.
        if (list.getLastVisiblePosition() != list.getCount() - 1) {
            return false;
        }
        return list.getChildCount() == 0 || list.getChildAt(list.getChildCount() - 1).getBottom()
                <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void setIndicatorSize(int type, int size) {
        View indicator = type == PULL_FROM_START ? mHeader : mFooter;
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) indicator.getLayoutParams();
        // setLayoutParams requests a new layout, so it is skipped when a move event leaves the
        // height unchanged.
        if (lp.height != size) {
            lp.height = size;
            indicator.setLayoutParams(lp);
        }
        if (size > 0) {
            ListView list = getRefreshableView();
            // Keeps the growing indicator scrolled into view; a size of 0 leaves the scroll
            // position alone.
            list.setSelection(type == PULL_FROM_START ? 0 : list.getCount() - 1);
        }
    }
}
