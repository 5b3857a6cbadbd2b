/*
 * Shows a full-screen bottom popup with two non-cycling wheels for picking a time of day as
 * zero-padded hour (00–23) and minute (00–59) strings. The constructor fills both string lists
 * first, then inflates the layout and gives each wheel an adapter that reads straight from its
 * list, and sets the starting selection last. Submit reads each wheel's selected position, looks
 * up the matching string in the same list, and hands both strings to
 * IGroupTimeCallback.onBirthCallBack before dismissing; Cancel only dismisses. The tag value is
 * only stored for the caller through getTag and setTag.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class DB20SetGroupTimeWheelPopupWindow extends PopupWindow {

    private Context context;
    WheelView hourWheel = null;
    WheelView minuteWheel = null;

    /**
     * Display strings for the hour wheel; position i holds the two-digit text of hour i, so a
     * wheel position equals the hour it shows.
     */
    private ArrayList<String> hourShowViewList = new ArrayList<String>();
    private ArrayList<String> minuteShowViewList = new ArrayList<String>();

    private View mMenuView;
    View mDecorView = null;
    boolean mStart = false;

    private TextView mSubmit;
    private TextView mCancel;
    private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
    private String dayTime;
    /**
     * Caller-defined integer that the popup itself never reads.
     */
    private int tag;

    /**
     * hourIndex and minuteIndex are starting wheel positions, which equal the hour and minute
     * values; the callback is called only from Submit.
     */
    public DB20SetGroupTimeWheelPopupWindow(Context mContext, final IGroupTimeCallback callback, int hourIndex, int minuteIndex) {
        super(mContext);
        this.context = mContext;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.selnevik_dialog_devicetime, null);
        mCancel = (TextView) mMenuView.findViewById(R.id.sd_device_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_device_submit);
        mSubmit.setTextColor(mContext.getResources().getColor(R.color.db20_button_blue));
        yearMonthShowViewList.clear();

        // Single digits get a leading zero, so 7 becomes "07" and 15 stays "15"; the loop adds 24
        // entries, and the minute loop below adds 60.
        for (int i = 0; i < 24; i++) { //小时
            if (i < 10) {
                hourShowViewList.add("0" + i);
            } else {
                hourShowViewList.add(i + "");
            }
        }

        minuteShowViewList.clear();
        for (int i = 0; i < 60; i++) { //分钟
            if (i < 10) {
                minuteShowViewList.add("0" + i);
            } else {
                minuteShowViewList.add(i + "");
            }
        }

        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.smnaos_dialog_background));
        this.setBackgroundDrawable(dw);
        hourWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
        minuteWheel = (WheelView) mMenuView.findViewById(R.id.format_Math);
        minuteWheel.setVisibility(View.VISIBLE);
        // Cycling is off for both wheels, so they stop at their first and last rows.
        hourWheel.setScrollCycle(false);
        hourWheel.setAdapter(new hourAdapter());

        minuteWheel.setScrollCycle(false);
        minuteWheel.setAdapter(new minuteAdapter());

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // These positions index the same lists the adapters draw from, so hour position 9
                // yields "09".
                int hourIndex = hourWheel.getSelectedItemPosition();
                int minuteIndex = minuteWheel.getSelectedItemPosition();
                String hour = hourShowViewList.get(hourIndex);
                String minute = minuteShowViewList.get(minuteIndex);
                callback.onBirthCallBack(hour, minute);
                dismiss();
            }
        });

        // Indexes at or past the list size are clamped to the last entry, so an hour index of 30
        // selects 23 and a minute index of 75 selects 59.
        if (hourIndex >= 24) {
            hourIndex = 23;
        }
        if (minuteIndex >= 60) {
            minuteIndex = 59;
        }
        // Runs after setAdapter, so the positions refer to rows the adapters already supply.
        hourWheel.setSelection(hourIndex);
        minuteWheel.setSelection(minuteIndex);
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Feeds minuteShowViewList to the minute wheel, one centered, black, 16dp TextView per row.
     */
    private class minuteAdapter extends BaseAdapter {
        int mHeight = 50;

        public minuteAdapter() {
            // Row height starts at 50 and goes once through MyUtil.dpToPx, so every row has the
            // same height.
            mHeight = (int) MyUtil.dpToPx(context, mHeight);
        }

        @Override
        public int getCount() {
            return minuteShowViewList != null ? minuteShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return minuteShowViewList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TextView txtView = null;
            // Styling happens only when no recycled view is passed in; a recycled view keeps its
            // earlier styling and just gets new text.
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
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
     * Builds rows the same way as minuteAdapter, but reads hourShowViewList.
     */
    private class hourAdapter extends BaseAdapter {
        int mHeight = 50;

        public hourAdapter() {
            mHeight = (int) MyUtil.dpToPx(context, mHeight);
        }

        @Override
        public int getCount() {
            return hourShowViewList != null ? hourShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return hourShowViewList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TextView txtView = null;
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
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
}
