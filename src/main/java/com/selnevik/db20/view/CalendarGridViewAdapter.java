/*
 * Supplies a six-week month grid to a GridView and paints a selected date range on it. The
 * constructor moves the given Calendar back to the Sunday on or before the 1st of its month,
 * records 42 consecutive dates (one per cell) and sizes square cells from the screen width.
 * getView styles each date against the range bounds passed to the constructor, hides cells outside
 * the viewed month and marks today when no range is set. initCurrentView undoes that today mark.
 */
package com.selnevik.db20.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calDate = Calendar
			.getInstance();

	private int mDisplayWidth = 0;
	private int mGridWidth = 0;
	private DB20Calender calender;
	private List<Date> mListData = new ArrayList<Date>();
	private LayoutInflater mInflater;
	/**
	 * Filled by UpdateStartDateForMonth with the viewed month and year and with today's day, month
	 * and year; getView uses them to limit cells to the viewed month and to find today.
	 */
	private int iViewCurrentYear = 0;
	private int iMonthViewCurrentMonth = 0;
	private int theCurrentDay = 0;
	private int theCurrentMonth = 0;
	private int theCurrentYear = 0;
	private Activity activity;
	/**
	 * The start is beginDay with mBeginMonth and mBeginYear, and the end is endDay with mMonth and
	 * mEndYear. Months are compared with Calendar.MONTH, so they are 0-based; endDay -1 means only
	 * a start is chosen, and beginDay and endDay both -1 let today be highlighted.
	 */
	private int beginDay;
	private int endDay;
	private int mBeginMonth;
	private int mMonth;
	private int mBeginYear;
	private int mEndYear;
    Resources resources;

	public CalendarGridViewAdapter(Activity activity, DB20Calender main,
			Calendar cal, int today, int begin, int end, int beginMonth,
			int month, int beginYear, int endYear) {
		super();
		calender = main;
		this.activity = activity;
		resources=this.activity.getResources();

		// calStartDate is the caller's own Calendar object, so getDates leaves it on the day after
		// the grid's last cell; calDate is set before that and keeps the time the Calendar had on
		// entry.
		calStartDate = cal;

		calDate.setTime(cal.getTime());
		getDates();
		mInflater = LayoutInflater.from(activity);
		getGridWidth();

		beginDay = begin;
		endDay = end;
		mBeginMonth = beginMonth;
		mMonth = month;
		mBeginYear = beginYear;
		mEndYear = endYear;
	}

	/**
	 * Moves calStartDate to the 1st of its month, records the viewed and current month and year,
	 * then steps back to the start of that week. With Sunday as the first day, iDay is DAY_OF_WEEK
	 * minus 1, from 0 to 6: a month starting on a Wednesday (4) gives 3, so the grid begins three
	 * days earlier.
	 */
	private void UpdateStartDateForMonth() {

		calStartDate.set(Calendar.DATE, 1);
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iViewCurrentYear = calStartDate.get(Calendar.YEAR);
		theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
		theCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		// 日期从哪一天开始设置
		int iDay = 0;
		// 每周开始 是周一还是周日
		int iFirstDayOfWeek = Calendar.SUNDAY;

		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * 生成gridview每一个item的date
	 */
	private void getDates() {
		UpdateStartDateForMonth();
		// 42 cells are six full weeks, enough for a 31-day month starting on a Saturday (6 + 31 =
		// 37). Position 0 is always a Sunday, so position % 7 gives the weekday column.
		for (int i = 1; i <= 42; i++) {
			mListData.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * A cell is a seventh of the screen width after a 46 dp margin is taken off: at 1080 px wide
	 * and density 3, (1080 - 138) / 7 = 134 px, truncated by integer division.
	 */
	private void getGridWidth() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		mDisplayWidth = display.getWidth();

		float scale = activity.getResources().getDisplayMetrics().density;
		mGridWidth = (mDisplayWidth - (int) (46 * scale)) / 7;
	}

	@Override
	public int getCount() {

		return mListData.size();
	}

	@Override
	public Object getItem(int position) {

		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled convertViews carry their holder in the tag. Every branch below sets both the
		// background and the text colour again, so no styling carries over from the date the view
		// showed before.
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.db20_calendar_grid_item,
					null);

			holder = new ViewHolder();
			holder.itemPic = (ImageView) convertView
					.findViewById(R.id.w120_cal_grid_pic_imgv);
			holder.itemPicMask = (ImageView) convertView
					.findViewById(R.id.w120_cal_grid_mask_imgv);
			holder.itemDay = (TextView) convertView
					.findViewById(R.id.w120_cal_day_tv);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.w120_cal_grid_rlt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Date myDate = (Date) getItem(position);

		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);
		int iMonth = calCalendar.get(Calendar.MONTH);

		// getDate gives the day of the month; getYear counts from 1900, and that value is what
		// mBeginYear and mEndYear are compared against.
		int day = myDate.getDate();
		int year = myDate.getYear();
		holder.itemDay.setText(String.valueOf(day));
		holder.itemPic.setVisibility(View.GONE);

		holder.itemPicMask.setVisibility(View.GONE);

		// Endpoints get white text on db20_select01 (start, no end), db20_select02 (start with an
		// end) or db20_select05 (end). Days strictly inside get db20_select04 in the Sunday
		// column, db20_select03 in the Saturday column and db20_calendar_bg elsewhere; days
		// outside have their background cleared with 0. This branch covers a range within one
		// year, e.g. begin month 2 and end month 4 makes every day of month 3 an inside day.
		if (mBeginYear == mEndYear && year == mBeginYear) {
			if (mBeginMonth < iMonth && iMonth < mMonth) {
				if (position % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select04);
				} else if ((position + 1) % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select03);
				} else {
					holder.itemLayout.setBackgroundColor(activity
							.getResources().getColor(R.color.db20_calendar_bg));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(
						R.color.black));
			} else if (mBeginMonth == iMonth && iMonth < mMonth) {
				if (beginDay == day) {
					if (endDay == -1) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select01);
					} else {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select02);
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.white));
				} else if (beginDay < day) {
					if (position % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select04);
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select03);
					} else {
						holder.itemLayout.setBackgroundColor(activity
								.getResources().getColor(R.color.db20_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				}
			} else if (mBeginMonth < iMonth && iMonth == mMonth) {
				if (endDay == day) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select05);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.white));
				} else if (endDay > day) {
					if (position % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select04);
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select03);
					} else {
						holder.itemLayout.setBackgroundColor(activity
								.getResources().getColor(R.color.db20_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				}
			} else if (mBeginMonth == iMonth && iMonth == mMonth) {
				// Start and end in the same month: beginDay through endDay are in range, and with
				// endDay -1 only beginDay is. E.g. begin 10 and end 14 make 10 and 14 endpoints
				// and 11 to 13 inside days.
				if ((beginDay <= day && endDay >= day)
						|| (beginDay == day && endDay == -1)) {
					if (beginDay != day && endDay != day) {
						if (position % 7 == 0) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select04);
						} else if ((position + 1) % 7 == 0) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select03);
						} else {
							holder.itemLayout
									.setBackgroundColor(activity
											.getResources()
											.getColor(R.color.db20_calendar_bg));
						}
						holder.itemDay.setTextColor(activity.getResources()
								.getColor(R.color.black));
					} else {
						if (beginDay == day) {
							if (endDay == -1) {
								holder.itemLayout
										.setBackgroundResource(R.drawable.db20_select01);
							} else {
								holder.itemLayout
										.setBackgroundResource(R.drawable.db20_select02);
							}
						} else if (endDay == day) {
							holder.itemLayout
									.setBackgroundResource(R.drawable.db20_select05);
						}
						holder.itemDay.setTextColor(activity.getResources()
								.getColor(R.color.white));
					}

				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				}
			} else {
				holder.itemLayout.setBackgroundResource(0);
				holder.itemDay.setTextColor(activity.getResources().getColor(
						R.color.black));
			}

		} else if (mBeginYear < year && year < mEndYear) {
			if (position % 7 == 0) {
				holder.itemLayout
						.setBackgroundResource(R.drawable.db20_select04);
			} else if ((position + 1) % 7 == 0) {
				holder.itemLayout
						.setBackgroundResource(R.drawable.db20_select03);
			} else {
				holder.itemLayout.setBackgroundColor(activity.getResources()
						.getColor(R.color.db20_calendar_bg));
			}
			holder.itemDay.setTextColor(activity.getResources().getColor(
					R.color.black));
		} else if (mBeginYear == year && year < mEndYear) {
			if (mBeginMonth == iMonth) {
				if (beginDay == day) {
					if (endDay == -1) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select01);
					} else {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select02);
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.white));
				} else if (beginDay < day) {
					if (position % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select04);
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select03);
					} else {
						holder.itemLayout.setBackgroundColor(activity
								.getResources().getColor(R.color.db20_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				}
			} else if (mBeginMonth < iMonth) {
				if (position % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select04);
				} else if ((position + 1) % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select03);
				} else {
					holder.itemLayout.setBackgroundColor(activity
							.getResources().getColor(R.color.db20_calendar_bg));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(
						R.color.black));
			} else {
				holder.itemLayout.setBackgroundResource(0);
				holder.itemDay.setTextColor(activity.getResources().getColor(
						R.color.black));
			}
		} else if (mBeginYear < year && year == mEndYear) {
			if (mMonth == iMonth) {
				if (endDay == day) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select05);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.white));
				} else if (endDay > day) {
					if (position % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select04);
					} else if ((position + 1) % 7 == 0) {
						holder.itemLayout
								.setBackgroundResource(R.drawable.db20_select03);
					} else {
						holder.itemLayout.setBackgroundColor(activity
								.getResources().getColor(R.color.db20_calendar_bg));
					}
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				} else {
					holder.itemLayout.setBackgroundResource(0);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.black));
				}
			} else if (mMonth > iMonth) {
				if (position % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select04);
				} else if ((position + 1) % 7 == 0) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select03);
				} else {
					holder.itemLayout.setBackgroundColor(activity
							.getResources().getColor(R.color.db20_calendar_bg));
				}
				holder.itemDay.setTextColor(activity.getResources().getColor(
						R.color.black));
			} else {
				holder.itemLayout.setBackgroundResource(0);
				holder.itemDay.setTextColor(activity.getResources().getColor(
						R.color.black));
			}
		}else{
			holder.itemLayout.setBackgroundResource(0);
			holder.itemDay.setTextColor(activity.getResources().getColor(
					R.color.black));
		}

		// Only cells of the viewed month stay visible; the others are hidden but keep their slot,
		// because convertView's height is fixed below.
		Date curr_date = new Date();
			if (iMonth == iMonthViewCurrentMonth) {
				holder.itemLayout.setVisibility(View.VISIBLE);
				// Today is highlighted only when no range is set and the cell's month, the day
				// text and the viewed year all match today. The cell is kept in curr_rl and
				// curr_tv so initCurrentView can clear it.
				if (beginDay == -1 && endDay == -1&&theCurrentMonth == iMonth&& TextUtils.equals(holder.itemDay.getText(), String.valueOf(theCurrentDay)) && iViewCurrentYear != 0 && iViewCurrentYear == theCurrentYear) {
				
					Log.e("adapte", "red.....................................");
					curr_rl = holder.itemLayout;
					curr_tv = holder.itemDay;
					holder.itemLayout
							.setBackgroundResource(R.drawable.db20_select01);
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.white));
				}

				// Dates later than now get textwrite_80, which overrides every colour set above,
				// including the today highlight's white.
				if (myDate.getTime() > curr_date.getTime()) {
					holder.itemDay.setTextColor(activity.getResources()
							.getColor(R.color.textwrite_80));
				}

			} else {
				holder.itemLayout.setVisibility(View.GONE);
			}

		// itemLayout is an mGridWidth square, and the cell gets the same height so all rows line
		// up.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mGridWidth, mGridWidth);
		holder.itemLayout.setLayoutParams(params);
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, mGridWidth));
		return convertView;
	}

	private class ViewHolder {
		public TextView itemDay;// 天
		public RelativeLayout itemLayout;
		public ImageView itemPicMask;
		public ImageView itemPic;
	}

	private RelativeLayout curr_rl;
	private TextView curr_tv;

	/**
	 * Resets the last today-highlighted cell to a transparent background and black text; it does
	 * nothing until getView has marked one.
	 */
	public void initCurrentView() {
		if (curr_rl != null) {
			curr_rl.setBackgroundColor(Color.TRANSPARENT);
		}
		if (curr_tv != null) {
			curr_tv.setTextColor(activity.getResources().getColor(
					R.color.black));
		}

	}

	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 比较两个日期是否相等 只比较天
	 */
	private Boolean equalsDate(Date date1, Date date2) {

		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(date1.getTime());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(date2.getTime());

		int d1 = cal1.get(Calendar.DAY_OF_MONTH);

		int d2 = cal2.get(Calendar.DAY_OF_MONTH);
		return (d2 == d1);
	}
}
