/*
 * Shows a Wi-Fi failure page whose button finishes the hosting activity, which is the only way off
 * it because this page's back-key listener does nothing.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.meltazo.h4plus.R;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.db20.activity.DB20APWifiActivity.OnBackClickListener;

public class DB20APWifiFailFragment extends Fragment {
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_ap_wifi_fail, null);
		view.findViewById(R.id.db20_wifi_fail_next).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			
		});
		// Replaces the listener that an earlier guide fragment set, so back no longer steps
		// through its pages.
		DB20APWifiActivity apWifiActivity = (DB20APWifiActivity) getActivity();
		// swallow the back key on this page
		apWifiActivity.setOnBackClickListener(new OnBackClickListener(){

			@Override
			public boolean onBack() {
				return true;
			}
		});
		return view;
	}
}
