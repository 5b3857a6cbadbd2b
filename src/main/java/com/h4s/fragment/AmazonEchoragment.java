/*
 * Info page for Amazon Echo. It recolours the shared action bar and sets its title, and its how-to
 * button pushes AlexaHelpFragment into content_frame on the back stack. Every click is handled
 * locally first and then passed to super.onClick. Back pops the back stack and then returns
 * whatever the base onBack returns.
 */
package com.h4s.fragment;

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

import com.h4s.StatusBarUtils;
import com.module.h4s.R;

/**
 * ClassName: AmazonEchoragment
 * Function: Amazon Echo
 */
public class AmazonEchoragment extends SelnevikBaseFragment  implements View.OnClickListener{
	private View view;
	private FragmentManager ftm;
	private TextView actionTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained in onCreate so that it exists before any click handler can use it.
		ftm = getActivity().getSupportFragmentManager();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_amazon_echo, null);
		// Must follow the inflate above, because initActionTitle looks up alexa_how_video inside
		// view.
		initActionTitle();
		hideMainBottom();

		return view;
	}
	
	private void initActionTitle(){
		RelativeLayout action_title_background=(RelativeLayout)getActivity().findViewById(R.id.action_title_background);
		action_title_background.setBackgroundColor(getResources().getColor(R.color.color_2D3762));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);
		ImageButton  menuAndback=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		menuAndback.setImageResource(R.drawable.ip116s_ic_back);
		menuAndback.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
		menuAndback.setOnClickListener(this);
		actionTitle=(TextView) getActivity().findViewById(R.id.action_center_title_name);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
		actionTitle.setText(R.string.selnevik_amazonecho);
		Button alexa_how_video=(Button) view.findViewById(R.id.alexa_how_video);
		alexa_how_video.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.action_menuAndback) {
			onBack();
		} else if (vId == R.id.alexa_how_video) {
			AlexaHelpFragment amazonHelp=new AlexaHelpFragment();
			FragmentTransaction menuFt2 = ftm.beginTransaction();
			menuFt2.replace(R.id.content_frame, amazonHelp);
			menuFt2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			menuFt2.addToBackStack(null);
			menuFt2.commit();
		}
        // Runs after the local handling for every click, including back.
        super.onClick(v);
	}
	
	@Override
	public boolean onBack() {
		// The pop happens first, then the base class's own back handling decides the return value.
		ftm.popBackStack();
		return super.onBack();
	}
	
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

}
