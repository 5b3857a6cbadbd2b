/*
 * Shows a bottom popup with two rows, on and off, both wired to the caller's click listener.
 * updateSelectIndex marks the current state by recolouring the two labels. A release above
 * pop_layout closes the popup, and the caller's listener handles the rows.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;

/**
 * 配件控制选择PopupWindow
 */
public class SelectAcControlPopupWindow extends PopupWindow {

	private View mMenuView;
	private RelativeLayout mSosOn,mSosOff;

	public SelectAcControlPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.aw1_accessory_control_dialog, null);
		mSosOn 		= (RelativeLayout)mMenuView.findViewById(R.id.rl_sos_on);
		mSosOff 	= (RelativeLayout)mMenuView.findViewById(R.id.rl_sos_off);

		// 设置按钮监听
		mSosOff.setOnClickListener(itemsOnClick);
		// One listener serves both rows, so the caller must tell them apart by view id (rl_sos_on
		// or rl_sos_off).
		mSosOn.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);	
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});

	}
	
	/**
	 * Parses type with Integer.valueOf, so text that is not numeric throws NumberFormatException.
	 * "0" highlights the on label with h4_record_calend_done, and any other number highlights the
	 * off label. The other label gets aw1s_setting_text. Colours are read from the context passed
	 * in, not from the one given to the constructor.
	 */
	public void updateSelectIndex(String type,Context context)
	{
		TextView sosON_tv = (TextView) mMenuView.findViewById(R.id.sos_on_tv);
		TextView sosOFF_tv = (TextView) mMenuView.findViewById(R.id.sos_off_tv);
		int typeInt =  Integer.valueOf(type);
		if (0 == typeInt)
		{		
		 	sosON_tv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
		 	sosOFF_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
		} else 
		{
			sosOFF_tv.setTextColor(context.getResources().getColor(R.color.h4_record_calend_done));
			sosON_tv.setTextColor(context.getResources().getColor(R.color.aw1s_setting_text));
		}
		
	}

}
