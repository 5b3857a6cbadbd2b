package com.selnevik.ip116.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.activity.MainActivity;
import com.selnevik.ip116.IP116sNetConfActivity;

/**
 * Page shown when the camera did not come online within the AP setup time. It gives the tips to
 * check; "retry" starts the setup again from the guide, "ok" leaves the setup. It is also opened
 * inside MainActivity from the left menu, where "ok" returns to the device list.
 */
public class IP116sAPFailedFragment extends IP116sAPBaseFragment implements View.OnClickListener {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_ap_failed, null);
		TextView tips_tv = (TextView) view.findViewById(R.id.ip116s_ap_failed_tips_tv);
		tips_tv.setText(R.string.ip116s_ap_failed_tips);
		Button retry_btn = (Button) view.findViewById(R.id.ip116s_ap_failed_retry_btn);
		retry_btn.setText(R.string.selnevik_retry);
		retry_btn.setOnClickListener(this);
		Button ok_btn = (Button) view.findViewById(R.id.ip116s_ap_failed_ok_btn);
		ok_btn.setText(R.string.selnevik_ok);
		ok_btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_ap_failed_retry_btn:
			// A new setup activity starts from the first guide page.
			FragmentActivity activity = getActivity();
			resetGuide();
			startActivity(new Intent(activity, IP116sNetConfActivity.class));
			if (activity instanceof IP116sNetConfActivity) {
				activity.finish();
			}
			break;
		case R.id.ip116s_ap_failed_ok_btn:
			onBack();
			break;
		default:
			break;
		}
	}

	/**
	 * The same reset the setup's own back button does before it closes.
	 */
	private void resetGuide() {
		IP116sAPGuideFragment.isSetAp = false;
		IP116sAPGuideFragment.AP = 0;
		IP116sAPGuideFragment.pageCount = 1;
	}

	@Override
	public boolean onBack() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).startDevicesListFragment();
		} else if (getActivity() != null) {
			resetGuide();
			getActivity().finish();
		}
		return true;
	}
}
