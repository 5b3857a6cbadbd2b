/*
 * Sets TosGallery's mVertical flag so that rows stack vertically. After the children are drawn, it
 * draws two lines at the top and bottom of a band that is one selected row high and centred in the
 * view.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical picker wheel: a TosGallery whose rows stack top to bottom. The centre row is framed by
 * two lines.
 */
public class WheelView extends TosGallery {

    private final Paint mLinePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVertical = true;
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = getSelectedView();
        // Before layout, or with no selected view, the height is 0 and no lines are drawn.
        int rowHeight = selected != null ? selected.getHeight() : 0;
        if (rowHeight > 0) {
            float top = (getHeight() - rowHeight) / 2f;
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, mLinePaint);
        }
    }
}
