/*
 * Lets the user choose which kind of device to add. The H4, IP116 and DB20 rows each start their
 * own setup activity, and the addDeviceTDC image opens CaptureFragment in the content frame. The
 * fragment is registered on the event bus only while its view exists. During that time a
 * DB20WifiSetEvent replaces the content with H4MainFragment. The DB20 row is hidden when the
 * reported system language is "cn".
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4MainFragment;
import com.selnevik.SystemUtility;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.event.DB20WifiSetEvent;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StatusBarUtils;

public class AddDevicesFragment extends SelnevikBaseFragment implements
		View.OnClickListener{
	private View view;
	private FragmentManager ftm;
	/**
	 * Read once in onCreate; the row visibility in onCreateView depends on this value being set
	 * first.
	 */
	private boolean LanguageCN = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ftm = getActivity().getSupportFragmentManager();
		// An exact, case-sensitive match, so for example "CN" or "zh" still leaves the DB20 row
		// visible.
		LanguageCN = SystemUtility.getLanguage().equals("cn") ? true : false;
		Log.e("", "LanguageCN===" + SystemUtility.getLanguage());
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with unregister in onDestroyView, so each view creation registers once and events
		// arrive only while the view exists. Moving either end breaks that balance.
		EventBusFactory.getInstance().register(this);
		view = inflater.inflate(R.layout.selnevik_frag_add_devicestype, null);
		initActionTitle();
		hideMainBottom();
		RelativeLayout addH4 = (RelativeLayout) view
				.findViewById(R.id.add_h4_device_rl);
		RelativeLayout addIp116 = (RelativeLayout) view
				.findViewById(R.id.add_ip116_device_rl);
		ImageView addDeviceTDC = (ImageView) view
				.findViewById(R.id.addDeviceTDC);
		addH4.setOnClickListener(this);
		addIp116.setOnClickListener(this);
		addDeviceTDC.setOnClickListener(this);
		RelativeLayout add_db20_device_rl = (RelativeLayout) view
				.findViewById(R.id.add_db20_device_rl);
		add_db20_device_rl.setOnClickListener(this);
		if (LanguageCN) {
			add_db20_device_rl.setVisibility(View.GONE);
		}
		return view;
	}
	private void initActionTitle(){
		RelativeLayout action_title_background=(RelativeLayout)  getActivity().findViewById(R.id.h4_actionBar_rlt);
		action_title_background.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(),R.color.h4_main_live_bg);
		ImageButton actionBack=(ImageButton)  getActivity().findViewById(R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);
		
		TextView actionTitle=(TextView)  getActivity().findViewById(R.id.action_center_title_name);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(R.string.selnevik_main_add_device);
		actionTitle.setTextColor(getResources().getColor(R.color.white));
		
		ImageButton actionRightEdit=(ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionRightEdit.setImageResource(R.drawable.aw1_net_delete_close);
		actionRightEdit.setVisibility(View.GONE);
		
	}
	//添加
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the addDeviceTDC case uses and commits this transaction; the other cases leave it
		// untouched.
		FragmentTransaction ft = ftm.beginTransaction();
		switch (v.getId()) {
			// The back button and the right action image share one handler that opens the side
			// menu.
			case R.id.action_menuAndback:
			case R.id.action_right_right_image:
				showToggle();
				break;
			case R.id.add_h4_device_rl:
				// The flag is cleared before H4 setup starts, so that flow begins with it set to
				// false when entered from this screen.
				mApp.isSetWifiFromSetting = false;
				startActivity(new Intent(getActivity(), H4NetConfActivity.class));
				break;
			case R.id.add_ip116_device_rl:
				startActivity(new Intent(getActivity(), IP116sNetConfActivity.class));
				break;
			case R.id.add_db20_device_rl:
				Intent db20Intent = new Intent(getActivity(),DB20APWifiActivity.class);
				startActivity(db20Intent);
				break;
			// CaptureFragment replaces the content frame with a fade and a back-stack entry, so
			// pressing back returns to this chooser.
			case  R.id.addDeviceTDC:
				CaptureFragment capture=new CaptureFragment();
				ft.replace(R.id.content_frame,capture);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				break;
			default:
				break;
		}
	}
	
	/**
	 * The event bus delivers this on the main thread because of its method-name convention, which
	 * is why it can touch fragments directly.
	 */
	public void onEventMainThread(DB20WifiSetEvent e) {
		Log.e("dd", "DevicesListFragment...............");
		H4MainFragment aw1MainFragment = new H4MainFragment();
		FragmentTransaction ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, aw1MainFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		// commitAllowingStateLoss is used because the event can arrive after the activity has
		// saved its state, where a plain commit would throw IllegalStateException.
		ft.commitAllowingStateLoss();
		
	}
	@Override
	public void onResume() {
			super.onResume();
			// The action title and the touch mode are reapplied on every resume, not only when the
			// view is created.
			showActionTitle();
			setTouchModeAboveNone();
		}
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			EventBusFactory.getInstance().unregister(this);
		}
}
