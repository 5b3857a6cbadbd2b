package com.selnevik.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: dims everything outside a centred square and outlines the
 * square, where the code is to be held.
 */
public final class ViewfinderView extends View {
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Three fifths of the short side; CameraManager decodes a slightly larger square.
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
