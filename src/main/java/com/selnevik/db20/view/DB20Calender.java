package com.selnevik.db20.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * Bottom popup with a month calendar for picking a day range of the doorbell's history: the first
 * tap picks the begin day, a later day picked next becomes the end, and any further tap starts
 * again. Days after today cannot be picked. OK hands the range to the callback (months 1-12; a
 * single day has endDay -1), Cancel only closes. The month grid is drawn by
 * CalendarGridViewAdapter.
 */
public class DB20Calender extends PopupWindow {

    private final Activity mActivity;
    private final ICalenderCallback mCallback;
    private int mBeginDay, mBeginMonth, mBeginYear;
    private int mEndDay, mEndMonth, mEndYear;
    /** First day of the month on screen. */
    private final Calendar mShown = Calendar.getInstance();
    private final TextView mTitle;
    private final LinearLayout mGridHolder;
    private CalendarGridViewAdapter mAdapter;

    /** Months are 1-12; -1 for a day, month or year not picked yet. */
    public DB20Calender(Activity activity, final ICalenderCallback callback, int beginDay, int beginMonth,
                        int beginYear, int endDay, int endMonth, int endYear) {
        super(activity);
        mActivity = activity;
        mCallback = callback;
        if (beginDay != -1 && beginMonth != -1 && beginYear != -1) {
            mBeginDay = beginDay;
            mBeginMonth = beginMonth;
            mBeginYear = beginYear;
        } else {
            mBeginDay = mBeginMonth = mBeginYear = -1;
        }
        boolean sameAsBegin = endDay == beginDay && endMonth == beginMonth && endYear == beginYear;
        if (mBeginDay != -1 && endDay != -1 && endMonth != -1 && endYear != -1 && !sameAsBegin) {
            mEndDay = endDay;
            mEndMonth = endMonth;
            mEndYear = endYear;
        } else {
            mEndDay = mEndMonth = mEndYear = -1;
        }
        // The calendar opens on the month of the range's end, else of its begin, else today's.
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
                // No month after the current one: it has nothing to pick.
                Calendar now = Calendar.getInstance();
                if (mShown.get(Calendar.YEAR) * 12 + mShown.get(Calendar.MONTH)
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
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        showMonth();
    }

    /** Redraws the title and the grid for mShown with the current range. */
    private void showMonth() {
        mTitle.setText(mShown.get(Calendar.YEAR) + "/" + (mShown.get(Calendar.MONTH) + 1));
        mGridHolder.removeAllViews();
        mGridHolder.addView(weekDayRow());

        // The adapter takes Calendar months (0-11) and years since 1900, as Date gives them.
        int endDay = mEndDay;
        int endMonth = mEndDay == -1 ? mBeginMonth : mEndMonth;
        int endYear = mEndDay == -1 ? mBeginYear : mEndYear;
        mAdapter = new CalendarGridViewAdapter(mActivity, this, (Calendar) mShown.clone(),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), mBeginDay, endDay,
                mBeginMonth == -1 ? -1 : mBeginMonth - 1, endMonth == -1 ? -1 : endMonth - 1,
                mBeginYear == -1 ? -1 : mBeginYear - 1900, endYear == -1 ? -1 : endYear - 1900);
        CalendarGridView grid = new CalendarGridView(mActivity);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick((Date) mAdapter.getItem(position));
            }
        });
        mGridHolder.addView(grid);
    }

    private LinearLayout weekDayRow() {
        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView name = new TextView(mActivity);
            name.setText(names[day]);
            name.setGravity(Gravity.CENTER);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    private void pick(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        if (day.get(Calendar.MONTH) != mShown.get(Calendar.MONTH) || date.after(new Date())) {
            return;
        }
        int d = day.get(Calendar.DAY_OF_MONTH);
        int m = day.get(Calendar.MONTH) + 1;
        int y = day.get(Calendar.YEAR);
        int picked = y * 10000 + m * 100 + d;
        int begin = mBeginYear * 10000 + mBeginMonth * 100 + mBeginDay;
        if (mBeginDay == -1 || mEndDay != -1 || picked < begin) {
            mBeginDay = d;
            mBeginMonth = m;
            mBeginYear = y;
            mEndDay = mEndMonth = mEndYear = -1;
        } else if (picked > begin) {
            mEndDay = d;
            mEndMonth = m;
            mEndYear = y;
        }
        showMonth();
    }
}
