/*
 * Builds the device-adding screen that offers a scan action, inside the network-configuration
 * activity. When its view is created, it hides the host activity's title bar and wires two image
 * buttons. The back button pops this fragment's back stack. The scan button puts a CaptureFragment
 * in the shared container and records the change on the back stack, so this screen comes back
 * afterwards.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.database.AccountManager;
import com.selnevik.fragment.CaptureFragment;

public class H4APGSMFragment extends Fragment {
	private H4NetConfActivity main;
	// 公共数据管理者
	public AccountManager acMger;
	private MainApplication mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.h4_ap_gsm_add_device, null);
		// The cast needs the host to be H4NetConfActivity, otherwise it throws ClassCastException.
		main = ((H4NetConfActivity) getActivity());

		// onCreateView runs again each time this fragment returns from the back stack, so the
		// application object is looked up only the first time.
		if (mApp == null)
			mApp = (MainApplication) getActivity().getApplication();
		acMger = MainApplication.AccountManager;

		// 隐藏顶部标题栏
		RelativeLayout rl_title = (RelativeLayout) getActivity().findViewById(
				R.id.rl_title);
		// The host layout must contain rl_title, since setVisibility is called on the result
		// directly.
		rl_title.setVisibility(View.GONE);

		// 返回摁钮
		ImageView title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// 扫描二维码
		ImageView add_gsm_scan = (ImageView) view
				.findViewById(R.id.add_gsm_scan);
		add_gsm_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager ftm = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = ftm.beginTransaction();
				CaptureFragment capture = new CaptureFragment();
				// Replacing removes this fragment's view from frame_root_net_config. Adding the
				// transaction to the back stack lets a pop restore this screen and re-run
				// onCreateView.
				ft.replace(R.id.frame_root_net_config, capture);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		return view;
	}
}
