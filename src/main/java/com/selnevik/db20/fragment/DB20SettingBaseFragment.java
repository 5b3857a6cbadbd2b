package com.selnevik.db20.fragment;

/**
 * Base of the doorbell settings pages: Back leaves the page by one pop of the back stack.
 */
public class DB20SettingBaseFragment extends DB20BaseFragment {

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		// 返回键已处理
		return true;
	}
}
