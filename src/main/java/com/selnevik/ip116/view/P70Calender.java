package com.selnevik.ip116.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.h4plus.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Bottom popup with a month calendar. With a day range (8-argument form) the range it opens with
 * is shown until the first tap, which picks the begin day; a later day picked next becomes the
 * end, and any further tap starts again. The 5-argument form picks a single day. Days after today
 * can be picked only when allowed (canChooseLatterDay). OK hands the choice to the callback
 * (months 1-12; a single day has endDay -1), Cancel only closes. DB20Calender draws its grid
 * with its own adapter (newAdapter).
 */
public class P70Calender extends PopupWindow {

    private static final int COLOR_PICKED = 0xFF3C8CE7;
    private static final int COLOR_RANGE = 0xFFD8E8FA;
    private static final int COLOR_DISABLED = 0xFFBBBBBB;

    protected final Activity mActivity;
    private final ICalenderCallback mCallback;
    private final boolean mSingleDay;
    protected boolean mCanChooseLatterDay = false;
    /** Whether a day was tapped: until then the range it opened with is only shown. */
    private boolean mTapped;
    protected int mBeginDay, mBeginMonth, mBeginYear;
    protected int mEndDay, mEndMonth, mEndYear;
    /** First day of the month on screen. */
    protected final Calendar mShown = Calendar.getInstance();
    private final TextView mTitle;
    private final LinearLayout mGridHolder;

    /** Single day: year, month (1-12) and day picked when it opens. */
    public P70Calender(Activity activity, ICalenderCallback callback, int year, int month, int day) {
        this(activity, callback, true, day, month, year, -1, -1, -1);
    }

    /** Day range; months are 1-12 and -1 stands for a part not picked yet. */
    public P70Calender(Activity activity, ICalenderCallback callback, int beginDay, int beginMonth,
                       int beginYear, int endDay, int endMonth, int endYear) {
        this(activity, callback, false, beginDay, beginMonth, beginYear, endDay, endMonth, endYear);
    }

    private P70Calender(Activity activity, ICalenderCallback callback, boolean singleDay, int beginDay,
                        int beginMonth, int beginYear, int endDay, int endMonth, int endYear) {
        super(activity);
        mActivity = activity;
        mCallback = callback;
        mSingleDay = singleDay;
        if (beginDay != -1 && beginMonth != -1 && beginYear != -1) {
            mBeginDay = beginDay;
            mBeginMonth = beginMonth;
            mBeginYear = beginYear;
        } else {
            mBeginDay = mBeginMonth = mBeginYear = -1;
        }
        if (mBeginDay != -1 && endDay != -1 && endMonth != -1 && endYear != -1
                && key(endYear, endMonth, endDay) > key(mBeginYear, mBeginMonth, mBeginDay)) {
            mEndDay = endDay;
            mEndMonth = endMonth;
            mEndYear = endYear;
        } else {
            mEndDay = mEndMonth = mEndYear = -1;
        }
        // Opens on the month of the range's end, else of its begin, else today's.
        if (mEndDay != -1) {
            mShown.set(mEndYear, mEndMonth - 1, 1);
        } else if (mBeginDay != -1) {
            mShown.set(mBeginYear, mBeginMonth - 1, 1);
        } else {
            mShown.set(Calendar.DAY_OF_MONTH, 1);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View mMenuView = inflater.inflate(R.layout.selnevik_calendar_popwin, null);
        mTitle = (TextView) mMenuView.findViewById(R.id.calendar_title_tv);
        mGridHolder = (LinearLayout) mMenuView.findViewById(R.id.calendar_grid_llt);
        ImageButton prev = (ImageButton) mMenuView.findViewById(R.id.calendar_prev_imgb);
        ImageButton next = (ImageButton) mMenuView.findViewById(R.id.calendar_next_imgb);
        Button cancel = (Button) mMenuView.findViewById(R.id.calendar_cancel_btn);
        Button ok = (Button) mMenuView.findViewById(R.id.calendar_ok_btn);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShown.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Months after the current one hold nothing to pick unless later days are allowed.
                Calendar now = Calendar.getInstance();
                if (mCanChooseLatterDay || mShown.get(Calendar.YEAR) * 12 + mShown.get(Calendar.MONTH)
                        < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)) {
                    mShown.add(Calendar.MONTH, 1);
                    showMonth();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mEndDay == -1) {
                    mCallback.onBirthCallBack(mBeginDay, -1, mBeginMonth, mBeginMonth, mBeginYear, mBeginYear);
                } else {
                    mCallback.onBirthCallBack(mBeginDay, mEndDay, mBeginMonth, mEndMonth, mBeginYear, mEndYear);
                }
            }
        });

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showMonth();
    }

    /** yyyymmdd as one number, for ordering days. */
    private static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    protected void showMonth() {
        mTitle.setText(mShown.get(Calendar.YEAR) + "/" + (mShown.get(Calendar.MONTH) + 1));
        mGridHolder.removeAllViews();
        LinearLayout names = new LinearLayout(mActivity);
        String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView name = new TextView(mActivity);
            name.setText(weekDays[day]);
            name.setGravity(Gravity.CENTER);
            names.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mGridHolder.addView(names);
        CalendarGridView grid = new CalendarGridView(mActivity);
        final BaseAdapter adapter = newAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // DayAdapter holds Calendars, DB20Calender's adapter Dates.
                Object item = adapter.getItem(position);
                Calendar day = Calendar.getInstance();
                day.setTime(item instanceof Date ? (Date) item : ((Calendar) item).getTime());
                if (isPickable(day)) {
                    pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
                }
            }
        });
        mGridHolder.addView(grid);
    }

    /** The month grid's adapter. */
    protected BaseAdapter newAdapter() {
        return new DayAdapter();
    }

    /** A day of the month on screen, not after today unless later days are allowed. */
    private boolean isPickable(Calendar day) {
        return day.get(Calendar.MONTH) == mShown.get(Calendar.MONTH)
                && (mCanChooseLatterDay || dayKey(day) <= dayKey(Calendar.getInstance()));
    }

    private static int dayKey(Calendar day) {
        return key(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    private void pick(int y, int m, int d) {
        int picked = key(y, m, d);
        if (mSingleDay || !mTapped || mEndDay != -1 || picked < key(mBeginYear, mBeginMonth, mBeginDay)) {
            mBeginDay = d;
            mBeginMonth = m;
            mBeginYear = y;
            mEndDay = mEndMonth = mEndYear = -1;
        } else if (picked > key(mBeginYear, mBeginMonth, mBeginDay)) {
            mEndDay = d;
            mEndMonth = m;
            mEndYear = y;
        }
        mTapped = true;
        showMonth();
    }

    /** The 42 days (six weeks from the Sunday on or before the 1st) of the month on screen. */
    private class DayAdapter extends BaseAdapter {
        private final Calendar mFirst = (Calendar) mShown.clone();
        private final int mToday;
        private final int mCellSize;

        DayAdapter() {
            mFirst.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - mFirst.get(Calendar.DAY_OF_WEEK));
            Calendar now = Calendar.getInstance();
            mToday = dayKey(now);
            mCellSize = (int) (40 * mActivity.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            return 42;
        }

        @Override
        public Calendar getItem(int position) {
            Calendar day = (Calendar) mFirst.clone();
            day.add(Calendar.DAY_OF_MONTH, position);
            return day;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        boolean inShownMonth(Calendar day) {
            return day.get(Calendar.MONTH) == mShown.get(Calendar.MONTH);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(mActivity);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
            }
            Calendar day = getItem(position);
            if (!inShownMonth(day)) {
                // Days of the neighbouring months keep their cell empty so weekdays stay aligned.
                cell.setText("");
                cell.setBackgroundColor(Color.TRANSPARENT);
                return cell;
            }
            int k = dayKey(day);
            int begin = mBeginDay == -1 ? -1 : key(mBeginYear, mBeginMonth, mBeginDay);
            int end = mEndDay == -1 ? -1 : key(mEndYear, mEndMonth, mEndDay);
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            if (k == begin || k == end) {
                cell.setBackgroundColor(COLOR_PICKED);
                cell.setTextColor(Color.WHITE);
            } else if (begin != -1 && end != -1 && begin < k && k < end) {
                cell.setBackgroundColor(COLOR_RANGE);
                cell.setTextColor(Color.BLACK);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
                if (!isPickable(day)) {
                    cell.setTextColor(COLOR_DISABLED);
                } else {
                    cell.setTextColor(k == mToday ? COLOR_PICKED : Color.BLACK);
                }
            }
            return cell;
        }
    }
}
