/*
 * Shows recovery steps after the AP-mode Wi-Fi setup in DB20APWifiActivity has failed. Its view
 * plays a flashing animation and offers two image choices, and each choice opens a full-screen
 * confirmation dialog held in one shared field. Confirming the green choice clears the back stack
 * and restarts setup with a fresh DB20APGuideFragment after resetting its static AP flags.
 * Confirming the gray choice moves on to DB20SetWifiSuccessfullyFragment. Both transitions replace
 * the ip116s_ap_wifi_content container and are added to the back stack.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.db20.activity.DB20APWifiActivity;

public class DB20APFailDealFragment extends Fragment implements View.OnClickListener {
	private Dialog build;
	private ImageView green_flash_iv;
	private View view;
	/**
	 * The host activity's support fragment manager, used by both dialogs to swap the content
	 * container.
	 */
	private FragmentManager ftm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_ap_wifi_fail_deal, null);
		ftm = getActivity().getSupportFragmentManager();
		initViews();
		return view;
	}

	private void initViews() {
		green_flash_iv = (ImageView) view
				.findViewById(R.id.db20_wifi_deal_green_flash);
		view.findViewById(R.id.db20_wifi_deal_green_iv).setOnClickListener(this);
		view.findViewById(R.id.db20_wifi_deal_gray_iv).setOnClickListener(this);
		
		// The host must be DB20APWifiActivity or this cast throws. The listener always returns
		// true for this screen; how the activity treats that value is decided there.
		DB20APWifiActivity apWifiActivity = (DB20APWifiActivity) getActivity();
		apWifiActivity.setOnBackClickListener(new DB20APWifiActivity.OnBackClickListener() {
			@Override
			public boolean onBack() {
				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		startAnim();
	}

	@Override
	public void onDestroyView() {
		if (build != null) {
			build.dismiss();
			build = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * The image's drawable must be an AnimationDrawable; the animation is started again on every
	 * resume.
	 */
	private void startAnim() {
		AnimationDrawable anim = (AnimationDrawable) green_flash_iv
				.getDrawable();
		anim.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_wifi_deal_green_iv:
			showGreenFlashBuild();
			break;
		case R.id.db20_wifi_deal_gray_iv:
			showBlackBuild();
			break;
		default:
			break;
		}
	}

	private void showGreenFlashBuild() {
		// Only one dialog is kept; an earlier one is dismissed before the field is replaced.
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window win = build.getWindow();
		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		win.setContentView(R.layout.db20_format_dialog);

		Button bt_cancel = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button bt_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);

		TextView dialog_tv_title = (TextView) build
				.findViewById(R.id.prv_warning);
		TextView dialog_tv_describe = (TextView) build
				.findViewById(R.id.dialog_tv);
		TextView dialog_tv_detail = (TextView) build
				.findViewById(R.id.dialog_detail);
		
		dialog_tv_title.setText(R.string.selnevik_reminder);
		dialog_tv_describe.setText(R.string.db20_wifi_deal_green_describe);
		// Unlike the gray dialog, this one makes the detail text visible.
		dialog_tv_detail.setVisibility(View.VISIBLE);
		bt_ok.setText(R.string.db20_wifi_retry);
		bt_cancel.setText(R.string.selnevik_cancle);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				// The count is read once because popBackStack is asynchronous, so the count does
				// not drop during the loop. With three entries, three pops are queued, then the
				// replace below adds one entry, leaving only the new guide on the stack.
				int backStackEntryCount = ftm.getBackStackEntryCount();
				for (int i = 0; i < backStackEntryCount; i++) {
					ftm.popBackStack();
				}
				DB20APGuideFragment guide = new DB20APGuideFragment();
				// Static fields on the guide fragment are reset so the new guide sees AP as 0 and
				// isSetAp as false.
				DB20APGuideFragment.AP = 0;
				DB20APGuideFragment.isSetAp = false;
				FragmentTransaction transaction = ftm.beginTransaction();
				transaction.replace(R.id.ip116s_ap_wifi_content,
						guide);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
	}
	
	private void showBlackBuild() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window win = build.getWindow();
		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		win.setContentView(R.layout.db20_format_dialog);

		Button bt_cancel = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button bt_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);

		TextView dialog_tv_title = (TextView) build
				.findViewById(R.id.prv_warning);
		TextView dialog_tv_describe = (TextView) build
				.findViewById(R.id.dialog_tv);
		
		dialog_tv_title.setText(R.string.selnevik_reminder);
		dialog_tv_describe.setText(R.string.db20_wifi_deal_black_describe);
		bt_ok.setText(R.string.selnevik_ok);
		bt_cancel.setText(R.string.selnevik_cancle);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				// The back stack is left as is, so this screen stays below the success fragment.
				DB20SetWifiSuccessfullyFragment success = new DB20SetWifiSuccessfullyFragment();
				FragmentTransaction transaction = ftm.beginTransaction();
				transaction.replace(R.id.ip116s_ap_wifi_content,
						success);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
	}

}
