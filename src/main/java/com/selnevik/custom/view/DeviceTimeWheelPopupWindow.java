/*
 * Shows a bottom popup with a non-cycling wheel of three date-order labels built from localized
 * year, month and day strings, and reports the choice to an H4SettingTimeFragment. The constructor
 * builds the labels, inflates and styles the popup, wires Cancel and Submit, and then selects the
 * starting row. Submit passes both the selected position and its label text to
 * timeFragment.onBirthCallBack. The meaning of each position is fixed by the order in which the
 * labels are added.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4SettingTimeFragment;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class DeviceTimeWheelPopupWindow extends PopupWindow {

    private Context context;
    WheelView YearMonthWheel = null;

    private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();

    private View mMenuView;
    View mDecorView = null;
    boolean mStart = false;

    private Button mSubmit;
    private Button mCancel;
    private String dayTime;
    /**
     * Starting position from the caller; -1 selects the first format.
     */
    private int mindex;

    public DeviceTimeWheelPopupWindow(Context mContext, final H4SettingTimeFragment timeFragment, int index) {
        super(mContext);
        this.context = mContext;
        mindex = index;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.aw1s_popwin_date_format, null);
        mCancel = (Button) mMenuView.findViewById(R.id.sd_device_cancel);
        mSubmit = (Button) mMenuView.findViewById(R.id.sd_device_submit);

        yearMonthShowViewList.clear();

        String year = mContext.getResources().getString(R.string.selnevik_year);
        String Month =  mContext.getResources().getString(R.string.selnevik_month);
        String DAY =  mContext.getResources().getString(R.string.selnevik_day);

        // The order matters: position 0 is year/month/day, 1 is month/day/year and 2 is
        // day/month/year, and Submit reports these positions.
        yearMonthShowViewList.add( year +" / "+  Month +" / "+ DAY);
        yearMonthShowViewList.add( Month +" / "+ DAY + " / " + year );
        yearMonthShowViewList.add( DAY +" / " + Month +" / " + year);

        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.h4_dialog_background));
        this.setBackgroundDrawable(dw);

        YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.format_day);

        // Cycling is off, so the three labels stay in a fixed top-to-bottom order.
        YearMonthWheel.setScrollCycle(false);
        YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
        YearMonthWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

            }

            @Override
            public void onNothingSelected(TosAdapterView<?> arg0) {
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The same index picks the label from yearMonthShowViewList, so choosing position
                // 2 sends 2 together with the day / month / year text.
                int yearMonthIndex = YearMonthWheel.getSelectedItemPosition();
                timeFragment.onBirthCallBack(yearMonthIndex, yearMonthShowViewList.get(yearMonthIndex));

                dismiss();
            }
        });


        // Any value other than -1 goes straight to setSelection, so it has to be 0, 1 or 2 to land
        // on one of the three labels.
        if(mindex != -1){
            YearMonthWheel.setSelection(mindex);
        }else{
            YearMonthWheel.setSelection(0);
        }

    }

    /**
     * Feeds the three labels to the wheel as centered 16dp text rows colored from
     * aw1s_setting_text.
     */
    private class NumberYearMonthAdapter extends BaseAdapter {
        int mHeight = 50;

        /**
         * Row height starts at 50 and is converted once through MyUtil.dpToPx, and all rows
         * share it.
         */
        public NumberYearMonthAdapter() {
            mHeight = (int) MyUtil.dpToPx(context, mHeight);
        }

        @Override
        public int getCount() {
            return yearMonthShowViewList != null ? yearMonthShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return yearMonthShowViewList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TextView txtView = null;
            // Styling is applied only to newly created views; a recycled view keeps its style and
            // only has its text replaced.
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                txtView = (TextView) convertView;
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txtView.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                txtView.setGravity(Gravity.CENTER);
            }
            String text = yearMonthShowViewList.get(position);
            if (txtView == null) {
                txtView = (TextView) convertView;
            }
            txtView.setText(text);
            return convertView;
        }

    }
}
