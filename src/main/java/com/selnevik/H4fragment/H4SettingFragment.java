/*
 * Shows the main settings menu as a list of rows, each opening its own settings screen in the
 * activity's content_frame, with a back button in the shared action bar. On creation it registers
 * with the event bus and calls sendGetAllBride. When a ResponseMessageEvent containing
 * "return_bridges_info" arrives, onEvent reads the cached bridge string for the current hub and
 * passes it to updateBridgeInfo. Rows open new fragments through switchFragments, which adds each
 * change to the back stack so that back returns here. Registration lasts from onCreate to
 * onDestroy, so the fragment stays subscribed while it sits on the back stack.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4hue.H4SettingHueFragment;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StatusBarUtils;

public class H4SettingFragment extends SelnevikBaseFragment implements View.OnClickListener {
	private View view;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;
	private RelativeLayout hue_rl;
	private RelativeLayout others_rl;
	private RelativeLayout siren_rl;
	private RelativeLayout push_message_rl;
	private RelativeLayout time_rl;
	private RelativeLayout myHub_rl;
	private RelativeLayout arm_rl;
	private RelativeLayout delay_rl;
	private RelativeLayout accessory_rl;
	private RelativeLayout language_rl;
	private FragmentTransaction ft;
	private FragmentManager ftm;
	private TextView menuLeftName;
	private RelativeLayout mTitlt_rl;


	private final static Log LOG = Log.getLog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the request is sent means a reply posted afterwards can reach
		// onEvent.
		EventBusFactory.getInstance().register(this);
		sendGetAllBride();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.aw1_setting_fragment, null);

		// initView must run first because it sets ftm, and the back button's click handler uses
		// ftm.
		initView();
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		// Sets the status bar to the same colour the other settings screens use for their header.
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
		actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(R.string.h4_set_setting);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		// Hidden because this menu has no right-hand action.
		actionRightEdit.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);

		}


	private void initView() {
		ftm = getActivity().getSupportFragmentManager();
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
	}


	/**
	 * Called for each ResponseMessageEvent delivered through the bus registered in onCreate. The
	 * match is by substring, so any message containing "return_bridges_info" triggers it.
	 */
	public void onEvent(ResponseMessageEvent event) {
		if (event.getMsg().contains("return_bridges_info")) {
			// The key is the hub id followed by "bridge": an id of "G1" reads "G1bridge". Null or
			// empty values are skipped below.
			String bridgeArray = mApp.getMemoryCache().get(mApp.getCache().getH4Gid()+"bridge");

			if (null != bridgeArray && bridgeArray.length() != 0) {

				updateBridgeInfo(bridgeArray);
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Each row builds a fresh fragment instance, so a sub-screen keeps no state between
		// visits.
		switch (v.getId()) {
			case R.id.my_hub_rl:
				H4SettingMyHubFragment myHubfragment = new H4SettingMyHubFragment();
				switchFragments(myHubfragment);
				break;
			case R.id.push_message_rl:
				H4NotificationsFragment pushMessFragment = new H4NotificationsFragment();
				switchFragments(pushMessFragment);
				break;
			case R.id.accessory_rl:
				H4SettingAccessoryFragment accessoryFragment = new H4SettingAccessoryFragment();
				switchFragments(accessoryFragment);
				break;
			case R.id.siren_rl:
				H4SettingSirenFragment sirenFragment = new H4SettingSirenFragment();
				switchFragments(sirenFragment);
				break;
			case R.id.arm_rl:
				H4TimedGroupFragment timedArmFragment = new H4TimedGroupFragment();
				switchFragments(timedArmFragment);
				break;
			case R.id.delay_rl:
				H4SettingDelayFragment delayFragment = new H4SettingDelayFragment();
				switchFragments(delayFragment);
				break;
			case R.id.time_rl:
				H4SettingTimeFragment timeFragment = new H4SettingTimeFragment();
				switchFragments(timeFragment);
				break;
			case R.id.language_rl:
				H4LanguageFragment languageFragment = new H4LanguageFragment();
				switchFragments(languageFragment);
				break;
			case R.id.others_rl:
				H4SettingOthersFragment othersFragment = new H4SettingOthersFragment();
				switchFragments(othersFragment);
				break;
			case R.id.hue_rl:
				H4SettingHueFragment hueFragment = new H4SettingHueFragment();
				switchFragments(hueFragment);
				break;
			case R.id.action_menuAndback:
				// The back button in the shared action bar leaves the menu by popping the top
				// entry.
				ftm.popBackStack();
				break;
			default:
				break;
		}
	}

	/**
	 * 切换Fragment
	 */
	private void switchFragments(Fragment frag) {
		// A committed transaction cannot be committed again, so each switch begins a new one and
		// replaces the one made in initView.
		ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, frag);
		// Added with no name, so popBackStack from the back button or from a child screen returns
		// to this menu.
		ft.addToBackStack(null);
		ft.commit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the event subscription made in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public boolean onBack() {
		ftm.popBackStack();// ftm是你的FragmentManager对象
		return false;
	}
}
