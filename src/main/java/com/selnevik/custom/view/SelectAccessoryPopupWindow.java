/*
 * Shows a bottom popup with four zone rows (normal, home, delay, hour) that all send clicks to the
 * one listener the caller passes in, so that listener gets the clicked row view and must branch on
 * it. The constructor inflates the layout, wires the rows, and sizes the window to full width and
 * content height. It also makes the window focusable and gives it a transparent background and the
 * AnimBottom animation. A touch released above the pop_layout panel dismisses the window. After
 * construction, updateSelectIndex recolours the four row labels for the chosen zone type.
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

public class SelectAccessoryPopupWindow extends PopupWindow {
	private View mMenuView;
	private RelativeLayout mNormalZone;
	private RelativeLayout mHomeZone;
	private RelativeLayout mDelayZone;
	private RelativeLayout mHourZone;
	public SelectAccessoryPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's own layout params are not applied; the
		// setWidth and setHeight calls below decide the popup's size instead.
		mMenuView = inflater.inflate(R.layout.aw1_accessory_group_dialog, null);
        mNormalZone = (RelativeLayout) mMenuView.findViewById(R.id.rl_normal_zone);
        mHomeZone = (RelativeLayout) mMenuView	.findViewById(R.id.rl_home_zone);
        mDelayZone = (RelativeLayout) mMenuView.findViewById(R.id.rl_delay_zone);
        mHourZone = (RelativeLayout) mMenuView.findViewById(R.id.rl_hour_zone);
        //添加监听器
        mDelayZone.setOnClickListener(itemsOnClick);
        mHomeZone.setOnClickListener(itemsOnClick);
        mNormalZone.setOnClickListener(itemsOnClick);
        mHourZone.setOnClickListener(itemsOnClick);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            // y is the touch position in mMenuView's coordinates, and height is the panel's top
            // offset inside its parent. Only a release (ACTION_UP) above that offset dismisses:
            // with the panel top at 600, a release at y 420 closes the popup and a release at 700
            // does not.
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                	if(y<height){
                		dismiss();
                	}
                }                
                // Returning true consumes every touch that reaches the root.
                return true;
            }
        });
    }

	// 根据选中的类型更新选择框字体颜色
	public void updateSelectIndex(String zoneType, Context context) {
		TextView normal_zone_tv = (TextView) mMenuView.findViewById(R.id.normal_zone_tv);
		TextView home_zone_tv = (TextView) mMenuView.findViewById(R.id.home_zone_tv);
		TextView hour_zone_tv = (TextView) mMenuView.findViewById(R.id.hour_zone_tv);
		TextView delay_zone_tv = (TextView) mMenuView.findViewById(R.id.delay_zone_tv);
		// zoneType must be a decimal integer string; null or text such as "abc" makes
		// Integer.valueOf throw NumberFormatException before any colour changes.
		int typeInt = Integer.valueOf(zoneType);
        // Each known code highlights one label with h4_record_calend_done and resets the other
        // three to aw1s_setting_text: 0 is home, 1 normal, 17 delay and 3 hour. For example, "17"
        // parses to 17 and lights the delay label.
        switch (typeInt) {
		case 0:
			home_zone_tv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
			normal_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			hour_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			delay_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			break;
		case 1:
			normal_zone_tv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
			hour_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			home_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			delay_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			break;
		case 17:
			delay_zone_tv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
			normal_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			hour_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			home_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			break;
		case 3:
			hour_zone_tv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
			normal_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			home_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			delay_zone_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
			break;
		// Any other code changes nothing, so a label highlighted by an earlier call stays
		// highlighted.
		default:
			break;
		}
	}

}
