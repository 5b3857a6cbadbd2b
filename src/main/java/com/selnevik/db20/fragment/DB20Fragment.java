package com.selnevik.db20.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.DB20MainActivity;

/**
 * Root of the doorbell fragments. The fragment on screen registers itself with DB20MainActivity
 * as the back listener, so the Back key reaches its onBack().
 */
public class DB20Fragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			registerBack();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && isResumed()) {
			registerBack();
		}
	}

	/**
	 * Pages nested in another page (the album's tabs) leave the back key to their parent.
	 */
	private void registerBack() {
		if (getParentFragment() == null && getActivity() instanceof DB20MainActivity) {
			((DB20MainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	/**
	 * Back key: true when the fragment handled it; false lets the activity go to the background.
	 */
	@Override
	public boolean onBack() {
		return false;
	}
}
