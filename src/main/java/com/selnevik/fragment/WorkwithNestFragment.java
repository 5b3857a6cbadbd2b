/*
 * Inflates its own layout and points the host activity's back button at this fragment with a
 * different back icon; a back click calls showToggle and nothing else.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meltazo.h4plus.R;

public class WorkwithNestFragment extends SelnevikBaseFragment{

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
		View view = inflater.inflate(R.layout.selnevik_frag_workwithnest, null);
		initActionTitle();
		hideMainBottom();
		return view;
	}
	private void initActionTitle() {
		// The button comes from the host activity's layout, so that layout must be in place before
		// onCreateView runs.
		ImageButton actionBack  = (ImageButton)getActivity().findViewById(R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.action_menuAndback:
				// Only the back button is handled; clicks on any other id are ignored.
				showToggle();
				break;
			default:
				break;
		}
	}
}
