/*
 * Drives the main screen for an H4 hub: the current scene (home, disarm, arm, sos) on four radio
 * buttons and a status icon, a pager of the hub and IP116 devices held by H4HomeSensors, a popup
 * menu leading to records and settings, and firmware update prompts. Device replies arrive as
 * ResponseMessageEvent; the parser stores aw1Status and alarmStatus and posts UPDATESENSORE, whose
 * handler calls updateHomeIndex to repaint. The event handlers and the lifecycle methods share the
 * cached text in mMemoryCache and the fields systemInfo, Current, forceUpdate, latestFw and
 * latest_url. Reply handling runs only while isCheck is true, between onResume and onStop. The
 * event bus registration made in onCreate is undone in onDestroy.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.BcpMessage;
import com.selnevik.H4bean.H4HomeSensors;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.PPCamRadioGroup;
import com.selnevik.database.Account;
import com.selnevik.database.K1Sensor;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.SelectDeviceEvent;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event handlers follow the bus naming convention and are found by name, so renaming or
 * changing a parameter type makes that handler stop receiving events.
 */
public class H4MainFragment extends SelnevikBaseFragment implements View.OnClickListener {
	private View view;
	private PopupWindow popupWindow;
	private View contxtView;
	private ImageView setting_tv;
	private ImageView history_tv;
	private RelativeLayout menu_rl;
	private FragmentManager ftm;
	private FragmentTransaction ft;
	private ImageButton actionRightEdit;
	private TextView titleName;
	private RelativeLayout mTitlt_rl;
	private PPCamRadioGroup k1mainRadioGroup;
	private RadioButton k1mainsos, k1mainhome, k1maindisarm, k1mainarm;
	private ViewGroup viewPoints;
	private ImageView[] imageViews;
	private TextView menuLeftName;
	private H4HomeSensors sensorCtl;
	private ImageView imageView;
	/**
	 * Starts as "offline", which matches none of the four branches in updateHomeIndex, so until a
	 * scene id arrives no radio button is checked.
	 */
	private String aw1Status = "offline";
	/**
	 * "1" makes updateHomeIndex force the red light and blink it; it is overwritten from replies
	 * and from the cache, and may become null, which means no blink.
	 */
	private String alarmStatus = "0";
	/**
	 * Slot 0 holds the current gid when it is an H4 device, otherwise an empty placeholder; IP116
	 * gids follow. For example, an H4 gid plus two IP116 accounts gives three entries, and that
	 * size goes to H4HomeSensors.
	 */
	private ArrayList<String> ip116DevicesList = new ArrayList<String>();
	private String mGid;
	/**
	 * Set through statPlay; while true, the device-select and device-list events skip the pager
	 * rebuild.
	 */
	private boolean isPlay = false;
	/**
	 * True only between onResume and onStop; ResponseMessageEvent is ignored otherwise.
	 */
	private boolean isCheck = false;
	/**
	 * Built once by updateHomeIndex and reused, so each repaint attaches the same blink animation.
	 */
	private AlphaAnimation alpha = null;
	private ImageButton actionBack;
	/**
	 * Date format index read from the cache on a DateFormat reply; it falls back to 0 when absent
	 * or empty.
	 */
	private int index;
	/**
	 * One dialog slot shared by upDateFw, ShowUpdateDevice and connectedPword; each dismisses the
	 * previous one before replacing it, so only one update dialog shows at a time.
	 */
	private Dialog build;
	private Dialog MsgBuild;
	private String systemInfo;
	private String current_Fw;
	/**
	 * "1" (from the firmware server) makes the radio group and the right title button open the
	 * update dialog instead of acting.
	 */
	String forceUpdate = "0";
	String latestFw = null;
	/**
	 * Firmware version with "-debug" and all dots removed, e.g. "1.2.3-debug" gives "123";
	 * getLatestfw parses it as an int for comparison.
	 */
	private String Current;
	private String latest_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		sendGetTimeFormat();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aw1_main_fragment, null);
		// initView must run first because it reads widgets from the just-inflated view;
		// initActionTitle must run before updateHomeIndex, which writes to titleName and
		// actionRightEdit.
		initView();
		showActionTitle();
		initActionTitle();
		checkAuthDate();
		return view;

	}

	/**
	 * Reconfigures the host activity's shared title bar for this screen and routes both title
	 * buttons to this fragment's onClick.
	 */
	private void initActionTitle() {
		RelativeLayout titleconent_1 = (RelativeLayout) getActivity()
				.findViewById(R.id.action_center2);
		titleconent_1.setVisibility(View.VISIBLE);
		LinearLayout titleConent_2 = (LinearLayout) getActivity()
				.findViewById(R.id.title_conent1);
		titleConent_2.setVisibility(View.GONE);

		mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				R.id.h4_actionBar_rlt);

		StatusBarUtils.setWindowStatusBarColor(getActivity(),
				R.color.h4_main_live_bg);

		actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		titleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);

		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(R.string.h4_name);
		actionBack.setImageResource(R.drawable.aw1_h_menu);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setVisibility(View.VISIBLE);
		actionRightEdit.setImageResource(R.drawable.aw1_h_nav);
		actionRightEdit.setVisibility(View.VISIBLE);
		actionRightEdit.setColorFilter(getResources()
				.getColor(R.color.white));
		actionRightEdit.setOnClickListener(this);
		actionBack.setOnClickListener(this);

		ImageButton actionleftEdit = (ImageButton) getActivity().findViewById(
				R.id.action_right_left2_image);
		actionleftEdit.setVisibility(View.GONE);
	}

	/**
	 * Acts only on accounts with auth 2. If DateUtils.myChecAuthDate passes and mApp.isAW1Auth is
	 * set, the device list opens; if it fails and isAW1Auth is clear, the auth screen opens. The
	 * other two combinations, a null account and any other auth value do nothing.
	 */
	private void checkAuthDate() {
		String gid = mApp.getCache().getH4Gid();
		Account ac = mApp.AccountManager.getAccount(gid);
		if (ac != null && ac.getAuth() == 2) {
			if (DateUtils.myChecAuthDate(ac)) {
				if (mApp.isAW1Auth)
					startDevicesListFragment();
			} else if (!mApp.isAW1Auth) {
				startH4AuthFragment();
			}
		}
	}

	private void initView() {
		// The popup menu content is inflated on its own; it is shown later by the right title
		// button.
		contxtView = LayoutInflater.from(getActivity()).inflate(
				R.layout.h4_main_menu, null);
		menu_rl = (RelativeLayout) contxtView.findViewById(R.id.menu_rl);
		menu_rl.setOnClickListener(this);
		history_tv = (ImageView) contxtView.findViewById(R.id.history_tv);
		history_tv.setOnClickListener(this);
		setting_tv = (ImageView) contxtView.findViewById(R.id.setting_tv);
		setting_tv.setOnClickListener(this);
		ftm = getActivity().getSupportFragmentManager();
		// This single transaction is kept in ft and used by the history and setting clicks in
		// onClick.
		ft = ftm.beginTransaction();

		k1mainRadioGroup = (PPCamRadioGroup) view
				.findViewById(R.id.k1mainRadioGroup);
		k1mainsos = (RadioButton) view.findViewById(R.id.k1mainsos);
		k1mainhome = (RadioButton) view.findViewById(R.id.k1mainhome);
		k1maindisarm = (RadioButton) view.findViewById(R.id.k1maindisarm);
		k1mainarm = (RadioButton) view.findViewById(R.id.k1mainarm);
		viewPoints = (ViewGroup) view.findViewById(R.id.viewPoints);

		// Rebuilds the device list from scratch so that slot 0 is always the H4 entry or
		// placeholder; updateViewHsensor repeats the same steps.
		ip116DevicesList.clear();
		mGid = mApp.getCache().getH4Gid();
		if (mGid != null) {
			if (SystemUtility.isH4Device(mGid)) {
				ip116DevicesList.add(mApp.getCache().getH4Gid());
			} else {
				ip116DevicesList.add("");
			}

		} else {
			ip116DevicesList.add("");
		}

		for (int i = 0; i < accountsList.size(); i++) {

			String mgid = accountsList.get(i).getGid();
			if (SystemUtility.isIP116Device(mgid)) {

				ip116DevicesList.add(accountsList.get(i).getGid());
			}
		}

		// A tap either sends a scene id or, when an update is forced, shows the update dialog.
		k1mainRadioGroup.setOnClickListener(new PPCamRadioGroup.OnClickListener() {
			@Override
			public void onClick(View buttonView, int checkedId) {

				// When forced, the repaint restores the checked button from aw1Status, undoing the
				// tap, and then the update dialog opens.
				if (forceUpdate != null && forceUpdate.equals("1")) {
					updateHomeIndex(null);
					upDateFw(latestFw, latest_url);
				} else {

					// The ids sent here match the ids parsed in onEvent: 4 sos, 1 home, 2 disarm,
					// 3 arm.
					if (k1mainsos.getId() == checkedId) {
						sendSetSceneCurreny("4");

					} else if (k1mainhome.getId() == checkedId) {
						sendSetSceneCurreny("1");

					} else if (k1maindisarm.getId() == checkedId) {
						sendSetSceneCurreny("2");
					} else if (k1mainarm.getId() == checkedId) {
						sendSetSceneCurreny("3");
					}
					// aw1Status still holds the last reported scene, so this repaint checks the
					// old button; the new one shows only when a CurrentSceneId reply updates
					// aw1Status.
					updateHomeIndex(null);
				}
			}
		});

		sensorCtl = new H4HomeSensors(mApp, getActivity(), this, view,
				viewPoints, ip116DevicesList, ip116DevicesList.size());

	}

	/**
	 * Lists device names one per line in brackets, e.g. names A and B give "[A]\n[B]"; it is
	 * called only with a non-empty list.
	 */
	private void showExistenceMsgBuild(List<K1Sensor> SDDNlist) {
		if (MsgBuild != null) {
			MsgBuild.dismiss();
		}
		MsgBuild = new Dialog(getActivity(), R.style.dialog);
		MsgBuild.show();
		Window window = MsgBuild.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		window.setContentView(R.layout.h4_device_existence_dialog);
		MsgBuild.setCanceledOnTouchOutside(false);

		TextView nameText = (TextView) MsgBuild
				.findViewById(R.id.pushmsg_device);

		String deviceName = "";
		for (int i = 0; i < SDDNlist.size(); i++) {

			if (i == 0) {
				deviceName = "[" + SDDNlist.get(i).getUserName() + "]";
			} else {
				deviceName += "\n[" + SDDNlist.get(i).getUserName() + "]";
			}
		}
		nameText.setText(deviceName);

		LinearLayout wifi_background = (LinearLayout) MsgBuild
				.findViewById(R.id.wifi_background);
		// This empty listener takes clicks on the dialog body, and outside touches are disabled,
		// so only dialog_now closes it.
		wifi_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		Button dialog_now = (Button) MsgBuild.findViewById(R.id.dialog_now);
		dialog_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MsgBuild.dismiss();
			}
		});
	}

	/**
	 * Messages are matched by substring in the order below, and the first match wins; a message
	 * containing both "CurrentSceneId" and "device_info" is handled only as a scene reply.
	 */
	public void onEvent(ResponseMessageEvent event) {

		if (isCheck) {
			if (event.getMsg().contains("CurrentSceneId")) {

				try {
					// The payload is nested: "message" holds a "response" string that is itself
					// JSON with CurrentSceneId and AlarmState.
					JSONObject objS = new JSONObject(event.getMsg());
					JSONObject Jobj = objS.getJSONObject("message");
					String response = Jobj.getString("response");
					JSONObject sceneJason = new JSONObject(response);
					String index = sceneJason.getString("CurrentSceneId");
					// If AlarmState is missing, getString throws before the switch, so aw1Status
					// stays unchanged for that reply.
					alarmStatus = new JSONObject(response)
							.getString("AlarmState");
					if (index != null && index.length() != 0) {

						if (index != null && index.length() > 0) {
							// An id outside 1 to 4 leaves aw1Status as it was.
							switch (index) {
							case "1":
								aw1Status = "home";
								break;
							case "2":
								aw1Status = "disarm";
								break;
							case "3":
								aw1Status = "arm";
								break;
							case "4":
								aw1Status = "sos";
								break;
							default:
								break;
							}

						}
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (event.getMsg().contains("device_info")) {
				mGid = mApp.getCache().getH4Gid();
				// The firmware check runs once per empty systemInfo; this return also skips the
				// repaint at the end of the method.
				if (systemInfo != null && systemInfo.length() != 0) {
					return;
				} else {
					// updateViewHsensor resets systemInfo to null when the cache lacks it, which
					// lets the next device_info reply go through here.
					systemInfo = mMemoryCache.get(mGid + "system_info");
					if (mGid != null && mGid.length() != 0) {
						Account ac = mApp.AccountManager.getAccount(mGid);

						// Firmware checks are skipped for accounts with auth 2; getDeviceLates
						// shows dialogs, so it is posted to the UI thread.
						if (ac != null && ac.getAuth() != 2) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getDeviceLates(mGid);

								}
							});
						}
					}
				}
			} else if (event.getMsg().contains("DateFormat")) {
				// The index is stored as text in the cache through setDeviceTime.
				String indexStr = mApp.getMemoryCache().get(
						mGid + "DateFormat");
				if (indexStr != null && !TextUtils.equals(indexStr, "")) {
					index = Integer.valueOf(indexStr);
				} else {
					index = 0;
				}

				mApp.getCache().setDeviceTime(index + "");
			} else if (event.getMsg().contains("UnlockDoorNotify")) {
				// Enable "1" with a non-empty mApp.SDDevNodes shows the device dialog; any other
				// state closes a dialog that is already open.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String enable = mMemoryCache.get(mApp.getCache()
								.getH4Gid() + "Enable");
						if (enable != null && enable.equals("1")) {

							List<K1Sensor> SDDNlist = mApp.SDDevNodes;
							if (SDDNlist != null && SDDNlist.size() != 0) {
								showExistenceMsgBuild(SDDNlist);
							}

						} else {
							if (MsgBuild != null) {
								MsgBuild.dismiss();
							}
						}

					}
				});
			} else if (event.getMsg().contains("return_bridges_info")) {
				// The bridge text is cached under the gid plus "bridge" and is passed on only when
				// it is non-empty.
				String bridgeArray = mApp.getMemoryCache().get(
						mApp.getCache().getH4Gid() + "bridge");

				if (bridgeArray != null && bridgeArray.length() != 0) {
					updateBridgeInfo(bridgeArray);
				}
			}
			// Every handled reply except the early return, and also replies matching no branch,
			// trigger a repaint through the handler.
			handler.sendEmptyMessage(UPDATESENSORE);
		}
	}


	/**
	 * The message codes used by handleMessage must stay distinct from SHOW_BUFFERING (0) and
	 * HIDE_BUFFERING (1).
	 */
	private static final int GET_DISPLAYMODE = 3;
	private static final int UPDATESENSORE = 4;
	private static final int updateViewHsensor = 5;

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * fragment; background events reach the views through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case UPDATESENSORE:

				updateHomeIndex(null);
				break;

			case SHOW_BUFFERING:
				sensorCtl.showBuffing();
				break;
			case HIDE_BUFFERING:
				sensorCtl.hideBuffing();
				break;
			case updateViewHsensor:
				updateViewHsensor();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses fw_version from systemInfo into current_Fw and Current, then asks the server for the
	 * latest firmware. If parsing fails, current_Fw keeps its previous value and the request is
	 * still made.
	 */
	private void getDeviceLates(String gid) {

		if (!TextUtils.isEmpty(systemInfo)) {

			try {
				JSONObject object = new JSONObject(systemInfo);
				current_Fw = object.getString("fw_version");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A "FAIL" (any case) or empty version leaves Current unchanged.
			if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL")
					&& current_Fw.length() != 0) {
				current_Fw = current_Fw.replaceAll("-debug", "").trim();
				Current = current_Fw.replaceAll("\\.", "").trim();

			}
			// getLatestfw needs Current already set, because it parses Current to compare
			// versions.
			getLatestfw(gid);
		}
	}

	/**
	 * These two codes drive the buffering spinner from PlayerEvent.
	 */
	private static final int SHOW_BUFFERING = 0;
	private static final int HIDE_BUFFERING = 1;

	/**
	 * With a null view, it repaints the pager's first page (object 0 of sensorCtl.mJazzy) and does
	 * nothing if that page is not available yet.
	 */
	public void updateHomeIndex(View view) {
		if (view == null && sensorCtl != null && sensorCtl.mJazzy != null) {
			view = sensorCtl.mJazzy.findViewFromObject(0);
		}
		if (view != null) {
			// The light fades from fully visible to clear over 100 ms and back, repeating without
			// end, which makes it blink.
			if (alpha == null) {
				alpha = new AlphaAnimation(1, 0);
				alpha.setDuration(100);
				alpha.setRepeatCount(Animation.INFINITE);
				alpha.setRepeatMode(Animation.REVERSE);
			}

			TextView dev_offline = (TextView) view.findViewById(R.id.dev_offline);
			TextView dev_mode = (TextView) view.findViewById(R.id.dev_mode);
			ImageView homeConent_icon_bg = (ImageView) view
					.findViewById(R.id.center_icon_bg);
			ImageView homeConent_icon = (ImageView) view.findViewById(R.id.center_icon);

			// Every repaint first resets all four buttons, the visibility and the animation,
			// because the same page view is reused; the status branches then set only what
			// differs.
			k1mainsos.setChecked(false);
			k1mainhome.setChecked(false);
			k1maindisarm.setChecked(false);
			k1mainarm.setChecked(false);

			k1maindisarm.setClickable(true);
			k1mainhome.setClickable(true);
			k1mainarm.setClickable(true);
			k1mainsos.setClickable(true);

			dev_offline.setVisibility(View.GONE);
			dev_mode.setVisibility(View.VISIBLE);
			homeConent_icon.setVisibility(View.VISIBLE);
			homeConent_icon_bg.setVisibility(View.VISIBLE);
			// This stops any blink from a previous alarm before the new state is applied.
			homeConent_icon_bg.clearAnimation();
			if (aw1Status != null && aw1Status.equals("disarm")) {
				SelnevikDialog.showUploading.close();
				k1maindisarm.setChecked(true);
				dev_mode.setText(getString(R.string.h4_h_disarm));
				homeConent_icon_bg.setImageResource(R.drawable.h4plus_m_greenlight);
			} else if (aw1Status != null && aw1Status.equals("home")) {
				SelnevikDialog.showUploading.close();
				k1mainhome.setChecked(true);
				dev_mode.setText(getString(R.string.h4_h_home));
				homeConent_icon_bg.setImageResource(R.drawable.h4plus_m_bluelight);
			} else if (aw1Status != null && aw1Status.equals("arm")) {
				SelnevikDialog.showUploading.close();
				k1mainarm.setChecked(true);
				dev_mode.setText(getString(R.string.h4_h_arm));
				homeConent_icon_bg.setImageResource(R.drawable.h4plus_m_redlight);
			} else if (aw1Status != null && aw1Status.equals("sos")) {
				SelnevikDialog.showUploading.close();
				k1mainsos.setChecked(true);
				dev_mode.setText(getString(R.string.h4_h_sos));
				homeConent_icon_bg.setImageResource(R.drawable.h4plus_m_redlight);
			}
			// An active alarm overrides the scene colour: the light turns red and blinks whatever
			// the scene.
			if (alarmStatus != null && alarmStatus.equals("1")) {
				homeConent_icon_bg.setImageResource(R.drawable.h4plus_m_redlight);
				homeConent_icon_bg.setAnimation(alpha);
			}

			// The account lookup runs last, so an offline or missing account hides the scene state
			// set above.
			String gid = mApp.getCache().getH4Gid();
			Account ac = acMger.getAccount(gid);
			dev_offline.setText(R.string.selnevik_main_device_list_offline);
			if (ac != null) {
				String name = ac.getNickName();
				if (name != null && name.length() != 0) {
					titleName.setText(name);
				} else {
					titleName.setText(getString(R.string.h4_name));
				}
				actionRightEdit.setVisibility(View.VISIBLE);
				// Any online value other than 1 counts as offline: the buttons are unchecked and
				// disabled and only the offline text shows.
				if (ac.getOnline() != 1) {
					SelnevikDialog.showUploading.close();
					k1maindisarm.setClickable(false);
					k1mainhome.setClickable(false);
					k1mainarm.setClickable(false);
					k1mainsos.setClickable(false);
					k1mainsos.setChecked(false);
					k1mainhome.setChecked(false);
					k1maindisarm.setChecked(false);
					k1mainarm.setChecked(false);

					dev_offline.setVisibility(View.VISIBLE);
					dev_mode.setVisibility(View.GONE);
					homeConent_icon.setVisibility(View.GONE);
					homeConent_icon_bg.setVisibility(View.GONE);
				}
			} else {
				// With no account for the current gid, the screen shows the no-device text and
				// hides the right title button, so the popup menu cannot open.
				k1maindisarm.setClickable(false);
				k1mainhome.setClickable(false);
				k1mainarm.setClickable(false);
				k1mainsos.setClickable(false);
				k1mainsos.setChecked(false);
				k1mainhome.setChecked(false);
				k1maindisarm.setChecked(false);
				k1mainarm.setChecked(false);
				dev_mode.setVisibility(View.GONE);
				homeConent_icon.setVisibility(View.GONE);
				homeConent_icon_bg.setVisibility(View.GONE);
				dev_offline.setVisibility(View.VISIBLE);
				dev_offline.setText(R.string.no_device);
				actionRightEdit.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// These requests' replies come back as ResponseMessageEvent, and they are handled only
		// after isCheck is set below.
		sendGetScebeCurrent();
		sendGetDeviceInfo();

		SelnevikDialog.showUploading.showNoDialog(2000);
		isCheck = true;
		setTouchModeAboveNone();
		Account ac = mApp.getH4Account();
		if (ac != null) {
			String name = ac.getNickName();
			if (name != null && name.length() != 0) {
				titleName.setText(name);
			} else {
				titleName.setText(getString(R.string.h4_name));
			}
		}
		// Posted rather than called, so the rebuild runs after the rest of onResume on the
		// handler's thread.
		handler.sendEmptyMessage(updateViewHsensor);
		if (sensorCtl != null) {
			sensorCtl.initPrivMode();
		}
	}

	/**
	 * Refreshes the pager from the current accounts, restarts the firmware check if needed, and
	 * restores the scene and alarm from the cache before repainting.
	 */
	public void updateViewHsensor() {
		ip116DevicesList.clear();
		mGid = mApp.getCache().getH4Gid();

		if (mGid != null && SystemUtility.isH4Device(mGid)) {
			ip116DevicesList.add(mApp.getCache().getH4Gid());
		} else {
			ip116DevicesList.add("");
		}
		for (int i = 0; i < accountsList.size(); i++) {

			String deviceId = accountsList.get(i).getGid();
			if (SystemUtility.isIP116Device(deviceId)) {

				ip116DevicesList.add(accountsList.get(i).getGid());
			}
		}
		// The sensor controller is created on first use and then updated with the new list and its
		// size.
		if (viewPoints != null) {
			if (sensorCtl == null) {
				sensorCtl = new H4HomeSensors(mApp, getActivity(), this, view,
						viewPoints, ip116DevicesList, ip116DevicesList.size());
			} else {
				sensorCtl.updateHomeSensors(ip116DevicesList,
						ip116DevicesList.size());
			}
		}

		// The firmware dialog is dismissed on each refresh; a check starts only when system info
		// is cached, the gid is non-empty, the device is not already in mAuthDeviceUpdateList and
		// the account's auth is not 2.
		systemInfo = mMemoryCache.get(mGid + "system_info");
		if (build != null) {
			build.dismiss();
		}
		if (systemInfo != null && systemInfo.length() != 0) {
			if (mGid != null && mGid.length() != 0) {
				if (!mApp.mAuthDeviceUpdateList.contains(mGid)) {
					Account ac = mApp.AccountManager.getAccount(mGid);
					if (ac != null && ac.getAuth() != 2) {
						getDeviceLates(mGid);
					}
				}
			}
		} else {
			// Without cached info, device info is requested and systemInfo is left null so the
			// matching device_info reply runs the check.
			sendGetDeviceInfo();
			systemInfo = null;
		}

		// Uses the same cache keys and id mapping as the reply parser, so the screen shows the
		// last known state before a fresh reply arrives.
		String index = mApp.getMemoryCache().get(mGid + "CurrentSceneId");
		alarmStatus = mApp.getMemoryCache().get(mGid + "AlarmState");
		if (index != null && index.length() != 0) {

			if (index != null && index.length() > 0) {
				switch (index) {
				case "1":
					aw1Status = "home";
					break;
				case "2":
					aw1Status = "disarm";
					break;
				case "3":
					aw1Status = "arm";
					break;
				case "4":
					aw1Status = "sos";
					break;
				default:
					break;
				}

			}
		}
		updateHomeIndex(null);

	}

	/**
	 * Selecting another device re-requests its scene and rechecks the auth date; the pager is
	 * rebuilt only when no playback is active.
	 */
	public void onEventMainThread(SelectDeviceEvent event) {
		sendGetScebeCurrent();
		checkAuthDate();
		if (!isPlay) {
			handler.sendEmptyMessage(updateViewHsensor);
		}
	}

	/**
	 * The auth check runs only while resumed, but the pager rebuild depends only on isPlay.
	 */
	public void onEventMainThread(final DeviceListEvent event) {

		if (isCheck) {
			checkAuthDate();
		}

		if (!isPlay) {
			handler.sendEmptyMessage(updateViewHsensor);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Buffering 1 shows the spinner only after 5000 ms; buffering 0 cancels that pending show and
	 * hides it, so a stall under five seconds never shows the spinner.
	 */
	public void onEvent(PlayerEvent e) {

		int buffering = e.getBuffering();
		if (buffering == 0) {
			handler.removeMessages(SHOW_BUFFERING);
			handler.sendEmptyMessage(HIDE_BUFFERING);
		} else if (buffering == 1) {
			handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
		}
	}

	/**
	 * Only the transformed width and height reach the sensor controller.
	 */
	public void onEventMainThread(VideoSizeEvent e) {

		e.getH();
		e.getW();
		int transW = e.getTranW();
		int transH = e.getTranH();
		sensorCtl.setAViewRecord(transW, transH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// menu_rl is the popup's own layout, so tapping its background closes the menu.
		case R.id.menu_rl:
			popupWindow.dismiss();
			break;
		case R.id.history_tv:
			Account ac1 = mApp.AccountManager.getAccount(mApp.getCache()
					.getH4Gid());
			// Records open only for an online device; otherwise the tap does nothing and the popup
			// stays open.
			if (ac1.getOnline() == 1) {
				setTouchModeAboveNone();
				H4RecordsFragment aw1Records = new H4RecordsFragment();
				ft.replace(R.id.content_frame, aw1Records);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
				popupWindow.dismiss();
			}

			break;
		case R.id.setting_tv:
			setTouchModeAboveNone();
			Account ac = mApp.AccountManager
					.getAccount(mApp.getCache().getH4Gid());
			// The full settings screen needs an online device whose auth is not 2; every other
			// case opens the shared-settings screen.
			if (ac.getAuth() != 2 && ac.getOnline() == 1) {
				H4SettingFragment aw1Setting = new H4SettingFragment();
				ft.replace(R.id.content_frame, aw1Setting);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
			} else {
				H4SettingSharedFragment aw1SharedSetting = new H4SettingSharedFragment();
				ft.replace(R.id.content_frame, aw1SharedSetting);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
			}
			popupWindow.dismiss();
			break;
		// Returns the pager to its first page before calling onlyShowToggle.
		case R.id.action_menuAndback:
			sensorCtl.setCurrentItem(0);
			onlyShowToggle();
			break;
		case R.id.action_right_right_image:

			// While an update is forced, the menu is replaced by the update dialog.
			if (forceUpdate != null && forceUpdate.equals("1")) {
				upDateFw(latestFw, latest_url);
			} else {
				// The popup is created once at the fragment view's size and dropped below the
				// title bar each time.
				if (popupWindow == null) {
					popupWindow = new PopupWindow(contxtView, view.getWidth(),
							view.getHeight(), true);
				}
				popupWindow.setTouchable(true);

				popupWindow.showAsDropDown(mTitlt_rl, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SelnevikDialog.showUploading.close();
		// Clearing isCheck stops reply handling; the pager is reset to its first page and playback
		// stops, so onResume starts from the hub page.
		isCheck = false;
		isPlay = false;
		sensorCtl.setCurrentItem(0);
		sensorCtl.stopPlay();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Stores the playback flag that the device-select and device-list handlers read.
	 */
	public void statPlay(boolean play) {
		isPlay = play;
	}

	/**
	 * The device state is applied on the UI thread because it changes views.
	 */
	public void onEvent(ResponseMessageIP116Event event) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateViewDevice();
			}
		});

	}

	/**
	 * Reads the privacy state cached under the current IP116 device id and passes it on only when
	 * priv_mode exists; the date format and time may be null.
	 */
	private void updateViewDevice() {
		String deviceid = MainApplication.mApp.getCache().getIP116DeviceId();
		String priv_mode = mMemoryCache.get(deviceid + "priv_mode");
		String date_format = mMemoryCache.get(deviceid + "date_format");
		String time = mMemoryCache.get(deviceid + "priv_on_sec");
		if (priv_mode != null) {
			if (sensorCtl != null) {
				sensorCtl.setPrivMode(priv_mode, date_format, time);
			}
		}
	}

	/**
	 * Builds an action message "priv_mode" with the given state, addressed with the device
	 * account's client id, and sends it through doSendChat; a null device id sends nothing.
	 */
	public void sendSetPrivMode(String deviceId, int mode) {

		if (deviceId != null) {

			Account ac = mApp.AccountManager.getAccount(deviceId);
			String clientId = ac.getClientId();
			Bundle b = new Bundle();
			b.putString("action", "priv_mode");
			b.putInt("state", mode);

			String msgbody = BcpMessage.buildActionMessage_H(clientId,
					deviceId, b);
			doSendChat(deviceId, msgbody);

		}
	}

	/**
	 * Asks the firmware server for the latest version of this device and decides between a forced
	 * update dialog, a one-time prompt or nothing.
	 */
	public void getLatestfw(final String deviceId) {

		String url = SystemUtility.getfwInfo(deviceId, current_Fw);
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String response = new String(responseBody);
				String latest_version = null;
				try {
					// "mcuFW" holds a JSON string, so it is parsed a second time; only fwVer,
					// forceUpdate and url are kept in fields.
					String ret = new JSONObject(response).getString("mcuFW");

					JSONObject jsonfwinfo = null;
					jsonfwinfo = new JSONObject(ret);
					int lateV = 0;
					int curV = 0;

					Iterator<?> it2 = jsonfwinfo.keys();
					while (it2.hasNext()) {
						String Key = it2.next().toString();

						if (Key.equals("fwVer")) {
							latestFw = jsonfwinfo.getString(Key);

						} else if (Key.equals("summary")) {
							jsonfwinfo.getString(Key);
						} else if (Key.equals("forceUpdate")) {
							forceUpdate = jsonfwinfo.getString(Key);
						} else if (Key.equals("url")) {
							latest_url = jsonfwinfo.getString(Key);
						}

					}
					// Versions are compared as integers with the dots removed, e.g. latest "1.2.4"
					// gives 124 against Current "123", so the update path runs; a latestFw without
					// a dot is never compared.
					if (latestFw != null && latestFw.contains(".")) {
						latest_version = latestFw.replaceAll("\\.", "").trim();
						lateV = Integer.parseInt(latest_version);
						curV = Integer.parseInt(Current);
					}

					// A forced update opens the dialog on every check; otherwise the prompt shows
					// once per device id, tracked in mApp.mAuthDeviceUpdateList. JSON errors and
					// HTTP failures are ignored.
					if (latest_version != null && lateV > curV) {
						if (forceUpdate.equals("1")) {
							upDateFw(latestFw, latest_url);

						} else {
							if (!mApp.mAuthDeviceUpdateList.contains(deviceId)) {
								ShowUpdateDevice();
								mApp.mAuthDeviceUpdateList.add(deviceId);
							}
						}
					}
				} catch (JSONException e) {

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

		});
	}

	/**
	 * Confirming needs mains power, read from the cache under the gid plus "ac_power_connected";
	 * without it, the power reminder opens instead.
	 */
	private void upDateFw(final String latestFw, final String latest_url) {

		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		window.setContentView(R.layout.pt180_formatsd_dialog);
		build.setCanceledOnTouchOutside(false);

		final Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		final Button okButton = (Button) build
				.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

		okButton.setText(R.string.selnevik_update);
		cancelButton.setText(R.string.selnevik_cancle);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(R.string.selnevik_main_update);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				build.dismiss();

			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hub_status = mApp.getMemoryCache().get(
						mGid + "ac_power_connected");
				// A missing or empty power value is treated as connected.
				if (hub_status == null || hub_status.length() == 0) {
					hub_status = "1";
				}

				if (hub_status != null && hub_status.equals("1")) {

					FragmentTransaction ft = ftm.beginTransaction();
					H4sUpdateProgressFragment update = new H4sUpdateProgressFragment();
					ft.replace(R.id.content_frame, update);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();

					sendUpdate(latest_url);
					build.dismiss();
				} else {
					connectedPword();
				}

			}
		});

	}

	/**
	 * Same confirm flow as upDateFw but with its own layout and the latest_url field; it returns
	 * without a dialog if the fragment has no activity by the time the HTTP callback runs.
	 */
	private void ShowUpdateDevice() {
		if (build != null) {
			build.dismiss();
		}
		if (getActivity() != null) {
			build = new Dialog(getActivity(), R.style.dialog);
			build.setCanceledOnTouchOutside(false);
			build.show();
			Window window = build.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
			final Button cancelButton = (Button) build
					.findViewById(R.id.custom_dialog_cancel_1);
			final Button okButton = (Button) build
					.findViewById(R.id.custom_dialog_ok_1);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					build.dismiss();

				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String hub_status = mApp.getMemoryCache().get(
							mGid + "ac_power_connected");
					if (hub_status == null || hub_status.length() == 0) {
						hub_status = "1";
					}

					if (hub_status != null && hub_status.equals("1")) {

						FragmentTransaction ft = ftm.beginTransaction();
						H4sUpdateProgressFragment update = new H4sUpdateProgressFragment();
						ft.replace(R.id.content_frame, update);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.addToBackStack(null);
						ft.commit();

						sendUpdate(latest_url);
						build.dismiss();
					} else {
						connectedPword();
					}

				}
			});
		}
	}

	/**
	 * Power reminder with the button roles swapped in colour and text: the button labelled
	 * connected retries the update, the other one closes the dialog.
	 */
	private void connectedPword() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		window.setContentView(R.layout.h4_custom_dialog);
		final Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		final Button okButton = (Button) build
				.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
		okButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
		cancelButton.setTextColor(getResources().getColor(R.color.white));
		okButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
		build.setCanceledOnTouchOutside(false);

		cancelButton.setText(getString(R.string.selnevik_connected));
		okButton.setText(getString(R.string.selnevik_cancle));
		prv_warning.setText(getString(R.string.selnevik_reminder));
		dialog_tv.setText(getString(R.string.selnevik_main_update_power));

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				build.dismiss();

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hub_status = mApp.getMemoryCache().get(
						mGid + "ac_power_connected");

				// Unlike the first dialogs, a missing value is not treated as connected here, so
				// only an explicit "1" proceeds; any other value reopens this same reminder.
				if (hub_status != null && hub_status.equals("1")) {

					FragmentTransaction ft = ftm.beginTransaction();
					H4sUpdateProgressFragment update = new H4sUpdateProgressFragment();
					ft.replace(R.id.content_frame, update);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();

					sendUpdate(latest_url);
					build.dismiss();
				} else {
					connectedPword();
				}

			}
		});

	}

	/**
	 * Delegates straight to Capture.
	 */
	public void onCapture() {
		Capture();

	}
}
