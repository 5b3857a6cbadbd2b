package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a scrollable view and turns a pull past its top (type 1) or past its bottom (type 2)
 * into a refresh: pulled far enough and let go, the indicator stays shown and the listener is
 * called; getRefreshType tells which end was pulled. onRefreshComplete hides the indicator.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    static final int PULL_FROM_START = 1;
    static final int PULL_FROM_END = 2;

    private final T mRefreshableView;
    private OnRefreshListener mOnRefreshListener;
    private final int mTouchSlop;
    /** Pull distance (px) at which letting go starts a refresh; also the indicator's size then. */
    final int mTriggerSize;
    private boolean mRefreshing = false;
    private int mRefreshType = PULL_FROM_START;
    private int mPulling = 0;
    private int mPullSize = 0;
    private float mDownX, mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerSize = (int) (56 * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first content at its top edge. */
    protected abstract boolean isReadyForPullDown();

    /** True when the view shows its last content at its bottom edge. */
    protected abstract boolean isReadyForPullUp();

    /** Shows the indicator of one end at the given size (0 hides it). */
    protected abstract void setIndicatorSize(int type, int size);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** 1: pulled down at the top (reload), 2: pulled up at the bottom (more). */
    public int getRefreshType() {
        return mRefreshType;
    }

    /** Shows the top indicator as refreshing, without calling the listener. */
    public void setRefreshing() {
        mRefreshing = true;
        mRefreshType = PULL_FROM_START;
        setIndicatorSize(PULL_FROM_END, 0);
        setIndicatorSize(PULL_FROM_START, mTriggerSize);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = 0;
        setIndicatorSize(PULL_FROM_START, 0);
        setIndicatorSize(PULL_FROM_END, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing || mOnRefreshListener == null) {
                    break;
                }
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                    if (dy > 0 && isReadyForPullDown()) {
                        mPulling = PULL_FROM_START;
                    } else if (dy < 0 && isReadyForPullUp()) {
                        mPulling = PULL_FROM_END;
                    }
                    if (mPulling != 0) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulling == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = mPulling == PULL_FROM_START ? ev.getY() - mDownY : mDownY - ev.getY();
                mPullSize = (int) Math.max(0, (distance - mTouchSlop) / 2);
                setIndicatorSize(mPulling, mPullSize);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullSize >= mTriggerSize) {
                    mRefreshing = true;
                    mRefreshType = mPulling;
                    setIndicatorSize(mPulling, mTriggerSize);
                    mPulling = 0;
                    mOnRefreshListener.onRefresh();
                } else {
                    setIndicatorSize(mPulling, 0);
                    mPulling = 0;
                }
                mPullSize = 0;
                return true;
            default:
                return true;
        }
    }
}
