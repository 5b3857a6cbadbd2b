/*
 * Shows a month, day and year picker on three cyclic wheels. The year list holds eleven entries,
 * from currentYear-10 up to the current year. Month labels come from R.array.list_date, and the
 * day list is rebuilt to the month's length each time any wheel changes. The year, month and day
 * strings are refreshed by formatData from the wheel positions. Submit zero-pads month and day and
 * passes all three to IWheelCalendarCallback.onCalendarCallBack. Cancel, or a release above
 * ip116s_playback_llt, closes the popup without a callback.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class PlaybackWheelPopupWindow extends PopupWindow {
	private WheelView MonthWheel = null;
	private WheelView DayWheel = null;
	private WheelView YearWheel = null;
	
	private View mMenuView;
	private Button mSubmit;
	private Button mCancel;
	private Context context;
	boolean mStart = false;
	
	/**
	 * Stored only through getTag and setTag; nothing in this class reads it.
	 */
	private int tag;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private String year;
	private String month;
	private String day;
	private String[] monthCountList;
	/**
	 * The same list is cleared and refilled in place, so the day adapter sees new contents once
	 * notified.
	 */
	private ArrayList<String> daysCountList = new ArrayList<String>();
	private ArrayList<String> yearCountList = new ArrayList<String>();
	private NumberDayAdapter adpter;
	 public PlaybackWheelPopupWindow(Context mContext, final IWheelCalendarCallback callback,int selYear,int selMonth,int selDay) {
		super(mContext);
		context = mContext;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.ip116s_playback_popupwind, null);

		
		mCancel = (Button) mMenuView.findViewById(R.id.ip116s_playback_cancel_btn);
		mSubmit = (Button) mMenuView.findViewById(R.id.ip116s_playback_submit_btn);
		MonthWheel = (WheelView) mMenuView.findViewById(R.id.ip116s_playabck_month_whlv_c);
		DayWheel = (WheelView) mMenuView.findViewById(R.id.ip116s_playabck_day_whlv_c);
		YearWheel = (WheelView) mMenuView.findViewById(R.id.ip116s_playabck_year_whlv_c);
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the form DateUtils.getDays and
        // the day list expect.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        year = currentYear + "";
        month = currentMonth + "";
        day = currentDay + "";
        monthCountList = mContext.getResources().getStringArray(R.array.list_date);
        // Fills the day list for the current month so the day wheel has rows before any selection
        // exists.
        int currentMonthDaysCount = DateUtils.getDays(currentYear, currentMonth);
        daysCountList.clear();
        for (int i = 0; i < currentMonthDaysCount; i++) {
            daysCountList.add((i + 1) + "");
        }
        // 年份列表：当前年份及之前10年
        yearCountList.clear();
        // The upper bound is exclusive, so index 0 holds currentYear-10 and index 10 holds the
        // current year.
        for (int i = currentYear-10; i < currentYear+1; i++) {
        	yearCountList.add(i + "");
        }
        
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
        MonthWheel.setScrollCycle(true);
        DayWheel.setScrollCycle(true);
        YearWheel.setScrollCycle(true);
        MonthWheel.setAdapter(new NumberMonthAdapter());
        // The day adapter is kept in a field because formatData notifies it. It must be assigned
        // before formatData first runs below.
        adpter=new NumberDayAdapter();
        DayWheel.setAdapter(adpter);
        YearWheel.setAdapter(new NumberYearAdapter());
        // mListener is a field initializer, so it is already set when the constructor body reaches
        // these calls.
        MonthWheel.setOnItemSelectedListener(mListener);
        DayWheel.setOnItemSelectedListener(mListener);
        YearWheel.setOnItemSelectedListener(mListener);
        formatData();
        // Converts a year to its row. For example, selYear = currentYear-3 gives 10-3 = 7, and
        // yearCountList.get(7) is currentYear-3. Only years from currentYear-10 to currentYear map
        // to a row from 0 to 10.
        YearWheel.setSelection(10-(currentYear-selYear));
        // Day and month are 1-based values, so subtracting 1 gives the zero-based wheel position.
        DayWheel.setSelection(selDay-1);
        MonthWheel.setSelection(selMonth-1);
        
		// 取消按钮
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 确定按钮：月、日补足两位后回调
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!year.isEmpty() && !month.isEmpty() && !day.isEmpty()) {
					// Pads single digits only, e.g. month "3" becomes "03" while "11" is left as
					// is. The padded value stays in the field until formatData next rewrites it.
					if ( month.length() < 2) {
						month = "0" + month;
					}
					if (day.length() < 2) {
						day = "0" + day;
					}
					callback.onCalendarCallBack(year, month, day);
					dismiss();
				}
			}
		});
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.ip116s_playback_llt).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	 private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

         @Override
         public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
        	 // Any of the three wheels changing triggers a full recomputation; the listener does
        	 // not check which wheel fired.
        	 formatData();
         }

         @Override
         public void onNothingSelected(TosAdapterView<?> parent) {

         }

     };
	 /**
	  * Reads all three wheel positions and converts them to values. For example, month position 1
	  * and year position 10 give DateUtils.getDays(currentYear, 2) day entries, from "1" to that
	  * count. The day string comes straight from the day position plus 1.
	  */
	 private void formatData() {
	        int monthIndex = MonthWheel.getSelectedItemPosition();
	        int dayIndex = DayWheel.getSelectedItemPosition();
	        int yearIndex = YearWheel.getSelectedItemPosition();
	        int mdays = DateUtils.getDays(Integer.parseInt(yearCountList.get(yearIndex)), monthIndex + 1);
	        daysCountList.clear();
	        for (int i = 0; i < mdays; i++) {
	            daysCountList.add((i + 1) + "");
	        }
	        int month_c = monthIndex + 1;
	        int day_c = dayIndex + 1;
	        month = month_c + "";
	        day = day_c + "";
	        year = yearCountList.get(yearIndex);
	        // Only the day list changes here, so only its adapter is refreshed.
	        adpter.notifyDataSetChanged();

	    }

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
	 private class NumberYearAdapter extends BaseAdapter {

	        int mHeight = 50;

	        public NumberYearAdapter() {
	            mHeight = (int) MyUtil.dpToPx(context, mHeight);
	        }

	        @Override
	        public int getCount() {
	            return yearCountList != null ? yearCountList.size() : 0;
	        }

	        @Override
	        public Object getItem(int position) {
	            return yearCountList.get(position);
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
	                convertView.setLayoutParams(new TosGallery.LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
	                txtView = (TextView) convertView;
	                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	                txtView.setTextColor(Color.BLACK);
	                txtView.setGravity(Gravity.CENTER);
	            }
	            String text = yearCountList.get(position);
	            if (txtView != null)
	                txtView.setText(text);
	            else
	                ((TextView) convertView).setText(text);
	            return convertView;
	        }
	    }
	    private class NumberMonthAdapter extends BaseAdapter {

	        int mHeight = 50;

	        public NumberMonthAdapter() {
	            mHeight = (int) MyUtil.dpToPx(context, mHeight);
	        }

	        @Override
	        public int getCount() {
	            return monthCountList != null ? monthCountList.length : 0;
	        }

	        @Override
	        public Object getItem(int position) {
	            return monthCountList[position];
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
	                convertView.setLayoutParams(new TosGallery.LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
	                txtView = (TextView) convertView;
	                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	                txtView.setTextColor(Color.BLACK);
	                txtView.setGravity(Gravity.CENTER);
	            }
	            String text = monthCountList[position];
	            if (txtView != null)
	                txtView.setText(text);
	            else
	                ((TextView) convertView).setText(text);
	            return convertView;
	        }
	    }
	    private class NumberDayAdapter extends BaseAdapter {

	        int mHeight = 50;

	        public NumberDayAdapter() {
	            mHeight = (int) MyUtil.dpToPx(context, mHeight);
	        }

	        @Override
	        public int getCount() {
	            return daysCountList != null ? daysCountList.size() : 0;
	        }

	        @Override
	        public Object getItem(int position) {
	            // Returns null; only getView reads the day labels, straight from daysCountList.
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
	                convertView.setLayoutParams(new TosGallery.LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
	                txtView = (TextView) convertView;
	                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	                txtView.setTextColor(Color.BLACK);
	                txtView.setGravity(Gravity.CENTER);
	            }
	            String text = daysCountList.get(position);
	            if (txtView != null)
	                txtView.setText(text);
	            else
	                ((TextView) convertView).setText(text);
	            return convertView;
	        }

	    }
	

}
