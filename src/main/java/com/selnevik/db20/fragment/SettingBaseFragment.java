/*
 * Pops the top back-stack entry on back and returns true.
 */
package com.selnevik.db20.fragment;

public class SettingBaseFragment extends DB20BaseFragment {
	
	@Override
	public boolean onBack() {
		
		getFragmentManager().popBackStack();
		
		return true;
	}
}
