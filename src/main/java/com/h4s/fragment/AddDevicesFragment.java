/*
 * Shows a menu of device types to add, and each tapped row opens that device's setup screen. The
 * H4 row starts H4NetConfActivity directly, while the IP116, DB20 and WDB80 rows are opened
 * through StartModuleActivity by a "module/Activity" path string. The fragment restyles the host
 * activity's shared action bar and routes its back button to its own onClick. The language check
 * in onCreate must run before onCreateView, because it decides whether the DB20 row is hidden.
 * onResume reads a shared success flag from H4sCtrl's memory cache, calls showToggle if it is set,
 * and clears it so this happens once per add.
 */
package com.h4s.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.FCI;
import com.base.utils.task.StartModuleActivity;
import com.h4s.H4sCtrl;
import com.h4s.StatusBarUtils;
import com.h4s.activity.H4NetConfActivity;
import com.module.h4s.R;

/**
 * ClassName: AddDevicesFragment
 * Function: Add devices menu
 */
public class AddDevicesFragment extends SelnevikBaseFragment implements View.OnClickListener{
	private View view;
	private FragmentManager ftm;
	/**
	 * Set once in onCreate and read only in onCreateView; true when FCI reports the language "cn".
	 */
	private boolean LanguageCN=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ftm = getActivity().getSupportFragmentManager();
		if(FCI.getLanguage(getActivity()).equals("cn")){
			LanguageCN=true;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_add_devicestype, null);
		// The action bar belongs to the host activity, not to this layout, so its views are looked
		// up through getActivity().
		initActionTitle();
		hideMainBottom();
		RelativeLayout add_h4_device_rl=(RelativeLayout) view.findViewById(R.id.add_h4_device_rl);
		RelativeLayout add_ip116_device_rl=(RelativeLayout) view.findViewById(R.id.add_ip116_device_rl);
		RelativeLayout add_wdb80_device_rl=(RelativeLayout) view.findViewById(R.id.add_wdb80_device_rl);
		add_h4_device_rl.setOnClickListener(this);
		add_ip116_device_rl.setOnClickListener(this);
		add_wdb80_device_rl.setOnClickListener(this);
		RelativeLayout add_db20_device_rl=(RelativeLayout) view.findViewById(R.id.add_db20_device_rl);
		add_db20_device_rl.setOnClickListener(this);
		// For "cn" the DB20 row keeps its listener but is GONE, so it cannot be tapped.
		if(LanguageCN){
			add_db20_device_rl.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Restyles the activity-wide action bar: dark background, status bar colour, a white back
	 * arrow wired to this fragment, and the add-device title. The right-hand image is given an
	 * icon but left hidden.
	 */
	private void initActionTitle(){
		RelativeLayout actionbar=(RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		actionbar.setBackgroundColor(getResources().getColor(R.color.color_2D3762));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);
		ImageButton  menuAndback=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		menuAndback.setImageResource(R.drawable.selnevik_ic_back);
		menuAndback.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
		menuAndback.setOnClickListener(this);
		TextView name=(TextView) getActivity().findViewById(R.id.action_center_title_name);
		name.setVisibility(View.VISIBLE);
		name.setText(R.string.selnevik_main_add_device);
		name.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
		
		ImageButton  action_right_right_image=(ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		action_right_right_image.setImageResource(R.drawable.aw1_net_delete_close);
		action_right_right_image.setVisibility(View.GONE);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		ftm.beginTransaction();
		int vId = v.getId();
		// The back arrow and the right image both lead to showToggle.
		if (vId == R.id.action_menuAndback || vId == R.id.action_right_right_image) {
			showToggle();
		} else if (vId == R.id.add_h4_device_rl) {
			// Resets the static H4sCtrl flag before each launch from this menu, so a value left by
			// another path does not carry into the config activity.
			H4sCtrl.isSetWifiFromSetting = false;
			startActivity(new Intent(getActivity(), H4NetConfActivity.class));
		} else if (vId == R.id.add_ip116_device_rl) {
			// These device modules are started by a path string instead of a class reference, so
			// this fragment needs no compile-time link to them.
			StartModuleActivity.turn2Acitivity(getActivity(),"module_ip116s/IP116sNetConfActivity");
		} else if (vId == R.id.add_db20_device_rl) {
			StartModuleActivity.turn2Acitivity(getActivity(), "module_prisaTec/DB20APWifiActivity");
		} else if (vId == R.id.add_wdb80_device_rl) {
			StartModuleActivity.turn2Acitivity(getActivity(), "module_qWdb80/AddDeviceActivity");
		}
        
	}
	
	public void onResume() {
		super.onResume();
		showActionTitle();
		setTouchModeAboveNone();
		// Another screen sets isAddSuccess after a device is added. Returning here then runs
		// showToggle and resets the flag, so a later resume does not repeat it.
		if(H4sCtrl.getMemoryCache().isAddSuccess){
			showToggle();
			H4sCtrl.getMemoryCache().isAddSuccess = false;
		}
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

}
