/*
 * Page shown in place of live video when a shared user's access period has ended: it shows fixed
 * text and the camera name as title. The back arrow and the back key both call IP116Finish, which
 * leaves the camera.
 */
package com.selnevik.ip116.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;

/**
 * Shown instead of the live video when a shared user's access period is over
 * (DateUtils.myChecAuthDate). It only tells so; the back button leaves the camera.
 */
public class IP116AuthFragment extends IP116sBaseFragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_auth, null);
		showActionTitle();
		initActionTitle();
		TextView auth_tv = (TextView) view.findViewById(R.id.ip116s_auth_tv);
		auth_tv.setText(R.string.ip116s_auth_expired);
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_name);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only view wired to this listener here.
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		IP116Finish();
		// True, so the activity does nothing further with the back key.
		return true;
	}
}
