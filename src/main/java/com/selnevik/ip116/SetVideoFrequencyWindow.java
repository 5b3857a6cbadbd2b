/*
 * Shows a full-screen bottom popup for choosing a 50 Hz or 60 Hz frequency. It reuses the
 * three-button layout, hiding the first button and its divider so that the second and third
 * buttons carry the two choices. Index 0 highlights 50 Hz, index 1 highlights 60 Hz, and any other
 * value highlights neither. Both buttons report to the caller's listener, and a tap above the
 * panel dismisses the popup.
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

public class SetVideoFrequencyWindow extends PopupWindow {
    private View mMenuView;
    private Button one_btn;
    private Button two_btn;
    private Button three_btn;

    public SetVideoFrequencyWindow(Context context, View.OnClickListener itemsOnClick,int index) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);
        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);
        View view1 = mMenuView.findViewById(R.id.view1);
        // With the first button gone, the two_btn and three_btn ids are the ones the caller's
        // listener sees.
        one_btn.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        two_btn.setText(R.string.ip116_frequency_50hz);
        three_btn.setText(R.string.ip116_frequency_60hz);
        three_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.h4_dialog_background));
        this.setBackgroundDrawable(dw);
        two_btn.setTextColor(context.getResources().getColor(R.color.black));
        three_btn.setTextColor(context.getResources().getColor(R.color.black));
        // Indexes are shifted one button down: 0 maps to two_btn and 1 to three_btn.
        switch (index){
        case 0:
            two_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        case 1:
            three_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        }
        // dismiss when touched above the button panel
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both values are in mMenuView's coordinates; only a finger lifted above the
                // panel's top closes the popup.
                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch, including those on the dimmed area, so
                // nothing behind the popup reacts.
                return true;
            }
        });
    }

}
