/*
 * Settings screen for one Hue bridge, whose id comes from mApp.K1HueBean (-1 means none). onCreate
 * clears the cached lights, scenes and rooms and requests all bridges. Replies come back through
 * onEvent, which parses them by action and refills the caches. After bridge info it sends message
 * 2, and the handler then requests lights and rooms and shows the four mode rows, or shows the
 * no-bridge text instead. Tapping a mode row sends a bridge setting with an event code and opens
 * HueModeFragment with that code. If a reply reported the bridge unreachable, the row shows a
 * notice dialog instead. Delete asks for confirmation, sends the delete, pops back and requests
 * the bridge list again.
 */
package com.selnevik.H4hue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingHueFragment extends SelnevikBaseFragment implements
		OnClickListener {

	private FragmentManager fm;
	private FragmentTransaction ft;
	private View view;
	private RelativeLayout hue_disarm_rl, hue_arm_rl, hue_home_rl,
			hue_alarm_rl;
	private LinearLayout hue_mode_lit;
	private TextView no_hue_tv;
	private Button delete_hue;
	private Dialog build;
	/**
	 * Set when a hue reply mentions "bridge network unreachable" or "bridge not in LAN"; nothing
	 * here sets it back to false.
	 */
	private boolean isBridgeNetwor;
	/**
	 * The bridge id sent with settings; -1 means no bridge.
	 */
	private int hueID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so no data from an earlier bridge remains; the update methods refill them from
		// replies.
		mApp.k1HueLightMap.clear();
		mApp.k1HueSceneList.clear();
		mApp.k1HueWhereMap.clear();
		EventBusFactory.getInstance().register(this);
		hueID = mApp.K1HueBean.getHueID();
		// The reply arrives through onEvent and ends by sending handler message 2.
		sendGetAllBride();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		view = inflater.inflate(R.layout.h4_fragment_setting_hue, null);
		initActionTitle();
		initView();
		// Runs the id check once the views exist, so the rows or the no-bridge text match the
		// current bridge at once.
		handler.sendEmptyMessage(2);
		return view;
	}

	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		TextView titleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(getString(R.string.selnevik_set_hue_add));
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setVisibility(View.GONE);
		// The back button is handled in onClick, which pops the back stack.
		actionBack.setOnClickListener(this);
	}
	private void initView() {
		RelativeLayout add_hue_rl = (RelativeLayout) view
				.findViewById(R.id.add_hue_rl);
		add_hue_rl.setOnClickListener(this);

		hue_mode_lit = (LinearLayout) view.findViewById(R.id.hue_mode_lit);
		no_hue_tv = (TextView) view.findViewById(R.id.no_hue);
		delete_hue = (Button) view.findViewById(R.id.delete_hue);
		hue_disarm_rl = (RelativeLayout) view.findViewById(R.id.hue_disarm_rl);
		hue_arm_rl = (RelativeLayout) view.findViewById(R.id.hue_arm_rl);
		hue_home_rl = (RelativeLayout) view.findViewById(R.id.hue_home_rl);
		hue_alarm_rl = (RelativeLayout) view.findViewById(R.id.hue_alarm_rl);
		hue_disarm_rl.setOnClickListener(this);
		hue_arm_rl.setOnClickListener(this);
		hue_home_rl.setOnClickListener(this);
		hue_alarm_rl.setOnClickListener(this);
		delete_hue.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_hue_rl:
			HueAddFragment hueAddFragment = new HueAddFragment();
			ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, hueAddFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.hue_disarm_rl:
			// All four mode rows follow the same pattern. If the bridge is unreachable, they show
			// a notice. Otherwise they send {"bridgeid": id, "event": code} and open the mode
			// screen with that code as a string. Disarm uses 12, arm 13, home 14 and alarm 10.
			if (isBridgeNetwor) {
				showBuild();
			} else {
				JSONObject jsonObjectDisarm = new JSONObject();
				try {
					jsonObjectDisarm.put("bridgeid", hueID);
					jsonObjectDisarm.put("event", 12);
					sendGstBrideSetting(jsonObjectDisarm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The mode screen opens whatever the send does.
				stardModeFragment("12");
			}
			break;
		case R.id.hue_arm_rl:
			if (isBridgeNetwor) {
				showBuild();
			} else {
				JSONObject jsonObjectArm = new JSONObject();
				try {
					jsonObjectArm.put("bridgeid", hueID);
					jsonObjectArm.put("event", 13);
					sendGstBrideSetting(jsonObjectArm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stardModeFragment("13");
			}
			break;
		case R.id.hue_home_rl:
			if (isBridgeNetwor) {
				showBuild();
			} else {
				JSONObject jsonObjectHome = new JSONObject();
				try {
					jsonObjectHome.put("bridgeid", hueID);
					jsonObjectHome.put("event", 14);
					sendGstBrideSetting(jsonObjectHome);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stardModeFragment("14");
			}
			break;
		case R.id.hue_alarm_rl:
			if (isBridgeNetwor) {
				showBuild();
			} else {
				JSONObject jsonObjectAlarm = new JSONObject();
				try {
					jsonObjectAlarm.put("bridgeid", hueID);
					jsonObjectAlarm.put("event", 10);
					sendGstBrideSetting(jsonObjectAlarm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stardModeFragment("10");
			}
			break;
		case R.id.delete_hue:
			deleteBridge();
			break;
		case R.id.action_menuAndback:
			fm.popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirmation dialog for deleting the bridge. The button labelled "no" (okButton) only closes
	 * the dialog. The button labelled "yes" (cancelButton) does the delete.
	 */
	private void deleteBridge() {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);

		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);

		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

		cancelButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
		okButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);

		cancelButton.setTextColor(getResources().getColor(
				R.color.h4_share_ac_text));
		okButton.setTextColor(getResources().getColor(R.color.white));

		okButton.setText(R.string.selnevik_no);
		cancelButton.setText(R.string.selnevik_yes);
		prv_warning.setText(R.string.selnevik_reminder);

		dialog_tv.setText(getString(R.string.selnevik_hue_delete_hue));

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no bridge (-1) nothing is sent, but the screen still pops back and the list
				// is requested again.
				if (mApp.K1HueBean.getHueID() != -1) {
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(mApp.K1HueBean.getHueID());
					sendDeleteBride(jsonArray);
				}
				build.dismiss();
				fm.popBackStack();
				// Asks for the bridge list again after the delete.
				sendGetAllBride();
			}
		});

	}

	/**
	 * Notice that the bridge network cannot be reached. It reuses the connecting layout with both
	 * spinners hidden, an outside touch cannot close it, and OK only dismisses it.
	 */
	private void showBuild() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView buildtitle = (TextView) build
				.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildProgessBer_conn.setVisibility(View.GONE);
		Button buildButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildtitle.setVisibility(View.VISIBLE);
		buildButton.setText(getString(R.string.selnevik_ok));

		buildtitle.setText(""
				+ getResources()
						.getString(R.string.selnevik_hue_bridge_network));

		buildButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

	}

	private void stardModeFragment(String mode) {
		// Cleared so the mode screen starts without settings from an earlier mode.
		mApp.k1HueSettingBean = null;
		HueModeFragment hueModeFragment = new HueModeFragment();
		FragmentTransaction modeTransaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		// HueModeFragment reads the event code from the "mode" argument.
		bundle.putString("mode", mode);
		hueModeFragment.setArguments(bundle);
		modeTransaction.replace(R.id.content_frame, hueModeFragment);
		modeTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		modeTransaction.addToBackStack(null);
		modeTransaction.commit();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reads the id again because a bridge list reply may have changed it; lights and rooms
			// are requested only for a real bridge.
			case 2:
				hueID = mApp.K1HueBean.getHueID();
				if (hueID != -1) {
					sendGetLightsInfo(hueID);
					sendGetRoomsInfo(hueID);
					hue_mode_lit.setVisibility(View.VISIBLE);
					no_hue_tv.setVisibility(View.GONE);
				} else {
					no_hue_tv.setVisibility(View.VISIBLE);
					hue_mode_lit.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only messages containing "hue" are handled. The "response" field under "message" is read as
	 * a string and parsed again for its "action". Rooms are matched on that action, while lights,
	 * scenes and bridges are matched by searching the raw message. A reply that fails to parse is
	 * caught and printed, after the unreachable check has already run.
	 */
	public void onEvent(ResponseMessageEvent event) {
		{
			try {
				if (event.getMsg().contains("hue")) {
					if (event.getMsg().contains("bridge network unreachable")
							|| event.getMsg().contains("bridge not in LAN")) {
						isBridgeNetwor = true;
						// UpdateHue changes views, so it is posted to the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpdateHue();
							}
						});
					}
					String response = new JSONObject(event.getMsg())
							.getJSONObject("message").getString("response");
					String action = new JSONObject(response).getString("action");
					String bridgeArray;
					if (action != null && action.equals("respond_rooms_info")) {
						bridgeArray = new JSONObject(response)
								.getString("rooms");
						// An empty payload leaves the cached data as it is.
						if (bridgeArray == null || bridgeArray.length() == 0) {
						} else {
							updateBridgeWhere(bridgeArray);
						}
					} else if (event.getMsg().contains("respond_lights_info")) {
						bridgeArray = new JSONObject(response)
								.getString("lights");
						if (bridgeArray == null || bridgeArray.length() == 0) {
						} else {
							updateBridgeLights(bridgeArray);
						}
					} else if (event.getMsg().contains("respond_scenes_info")) {
						bridgeArray = new JSONObject(response)
								.getString("scenes");
						if (bridgeArray == null || bridgeArray.length() == 0) {
						} else {
							updateBridgeScenes(bridgeArray);
						}
					} else if (event.getMsg().contains("return_bridges_info")) {
						bridgeArray = new JSONObject(response)
								.getString("bridge");
						if (bridgeArray == null || bridgeArray.length() == 0) {

						} else {
							updateBridgeInfo(bridgeArray);
						}
						// Sent after every bridge list, even an empty one, so the screen can
						// switch to the no-bridge state.
						handler.sendEmptyMessage(2);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Swaps the four mode icons for their offline images and dims the labels; nothing here
	 * restores them.
	 */
	private void UpdateHue() {
		if (isBridgeNetwor) {
			ImageView disarm_icon, arm_icon, home_icon, alarm_icon;
			TextView disarm_tv, arm_tv, home_tv, alarm_tv;
			disarm_icon = (ImageView) view.findViewById(R.id.iv_2);
			disarm_tv = (TextView) view.findViewById(R.id.disarm_tv);

			arm_icon = (ImageView) view.findViewById(R.id.iv_3);
			arm_tv = (TextView) view.findViewById(R.id.arm_tv);

			home_icon = (ImageView) view.findViewById(R.id.iv_4);
			home_tv = (TextView) view.findViewById(R.id.home_tv);

			alarm_icon = (ImageView) view.findViewById(R.id.iv_5);
			alarm_tv = (TextView) view.findViewById(R.id.alarm_tv);

			disarm_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.hue_disarm_offile));
			disarm_tv.setTextColor(getResources().getColor(R.color.textwrite_80));
			arm_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.hue_arm_offile));
			arm_tv.setTextColor(getResources().getColor(R.color.textwrite_80));
			home_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.hue_home_offile));
			home_tv.setTextColor(getResources().getColor(R.color.textwrite_80));
			alarm_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.hue_alarm_offile));
			alarm_tv.setTextColor(getResources().getColor(R.color.textwrite_80));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public boolean onBack() {
		// Pops this screen itself, then lets the base class finish the back handling.
		fm.popBackStack();
		return super.onBack();
	}

}
