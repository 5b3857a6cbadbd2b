package com.selnevik.custom.SlidingMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A content view above a menu view. Opening the menu slides the content to the right until only
 * the behind offset of it is left showing at the right edge; the menu is uncovered on the left.
 * With TOUCHMODE_FULLSCREEN a horizontal drag anywhere on the content opens or closes it; with
 * TOUCHMODE_NONE only toggle/showContent move it. While open, a tap on the content strip closes
 * it. The menu is darkened by the fade degree as the content covers it.
 */
public class SlidingMenu extends ViewGroup {

    /** The menu is on the left (the only side the app uses). */
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    private View mContent;
    private View mMenu;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private int mBehindOffset = 0;
    private int mShadowWidth = 0;
    private Drawable mShadowDrawable;
    private float mFadeDegree = 0;
    private float mBehindScrollScale = 0;
    private OnOpenedListener mOnOpenedListener;

    /** How far the content is slid right: 0 closed, getMenuWidth() open. */
    private int mOffset = 0;
    private int mTarget = 0;
    private boolean mOpenedNotified = false;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging = false;
    private boolean mTapToClose = false;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        setWillNotDraw(false);
    }

    /** The view that slides (the activity's content). */
    void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(mContent);
    }

    /** The view uncovered when the menu opens; kept below the content. */
    void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(mMenu, 0);
        applyOffset(mOffset);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** Width of the content strip left showing when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** Drawn along the content's left edge; null draws no shadow. */
    public void setShadowDrawable(Drawable shadow) {
        mShadowDrawable = shadow;
        invalidate();
    }

    /** How dark (0..1) the menu is while fully covered; it lightens as it opens. */
    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
        invalidate();
    }

    /** How far the menu moves with the content: 0 stays still, 1 moves along with it. */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        applyOffset(mOffset);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void toggle() {
        if (mTarget > 0) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showContent() {
        slideTo(0);
    }

    private void showMenu() {
        slideTo(getMenuWidth());
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void slideTo(int target) {
        mTarget = target;
        if (target == 0) {
            mOpenedNotified = false;
        }
        mScroller.forceFinished(true);
        if (getWidth() == 0 || mOffset == target) {
            // Not laid out yet, or already there: no animation.
            finishSlide();
            return;
        }
        mScroller.startScroll(mOffset, 0, target - mOffset, 0, 250);
        postOnAnimation(mSlideStep);
    }

    /** The slide has arrived; the listener hears once of each opening. */
    private void finishSlide() {
        applyOffset(mTarget);
        if (mTarget > 0 && !mOpenedNotified) {
            mOpenedNotified = true;
            if (mOnOpenedListener != null) {
                mOnOpenedListener.onOpened();
            }
        }
    }

    /** One animation frame of a slide. */
    private final Runnable mSlideStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                applyOffset(mScroller.getCurrX());
                if (mScroller.isFinished()) {
                    finishSlide();
                } else {
                    postOnAnimation(this);
                }
            }
        }
    };

    private void applyOffset(int offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationX(offset);
        }
        if (mMenu != null) {
            mMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            mMenu.setTranslationX(-(getMenuWidth() - offset) * mBehindScrollScale);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        }
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
                    exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mMenu != null) {
            mMenu.layout(0, 0, Math.max(0, width - mBehindOffset), height);
        }
        if (mContent != null) {
            mContent.layout(0, 0, width, height);
        }
        if (changed && mScroller.isFinished() && !mDragging) {
            // Keep an open menu open at the new width.
            applyOffset(mTarget > 0 ? getMenuWidth() : 0);
            mTarget = mOffset;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        int menuWidth = getMenuWidth();
        if (child == mMenu && mFadeDegree > 0 && menuWidth > 0) {
            float covered = 1f - (float) mOffset / menuWidth;
            int alpha = (int) (255 * mFadeDegree * covered);
            if (alpha > 0) {
                canvas.save();
                canvas.clipRect(0, 0, mOffset, getHeight());
                canvas.drawColor(alpha << 24);
                canvas.restore();
            }
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mShadowWidth > 0 && mOffset > 0) {
            mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    private boolean isOpen() {
        return mTarget > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastX = x;
                mDownY = ev.getY();
                mDragging = false;
                // While open, the content strip takes the touch: tap closes, drag slides.
                mTapToClose = isOpen() && x >= mOffset;
                if (mTapToClose) {
                    mScroller.forceFinished(true);
                }
                return mTapToClose;
            case MotionEvent.ACTION_MOVE:
                if (mTouchModeAbove != TOUCHMODE_FULLSCREEN) {
                    return false;
                }
                float dx = x - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                        && ((dx > 0 && !isOpen()) || (dx < 0 && isOpen()))) {
                    startDrag(x);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        mScroller.forceFinished(true);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing on the content took the press: follow the gesture if it may slide.
                return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mTapToClose;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
                    float dx = x - mDownX;
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                            && (mTapToClose || (dx > 0 && !isOpen()) || (dx < 0 && isOpen()))) {
                        startDrag(x);
                    }
                }
                if (mDragging) {
                    int offset = (int) (mOffset + x - mLastX);
                    applyOffset(Math.max(0, Math.min(offset, getMenuWidth())));
                    mLastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    boolean open;
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        open = velocity > 0;
                    } else {
                        open = mOffset > getMenuWidth() / 2;
                    }
                    slideTo(open ? getMenuWidth() : 0);
                } else if (mTapToClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    showContent();
                }
                mDragging = false;
                mTapToClose = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
