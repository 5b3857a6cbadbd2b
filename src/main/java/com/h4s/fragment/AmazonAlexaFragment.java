/*
 * Alexa entry screen with two choices. Help opens AmazonEchoragment and the link button opens
 * AlexaURLFragment, each by replacing content_frame and adding to the back stack, so popping
 * returns here. On creation it recolours the shared action bar, the status bar and the content
 * frame background. onBack reverses this: it sets the frame back to white and the bar and status
 * bar back to H4TitltColor, then calls showToggle and showActionTitle. onBack does not pop the
 * back stack itself.
 */
package com.h4s.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h4s.StatusBarUtils;
import com.module.h4s.R;

/**
 * ClassName: AmazonAlexaFragment
 * Function: Amazon Alexa
 */
public class AmazonAlexaFragment extends SelnevikBaseFragment {

	private View view;
	private FragmentManager ftm;
	private ImageButton alexaUrl;
	private Button alexaHelp;
	private TextView cloudTime;
	private TextView cloudExpDay;
	private FrameLayout contentframe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Taken here and used only by click handlers, which cannot fire before the view exists.
		ftm = getActivity().getSupportFragmentManager();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_amazonalexa, null);
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}
	
	private void initActionTitle(){
		ImageButton  menuAndback=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		menuAndback.setImageResource(R.drawable.selnevik_ic_back);
		RelativeLayout actionbar=(RelativeLayout)getActivity().findViewById(R.id.action_title_background);
		actionbar.setBackgroundResource(R.color.color_27394c);
		// The Alexa colour stays in effect until onBack sets H4TitltColor again.
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.alexa_bg);
		menuAndback.setOnClickListener(this);
		contentframe=(FrameLayout)getActivity().findViewById(R.id.content_frame);
		// The frame is a host activity view, so this background persists until onBack resets it to
		// white.
		contentframe.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_main_background));
		ImageButton action_right_right_image=(ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		action_right_right_image.setVisibility(View.GONE);
		
	}
	
	private void initView(){
		
		alexaUrl=(ImageButton) view.findViewById(R.id.selnevik_alexa_url);
		alexaHelp=(Button) view.findViewById(R.id.selnevik_alexa_help);
		ImageView alexaback=(ImageView) view.findViewById(R.id.selnevik_alexa_back);
		alexaHelp.setOnClickListener(this);
		alexaUrl.setOnClickListener(this);
		alexaback.setOnClickListener(this);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
	
	

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// The action-bar button and the back image run the same restore steps as a system back press.
		if (vId == R.id.action_menuAndback || vId == R.id.selnevik_alexa_back) {
			onBack();
		} else if (vId == R.id.selnevik_alexa_help) {
		
			// Because of replace plus addToBackStack(null), popping later recreates this
			// fragment's view, and onCreateView re-applies the Alexa styling.
			AmazonEchoragment alexahelp=new AmazonEchoragment();
			FragmentTransaction menuFt = ftm.beginTransaction();
			menuFt.replace(R.id.content_frame, alexahelp);
			menuFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			menuFt.addToBackStack(null);
			menuFt.commit();

		} else if (vId == R.id.selnevik_alexa_url) {
			AlexaURLFragment alexaurl=new AlexaURLFragment();
			FragmentTransaction menuFt2 = ftm.beginTransaction();
			menuFt2.replace(R.id.content_frame, alexaurl);
			menuFt2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			menuFt2.addToBackStack(null);
			menuFt2.commit();
			
		}
	}
	
	@Override
	public boolean onBack() {
		contentframe.setBackgroundColor(getResources().getColor(R.color.color_FFFFFFFF));
		RelativeLayout actionbar=(RelativeLayout)getActivity().findViewById(R.id.action_title_background);
		actionbar.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);
		showToggle();
		showActionTitle();
		return true;
	}

}
