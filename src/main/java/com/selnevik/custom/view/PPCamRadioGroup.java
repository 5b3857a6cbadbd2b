package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Bottom tab bar. Unlike a plain RadioGroup it reports every click on one of its radio buttons,
 * the checked one included, and the buttons may sit inside nested layouts: a click checks that
 * button (unchecking the others) and then tells the listener which one it was.
 */
public class PPCamRadioGroup extends RadioGroup {

    public interface OnClickListener {
        void onClick(View buttonView, int checkedId);
    }

    private OnClickListener mOnClickListener;

    private final View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            check(v.getId());
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v, v.getId());
            }
        }
    };

    public PPCamRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        hookButtons(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hookButtons(this);
    }

    private void hookButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
                child.setOnClickListener(mButtonClick);
            } else if (child instanceof ViewGroup) {
                hookButtons((ViewGroup) child);
            }
        }
    }
}
