package com.selnevik.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.MainActivity;

/**
 * Base of the main screen's fragments. The fragment in front takes the back key: on resume it
 * registers itself with MainActivity, which then calls onBack() first.
 */
public class SelnevikFragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	/**
	 * Returns true: the back key is taken here and MainActivity does nothing more. A screen that
	 * leaves on back pops the back stack itself before calling this.
	 */
	@Override
	public boolean onBack() {
		return true;
	}
}
