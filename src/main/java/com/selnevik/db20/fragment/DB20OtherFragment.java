/*
 * Shows the DB20 "more" settings screen, where the user picks the video frequency and can start a
 * firmware update. When the view is built, the cached firmware version for gid is shown and, if
 * present, sent to a server to learn the latest version; a newer one shows a badge and sets
 * isUpgrade, which is what lets the update row open a dialog. The frequency index is read from the
 * cache on resume and changed through the OthersHzWheel callback onBirthCallBack, and the back
 * button passes it to sendSetVideoFrequence. Confirming an update checks the cached power type:
 * "AC" starts the update and opens DB20FirmwareUpdateFragment, and any other value shows a power
 * reminder dialog instead.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.db20.view.OthersHzWheel;
import com.selnevik.event.RecvIOCtrlRESP;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.utils.Log;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20OtherFragment extends DB20SettingBaseFragment {
	private static final Log LOG = Log.getLog();
	private View view;
	private RelativeLayout db20_hz, update;
	private TextView text_hz;
	private FragmentManager ftm;
	private TextView video_tv, currentFw, latestFw ,current_fw,firmware_version;
	/**
	 * Index into frequenceNames. getHZSwitch sets it from the cache, onBirthCallBack changes it,
	 * and the back button sends it.
	 */
	private int frequence_state;
	private String[] frequenceNames;
	private OthersHzWheel menuWindow;
	private Dialog build;
	/**
	 * Both values come from the server reply in getLatestfw; latest_url is later passed to
	 * sendSetFirmwareUpdate_H.
	 */
	protected String fwVer;
	private String fw_version;
	protected String latest_url;
	/**
	 * Gate for the update row: it stays false until getLatestfw finds a newer version.
	 */
	private boolean isUpgrade = false;
	private String current_Fw;
	private ImageView update_firmware_new;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_others, null);
		// The activity's manager, used both to pop this screen and to push the update fragment.
		ftm = getActivity().getSupportFragmentManager();
        // The title bar views belong to the activity layout, so they are found through
        // getActivity() rather than through this fragment's view.
        showActionTitle();
		initActionTitle();
		findView();
        hideMainBottom();

		
		return view;
	}
	
    private void initActionTitle(){
        setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity()
				.findViewById(R.id.db20_action_menuAndback);
		RelativeLayout layout = (RelativeLayout) getActivity()
				.findViewById(R.id.db20_action_title_background);
		actionBack
				.setImageResource(R.drawable.pt180_ic_left_back);
		TextView actionCenterName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_more);
		actionCenterName.setVisibility(View.VISIBLE);
		// The shared back button is routed to this fragment's onClick, where it is handled by id.
		actionBack.setOnClickListener(this);
    }

	public void findView() {
		db20_hz = (RelativeLayout) view.findViewById(R.id.db20_hz);
		update = (RelativeLayout) view.findViewById(R.id.db20_update);
		text_hz = (TextView) view.findViewById(R.id.text_hz_db20);
		firmware_version = (TextView) view.findViewById(R.id.firmware_version);
		update_firmware_new = (ImageView)view.findViewById(R.id.imageView_new_firmware_db20);
		update_firmware_new.setVisibility(View.GONE);
		update.setOnClickListener(this);
		db20_hz.setOnClickListener(this);
		// The cache key is gid followed by "fw_version". A missing entry leaves the label
		// unchanged and skips the server check.
		String current_Fw = mMemoryCache
				.get(gid + "fw_version");
		// Reset on every view creation, so an earlier check cannot enable the update row before
		// the new reply arrives.
		isUpgrade=false;
		if(current_Fw!=null){
			firmware_version.setText(current_Fw);		    
		}
		if(current_Fw!=null){
			getLatestfw(current_Fw); 		       	
		}

	}
	private String currentGid;
	public void getLatestfw(final String currentViersion) {
		// SystemUtility builds the query URL from the device id and the current version.
		String url = SystemUtility.getNewfwInfo(gid, currentViersion);
		LOG.e("MSG "+" url =="+url);		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody != null) {
					String response = new String(responseBody);
					LOG.e("response :" + response);
					// A reply that is not valid JSON, or that lacks "mcuFW", ends in the catch
					// block, so the badge stays hidden and isUpgrade stays false.
					try {
						JSONObject reply = new JSONObject(response);
						String ret = reply.getString("mcuFW");
						// "mcuFW" is read with getString, which also returns a nested object as
						// text, so it is parsed a second time to reach its fields.
						JSONObject jsonfwinfo = new JSONObject(ret);
						// Of the keys read, only "fwVer" and "url" are stored; the other branches
						// only read their values into locals.
						Iterator it = jsonfwinfo.keys();
						while (it.hasNext()) {
							String resultKey = it.next().toString();
							if (resultKey.equals("fwVer")) {
								fwVer = jsonfwinfo.getString(resultKey);
							} else if (resultKey.equals("summary")) {
								String summary = jsonfwinfo.getString(resultKey);
							} else if (resultKey.equals("forceUpdate")) {
								String isforceUpgrade = jsonfwinfo.getString(resultKey);
							} else if (resultKey.equals("url")) {
								latest_url = jsonfwinfo.getString(resultKey);
							}
						}
						String cViersion = currentViersion;
						if (fwVer != null && latest_url != null && cViersion != null) {
							if (cViersion != null) {
								// Any compare result of -1 or below is taken to mean the installed
								// version is older.
								if (SystemUtility.compareVersion(cViersion, fwVer) <= -1) {	
									update_firmware_new.setVisibility(View.VISIBLE);
									isUpgrade = true;
								}
							}
						}
					} catch (JSONException e) {

					}	

				}
			}
             @Override
             public void onFailure(int statusCode, Header[] headers,
                     byte[] responseBody, Throwable error) {
                 // A failed request only logs the body, so the update row stays disabled.
                 if (responseBody != null) {
                     String response = new String(responseBody);
                     LOG.e("MSG ==" + response);

                 }
             }

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:

			// The wheel choice is only sent here, when the user leaves through the title bar's
			// back button.
			sendSetVideoFrequence(frequence_state);
			ftm.popBackStack();
			
			break;
		case R.id.db20_hz:
			// The wheel opens on the current index, and the user's pick comes back through
			// onBirthCallBack.
			menuWindow = new OthersHzWheel(getActivity(), this, frequence_state);
			menuWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
			break;
		case R.id.db20_update:
			if(isUpgrade){
				// Type 0 selects the firmware update wording. Type 1 selects the SD card wording
				// that shares this dialog layout.
				updateFirmware(0);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Wheel callback. mPosition indexes frequenceNames, so 0 is 50 Hz and 1 is 60 Hz.
	 */
	public void onBirthCallBack(int mPosition, String name) {
		// Only the label and the state change here; nothing is sent until back is pressed.
		text_hz.setText(name);
		frequence_state = mPosition;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The names must exist before getHZSwitch indexes them with the cached state.
		frequenceNames = new String[] {
				getString(R.string.db20_set_frequence_50hz),
				getString(R.string.db20_set_frequence_60hz)};
		getHZSwitch();
	}

	private void updateFirmware(final int type) {
		// The build field is shared with connectedPword, which dismisses it before showing its own
		// dialog.
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// MATCH_PARENT both ways, so the dialog window fills the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

		okButton.setText(R.string.selnevik_ok);
		cancelButton.setText(R.string.selnevik_cancle);
		if (type == 1) {
            prv_warning.setText(R.string.pt180_set_other_micro_sd1);
            dialog_tv.setText(R.string.pt180_set_other_micro_sd2);
        }
        if (type == 0) {
            prv_warning.setText(R.string.db20_set_update_warn);
            dialog_tv.setText(R.string.db20_set_update_msg);
        }
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setBackgroundResource(R.drawable.db20_button_blue_selector);
		okButton.setTextColor(getResources().getColor(R.color.white));
		cancelButton.setBackgroundResource(R.drawable.db20_button_gray_selector);
		cancelButton.setTextColor(getResources().getColor(R.color.gray));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					build.dismiss();
				}
				if (type == 0) {
					// The power type is keyed by the device id from the app cache plus
					// "power_type", not by gid; only the exact value "AC" proceeds.
					String powerType = mApp.getMemoryCache()
							.get(mApp.getCache().getDB20DeviceId() + "power_type");
					if (powerType != null
							&& powerType.equals("AC")) {
						sendSetFirmwareUpdate_H(latest_url);
						// The update fragment replaces db20_frame and is added to the back stack,
						// so back returns to this screen.
						FragmentTransaction ft = ftm.beginTransaction();
						ft.replace(R.id.db20_frame,
								new DB20FirmwareUpdateFragment());
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();
						build.dismiss();

					} else {
						// Without AC power, the power reminder dialog is shown instead of starting
						// the update.
						connectedPword(latest_url);
					}

				}
			}
		});

	}
	/**
	 * The cached "video_freq" must be "0" or "1" to index frequenceNames. An empty or missing value falls
	 * back to 0 (50 Hz).
	 */
	private void getHZSwitch() {
		String  state = mMemoryCache
				.get(gid + "video_freq");
		if (TextUtils.isEmpty(state)) {
			frequence_state = 0;
		} else {
			frequence_state = Integer
					.valueOf(state);
		}
		text_hz.setText(frequenceNames[frequence_state]);
	}

	/**
	 * Each OK press checks the power type again. If it is still not "AC", the method calls itself,
	 * which dismisses this dialog and builds a fresh one, so the user can retry until the device
	 * is on AC power.
	 */
	private void connectedPword(final String latest_url) {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		// Only the two buttons can close the reminder; a touch outside it does not.
		build.setCanceledOnTouchOutside(false);
		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

		okButton.setText(getString(R.string.selnevik_connected));
		okButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.w120_bt_blue_selector_right));
		okButton.setTextColor(getResources().getColor(R.color.white));
		cancelButton.setText(getString(R.string.selnevik_cancle));
		cancelButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.w120_bt_gray_selector_left));
		cancelButton.setTextColor(getResources().getColor(
				R.color.h4_share_ac_text));

		prv_warning.setText(getString(R.string.selnevik_reminder));
		dialog_tv.setText(getString(R.string.selnevik_main_update_power));
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();

			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String powerType = mApp.getMemoryCache()
						.get(mApp.getCache().getDB20DeviceId() + "power_type");
				if (powerType != null
						&& powerType.equals("AC")) {
					sendSetFirmwareUpdate_H(latest_url);
					FragmentTransaction ft = ftm.beginTransaction();
					ft.replace(R.id.db20_frame,
							new DB20FirmwareUpdateFragment());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					build.dismiss();

				} else {
					connectedPword(latest_url);
				}

			}
		});

	}
	/**
	 * Events can arrive for any device. Only a DB20 id refreshes the label, and the cache is read
	 * under the event's id rather than the fragment's gid.
	 */
	public void onEventMainThread(ResponseMessageEvent e) {	
		String gid = e.getDeviceId();
		if (!TextUtils.isEmpty(gid)) {
			if(SystemUtility.isDB20Device(gid)){
				String current_Fw = mMemoryCache
						.get(gid + "fw_version");
				firmware_version.setText(current_Fw);
			}
		}
	}
		/**
		 * This screen takes no action on device control responses.
		 */
		@Override
		public void onEventMainThread(RecvIOCtrlRESP event) {
			
			
		}

}
