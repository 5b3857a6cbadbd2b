/*
 * Back handling for subclasses: pops the top back-stack entry and returns true.
 */
package com.selnevik.fragment;

/** 处理返回键 */
public class AccountBaseFragment extends SelnevikBaseFragment {

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}

}
