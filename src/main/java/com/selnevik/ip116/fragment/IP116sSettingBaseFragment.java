/*
 * A back press pops the fragment back stack and reports itself handled.
 */
package com.selnevik.ip116.fragment;

/**
 * @Desc: 设置子页面处理返回键, 完成页面间相互跳转
 */
public class IP116sSettingBaseFragment extends IP116sBaseFragment {

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}
}
