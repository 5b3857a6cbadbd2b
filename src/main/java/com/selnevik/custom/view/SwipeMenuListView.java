/*
 * Touch handling lives in onTouchEvent, which tracks one gesture at a time in shared fields: the
 * row under the down point, that row's offset at the start, whether a horizontal swipe has taken
 * over, and whether the gesture is being swallowed. setAdapter wraps the caller's adapter in
 * MenuAdapter, so each row view the adapter returns is a MenuRow, which lays its menu just past
 * the right edge and slides content and menu together by translation. mOpenRow ties these parts
 * together: the touch code sets and clears it, the adapter drops it when a recycled row shows
 * another position, and a menu button clears it after reporting.
 */
package com.selnevik.custom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide left under the finger to uncover a menu of buttons (made for each row
 * by the SwipeMenuCreator). A row let go past half its menu stays open; one open row at a time,
 * and touching another row closes it. A menu button reports the row and the button's index, then
 * closes the row. setCanSwipe(false) keeps rows from sliding (e.g. while a day-title row is
 * touched). Each row view carries its content view's tag, so adapters can find their holder.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private boolean mCanSwipe = true;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Adapter position under the down point, or INVALID_POSITION; it is what the swipe listener
     * receives.
     */
    private int mTouchPosition = INVALID_POSITION;
    private MenuRow mTouchRow;
    /**
     * The row left open, or null; compared by identity with mTouchRow.
     */
    private MenuRow mOpenRow;
    /**
     * The touched row's offset at the down, so dragging an open row continues from its menu width
     * instead of jumping to 0.
     */
    private int mStartOffset;
    private boolean mSwiping = false;
    /** The gesture only closed an open row and is not passed on. */
    private boolean mSwallow = false;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setCanSwipe(boolean canSwipe) {
        mCanSwipe = canSwipe;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the previous adapter are going away, so no row may stay recorded as open.
        mOpenRow = null;
        // Every row gets a menu through this wrapper; the caller's adapter stays reachable through
        // WrapperListAdapter.getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the down point here as well, since a child can consume the down before
        // onTouchEvent sees it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = x;
                mDownY = ev.getY();
                mSwiping = false;
                mSwallow = false;
                // pointToPosition gives a list position; subtracting the first visible position
                // turns it into a child index.
                mTouchPosition = pointToPosition((int) x, (int) mDownY);
                View child = mTouchPosition == INVALID_POSITION ? null
                        : getChildAt(mTouchPosition - getFirstVisiblePosition());
                // Rows that are not MenuRow, such as header or footer views, get null and can
                // never swipe.
                mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // A touch on another row, or on empty space, while one row is open closes that row
                // and swallows the whole gesture, so it neither clicks nor scrolls.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.smoothScrollTo(0);
                    mOpenRow = null;
                    mSwallow = true;
                    // Returning before super means the ListView never sees this down.
                    return true;
                }
                mStartOffset = mTouchRow != null ? mTouchRow.mOffset : 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mSwallow) {
                    return true;
                }
                float dx = x - mDownX;
                float dy = ev.getY() - mDownY;
                // A swipe starts only once the horizontal distance passes the slop and is more
                // than twice the vertical one; e.g. dx 30 with dy 10 starts it, dx 30 with dy 20
                // stays a scroll. A row with no menu items has width 0 and never swipes.
                if (!mSwiping && mCanSwipe && mTouchRow != null && mTouchRow.mMenuWidth > 0
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    mSwiping = true;
                    // Sends a cancel to the ListView so it drops the press, click and long-press
                    // pending for this row.
                    cancelListTouch(ev);
                    if (getParent() != null) {
                        // Stops an enclosing view, such as a pager, from taking the horizontal
                        // drag away.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    }
                }
                if (mSwiping) {
                    // Moving left makes dx negative and the offset larger; e.g. start 0 and dx -80
                    // give 80, then applyOffset clamps it to the menu width.
                    mTouchRow.setOffset(mStartOffset - (int) dx);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mSwallow) {
                    mSwallow = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    // Release past half the menu opens it fully; e.g. with a menu 200 wide, offset
                    // 101 opens and 100 closes.
                    if (mTouchRow.mOffset > mTouchRow.mMenuWidth / 2) {
                        mTouchRow.smoothScrollTo(mTouchRow.mMenuWidth);
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.smoothScrollTo(0);
                        // Swiping the open row back shut also clears it as the open row.
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    return true;
                }
                // A tap on the uncovered part of the open row closes it instead of clicking it.
                if (mOpenRow != null && mOpenRow == mTouchRow
                        && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mOpenRow.smoothScrollTo(0);
                    mOpenRow = null;
                    // The ListView has not seen this up, so a cancel ends its press state without
                    // a click.
                    cancelListTouch(ev);
                    return true;
                }
                break;
            }
            default:
                break;
        }
        // Anything not taken as a swipe or a close goes to the ListView for scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    private void cancelListTouch(MotionEvent ev) {
        // A copy is changed and recycled so the event passed in stays as it was.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /** Wraps the caller's adapter: each row view is the caller's view plus its menu. */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // View types are forwarded unchanged, so a recycled MenuRow handed back holds content
            // of the type the caller expects for that position.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the caller's adapter, so its notifyDataSetChanged
            // reaches the list directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            // The caller gets its own recycled content view back; if it returns a different view,
            // a new row is built, since a row's content is final.
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null || row.mContent != content) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    // The creator runs once for each new row, so each row owns its own SwipeMenu
                    // and buttons.
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(getContext(), content, menu);
            }
            // A row stays open only while it still shows the same position.
            if (row != mOpenRow || row.mPosition != position) {
                // A recycled row that was open but now shows another position is closed and no
                // longer counts as open.
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
                row.setOffset(0);
            }
            row.mPosition = position;
            // Copies the content's tag onto the row each time, since the row is what the list
            // hands back to callers.
            row.setTag(content.getTag());
            return row;
        }
    }

    /** One row: the caller's view, and right of it the menu that slides in. */
    private class MenuRow extends ViewGroup {

        final View mContent;
        final SwipeMenu mMenu;
        final LinearLayout mMenuView;
        /**
         * Sum of the item widths; 0 when the creator added no items.
         */
        final int mMenuWidth;
        int mOffset = 0;
        /**
         * Updated on each getView, so a menu click reports the position the row shows now.
         */
        int mPosition;
        private ValueAnimator mAnimator;

        MenuRow(Context context, View content, SwipeMenu menu) {
            super(context);
            mContent = content;
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            int width = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(context);
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                        // Closes the row after reporting, whichever button was pressed.
                        smoothScrollTo(0);
                        if (mOpenRow == MenuRow.this) {
                            mOpenRow = null;
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            mMenuWidth = width;
            addView(mContent);
            addView(mMenuView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // Content with a fixed positive height is measured at exactly that height; otherwise
            // the list's height spec is passed through.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = mContent.getMeasuredHeight();
            // The menu is forced to the content's height, so its buttons fill the row top to
            // bottom.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            mContent.layout(0, 0, width, height);
            // The menu sits just past the right edge, outside the row's bounds, and only
            // translation brings it into view.
            mMenuView.layout(width, 0, width + mMenuWidth, height);
        }

        /** Slides the content left by offset pixels (0 = closed, menu width = open). */
        void setOffset(int offset) {
            if (mAnimator != null) {
                // A running animation is cancelled so it cannot overwrite offsets set by the
                // finger.
                mAnimator.cancel();
                mAnimator = null;
            }
            applyOffset(offset);
        }

        private void applyOffset(int offset) {
            // Clamped to 0..menu width; e.g. with width 200, -30 becomes 0 and 250 becomes 200.
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            mContent.setTranslationX(-mOffset);
            mMenuView.setTranslationX(-mOffset);
        }

        void smoothScrollTo(int offset) {
            // Stops any running animation at the current offset, so the new one starts from where
            // the row is now.
            setOffset(mOffset);
            mAnimator = ValueAnimator.ofInt(mOffset, offset);
            // The slide takes 200 ms.
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyOffset((Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }
    }
}
