/*
 * Shows the Alexa entry screen and gives the action bar and status bar the alexa_bg colour. It
 * also hides the bottom bar and the right action image. Two buttons each put a new fragment,
 * AlexaURLFragment or AmazonEchoragment, into content_frame with a fade and add it to the back
 * stack, so popping returns here. The colour and background changes made on entry are undone in
 * onBack, which does not pop the back stack itself.
 */
package com.selnevik.fragment;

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

import com.meltazo.h4plus.R;
import com.selnevik.utils.StatusBarUtils;

public class AmazonAlexaFragment extends SelnevikBaseFragment {

	private View view;
	private FragmentManager ftm;
	private Button alexaHelp;
	private TextView cloudExpDay;
	private TextView cloudTime;
	private FrameLayout contentframe;
	private ImageButton alexaUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched here and used only by onClick, which cannot run until the fragment is attached
		// to its activity.
		ftm = getActivity().getSupportFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_amazonalexa, null);
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}

	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		RelativeLayout actionBackground = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		// The action bar and status bar share this colour. onBack resets both to h4_main_live_bg.
		actionBackground.setBackgroundResource(R.color.alexa_bg);
		StatusBarUtils.setWindowStatusBarColor(getActivity(),R.color.alexa_bg);
		actionBack.setOnClickListener(this);
		contentframe = (FrameLayout) getActivity().findViewById(R.id.content_frame);
		// onBack later replaces this drawable with plain white.
		contentframe.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_main_background));
		ImageButton actionRight = (ImageButton)getActivity().findViewById(R.id.action_right_right_image);
		actionRight.setVisibility(View.GONE);
	}

	private void initView() {
		alexaUrl = (ImageButton)view.findViewById(R.id.selnevik_alexa_url);
		alexaHelp = (Button)view.findViewById(R.id.selnevik_alexa_help);
		ImageView	alexa_back = (ImageView)view.findViewById(R.id.selnevik_alexa_back);
		alexaHelp.setOnClickListener(this);
		alexaUrl.setOnClickListener(this);
		alexa_back.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action bar arrow and the in-layout back image take the same path.
		case R.id.action_menuAndback:
		case R.id.selnevik_alexa_back:
			onBack();
			break;
		case R.id.selnevik_alexa_url:
			AlexaURLFragment url = new AlexaURLFragment();
			FragmentTransaction ft2 = ftm.beginTransaction();
			ft2.replace(R.id.content_frame, url);
			ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// A null back-stack name makes this entry poppable, as AmazonEchoragment and
			// AlexaHelpFragment do, which brings this screen back.
			ft2.addToBackStack(null);
			ft2.commit();
			break;
		case R.id.selnevik_alexa_help:
			AmazonEchoragment help = new AmazonEchoragment();
			FragmentTransaction ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, help);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the shared activity views to h4_main_live_bg and a white content frame, then shows
	 * the toggle and title. It returns true without changing the back stack.
	 */
	@Override
	public boolean onBack() {
		contentframe.setBackgroundColor(getResources().getColor(R.color.white));
		RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
		showToggle();
		showActionTitle();
		return true;
	}
}
