/*
 * Lets the user pick an hour and a minute on two wheels and passes the choice to
 * IP116sMotionSeneorFragment.onBirthCallBack. The constructor builds zero-padded hour (00-23) and
 * minute (00-59) lists and configures the popup window. It then gives each wheel an adapter that
 * renders one of those lists and preselects the given hour and minute positions. Submit reads each
 * wheel's selected position, maps it back through the same list and dismisses. Cancel, or a
 * release above the pop_layout panel, dismisses without calling back. The caller can also store a
 * string tag on the window.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.ip116.fragment.IP116sMotionSeneorFragment;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class SetPirTimingWheelPopupWindow extends PopupWindow {
	private Button mCancel;
	private Button mSubmit;
	private View mMenuView;
	WheelView hourWheel = null;
	WheelView minuteWheel = null;
	View mDecorView = null;
	boolean mStart = false;
	private Context context;
	/**
	 * Shared by the hour adapter and the submit handler; because the adapter renders from this
	 * same list, a wheel position maps back to the text the user saw.
	 */
	private ArrayList<String> hourShowViewList = new ArrayList<String>();
	private ArrayList<String> minuteShowViewList = new ArrayList<String>();
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
	private String dayTime;
	private String tag;

	public SetPirTimingWheelPopupWindow(Context mContext, final IP116sMotionSeneorFragment mMotionSeneorFragment, int currentHH, int currentMM) {
		super(mContext);
		this.context = mContext;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pt180_dialog_devicetime, null);
		mCancel = (Button) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView.findViewById(R.id.sd_device_submit);
		yearMonthShowViewList.clear();
		// Position i holds hour i as two digits, so 7 becomes "07" and 15 stays "15". That makes
		// positions and numeric values coincide.
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hourShowViewList.add("0" + i);
			} else {
				hourShowViewList.add("" + i);
			}
		}
		minuteShowViewList.clear();
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minuteShowViewList.add("0" + i);
			} else {
				minuteShowViewList.add("" + i);
			}
		}
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A release whose y lies above the panel's top dismisses, and returning true
				// consumes every touch on the root.
				int height = mMenuView.findViewById(R.id.pop_layout) .getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		hourWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		minuteWheel = (WheelView) mMenuView.findViewById(R.id.format_Math);
		minuteWheel.setVisibility(View.VISIBLE);
		hourWheel.setScrollCycle(true);
		hourWheel.setAdapter(new hourAdapter());
		minuteWheel.setScrollCycle(true);
		minuteWheel.setAdapter(new minuteAdapter());
		// Cancel closes the window without calling onBirthCallBack.
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetPirTimingWheelPopupWindow.this.dismiss();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positions index the same lists the adapters display, so hour position 13 and
				// minute position 45 yield "13" and "45".
				int hIndex = hourWheel.getSelectedItemPosition();
				int mIndex = minuteWheel.getSelectedItemPosition();
				// The fragment receives hour first, then minute, both zero-padded, e.g. "07",
				// "05".
				String hour = hourShowViewList.get(hIndex);
				String minute = minuteShowViewList.get(mIndex);
				mMotionSeneorFragment.onBirthCallBack(hour, minute);
				SetPirTimingWheelPopupWindow.this.dismiss();
			}
		});

		// currentHH and currentMM are used as positions, and since position equals value, 9 and 30
		// preselect "09" and "30".
		hourWheel.setSelection(currentHH);
		minuteWheel.setSelection(currentMM);
	}

	/**
	 * The tag is only stored and returned here; nothing in this class reads it.
	 */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private class hourAdapter extends BaseAdapter {
		int mHeight = 50;

		public hourAdapter() {
			// Row height is derived once from 50 through MyUtil.dpToPx and shared by every row.
			mHeight = (int) MyUtil.dpToPx(context, mHeight);
		}

		@Override
		public int getCount() {
			return hourShowViewList != null ? hourShowViewList.size() : 0;
		}
		

		@Override
		public Object getItem(int position) {
			return hourShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = null;
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mHeight));
				txtView = (TextView) convertView;
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
			}

			String text = hourShowViewList.get(position);
			if (txtView == null) {
				txtView = (TextView) convertView;
			}
			txtView.setText(text);
			return convertView;
		}
	}
	
	/**
	 * Same row styling and recycling as hourAdapter, but over minuteShowViewList, so positions
	 * 0-59 show "00"-"59".
	 */
	private class minuteAdapter extends BaseAdapter {
		int mHeight = 50;

		public minuteAdapter() {
			mHeight = (int) MyUtil.dpToPx(context, mHeight);
		}

		@Override
		public int getCount() {
			return minuteShowViewList != null ? minuteShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return minuteShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = null;
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mHeight));
				txtView = (TextView) convertView;
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
			}

			String text = minuteShowViewList.get(position);
			if (txtView == null) {
				txtView = (TextView) convertView;
			}
			txtView.setText(text);
			return convertView;
		}
	}

}
