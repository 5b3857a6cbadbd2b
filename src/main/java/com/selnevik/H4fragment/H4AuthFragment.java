/*
 * Shows the authorization home screen and adapts the activity's shared title bar to it. It shows
 * the second center area, hides the first title content, tints the bar and status bar, hides both
 * right icons and turns the left button into a menu icon. The bottom menu is hidden when the view
 * is built. The menu button and the back key both call showToggle, and onResume calls
 * setTouchModeAboveNone each time the screen resumes.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.StatusBarUtils;

public class H4AuthFragment extends SelnevikBaseFragment implements View.OnClickListener {

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.aw1_auth_home, null);
		initActionTitle();
		//隐藏底部菜单栏
		hideMainBottom();
		return view;
	}

	/**
	 * Looks up the title bar views on the activity, not on this fragment's layout, so an id
	 * missing there makes the calls below throw a NullPointerException.
	 */
	private void initActionTitle() {
		RelativeLayout action_center2 = (RelativeLayout) getActivity()
				.findViewById(R.id.action_center2);
		action_center2.setVisibility(View.VISIBLE);
		// 初始化标题栏
		LinearLayout titleConent_2 = (LinearLayout) getActivity()
				.findViewById(R.id.title_conent1);
		titleConent_2.setVisibility(View.GONE);
		RelativeLayout mTitlt_rl = (RelativeLayout) getActivity()
				.findViewById(R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(getResources()
				.getColor(R.color.h4_main_live_bg));
		// 设置状态栏
		StatusBarUtils.setWindowStatusBarColor(getActivity(),
				R.color.h4_main_live_bg);

		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.aw1_h_menu);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);

		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		actionRightEdit.setVisibility(View.GONE);

		ImageButton actionleftEdit = (ImageButton) getActivity().findViewById(
				R.id.action_right_left2_image);
		actionleftEdit.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			showToggle();
			break;
		}
		// The base class still receives every click after the menu case is handled.
		super.onClick(v);
	}

	@Override
	public boolean onBack() {
		// The back key toggles like the menu button and then returns the base class result.
		showToggle();
		return super.onBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
}
