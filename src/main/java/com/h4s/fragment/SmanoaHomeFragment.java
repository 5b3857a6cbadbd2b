/*
 * Shows an about page that labels the app version and styles the shared action bar. The back arrow
 * calls onBack, which pops the back stack to the previous screen. onClick also forwards every
 * click to the base class.
 */
package com.h4s.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.FCI;
import com.h4s.StatusBarUtils;
import com.module.h4s.R;

public class SmanoaHomeFragment extends SelnevikBaseFragment implements View.OnClickListener{
	private View view;
	private TextView actionTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come before initActionTitle, which reads the version label from view.
		view = inflater.inflate(R.layout.selnevik_abount_home, null);
		initActionTitle();
		hideMainBottom();
		return view;
	}

	private void initActionTitle() {
		RelativeLayout reler = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		reler.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);

		ImageButton back = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		back.setImageResource(R.drawable.selnevik_ic_back);
		back.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
		back.setOnClickListener(this);

		actionTitle = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
		actionTitle.setText(R.string.selnevik_main_left_about_aboutus);

		ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		right.setVisibility(View.GONE);

		ImageView imageview = (ImageView) view.findViewById(R.id.imageView1);
		TextView selnevik_version_tv = (TextView) view.findViewById(R.id.selnevik_version_tv);
		// The version is prefixed with "V "; if getAppVersion returns "2.0", the label reads "V
		// 2.0".
		selnevik_version_tv.setText("V "+FCI.getAppVersion(getContext()));
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_menuAndback) {
			onBack();
		}
		// Runs for every click, including after onBack has already popped the back stack for the
		// back arrow.
		super.onClick(v);
	}

	@Override
	public boolean onBack() {
		// Pops the entry that opened this page, then lets the base class decide the return value.
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
}
