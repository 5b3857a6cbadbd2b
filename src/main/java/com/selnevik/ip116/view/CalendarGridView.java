/*
 * GridView that sets itself up for a calendar as soon as it is built with a Context, spanning the
 * parent's width and wrapping its content height.
 */
package com.selnevik.ip116.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

public class CalendarGridView extends GridView{

	public CalendarGridView(Context context){
		super(context);
		
		setGirdView();
	}
	
	private void setGirdView() {
	    //一周七列，透明背景，无选中高亮
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setNumColumns(7);
		setGravity(Gravity.CENTER_VERTICAL);
        // Spacing values are in pixels: a 10 px gap between rows and none between columns.
        setVerticalSpacing(10);
        setHorizontalSpacing(0);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// The scroll bar is hidden, and the transparent selector leaves tapped cells unmarked.
		setVerticalScrollBarEnabled(false);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
}
