/*
 * Shows a full-screen bottom popup for choosing high, middle or low video quality, using the first
 * three buttons of the shared popup layout. All three buttons report to the caller's listener,
 * which tells them apart by view id. Index 0 to 2 highlights the current choice in that order, and
 * any other value leaves all three black. Lifting a finger above the button panel dismisses the
 * popup.
 */
package com.selnevik.ip116;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.meltazo.h4plus.R;

public class SetVideoQualityWindow extends PopupWindow {
    private View mMenuView;
    private Button one_btn;
    private Button two_btn;
    private Button three_btn;

    public SetVideoQualityWindow(Context context, View.OnClickListener itemsOnClick,int index) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);
        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);
        // Button order runs from highest to lowest quality, matching index 0, 1 and 2 in the
        // switch below.
        one_btn.setText(R.string.ip116_quality_high);
        two_btn.setText(R.string.ip116_quality_middle);
        three_btn.setText(R.string.ip116_quality_low);

        three_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);
        one_btn.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.h4_dialog_background));
        this.setBackgroundDrawable(dw);
        // All three buttons are reset to black first so that only the current choice ends up
        // highlighted.
        one_btn.setTextColor(context.getResources().getColor(R.color.black));
        two_btn.setTextColor(context.getResources().getColor(R.color.black));
        three_btn.setTextColor(context.getResources().getColor(R.color.black));
        switch (index){
        case 0:
            one_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        case 1:
            two_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        case 2:
            three_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        }
        // dismiss when touched above the button panel
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top and the touch y are both in mMenuView's coordinates, so a y
                // below that top means the touch was above the buttons.
                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch so that nothing behind the popup reacts.
                return true;
            }
        });
    }

}
