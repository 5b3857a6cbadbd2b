/*
 * Shows the main settings menu, where each row opens its detail fragment in the activity's
 * content_frame. Each detail fragment is added to the back stack, so back returns to this menu.
 * onCreate calls sendGetAllBride once. While resumed, the fragment listens on
 * "key_device_info_msg". When a message for the current hub gid contains "return_bridges_info", it
 * takes the bridges string cached under that gid plus "bridge" and passes it to
 * H4sCtrl.updateBridgeInfo. It also sets the activity's action bar title and status bar color, and
 * gives the bar a back button that pops the activity's back stack.
 */
package com.h4s.H4fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4hue.H4SettingHueFragment;
import com.h4s.H4sCtrl;
import com.h4s.StatusBarUtils;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

public class H4SettingFragment extends SelnevikBaseFragment implements View.OnClickListener {
	private static final Log LOG = Log.getLog();

	private View view;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;
	private TextView menuLeftName;
	private RelativeLayout mTitlt_rl;

	private RelativeLayout myHub_rl;
	private RelativeLayout accessory_rl;
	private RelativeLayout siren_rl;
	private RelativeLayout arm_rl;
	private RelativeLayout delay_rl;
	private RelativeLayout time_rl;
	private RelativeLayout others_rl;
	private RelativeLayout language_rl;
	private RelativeLayout push_message_rl;
	private RelativeLayout hue_rl;
	private FragmentManager ftm;
	private FragmentTransaction ft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendGetAllBride();
	}

	/**
	 * Ignores messages whose device id differs from the cached gid, and messages whose text lacks
	 * "return_bridges_info". The bridge data is not read from the message itself but from
	 * H4sCtrl's memory cache. For gid "G1" the key is "G1bridge". A null or empty entry skips the
	 * update.
	 */
	private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
		@Override
		public void onChanged(@Nullable ResqMsg deviceInfoMsg) {
			LOG.e("----KEY_DEVICE_INFO_MSG----"+deviceInfoMsg);
			String deviceId = deviceInfoMsg.getDeviceId();
			String allInfo = deviceInfoMsg.getMsg();
			String mGid = H4sCtrl.getCache().getH4Gid();
			if (deviceId.equals(mGid)) {
				if (allInfo.contains("return_bridges_info")) {
					String bridges = H4sCtrl.getMemoryCache().get(mGid+"bridge");
					if (bridges != null && bridges.length() != 0) {
						H4sCtrl.updateBridgeInfo(bridges);
					}
				}
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned to the field before initView runs, because initView looks up every row through
		// this field.
		view = inflater.inflate(R.layout.aw1_setting_fragment, null);
		initView();
		initActionTitle();
		return view;
	}

	private void onLiveDataEventRemove() {
		LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
	}

	private void onLiveDataEventForever() {
		LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
	}
	
	private void initActionTitle() {
		// Colors the status bar to match the H4 title bar.
		StatusBarUtils.setWindowStatusBarColor(getActivity(),StatusBarUtils.H4TitltColor);
		actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
		title.setText(R.string.h4_set_setting);
		actionBack.setImageResource(R.drawable.selnevik_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
		actionRightEdit.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
	}

	private void initView() {
		// Uses the activity's manager, so the detail screens replace this fragment in the
		// activity's content_frame.
		ftm =getActivity().getSupportFragmentManager();
		ft = ftm.beginTransaction();
		myHub_rl = (RelativeLayout) view.findViewById(R.id.my_hub_rl);
		accessory_rl = (RelativeLayout) view.findViewById(R.id.accessory_rl);
		push_message_rl = (RelativeLayout) view.findViewById(R.id.push_message_rl);
		siren_rl = (RelativeLayout) view.findViewById(R.id.siren_rl);
		arm_rl = (RelativeLayout) view.findViewById(R.id.arm_rl);
		delay_rl = (RelativeLayout) view.findViewById(R.id.delay_rl);
		time_rl = (RelativeLayout) view.findViewById(R.id.time_rl);
		others_rl = (RelativeLayout) view.findViewById(R.id.others_rl);
		language_rl = (RelativeLayout) view.findViewById(R.id.language_rl);
		hue_rl = (RelativeLayout) view.findViewById(R.id.hue_rl);
		myHub_rl.setOnClickListener(this);
		push_message_rl.setOnClickListener(this);
		accessory_rl.setOnClickListener(this);
		siren_rl.setOnClickListener(this);
		arm_rl.setOnClickListener(this);
		delay_rl.setOnClickListener(this);
		time_rl.setOnClickListener(this);
		others_rl.setOnClickListener(this);
		language_rl.setOnClickListener(this);
		hue_rl.setOnClickListener(this);


	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the removal in onStop, so cached bridge info is applied only between
		// onResume and onStop.
		onLiveDataEventForever();

	}
	@Override
	public void onStop() {
		super.onStop();
		onLiveDataEventRemove();
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_menuAndback) {
			ftm.popBackStack();
		}else if (id == R.id.push_message_rl){
			switchFragments(new H4NotificationsFragment());
		}else if (id == R.id.my_hub_rl){
			switchFragments(new H4SettingMyHubFragment());
		}else if (id == R.id.accessory_rl){
			switchFragments(new H4SettingAccessoryFragment());
		}else if (id == R.id.siren_rl){
			switchFragments(new H4SettingSirenFragment());
		}else if (id == R.id.arm_rl){
			// The arm row opens H4TimedGroupFragment.
			switchFragments(new H4TimedGroupFragment());
		} else if (id == R.id.delay_rl){
			switchFragments(new H4SettingDelayFragment());
		}else if (id == R.id.time_rl){
			switchFragments(new H4SettingTimeFragment());
		}else if (id == R.id.language_rl){
			switchFragments(new H4LanguageFragment());
		}else if (id == R.id.others_rl){
			switchFragments(new H4SettingOthersFragment());
		}else if (id == R.id.hue_rl){
			switchFragments(new H4SettingHueFragment());
		}
	}

	/**
	 * Begins a new transaction on every call because a FragmentTransaction can be committed only
	 * once. Reusing the one from initView would fail on the second switch. addToBackStack(null)
	 * lets popBackStack return to this menu.
	 */
	private void switchFragments(Fragment fragment) {
		ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return false;
	}

}
