/*
 * Shows a bottom popup with a single non-cycling wheel that lists the supplied strings. The wheel
 * is preset to the given index, or to the first row when the index is -1. Submit passes the chosen
 * row position to H4SettingMyHubFragment.callback and closes the popup. Cancel, or a release above
 * pop_layout, closes it without a callback. Rows are built by DelayTimeAdapter, which reads mVelus
 * on demand.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4SettingMyHubFragment;
import com.selnevik.utils.MyUtil;

public class MyHubWheelPopupWindow extends PopupWindow {
	WheelView mDealyTimeWheel = null;
	View mDecorView = null;
	private View mMenuView;
	private Button mSubmit;
	private Button mCancel;
	boolean mStart = false;
	private Context context;
	private int mindex;
	/**
	 * The caller's array is kept by reference and read by the adapter whenever a row is drawn.
	 */
	private String[] mVelus;

	private String dayTime;

	public MyHubWheelPopupWindow(Context mContext,final H4SettingMyHubFragment myHubFragment,
			int index, String[] velous) {
		super(mContext);
		context = mContext;
		mindex = index;
		mVelus = velous;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.aw1s_popwin_delay_time,
				null);

		mCancel = (Button) mMenuView
				.findViewById(R.id.sd_device_cancel);
		mSubmit = (Button) mMenuView
				.findViewById(R.id.sd_device_submit);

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
		mDealyTimeWheel = (WheelView) mMenuView
				.findViewById(R.id.format_day);
		// Non-cyclic, so scrolling stops at the first and last entries instead of wrapping.
		mDealyTimeWheel.setScrollCycle(false);
		mDealyTimeWheel.setAdapter(new DelayTimeAdapter());
		mDealyTimeWheel
				.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(TosAdapterView<?> parent,
							View view, int position, long id) {
					}

					@Override
					public void onNothingSelected(TosAdapterView<?> parent) {

					}

				});
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int selectedIndex=mDealyTimeWheel.getSelectedItemPosition();
				// The callback receives the row position, not the string, so the fragment must map
				// it back to its own array.
				myHubFragment.callback(selectedIndex);
				dismiss();
			}
		});
		// -1 means no previous choice and selects row 0. Other values are passed to the wheel as
		// given and should be below mVelus.length.
		if(mindex!=-1){
			  mDealyTimeWheel.setSelection(mindex);
		  }else{
			  mDealyTimeWheel.setSelection(0);
		  }
	}

	private class DelayTimeAdapter extends BaseAdapter {

		int mHeight = 50;

		public DelayTimeAdapter() {
			// The row height starts as 50 and is converted once through MyUtil.dpToPx, then
			// shared by every row.
			mHeight = (int) MyUtil.dpToPx(context, mHeight);
		}

		@Override
		public int getCount() {
			// A null array gives an empty wheel instead of failing.
			return mVelus != null ? mVelus.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mVelus[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = null;
			// A new TextView is styled only when nothing is recycled. A recycled view keeps its
			// size, colour and gravity and just gets new text below.
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(
						LayoutParams.MATCH_PARENT, mHeight));
				txtView = (TextView) convertView;
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
			}
			String text = mVelus[position];
			if (txtView != null)
				txtView.setText(text);
			else
				((TextView) convertView).setText(text);
			return convertView;
		}

	}

}
