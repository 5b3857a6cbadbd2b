/*
 * Lets the user pick an hour and a minute starting from a time string, and returns the choice
 * through AcessSettingFragment.onBirthCallBackWeek. The constructor splits the string into hour
 * and minute text, then fills zero-padded hour and minute lists in one pass while recording the
 * positions that match. DayWheel is bound to the hours and YearMonthWheel to the minutes, both
 * with scroll cycling turned off. Submit maps the selected positions back through those lists and
 * dismisses; cancel, or a release above pop_layout, only dismisses. A private startScrolling
 * helper can step both wheels forward through ScrollRunnable while mStart is true.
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
import com.selnevik.fragment.AcessSettingFragment;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

/**
 * Hour/minute picker. hourShowViewList holds hours "00".."23" and minuteShowViewList holds
 * minutes "00".."59".
 */
public class ShareAcSetWeekWheelPopupWindow extends PopupWindow {
	private Context context;
	WheelView DayWheel = null;
	WheelView YearMonthWheel = null;
	View mDecorView = null;
	boolean mStart = false;
	private ArrayList<String> minuteShowViewList = new ArrayList<String>();  //分钟
	private ArrayList<String> hourShowViewList = new ArrayList<String>();   //小时
	private Button mCancel;
	private Button mSubmit;
	/**
	 * Preselection positions found while building the lists. They stay 0 when the incoming text
	 * matches no entry, so the wheels then open at "00".
	 */
	private int MMIndex,HHIndex;
	private NumberDayAdapter adpter;
	private String[] listDate;
	private View mMenuView;
	
	public ShareAcSetWeekWheelPopupWindow(Context mContext, final AcessSettingFragment settingFragment, String time) {
		super(mContext);
		this.context = mContext;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selnevik_dialog_playback, null);
		mCancel = (Button) mMenuView.findViewById(R.id.sd_playback_cancel);
		mSubmit = (Button) mMenuView.findViewById(R.id.sd_playback_submit);
		minuteShowViewList.clear();
		hourShowViewList.clear();
		// time must have at least two characters: the first two are the hour and the rest is the
		// minute. "0930" gives "09" and "30", hence HHIndex 9 and MMIndex 30. A shorter string
		// throws StringIndexOutOfBoundsException, and null throws NullPointerException.
		String HH=time.substring(0,2);
		String MM=time.substring(2,time.length());
		// One loop of 60 fills both lists: every i adds a minute, and only i below 24 adds an
		// hour. Matching compares exact text, so an unpadded minute such as "5", or the hour "93"
		// taken from "930", finds no entry and leaves its index at 0.
		for (int i = 0; i <60; i++) {
			if(i<10){
				minuteShowViewList.add("0"+i);
				if(MM.equals("0"+i)){
					MMIndex=i;
				}
			}else{
				minuteShowViewList.add("" + i);
				if(MM.equals("" + i)){
					MMIndex=i;
				}
			}
			if(i<24){
				if(i<10){
					hourShowViewList.add("0"+i);
					if(HH.equals("0"+i)){
						HHIndex=i;
					}
				}else{
					hourShowViewList.add("" + i);
					if(HH.equals("" + i)){
						HHIndex=i;
					}
				}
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

		DayWheel = (WheelView) mMenuView.findViewById(R.id.wheel_day);
		YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_yearMonth);
		// DayWheel shows hours and YearMonthWheel shows minutes; the submit handler relies on this
		// pairing when it reads hourShowViewList and minuteShowViewList.
		DayWheel.setScrollCycle(false);
		YearMonthWheel.setScrollCycle(false);
		this.adpter=new NumberDayAdapter();
		DayWheel.setAdapter(this.adpter);
		YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
		DayWheel.setOnItemSelectedListener(mListener);
		YearMonthWheel.setOnItemSelectedListener(mListener);
		formatData();

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareAcSetWeekWheelPopupWindow.this.dismiss();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The wheel positions index the same lists the adapters render, so positions 9
					// and 30 send "09" and "30" to the fragment.
					int hIndex=DayWheel.getSelectedItemPosition();
					int mIndex=YearMonthWheel.getSelectedItemPosition();
					String hour=hourShowViewList.get(hIndex);
					String minute=minuteShowViewList.get(mIndex);
					settingFragment. onBirthCallBackWeek(hour,minute);
				ShareAcSetWeekWheelPopupWindow.this.dismiss();
			}
		});
		
		// Applies the positions found while parsing time, so the wheels open on the incoming hour
		// and minute.
		DayWheel.setSelection(HHIndex);
		YearMonthWheel.setSelection(MMIndex);

	}

	/**
	 * DayWheel's step is posted at once and YearMonthWheel's 50 ms later, so the two wheels
	 * advance slightly out of step.
	 */
	private void startScrolling() {
		DayWheel.post(new ScrollRunnable(DayWheel));
		YearMonthWheel.postDelayed(new ScrollRunnable(YearMonthWheel), 50);
	}
	
	private class ScrollRunnable implements Runnable {
		WheelView mWheelView;

		public ScrollRunnable(WheelView wheelView) {
			mWheelView = wheelView;
		}

		@Override
		public void run() {
			int position = mWheelView.getSelectedItemPosition();
			int count = mWheelView.getCount();
			position = (position + 1) % count;

			mWheelView.setSelection(position);
			if (mStart) {
				mWheelView.postDelayed(this, 0);
			}
		}
	}


	private void formatData(){
	}
	
	private class NumberDayAdapter extends BaseAdapter {
		int mHeight = 50;
		public NumberDayAdapter() {
			mHeight = (int) MyUtil.dpToPx(context, mHeight);
		}
		@Override
		public int getCount() {
			return hourShowViewList != null ? hourShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so the submit handler reads hourShowViewList directly instead of going
			// through the adapter.
			return null;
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
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						mHeight));
				txtView = (TextView) convertView;
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
			}

			String text = hourShowViewList .get(position);
			if (txtView == null) {
				txtView = (TextView) convertView;
			}
			txtView.setText(text);
			return convertView;
		}	
	}
	
	private class NumberYearMonthAdapter extends BaseAdapter {
		int mHeight = 50;
		public NumberYearMonthAdapter() {
			mHeight = (int) MyUtil.dpToPx(context, mHeight);
		}
		@Override
		public int getCount() {
			return minuteShowViewList != null ? minuteShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Unlike NumberDayAdapter, this getItem returns the minute text at the position.
			return minuteShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Creates and styles a TextView only when no recycled view is given; a reused view keeps
		 * its styling and only gets new text.
		 */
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
	 /**
	  * Shared by both wheels, so a selection change on either one calls formatData.
	  */
	 private TosAdapterView.OnItemSelectedListener mListener=new TosAdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(TosAdapterView<?> adapterView, View view,
				int position, long id) {
			formatData();
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> adapterView) {
		}
		 
	 };
	 
}
