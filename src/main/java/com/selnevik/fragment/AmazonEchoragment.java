/*
 * Shows the Amazon Echo screen with the action bar and status bar in h4_main_live_bg, a
 * white-tinted back icon, and a white centred title. One button opens AlexaHelpFragment in
 * content_frame with a fade and adds it to the back stack. Every click is also passed on to the
 * base class's onClick. Back pops the back stack and then returns the base class's onBack result.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.utils.StatusBarUtils;

public class AmazonEchoragment extends SelnevikBaseFragment implements View.OnClickListener {
	private View view;
	private FragmentManager ftm;
	private TextView actionTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched in onCreate rather than onActivityCreated. It is used only once clicks or back
		// arrive.
		ftm = getActivity().getSupportFragmentManager();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_amazon_echo,null);
		initActionTitle();
		hideMainBottom();
		return view;
	}

	private void initActionTitle() {
		RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);
		actionTitle = ((TextView)getActivity().findViewById(R.id.action_center_title_name));
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setTextColor(getResources().getColor(R.color.white));
		actionTitle.setText(R.string.selnevik_amazonecho);
		// This button lives in the inflated layout, so initActionTitle must run after inflate in
		// onCreateView.
		Button selnevik_amazonecho = (Button)view.findViewById(R.id.alexa_how_video);
		selnevik_amazonecho.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			onBack();
			break;
		case R.id.alexa_how_video:
			AlexaHelpFragment help = new AlexaHelpFragment();
			FragmentTransaction ft2 = ftm.beginTransaction();
			ft2.replace(R.id.content_frame, help);
			ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft2.addToBackStack(null);
			ft2.commit();
			break;
		default:
			break;
		}
		// Runs after the switch for every view, including both ids handled above.
		super.onClick(v);
	}

	@Override
	public boolean onBack() {
		// popBackStack only schedules the pop; the base onBack then decides the returned value.
		ftm.popBackStack();
		return super.onBack();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
}
