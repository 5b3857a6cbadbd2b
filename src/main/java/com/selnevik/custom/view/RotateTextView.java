package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn turned by a number of degrees about the view's centre, e.g. the
 * slanted ribbon on a plan card.
 */
public class RotateTextView extends TextView {

    private int mDegrees;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Positive degrees turn clockwise. */
    public void setDegrees(int degrees) {
        mDegrees = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
