package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb: thumb right and track coloured when
 * checked. A click toggles it, and every change of state (click or setChecked) is reported to the
 * listener.
 */
public class SwitchButton extends CompoundButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    private static final int COLOR_ON = 0xFF3C8CE7;
    private static final int COLOR_OFF = 0xFFD6D6D6;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        // No default button style: the switch draws itself and has no text.
        super(context, attrs, 0);
        setClickable(true);
        setFocusable(true);
        setBackground(null);
        setButtonDrawable(null);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        if (listener == null) {
            super.setOnCheckedChangeListener(null);
            return;
        }
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Track: a pill as high as the view, or as wide when the view is taller than wide.
        float trackHeight = Math.min(height, width * 0.6f);
        float trackTop = top + (height - trackHeight) / 2f;
        float radius = trackHeight / 2f;
        mRect.set(left, trackTop, left + width, trackTop + trackHeight);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isEnabled() ? (isChecked() ? COLOR_ON : COLOR_OFF)
                : (isChecked() ? 0x803C8CE7 : 0x80D6D6D6));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Thumb: a circle inside the track, at the right end when checked.
        float inset = Math.max(1f, trackHeight * 0.08f);
        float thumbRadius = radius - inset;
        float cx = isChecked() ? left + width - radius : left + radius;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, trackTop + radius, thumbRadius, mPaint);
    }
}
