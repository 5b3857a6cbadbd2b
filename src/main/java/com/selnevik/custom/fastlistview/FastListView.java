package com.selnevik.custom.fastlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView with pull down to refresh and pull up to load more. Pulling the list down at its top
 * (or up at its bottom) far enough and letting go shows a spinner in the header (footer) and asks
 * the listener for fresh data (more data); the owner ends it with noticeFreshDone /
 * noticeLoadDone. The header and footer are list rows 0 and last, with no height when idle.
 */
public class FastListView extends ListView {

    public interface FreshOrLoadListener {
        void onNeedFresh();

        void onNeedLoad();
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private FreshOrLoadListener mListener;
    private final FrameLayout mHeader;
    private final FrameLayout mFooter;
    /** Pull distance (px) at which letting go starts a refresh or load. */
    private final int mTriggerSize;
    private final int mTouchSlop;
    private boolean mCanPullDown = true;
    private boolean mNoMore = false;
    private boolean mFreshing = false;
    private boolean mLoading = false;
    private int mPull = PULL_NONE;
    private float mDownY;
    /** Row last touched by the user, kept in view when the list shrinks (soft keyboard). */
    private int mPosition = -1;

    public FastListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTriggerSize = (int) (56 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = makeIndicator(context);
        mFooter = makeIndicator(context);
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
    }

    private static FrameLayout makeIndicator(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    private static void setIndicatorHeight(View indicator, int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) indicator.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            indicator.setLayoutParams(lp);
        }
    }

    public void setFreshOrLoadListener(FreshOrLoadListener listener) {
        mListener = listener;
    }

    /** With false the list never refreshes by pulling down; pulling up still loads. */
    public void setCanPullDownOrNot(boolean canPullDown) {
        mCanPullDown = canPullDown;
    }

    /**
     * Ends a refresh. After a successful one, noMore tells whether pulling up may load again
     * (false: more can be loaded).
     */
    public void noticeFreshDone(boolean succeed, boolean noMore) {
        mFreshing = false;
        setIndicatorHeight(mHeader, 0);
        if (succeed) {
            mNoMore = noMore;
        }
    }

    /** Ends a load; after a successful one, noMore = true stops further loads until a refresh. */
    public void noticeLoadDone(boolean succeed, boolean noMore) {
        mLoading = false;
        setIndicatorHeight(mFooter, 0);
        if (succeed) {
            mNoMore = noMore;
        }
    }

    /** Records the adapter position of the row the user is touching. */
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h < oldh && mPosition >= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    int row = mPosition + getHeaderViewsCount();
                    if (row < getFirstVisiblePosition() || row > getLastVisiblePosition()) {
                        setSelection(row);
                    }
                }
            });
        }
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        return getChildCount() == 0
                || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A row that takes the press still lets the list see where the gesture began.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = PULL_NONE;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mPull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = y - mDownY;
                if (mPull == PULL_NONE && mListener != null) {
                    if (dy > mTouchSlop && mCanPullDown && !mFreshing && !mLoading && atTop()) {
                        mPull = PULL_DOWN;
                        cancelListTouch(ev);
                    } else if (dy < -mTouchSlop && !mNoMore && !mFreshing && !mLoading && atBottom()) {
                        mPull = PULL_UP;
                        cancelListTouch(ev);
                    }
                }
                if (mPull == PULL_DOWN) {
                    setIndicatorHeight(mHeader, (int) Math.max(0, (dy - mTouchSlop) / 2));
                    setSelection(0);
                    return true;
                }
                if (mPull == PULL_UP) {
                    setIndicatorHeight(mFooter, (int) Math.max(0, (-dy - mTouchSlop) / 2));
                    setSelection(getCount() - 1);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull != PULL_NONE) {
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Stops the list's own handling of the gesture (press state, scrolling, long press). */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void release(boolean up) {
        View indicator = mPull == PULL_DOWN ? mHeader : mFooter;
        boolean trigger = up && indicator.getLayoutParams().height >= mTriggerSize;
        if (!trigger) {
            setIndicatorHeight(indicator, 0);
        } else {
            setIndicatorHeight(indicator, mTriggerSize);
            if (mPull == PULL_DOWN) {
                mFreshing = true;
                mListener.onNeedFresh();
            } else {
                mLoading = true;
                mListener.onNeedLoad();
            }
        }
        mPull = PULL_NONE;
    }
}
