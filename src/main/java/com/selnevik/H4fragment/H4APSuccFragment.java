/*
 * Shows the success screen at the end of network configuration, with a button that leaves the
 * configuration flow for MainActivity. When its view is created it hides the host's title bar,
 * title text and close icon. Clicking the button launches MainActivity with CLEAR_TOP, finishes
 * the host activity and asks AppManager to act on the activity stack, passing LoginActivity.class.
 */
package com.selnevik.H4fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.AccountManager;

public class H4APSuccFragment extends Fragment {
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
		View view = inflater.inflate(R.layout.aw1_frag_ap_succ, null);
		// The cast needs the host to be H4NetConfActivity.
		main = (H4NetConfActivity) getActivity();
		if (mApp == null)
			mApp = (MainApplication) getActivity().getApplication();
		acMger = MainApplication.AccountManager;

		ImageView finishImage = (ImageView) getActivity().findViewById(
				R.id.image_aw1_delete_close);
		TextView netconf_title = (TextView) getActivity().findViewById(
				R.id.text_aw1_netconf_title);
		RelativeLayout rl_title = (RelativeLayout) getActivity().findViewById(
				R.id.rl_title);
		rl_title.setVisibility(View.GONE);
		netconf_title.setVisibility(View.GONE);
		finishImage.setVisibility(View.GONE);
		// 下一步摁钮
		Button nextBtn = (Button) view.findViewById(R.id.btn_aw1_succ_go);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接返回首页
				Intent intent = new Intent(getActivity(), MainActivity.class);
				// CLEAR_TOP finishes any activities that sit above an existing MainActivity in the
				// task before it is shown.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// finish() does not detach this fragment at once, so getActivity() used on the
				// next lines still returns the finishing activity.
				getActivity().finish();
				AppManager.getAppManager().finishNotSpecifiedActivity(
						LoginActivity.class);
				intent = new Intent(getActivity(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		return view;
	}
}
