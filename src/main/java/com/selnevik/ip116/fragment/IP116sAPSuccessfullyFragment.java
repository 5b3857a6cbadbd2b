/*
 * Final screen after the device joins the network. Its start button queues a device-list refresh
 * and replaces the current activity with the IP116s main activity. It also sends the phone's
 * time-zone ID to the device as an action message and connects to the device by its cached ID.
 */
package com.selnevik.ip116.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meltazo.h4plus.R;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.SendMessage;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.TimeZone;

public class IP116sAPSuccessfullyFragment extends Fragment implements
		View.OnClickListener {

	private MainApplication mApp;
	private FragmentManager ftm;
	private Button start;
	private String mGid;
	private View view;
	private static final Log LOG = Log.getLog();
	private Button cancel;
	private Button retry;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_ap_successfully, null);
		ftm = getActivity().getSupportFragmentManager();

		RelativeLayout relativeLayout1 = (RelativeLayout) getActivity()
				.findViewById(R.id.relativeLayout1);
		// Hides the activity-level layout that the guide fragment made visible.
		relativeLayout1.setVisibility(View.GONE);

		start = (Button) view.findViewById(R.id.star_tbtn);
		start.setOnClickListener(this);

		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.star_tbtn:
			String email = MainApplication.mApp.getCache().getUsername();
			String pwd = MainApplication.mApp.getCache().getPassword();
			// The device-list request is posted through the event bus with a 200 ms delay, using
			// the cached credentials.
			EventBusFactory.getInstance().postDelayed(
					new GetDeviceList(getActivity(), email, pwd), 200);
			// Flag set on the application for the main activity to read after the access point
			// setup.
			MainApplication.mApp.is_from_Ap_set = true;
			getActivity().finish();
			startActivity(new Intent(getActivity(), IP116sMainActivity.class));

			TimeZone tz = TimeZone.getDefault();
			String timeZoneID = tz.getID();
			sendSetTimezone_H(timeZoneID);

			// The time-zone message and the connect call both depend on this cached ID; with no
			// ID, the connect step is skipped.
			String deviceId = mApp.getCache().getIP116DeviceId();
			LOG.e("--WifiSuccess..gid = " + deviceId);
			if (!TextUtils.isEmpty(deviceId)) {
				NativeAgent.getInstance().onConnect(deviceId);
			}
			break;
		}
	}

	/**
	 * Takes a time-zone ID such as the phone's default; it sends nothing when there is no cached
	 * device ID or no account stored for it.
	 */
	public void sendSetTimezone_H(String location) {
		String deviceId = mApp.getCache().getIP116DeviceId();
		if (deviceId != null) {
			AccountManager acMger = MainApplication.AccountManager;
			Account ac = acMger.getAccount(deviceId);
			if (ac != null) {
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "timezone_set");
				b.putString("timezone", location);
				String msgbody = BcpMessage.buildActionMessage_H(clientId,
						deviceId, b);
				LOG.e("--WifiSuccess..+" + msgbody.toString());
				doSendChat(deviceId, msgbody);
			}
		}
	}

	/** 发送消息 ACTION消息 **/
	protected void doSendChat(String id, String body) {
		// Null parts are dropped silently; otherwise the message is posted to the event bus 100 ms
		// later.
		if (id != null && body != null) {
			EventBusFactory.getInstance().postDelayed(
					new SendMessage(id, body), 100);
		}
	}
}
