/*
 * Moves a day timeline under a fixed centre line, driven by touch. A down event stops any running
 * fling. A move beyond the touch slop starts a drag, turning pixel deltas into minutes. Lifting
 * the finger either starts a Scroller fling, which mFlingStep advances one frame at a time, or
 * reports the final value. moveTo is the one place that clamps, redraws and calls the change
 * listener, and finish clears the fling flag before calling the finish listener. onDraw draws only
 * the minutes in view: record bars, ticks every 10 minutes with hour labels, then the centre line.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.List;

/**
 * Horizontal timeline of one day (0 to 1439 minutes) that slides under a fixed centre line. The
 * value is the minute at the centre. Recorded minutes are marked along the bottom (type "1" in
 * blue, "2", alarm recordings, in red). Dragging or flinging reports each new value to the change
 * listener and, once the timeline stops, the final value to the finish listener; setPosition
 * moves it without reporting (and is ignored while the finger is on it).
 */
public class TuneWheel extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    public interface OnValueFinishChangeListener {
        void onValueFinishChange(float value);
    }

    /**
     * Last minute of the day (23:59); clamp keeps mValue within 0..1439.
     */
    private static final int MAX_VALUE = 1439;
    private static final int COLOR_RECORD = 0xFF3C8CE7;
    private static final int COLOR_ALARM = 0xFFE53935;

    private OnValueChangeListener mChangeListener;
    private OnValueFinishChangeListener mFinishListener;
    private List<String> mRecords;
    /**
     * A float, so a drag can leave the centre between two minutes; setPosition only sets whole
     * minutes.
     */
    private float mValue = 0;
    /** Pixels per minute. */
    private final float mMinuteWidth;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    /**
     * mDownX is used only for the slop test; mLastX is the previous x, so each move applies only
     * its own delta.
     */
    private float mDownX, mLastX;
    private boolean mDragging = false;
    private boolean mTouching = false;
    private boolean mFlinging = false;
    /**
     * Set on down when that touch interrupted a fling, so lifting the finger without dragging
     * still reports a final value.
     */
    private boolean mFlingStopped = false;

    public TuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // 2 dp per minute; at density 3 that is 6 px, so the whole day spans 1439 * 6 = 8634 px.
        mMinuteWidth = 2 * mDensity;
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mChangeListener = listener;
    }

    public void setValueFinishChangeListener(OnValueFinishChangeListener listener) {
        mFinishListener = listener;
    }

    /** Moves the centre to this minute without telling the listeners. */
    public void setPosition(int minute) {
        // Skipped during a touch or fling so an outside update cannot make the timeline jump under
        // the finger.
        if (mTouching || mFlinging) {
            return;
        }
        mValue = clamp(minute);
        invalidate();
    }

    /** One entry per minute of the day: "1" recorded, "2" alarm recording, anything else none. */
    public void setRecordIndex(List<String> records) {
        mRecords = records;
        invalidate();
    }

    private static float clamp(float value) {
        return Math.max(0, Math.min(value, MAX_VALUE));
    }

    private void moveTo(float value) {
        float v = clamp(value);
        // Only real changes redraw and notify; dragging past either end clamps to the same value
        // and sends no repeated callbacks.
        if (v != mValue) {
            mValue = v;
            invalidate();
            if (mChangeListener != null) {
                mChangeListener.onValueChange(mValue);
            }
        }
    }

    private void finish() {
        mFlinging = false;
        if (mFinishListener != null) {
            mFinishListener.onValueFinishChange(mValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 48 dp unless the parent's spec limits it; width comes from the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float center = width / 2f;
        // Minutes that fall inside the view.
        int first = (int) Math.max(0, Math.floor(mValue - center / mMinuteWidth));
        int last = (int) Math.min(MAX_VALUE, Math.ceil(mValue + center / mMinuteWidth));

        if (mRecords != null) {
            float barTop = height - 8 * mDensity;
            // Also stops at the list's end, so a list shorter than 1440 entries is safe.
            for (int m = first; m <= last && m < mRecords.size(); m++) {
                String type = mRecords.get(m);
                if ("1".equals(type) || "2".equals(type)) {
                    mPaint.setColor("2".equals(type) ? COLOR_ALARM : COLOR_RECORD);
                    // Left edge of minute m; the minute equal to mValue lies exactly on the
                    // centre.
                    float x = center + (m - mValue) * mMinuteWidth;
                    canvas.drawRect(x, barTop, x + mMinuteWidth, height, mPaint);
                }
            }
        }

        mPaint.setColor(0xFF888888);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setTextSize(10 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Starts at the multiple of 10 at or below first (525 becomes 520), so the leftmost tick
        // is not skipped.
        for (int m = first - first % 10; m <= last; m += 10) {
            float x = center + (m - mValue) * mMinuteWidth;
            boolean hour = m % 60 == 0;
            canvas.drawLine(x, 0, x, (hour ? 14 : 7) * mDensity, mPaint);
            if (hour) {
                int h = m / 60;
                // Zero-padded hour: m = 540 gives h = 9 and the label "09:00".
                canvas.drawText((h < 10 ? "0" + h : "" + h) + ":00", x, 26 * mDensity, mPaint);
            }
        }

        mPaint.setColor(COLOR_ALARM);
        mPaint.setStrokeWidth(2 * mDensity);
        // Drawn last so it lies over the bars and ticks.
        canvas.drawLine(center, 0, center, height, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the scroller; any queued mFlingStep then sees mFlinging false and does
                // nothing.
                mScroller.forceFinished(true);
                mFlingStopped = mFlinging;
                mFlinging = false;
                mTouching = true;
                mDragging = false;
                mDownX = x;
                mLastX = x;
                // Returning true on down is what delivers the rest of the gesture to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Resetting mLastX here keeps the distance covered by the slop from being
                    // applied as a jump.
                    mLastX = x;
                    if (getParent() != null) {
                        // Once dragging, a scrolling parent may no longer take over the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // The timeline follows the finger: moving 40 px right at 4 px per minute
                    // lowers the value by 10.
                    moveTo(mValue - (x - mLastX) / mMinuteWidth);
                    mLastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                if (mDragging) {
                    mDragging = false;
                    // Velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mFlinging = true;
                        // The scroller works in pixels: it starts at mValue * mMinuteWidth, uses
                        // the velocity negated as in the drag, and is bounded to the day's pixel
                        // width.
                        mScroller.fling((int) (mValue * mMinuteWidth), 0, (int) -velocity, 0,
                                0, (int) (MAX_VALUE * mMinuteWidth), 0, 0);
                        postOnAnimation(mFlingStep);
                    } else {
                        finish();
                    }
                } else if (mFlingStopped) {
                    finish();
                }
                mFlingStopped = false;
                // Recycled here; the next event obtains a fresh tracker.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    /** One animation frame of a fling. */
    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            // Frames still queued after a touch stopped the fling end here.
            if (!mFlinging) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                // Converts the scroller's pixel position back to minutes.
                moveTo(mScroller.getCurrX() / mMinuteWidth);
                if (!mScroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            // Reached once the scroller has finished; finish clears mFlinging.
            finish();
        }
    };
}
