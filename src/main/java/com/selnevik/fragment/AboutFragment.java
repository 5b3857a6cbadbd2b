/*
 * Shows the about screen inside the host activity's content frame. When its view is created, it
 * restyles the activity's shared action bar (background, white back icon and title) and hides the
 * main bottom bar. It then makes itself the click listener for five rows and the back button. Back
 * opens the side menu through showToggle. The home row swaps the content frame to
 * SmanoaHomeFragment and keeps this screen on the back stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;

public class AboutFragment extends SelnevikBaseFragment implements View.OnClickListener{
	private RelativeLayout selnevik_home_rl,app_update_rl,
							rate_rl,visit_rl,facebook_rl;
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the base-class touch mode is reapplied each time this screen
		// comes back to the front.
		setTouchModeAboveNone();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because initView finds its rows through it, so this line must run before
		// initView.
		view = inflater.inflate(R.layout.selnevik_frag_about, null);
		// The action-bar views are looked up in the activity rather than in this fragment's view,
		// so the host layout must contain those ids or the casts and calls fail.
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}
		private void initView(){
			selnevik_home_rl=(RelativeLayout) view.findViewById(R.id.selnevik_home_rl);
			selnevik_home_rl.setOnClickListener(this);
			app_update_rl=(RelativeLayout) view.findViewById(R.id.app_update_rl);
			app_update_rl.setOnClickListener(this);
			rate_rl=(RelativeLayout) view.findViewById(R.id.rate_rl);
			rate_rl.setOnClickListener(this);
			visit_rl=(RelativeLayout) view.findViewById(R.id.visit_rl);
			visit_rl.setOnClickListener(this);
			facebook_rl=(RelativeLayout) view.findViewById(R.id.facebook_rl);
			facebook_rl.setOnClickListener(this);
		
		}

		private void initActionTitle(){
			RelativeLayout action_title_background=(RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
			action_title_background.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
			
			ImageButton actionBack=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
			actionBack.setImageResource(R.drawable.smanso_ic_back);
			actionBack.setColorFilter(getResources().getColor(R.color.white));
			// The back button now reports to this fragment, which is why onClick handles
			// action_menuAndback.
			actionBack.setOnClickListener(this);
			
			TextView actionTitle=(TextView) getActivity().findViewById(R.id.action_center_title_name);
			actionTitle.setVisibility(View.VISIBLE);
			actionTitle.setText(R.string.selnevik_main_left_about);
			actionTitle.setTextColor(getResources().getColor(R.color.white));
		}
	@Override
	public void onClick(View v) {
		FragmentTransaction ft;
		switch (v.getId()) {
		case R.id.action_menuAndback:
			showToggle();
			break;
		case R.id.selnevik_home_rl: // Selnevik_Home
			// replace together with addToBackStack(null) means pressing back pops the home
			// fragment and returns to this screen.
			ft=getActivity().getSupportFragmentManager().beginTransaction();
			SmanoaHomeFragment home_fragemt=new SmanoaHomeFragment();
			ft.replace(R.id.content_frame, home_fragemt);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		
		default:
			break;
		}
	}
	/**
	 * Passes the url to a new WebViewFragment under the argument key "URL", then shows it in the
	 * content frame with a fade and a back-stack entry, the same way the home row does.
	 */
	private void startWebFragment(String url){
		FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
		WebViewFragment web_fragemt=new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("URL",url);
		web_fragemt.setArguments(bundle);
		ft.replace(R.id.content_frame, web_fragemt);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}
	
}
