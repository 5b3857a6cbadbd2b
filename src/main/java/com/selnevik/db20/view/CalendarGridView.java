/*
 * A GridView laid out as a seven-column calendar grid, full width and wrapping its content. Days
 * sit 10 px apart vertically with no gap between columns, and the background, the selector and the
 * scrollbar are all removed, so taps show no highlight.
 */
package com.selnevik.db20.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

public class CalendarGridView extends GridView {
	public CalendarGridView(Context context) {
		super(context);
		setGirdView();
	}

	private void setGirdView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		// Seven columns match the adapter's Sunday-to-Saturday weeks.
		this.setNumColumns(7);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setVerticalSpacing(10);
		this.setHorizontalSpacing(0);
		this.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		this.setVerticalScrollBarEnabled(false);
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
}
