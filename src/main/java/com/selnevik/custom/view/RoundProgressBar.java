/*
 * Draws in three passes with one shared Paint: the full grey ring, the progress arc over it, then
 * the filled percentage text. setMax, setProgress and onDraw all lock the instance, so a draw
 * never sees a progress value above max part way through an update, and the setters repaint
 * through postInvalidate, which works from any thread.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a grey ring, a coloured arc from the top clockwise for the done part, and
 * the percentage in the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = 0xFFDDDDDD;
    private static final int PROGRESS_COLOR = 0xFF3C8CE7;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress = 0;
    private float mRoundWidth;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoundWidth = 5 * getResources().getDisplayMetrics().density;
    }

    public synchronized void setMax(int max) {
        if (max > 0) {
            mMax = max;
            // Lowering max pulls progress down with it; e.g. progress 80 with max set to 50
            // becomes 50, a full circle and 100%.
            mProgress = Math.min(mProgress, mMax);
            postInvalidate();
        }
    }

    /** Values are kept within 0..max. */
    public synchronized void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    /** Ring thickness in pixels. */
    public void setRoundWidth(float roundWidth) {
        mRoundWidth = roundWidth;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is subtracted so the ring's outer edge touches the shorter side; e.g. a
        // 100 x 80 view with width 10 gives radius 40 - 5 = 35.
        float radius = Math.min(cx, cy) - mRoundWidth / 2f;
        if (radius <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(RING_COLOR);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setColor(PROGRESS_COLOR);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is the top, and the sweep grows clockwise; e.g. 30 of 120 sweeps 90 degrees,
        // a quarter circle.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);

        // The percentage is truncated, not rounded; e.g. 2 of 3 shows 66%.
        String text = (int) (100f * mProgress / mMax) + "%";
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setTextSize(radius * 0.5f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // drawText takes the baseline, so shifting by half of ascent plus descent centres the
        // glyphs vertically on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, mPaint);
    }
}
