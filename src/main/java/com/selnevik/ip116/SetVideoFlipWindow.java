/*
 * Shows a full-screen bottom popup with four picture orientation choices: normal, mirror, flip,
 * and flip plus mirror. All four buttons report to the caller's listener, which must tell them
 * apart by view id. The index argument 0 to 3 highlights the current choice, and any other value
 * leaves every button black. Tapping above the button panel dismisses the popup.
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

public class SetVideoFlipWindow extends PopupWindow {
    private View mMenuView;
    private Button one_btn;
    private Button two_btn;
    private Button three_btn;
    private Button four_btn;

    public SetVideoFlipWindow(Context context, View.OnClickListener itemsOnClick,int index) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);
        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);
        four_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_four_btn);
        // The fourth button and its divider are made visible here; the other popups built from the
        // same layout leave them untouched.
        View ip116_set_four_view = mMenuView.findViewById(R.id.ip116_set_four_view);
        ip116_set_four_view.setVisibility(View.VISIBLE);
        four_btn.setVisibility(View.VISIBLE);
        one_btn.setText(R.string.ip116_flip_tv_normal);
        two_btn.setText(R.string.ip116_flip_tv_mirror);
        three_btn.setText(R.string.ip116_flip_tv_flip);
        four_btn.setText(R.string.ip116_flip_tv_flip_mirror);

        three_btn.setOnClickListener(itemsOnClick);
        four_btn.setOnClickListener(itemsOnClick);
        one_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);
        // Every button is reset to black first so that only the button chosen by the switch below
        // is highlighted.
        one_btn.setTextColor(context.getResources().getColor(R.color.black));
        two_btn.setTextColor(context.getResources().getColor(R.color.black));
        three_btn.setTextColor(context.getResources().getColor(R.color.black));
        four_btn.setTextColor(context.getResources().getColor(R.color.black));
        switch (index) {
        case 0:
            one_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        case 1:
            two_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        case 2:
            three_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        case 3:
            four_btn.setTextColor(context.getResources().getColor(R.color.titblue));
            break;
        }
        this.setContentView(mMenuView);
        // Filling the screen lets the dim background cover everything and routes every touch to
        // mMenuView.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key events, so the back key can close it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.h4_dialog_background));
        this.setBackgroundDrawable(dw);
        // dismiss when touched above the button panel
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top and the touch y are both measured in mMenuView's coordinates:
                // with a top of 1200, lifting a finger at y = 800 dismisses the popup, while y =
                // 1300 does not.
                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every touch keeps taps from reaching the screen behind the popup.
                return true;
            }
        });

    }

}
