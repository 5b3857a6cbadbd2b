/*
 * Bottom popup that offers three date-order formats on a non-cycling wheel and reports the choice
 * back to IP116sDeviceTimeFragment. The constructor builds the format labels from localized year,
 * month and day words, inflates the layout, wires cancel, OK and tap-outside dismissal, and
 * preselects the row given by index. The inner adapter turns each label into a centered text row
 * of fixed height. On OK, the wheel position and its label go to onBirthCallBack, and the popup
 * closes.
 */
package com.selnevik.ip116;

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
import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.ip116.fragment.IP116sDeviceTimeFragment;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class IP116sTimeWheelPopupWindow extends PopupWindow {

	private Context context;
	WheelView YearMonthWheel = null; 

	View mDecorView = null;

	boolean mStart = false;
	private View mMenuView;
	private String dayTime;
	private int mindex;
	/**
	 * List positions are the indexes passed to the callback and accepted for preselection: 0 is
	 * year-month-day, 1 month-day-year, 2 day-month-year.
	 */
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
	private Button mCancel;
	private Button mSubmit;

    @SuppressWarnings("deprecation")
    public IP116sTimeWheelPopupWindow(final Context mContext, final IP116sDeviceTimeFragment ip116sDeviceTimeFragment, int index) {
        super(mContext);
        context = mContext;
        // An index of -1 means no stored choice; any other value is passed to setSelection
        // unchanged.
        mindex = index;
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_popwin_date_format, null);
        mCancel = (Button) mMenuView.findViewById(R.id.ip116s_pop_cancel_btn);
        mSubmit = (Button) mMenuView.findViewById(R.id.ip116s_pop_ok_btn);
        
        yearMonthShowViewList.clear();
        String year = mContext.getResources().getString(R.string.selnevik_year);
        String Month = mContext.getResources().getString(R.string.selnevik_month);
        String DAY = mContext.getResources().getString(R.string.selnevik_day);

        yearMonthShowViewList.add(year + " / " + Month + " / " + DAY);
        yearMonthShowViewList.add(Month + " / " + DAY + " / " + year);
        yearMonthShowViewList.add(DAY + " / " + Month + " / " + year);
        

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable作为背景
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.h4_dialog_background));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top edge of the panel within the full-screen view; a touch released above it
                // counts as outside. With the panel top at 600 px, releasing at y 400 dismisses
                // and releasing at 700 does not.
                int height = mMenuView.findViewById(R.id.ip116s_pop_llt).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, whichever way the check
                // goes.
                return true;
            }
        });
		YearMonthWheel = (WheelView) mMenuView
				.findViewById(R.id.ip116s_pop_one_wlv_c);

		// No cycling, so the three rows appear once instead of repeating.
		YearMonthWheel.setScrollCycle(false);
		YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
		// Selection changes are ignored; the chosen row is read only when OK is pressed.
		YearMonthWheel
				.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(TosAdapterView<?> parent,
							View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(TosAdapterView<?> parent) {

					}
				});
		// 取消按钮
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The same position picks the label from the list, so it must stay within the
				// list's three entries.
				int yearMonthIndex = YearMonthWheel.getSelectedItemPosition();

				ip116sDeviceTimeFragment.onBirthCallBack(yearMonthIndex, yearMonthShowViewList.get(yearMonthIndex));
				dismiss();
			}
		});

        // Without a stored index, row 1, the month-first format, is preselected.
        if (mindex != -1) {
            YearMonthWheel.setSelection(mindex);
            
        } else {
            YearMonthWheel.setSelection(1);
        }

    }
    
    
    private class NumberYearMonthAdapter extends BaseAdapter {
        /**
         * The row height of 50 is passed through MyUtil.dpToPx once, when the adapter is built.
         */
        int mHeight = 50;

        public NumberYearMonthAdapter() {
            // The row height is converted once, when the adapter is built, and every row uses the
            // same value.
            mHeight = (int) MyUtil.dpToPx(context, mHeight);
        }

        @Override
        public int getCount() {
            // After the constructor has run this returns 3, one row per format.
            return yearMonthShowViewList != null ? yearMonthShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return yearMonthShowViewList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {

            // Every row reports id 0, so positions, not ids, identify the choice.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView txtView = null;
            // New rows get their size, color and gravity once; recycled views keep that styling
            // and only receive new text.
            if (convertView == null) {
                convertView = new TextView(context);

                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));

                txtView = (TextView) convertView;
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txtView.setTextColor(Color.BLACK);
                txtView.setGravity(Gravity.CENTER);

            }

            String text = yearMonthShowViewList.get(position);
            // A recycled view is cast back to TextView so its text can be replaced.
            if (txtView == null) {
                txtView = (TextView) convertView;
            }

            txtView.setText(text);

            return convertView;
        }
    }

}
