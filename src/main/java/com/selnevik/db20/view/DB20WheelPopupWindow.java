/*
 * Builds a full-screen popup holding one wheel whose rows are the given labels, drawn as 50 dp
 * text rows. Subclasses pass the labels and a starting index and implement onSubmit; they may
 * override onScrolled to react while the user scrolls. Cancel only dismisses. Submit reads the
 * wheel's selected position, calls onSubmit when it lies within the labels, then dismisses. mWheel
 * is package-visible so subclasses can read or move the selection after the constructor has run.
 */
package com.selnevik.db20.view;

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
import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.utils.MyUtil;

/**
 * Full-screen popup with one non-cycling wheel over a list of labels, shared by the doorbell's
 * setting pickers. Submit hands the picked position and label to onSubmit; onScrolled hears of
 * each row the wheel settles on.
 */
abstract class DB20WheelPopupWindow extends PopupWindow {

    /**
     * Kept for ItemAdapter, which builds its rows and converts dp to pixels with it.
     */
    private final Context context;
    private final String[] mItems;
    /**
     * Package-visible so subclasses can read or move the selection after construction.
     */
    final WheelView mWheel;

    DB20WheelPopupWindow(Context mContext, String[] items, int index) {
        super(mContext);
        context = mContext;
        mItems = items;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.selnevik_dialog_devicetime, null);
        TextView mCancel = (TextView) mMenuView.findViewById(R.id.sd_device_cancel);
        TextView mSubmit = (TextView) mMenuView.findViewById(R.id.sd_device_submit);
        mSubmit.setTextColor(mContext.getResources().getColor(R.color.db20_button_blue));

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
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.smnaos_dialog_background)));

        mWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
        // Not cycling: scrolling stops at the first and last label instead of wrapping around.
        mWheel.setScrollCycle(false);
        mWheel.setAdapter(new ItemAdapter());
        mWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                onScrolled(position);
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mWheel.getSelectedItemPosition();
                // A position of -1 (nothing selected) or one past the labels skips onSubmit, but
                // the popup still closes.
                if (position >= 0 && position < mItems.length) {
                    onSubmit(position, mItems[position]);
                }
                dismiss();
            }
        });
        // An index out of range is pinned to the nearest row.
        mWheel.setSelection(index);
    }

    /** The user confirmed this row. */
    abstract void onSubmit(int position, String item);

    /** The wheel settled on this row (also once when the popup opens). */
    void onScrolled(int position) {
    }

    private class ItemAdapter extends BaseAdapter {
        /**
         * Starts as 50 dp; the constructor converts it to pixels once, and getView uses the pixel
         * value.
         */
        int mHeight = 50;

        ItemAdapter() {
            mHeight = (int) MyUtil.dpToPx(context, mHeight);
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is styled; a recycled row just gets its new label.
            if (convertView == null) {
                TextView txtView = new TextView(context);
                txtView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txtView.setTextColor(Color.BLACK);
                txtView.setGravity(Gravity.CENTER);
                convertView = txtView;
            }
            ((TextView) convertView).setText(mItems[position]);
            return convertView;
        }
    }
}
