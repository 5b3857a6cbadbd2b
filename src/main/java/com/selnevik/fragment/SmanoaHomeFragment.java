/*
 * Builds a screen from its own layout and restyles the host activity's shared title bar for it:
 * background and status bar colour, a white back icon, a visible white title and a hidden
 * right-hand button. It also fills in the app version and handles two clicks. One click opens
 * SeviceTermsActivity. The other goes back through onBack, which calls showToggle before the base
 * class handles it.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.activity.SeviceTermsActivity;
import com.selnevik.utils.StatusBarUtils;

public class SmanoaHomeFragment extends SelnevikBaseFragment implements View.OnClickListener{
	/**
	 * Assigned in onCreateView before initActionTitle runs, because that method looks up the
	 * version and terms views inside this view.
	 */
	private View view = null;
	private TextView actionTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_abount_home, null);
		initActionTitle();
		hideMainBottom();
		return view;
	}
	private void initActionTitle() {
		// These lookups go through the host activity, not this fragment's view, so the activity's
		// title bar must already exist when onCreateView runs; a missing id gives null and the
		// following call then throws.
		RelativeLayout mTitlt_rl = (RelativeLayout)getActivity().findViewById(R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
		ImageButton actionBack  = (ImageButton)getActivity().findViewById(R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);
		
		actionTitle = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setTextColor(getResources().getColor(R.color.white));
		actionTitle.setText(R.string.selnevik_main_left_about_aboutus);
		
		ImageButton ib_rightmsg  = (ImageButton)getActivity().findViewById(R.id.action_right_right_image);
		ib_rightmsg.setVisibility(View.GONE);
		
		ImageView selnevikH4Logo_imageView1 = (ImageView)view.findViewById(R.id.imageView1);
		
		TextView selnevik_version_tv = (TextView)view.findViewById(R.id.selnevik_version_tv);
		String version = getResources().getString(R.string.app_version);

		// With app_version holding 1.2, the label reads "V 1.2".
		selnevik_version_tv.setText("V "+version);

		TextView serviceTerms_tv = (TextView)view.findViewById(R.id.serviceTerms_tv);
		serviceTerms_tv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.serviceTerms_tv:
				Intent Serviceintent=new Intent(getActivity(), SeviceTermsActivity.class);
				// The receiving activity gets this extra as the string "1", not as a boolean or
				// int.
				Serviceintent.putExtra("isService","1");
				startActivity(Serviceintent);
				break;
			case R.id.action_menuAndback:
				this.onBack();
				break;
			default:
				break;
		}
		// Runs after the switch for every click, including the two handled ids.
		super.onClick(v);
	}

	@Override
	public boolean onBack() {
		showToggle();
		return super.onBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
}
