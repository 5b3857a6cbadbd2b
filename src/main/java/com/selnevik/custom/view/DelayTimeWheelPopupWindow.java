/*
 * Shows a bottom popup with one wheel of delay values from 0s to 300s and reports the chosen
 * position to an H4SettingDelayFragment. The constructor builds the 301 labels, inflates and
 * configures the popup, wires Cancel, Submit and a touch handler on the root view, and then
 * selects the starting row. Submit passes the selected position, together with the isExit flag
 * given at construction, to delayFragment.callback. Because the labels run in one-second steps,
 * the position equals the delay in seconds.
 */
package com.selnevik.custom.view;

import android.content.Context;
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
import com.selnevik.H4fragment.H4SettingDelayFragment;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class DelayTimeWheelPopupWindow extends PopupWindow {

    private Context context;
    WheelView mDealyTimeWheel = null;

    private ArrayList<String> secondeLists = new ArrayList<String>();

    private View mMenuView;
    View mDecorView = null;
    boolean mStart = false;

    private Button mSubmit;
    private Button mCancel;
    private String dayTime;
    /**
     * Starting wheel position from the caller; -1 means no position was given.
     */
    private int mindex;

    public DelayTimeWheelPopupWindow(Context mContext, final H4SettingDelayFragment delayFragment, int index, final boolean isExit) {
        super(mContext);
        this.context = mContext;
        mindex = index;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.aw1s_popwin_delay_time, null);
        mCancel = (Button) mMenuView.findViewById(R.id.sd_device_cancel);
        mSubmit = (Button) mMenuView.findViewById(R.id.sd_device_submit);

        // The list is cleared just before the size check, so the labels are always rebuilt here:
        // "0s" at position 0, then "1s" through "300s", so position n stands for n seconds.
        secondeLists.clear();
        if(secondeLists.size() == 0){
            secondeLists.add("0s");
            for (int i = 0; i < 300; i++) { // 秒
                secondeLists.add((i + 1) * 1 + "s");
            }
        }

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
        // Lifting a finger above the top edge of pop_layout dismisses the popup; returning true
        // consumes every touch that reaches the root view, including touches inside the panel.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        mDealyTimeWheel = (WheelView) mMenuView.findViewById(R.id.format_day);

        // Unlike the other wheel popups in this package, this wheel has cycling turned on.
        mDealyTimeWheel.setScrollCycle(true);
        mDealyTimeWheel.setAdapter(new DelayTimeAdapter());
        mDealyTimeWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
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
                // The position maps one-to-one to seconds, so position 45 means a 45 s delay.
                int delayIndex = mDealyTimeWheel.getSelectedItemPosition();
                delayFragment.callback(delayIndex, isExit);

                dismiss();
            }
        });


        // With no starting index (-1), the wheel opens on position 1, the "1s" row.
        if(mindex != -1){
            mDealyTimeWheel.setSelection(mindex);
        }else{
            mDealyTimeWheel.setSelection(1);
        }

    }

    /**
     * Feeds secondeLists to the wheel as centered 16dp rows colored from aw1s_setting_text, each
     * with a height converted once from 50 through MyUtil.dpToPx.
     */
    private class DelayTimeAdapter extends BaseAdapter {
        int mHeight = 50;

        public DelayTimeAdapter() {
            mHeight = (int) MyUtil.dpToPx(context, mHeight);
        }

        @Override
        public int getCount() {
            return secondeLists != null ? secondeLists.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return secondeLists.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TextView txtView = null;
            // A new TextView is styled only when no recycled view is passed in; a reused view
            // keeps its style and only gets new text.
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                txtView = (TextView) convertView;
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txtView.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
                txtView.setGravity(Gravity.CENTER);
            }
            String text = secondeLists.get(position);
            if (txtView == null) {
                txtView = (TextView) convertView;
            }
            txtView.setText(text);
            return convertView;
        }

    }
}
