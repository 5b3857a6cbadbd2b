/*
 * Shows the terms page with two rows, each opening SeviceTermsActivity with an "isService" extra
 * that selects the document. The terms row is hidden when the language is exactly "cn". The back
 * arrow calls onBack, which pops the back stack to return to the fragment that added this page.
 * setActionTitle runs before inflate and again in initActionTitle.
 */
package com.h4s.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.FCI;
import com.h4s.StatusBarUtils;
import com.h4s.activity.SeviceTermsActivity;
import com.module.h4s.R;

public class ServiceTermsFragment extends SelnevikBaseFragment implements View.OnClickListener{
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setActionTitle();
		view = inflater.inflate(R.layout.selnevik_frag_more_serviceterms, null);
		initActionTitle();
		hideMainBottom();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		RelativeLayout reler = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		reler.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);

		ImageButton back = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		back.setImageResource(R.drawable.selnevik_ic_back);
		back.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
		back.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
		title.setText(R.string.selnevik_main_left_about_more);
		// Rows are looked up in view, so this method must run after inflate in onCreateView.
		final RelativeLayout terms = (RelativeLayout) view.findViewById(R.id.more_terms_and_conditions);
		terms.setOnClickListener(this);
		RelativeLayout policy = (RelativeLayout) view.findViewById(R.id.more_privacy_policy);
		policy.setOnClickListener(this);
		String language = FCI.getLanguage(getActivity());
		// Exact match on "cn" only; "zh" or any other value keeps the terms row visible.
		if (language.equals("cn")) {
			terms.setVisibility(View.GONE);
		}else {
			terms.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_menuAndback) {
			onBack();
		}else if (id == R.id.more_terms_and_conditions) {
			Intent intent = new Intent(getActivity(), SeviceTermsActivity.class);
			// The extra is the String "1" for terms and "2" for privacy, so the activity must read
			// it as a string, not an int.
			intent.putExtra("isService", "1");
			startActivity(intent);
		}else if (id == R.id.more_privacy_policy) {
			Intent intent = new Intent(getActivity(), SeviceTermsActivity.class);
			intent.putExtra("isService", "2");
			startActivity(intent);
		}
	}
	@Override
	public boolean onBack() {
		// Pops the entry added when this page was opened, bringing back the previous screen; the
		// base class supplies the return value.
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
