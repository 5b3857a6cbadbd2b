package com.selnevik.ip116.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.ip116.IP116sMainActivity;

/**
 * Base of the pages shown in IP116sMainActivity. The page on screen registers itself as the
 * activity's back listener, so the back key reaches its onBack().
 */
public class IP116sFragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		registerBack();
	}

	/**
	 * A page hidden under another one (ft.hide + ft.add) is shown again without a new onResume,
	 * so it takes the back key back here.
	 */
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
		if (getParentFragment() == null && getActivity() instanceof IP116sMainActivity) {
			((IP116sMainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	/**
	 * False leaves the back key to the activity, which moves the task to the background.
	 */
	@Override
	public boolean onBack() {
		return false;
	}
}
