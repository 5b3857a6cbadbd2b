/*
 * Shows a full-height popup whose mode rows report clicks to the caller's listener, and highlights
 * the row that matches the scene code passed in. The window is focusable and slides with
 * AnimBottom. Its background drawable uses h4_dialog_background, and because the height is
 * FILL_PARENT that colour spreads behind the panel. A touch released above the pop_layout panel
 * dismisses it.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;

/**
 * Mode rows btn_arm, btn_disarm and btn_homearm. All three rows share one listener.
 */
public class SelectModePopupWindow extends PopupWindow {
	private View mMenuView;
	private RelativeLayout btn_arm, btn_homearm, btn_disarm;
	public SelectModePopupWindow(Context context, View.OnClickListener itemsOnClick,final String scene) {
        super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.aw1_timed_group_dialog, null);
        btn_arm = (RelativeLayout) mMenuView	.findViewById(R.id.btn_arm);
        btn_disarm = (RelativeLayout) mMenuView.findViewById(R.id.btn_disarm);
        btn_homearm = (RelativeLayout) mMenuView.findViewById(R.id.btn_homearm);
        // The labels are needed only for the initial highlight during construction, so they stay
        // local.
        TextView armTv=(TextView) mMenuView.findViewById(R.id.arm_tv);
		TextView disarmTv=(TextView) mMenuView.findViewById(R.id.disarm_tv);
		TextView homeTv=(TextView) mMenuView.findViewById(R.id.home_tv);
        //添加监听器
        btn_homearm.setOnClickListener(itemsOnClick);
        btn_disarm.setOnClickListener(itemsOnClick);
        btn_arm.setOnClickListener(itemsOnClick);
		// Null is checked first because a switch on a null String throws NullPointerException; "0"
		// and any code other than "1" to "3" highlight nothing. Only the matched label is
		// recoloured and the others keep their layout colour, so scene "2" lights only the disarm
		// label.
		if(scene!=null&&!scene.equals("0")){
			switch (scene) {
				case "3":
					armTv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
					break;
				case "2":
					disarmTv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
					break;
				case "1":
					homeTv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
					break;
				default:
					break;
			}
		}
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.h4_dialog_background));
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimBottom);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                
                // Same dismiss rule as the accessory popup: an ACTION_UP whose y lies above
                // pop_layout's top closes the window, and returning true consumes every touch on
                // the root.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                	if(y<height){
                		dismiss();
                	}
                }                
                return true;
            }
        });
    }

}
