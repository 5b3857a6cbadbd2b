/*
 * Shows the network configuration menu with two rows. The Wi-Fi row replaces the contents of
 * db20_frame with DB20WifiselectionFragment and adds that to the back stack. The reconfiguration
 * row starts DB20APWifiActivity. The shared title-bar back button pops this fragment.
 */
package com.selnevik.db20.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.utils.Log;

public class DB20NetWorkFragment extends DB20SettingBaseFragment implements View.OnClickListener{
	private View view;
	private FragmentManager ftm;
	private RelativeLayout wifi_rl, reconfiguration_rl;
	private final static Log LOG = Log.getLog();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_network, null);
		ftm = getActivity().getSupportFragmentManager();
		hideMainBottom();
		showActionTitle();
		initActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();

		// These title-bar views belong to the activity; only the back button is wired here, and
		// its click comes to this onClick.
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		TextView actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_networkconfiguration);
		actionCenterName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	private void initView(){
		wifi_rl = (RelativeLayout) view.findViewById(R.id.db20_wifi_rl);
		wifi_rl.setOnClickListener(this);
		reconfiguration_rl = (RelativeLayout) view.findViewById(R.id.db20_Reconfiguration_rl);
		reconfiguration_rl.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but committed only in the Wi-Fi branch.
		FragmentTransaction ft = ftm.beginTransaction();
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:
			ftm.popBackStack();
			break;
		case R.id.db20_wifi_rl:
			DB20WifiselectionFragment selectionFragment = new DB20WifiselectionFragment();
			ft.replace(R.id.db20_frame, selectionFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Adding the transaction to the back stack lets back, or the title-bar button, return
			// to this menu.
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.db20_Reconfiguration_rl:
			hideMainBottom();
			// Reconfiguration opens its own activity, leaving this fragment in place underneath.
			Intent intent=new Intent(getActivity(),DB20APWifiActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
