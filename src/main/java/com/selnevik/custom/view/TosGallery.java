/*
 * Turns touches into a fractional scroll position and draws the rows around it, then lets that
 * position come to rest on one row. Drags call scrollToPixel directly. A release either starts a
 * Scroller fling or a 200 ms snap, and mScrollStep applies each of their frames. settle finally
 * makes the resting row the selection and queues the listener report. mPosition, the cached
 * mItemSize and the mRecycled pool are shared by all of these paths. Touch handling and animation
 * frames do nothing until measureItemSize has stored a non-zero mItemSize.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * A strip of adapter rows that scrolls under the finger and always settles with one row centred;
 * that row is the selection. Rows all have the size of the first one (the LayoutParams height,
 * or width when horizontal, that the adapters give them), and fade away from the centre. With
 * scroll cycle on, the strip wraps around: past the last row comes the first again.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

    /**
     * Used by layoutItems for a row view that comes back without LayoutParams, so it fills its
     * cell.
     */
    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** Rows shown when the view's length is not fixed by its parent. */
    private static final int DEFAULT_VISIBLE_ROWS = 5;

    /** Set by WheelView: rows stack top to bottom instead of left to right. */
    boolean mVertical = false;

    private SpinnerAdapter mAdapter;
    /**
     * When true, positions outside 0..count-1 are allowed and row indices are wrapped. The setter
     * does not relayout, so a change shows at the next layout or scroll.
     */
    private boolean mScrollCycle = false;
    /** Scroll position in rows: 2.5 means halfway between rows 2 and 3 at the centre. */
    private float mPosition = 0;
    /**
     * Row length in pixels along the axis, cached by measureItemSize. Zero means not measured yet.
     * setAdapter resets it so the next measure probes row 0 of the new adapter.
     */
    private int mItemSize = 0;
    /** The cross-axis size of row 0, taken along with mItemSize. */
    private int mItemAcross = 0;
    /**
     * Set during layoutItems so that adding and laying out children inside the pass does not
     * schedule another layout pass.
     */
    private boolean mBlockLayoutRequests = false;
    /** The child laid out at the centre by the last layout pass. */
    private View mSelectedChild;
    /**
     * Detached row views handed back to getView as convertView. layoutItems moves every child here
     * first, and measureItemSize returns its probe view here.
     */
    private final ArrayList<View> mRecycled = new ArrayList<View>();

    private final Scroller mScroller;
    /**
     * Tells mScrollStep what the finished animation was: a snap, which settles, or a fling, which
     * is followed by a snap.
     */
    private boolean mSnapping = false;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    /**
     * Four times the system minimum, in pixels per second. A slower release only snaps to the
     * nearest row.
     */
    private final int mMinFlingVelocity;
    private float mDownCoord;
    private float mLastCoord;
    private boolean mDragging = false;

    /**
     * Both a change and an invalidation go to dataChanged, which fits the position and the
     * selection to the new count.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        setWillNotDraw(false);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Pooled views came from the old adapter and must not be passed to the new one as
        // convertView.
        mRecycled.clear();
        removeAllViewsInLayout();
        mItemSize = 0;
        mScroller.forceFinished(true);
        mPosition = 0;
        // Row 0 is selected when the new adapter has rows, and nothing otherwise. The posted check
        // then reports it.
        mSelectedPosition = getCount() > 0 ? 0 : -1;
        requestLayout();
        checkSelectionChanged();
    }

    public void setScrollCycle(boolean scrollCycle) {
        mScrollCycle = scrollCycle;
    }

    @Override
    public void setSelection(int position) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (position < 0) {
            position = 0;
        } else if (position >= count) {
            position = count - 1;
        }
        mScroller.forceFinished(true);
        mSnapping = false;
        mPosition = position;
        mSelectedPosition = position;
        layoutItems();
        checkSelectionChanged();
    }

    @Override
    View getSelectedView() {
        return mSelectedChild;
    }

    private void dataChanged() {
        int count = getCount();
        if (count == 0) {
            mSelectedPosition = -1;
            mPosition = 0;
        } else if (!mScrollCycle && mPosition > count - 1) {
            mPosition = count - 1;
            mSelectedPosition = count - 1;
        } else if (mSelectedPosition < 0 || mSelectedPosition >= count) {
            mPosition = wrap(Math.round(mPosition), count);
            mSelectedPosition = (int) mPosition;
        }
        layoutItems();
        checkSelectionChanged();
    }

    /**
     * Java's % keeps the sign of the dividend, so -1 % 5 is -1, and adding 5 gives 4. count must
     * be positive, which every caller checks first.
     */
    private static int wrap(int index, int count) {
        int r = index % count;
        return r < 0 ? r + count : r;
    }

    private int length() {
        return mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** The row size, taken from row 0: its LayoutParams size, or else its measured size. */
    private int measureItemSize() {
        if (mItemSize > 0 || getCount() == 0) {
            return mItemSize;
        }
        // Binds row 0 into a pooled view if one exists. The view goes back into the pool below, so
        // the first layout can reuse it.
        View view = mAdapter.getView(0, mRecycled.isEmpty() ? null : mRecycled.remove(0), this);
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        int size = lp == null ? 0 : (mVertical ? lp.height : lp.width);
        int across = lp == null ? 0 : (mVertical ? lp.width : lp.height);
        // A non-positive size such as MATCH_PARENT or WRAP_CONTENT gives no pixel size, so the
        // view is measured unconstrained instead.
        if (size <= 0 || across <= 0) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            if (size <= 0) {
                size = mVertical ? view.getMeasuredHeight() : view.getMeasuredWidth();
            }
            if (across <= 0) {
                across = mVertical ? view.getMeasuredWidth() : view.getMeasuredHeight();
            }
        }
        mItemAcross = Math.max(across, 0);
        mRecycled.add(view);
        // At least 1, so the result is cached and scrolling never divides by zero.
        mItemSize = Math.max(size, 1);
        return mItemSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows along the axis and one row across, plus padding. For example,
        // vertical rows 40 px tall and 100 px wide give a request of 100 x 200, which resolveSize
        // may override.
        int item = measureItemSize();
        int along = Math.max(item, 1) * DEFAULT_VISIBLE_ROWS;
        int across = mItemAcross;
        int width = resolveSize((mVertical ? across : along) + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize((mVertical ? along : across) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    @Override
    public void requestLayout() {
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    /** Binds and places the rows that cover the view at the current scroll position. */
    private void layoutItems() {
        // Every child goes back to the pool and is rebound, so each pass rebuilds the strip from
        // mPosition alone.
        mBlockLayoutRequests = true;
        try {
            for (int i = 0; i < getChildCount(); i++) {
                mRecycled.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            mSelectedChild = null;
            int count = getCount();
            int item = measureItemSize();
            int length = length();
            // Nothing to place with no rows or before the view has a length. The old children are
            // already pooled.
            if (count == 0 || item == 0 || length <= 0) {
                invalidate();
                return;
            }
            float center = (mVertical ? getPaddingTop() : getPaddingLeft()) + length / 2f;
            // Rows from the centre to each edge. With length 200 and item 40, half is 2.5. At
            // position 3.2 that gives first = floor(0.7) - 1 = -1 and last = ceil(5.7) + 1 = 7,
            // one spare row past each edge.
            float half = length / 2f / item;
            int first = (int) Math.floor(mPosition - half) - 1;
            int last = (int) Math.ceil(mPosition + half) + 1;
            int across = mVertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                    : getHeight() - getPaddingTop() - getPaddingBottom();
            for (int i = first; i <= last; i++) {
                if (!mScrollCycle && (i < 0 || i >= count)) {
                    continue;
                }
                // When cycling, index -1 with 5 rows binds row 4, so the strip wraps.
                int row = mScrollCycle ? wrap(i, count) : i;
                View child = mAdapter.getView(row, mRecycled.isEmpty() ? null : mRecycled.remove(0), this);
                android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                // The child nearest the centre. Math.round(3.5) is 4, so a tie goes to the later
                // row.
                if (i == Math.round(mPosition)) {
                    mSelectedChild = child;
                }
                addViewInLayout(child, -1, lp, true);
                int exactItem = MeasureSpec.makeMeasureSpec(item, MeasureSpec.EXACTLY);
                int exactAcross = MeasureSpec.makeMeasureSpec(Math.max(across, 0), MeasureSpec.EXACTLY);
                // With centre 100, item 40 and position 3.2, row 3 starts at 100 - 20 - 8 = 72.
                // The unwrapped index keeps wrapped rows in order.
                int start = Math.round(center - item / 2f + (i - mPosition) * item);
                // Full opacity at the centre, down to a quarter two and a half rows away.
                child.setAlpha(Math.max(0.25f, 1f - Math.abs(i - mPosition) * 0.3f));
                if (mVertical) {
                    child.measure(exactAcross, exactItem);
                    child.layout(getPaddingLeft(), start, getPaddingLeft() + across, start + item);
                } else {
                    child.measure(exactItem, exactAcross);
                    child.layout(start, getPaddingTop(), start + item, getPaddingTop() + across);
                }
            }
            invalidate();
        } finally {
            // Cleared even if the adapter throws, so layout requests are not blocked for good.
            mBlockLayoutRequests = false;
        }
    }

    /** Moves the strip by whole pixels along its axis, keeping a non-cycling strip in range. */
    private void scrollToPixel(float pixel) {
        int count = getCount();
        // The pixel is an absolute offset along the strip: with 40 px rows, pixel 130 is position
        // 3.25.
        mPosition = pixel / mItemSize;
        if (!mScrollCycle) {
            mPosition = Math.max(0, Math.min(mPosition, count - 1));
        }
        layoutItems();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taken from a row that claimed the touch once the finger moves along the strip.
        float coord = mVertical ? ev.getY() : ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownCoord = coord;
                mLastCoord = coord;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims the gesture only past the slop and only with rows. mLastCoord is updated
                // so the first drag step starts from here.
                if (getCount() > 0 && Math.abs(coord - mDownCoord) > mTouchSlop) {
                    mDragging = true;
                    mLastCoord = coord;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets the touch pass on when there is nothing to scroll or the view is
        // disabled.
        if (getCount() == 0 || mItemSize == 0 || !isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float coord = mVertical ? ev.getY() : ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any fling or snap, so the finger catches the moving strip.
                mScroller.forceFinished(true);
                mSnapping = false;
                mDownCoord = coord;
                mLastCoord = coord;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(coord - mDownCoord) > mTouchSlop) {
                    mDragging = true;
                    if (getParent() != null) {
                        // Keeps a scrolling parent from taking the gesture once this strip is
                        // dragging.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // Content follows the finger. At position 2 with 40 px rows, a move of +20 px
                    // gives pixel 60, which is position 1.5.
                    scrollToPixel(mPosition * mItemSize - (coord - mLastCoord));
                    mLastCoord = coord;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        int start = Math.round(mPosition * mItemSize);
                        int min = mScrollCycle ? Integer.MIN_VALUE / 2 : 0;
                        int max = mScrollCycle ? Integer.MAX_VALUE / 2 : (getCount() - 1) * mItemSize;
                        if (mVertical) {
                            // The velocity is negated because the scroller moves the offset, which
                            // runs opposite to the finger. A cycling strip gets bounds so wide
                            // they never stop it.
                            mScroller.fling(0, start, 0, (int) -velocity, 0, 0, min, max);
                        } else {
                            mScroller.fling(start, 0, (int) -velocity, 0, min, max, 0, 0);
                        }
                        mSnapping = false;
                        // mSnapping stays false so that, when the fling ends, mScrollStep snaps to
                        // the nearest row.
                        postOnAnimation(mScrollStep);
                    } else {
                        snapToRow(Math.round(mPosition));
                    }
                } else {
                    // A tap on a row away from the centre scrolls that row to the centre.
                    float center = (mVertical ? getPaddingTop() : getPaddingLeft()) + length() / 2f;
                    // With centre 100, 40 px rows and position 2, a tap at 170 gives 2 + 1.75 =
                    // 3.75, which rounds to row 4.
                    snapToRow(Math.round(mPosition + (coord - center) / mItemSize));
                }
                recycleVelocityTracker();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                snapToRow(Math.round(mPosition));
                recycleVelocityTracker();
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Scrolls smoothly so that the given row (unwrapped) sits at the centre. */
    private void snapToRow(int row) {
        if (!mScrollCycle) {
            row = Math.max(0, Math.min(row, getCount() - 1));
        }
        int start = Math.round(mPosition * mItemSize);
        int distance = row * mItemSize - start;
        mSnapping = true;
        if (distance == 0) {
            settle();
            return;
        }
        if (mVertical) {
            mScroller.startScroll(0, start, 0, distance, 200);
        } else {
            mScroller.startScroll(start, 0, distance, 0, 200);
        }
        postOnAnimation(mScrollStep);
    }

    /** The strip has stopped on a row: that row becomes the selection. */
    private void settle() {
        mSnapping = false;
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Wrapping keeps a cycling position within 0..count-1: a rest at -1 with 5 rows becomes 4.
        // The same row stays centred.
        int row = wrap(Math.round(mPosition), count);
        mPosition = row;
        mSelectedPosition = row;
        layoutItems();
        checkSelectionChanged();
    }

    /** One animation frame of a fling or a snap. */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mItemSize == 0 || !mScroller.computeScrollOffset()) {
                return;
            }
            scrollToPixel(mVertical ? mScroller.getCurrY() : mScroller.getCurrX());
            if (!mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mSnapping) {
                settle();
            } else {
                snapToRow(Math.round(mPosition));
            }
        }
    };
}
