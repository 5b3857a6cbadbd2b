package com.selnevik.ip116.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.ip116.IP116sNetConfActivity;

/**
 * Base of the AP setup pages of IP116sNetConfActivity. The page handles the back key only while
 * it is resumed; once paused the activity has no listener until another page registers.
 */
public class IP116sAPBaseFragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof IP116sNetConfActivity) {
			((IP116sNetConfActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() instanceof IP116sNetConfActivity) {
			((IP116sNetConfActivity) getActivity()).setOnFragmentBackListener(null);
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
