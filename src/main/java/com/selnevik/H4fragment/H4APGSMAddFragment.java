/*
 * Lets the user begin adding a GSM device. Next registers the device with the server and waits up
 * to three minutes; the APN button opens H4APGSMAPNFragment with the same GSMUID. A
 * MyCountDownTimer held in mc hides the buttons while it runs and opens the timeout dialog when it
 * finishes. A server failure cancels the timer and opens the same dialog at once. A
 * ResponseMessageEvent that finds the account online ends the wait, sends the time zone and moves
 * to the success screen. The event bus is registered in onCreate and unregistered in onDestroy.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.SendMessage;
import com.selnevik.utils.EventBusFactory;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class H4APGSMAddFragment extends Fragment {
	
	private ImageView title_back;
	private FragmentManager fm;
	private MyCountDownTimer mc;
	private String mGid;
	private ProgressBar pb_loading;
	private MainApplication mApp;
	private LinearLayout bottom_btn;
	private AccountManager acMger;
	/**
	 * The cast requires the host to be H4NetConfActivity; any other activity throws
	 * ClassCastException in onCreateView.
	 */
	private H4NetConfActivity main;

	public void onCreate(Bundle savedInstanceState) {
		EventBusFactory.getInstance().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.h4_gsm_add_device, null);
		// mGid is read here rather than in onCreate, so an event that arrives before the view
		// exists finds it null and is ignored by the guard in onEventMainThread.
		mGid = getArguments().getString("GSMUID");
		main = (H4NetConfActivity) getActivity();
		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		fm = getActivity().getSupportFragmentManager();
		acMger = MainApplication.AccountManager;
		ImageView finishImage = (ImageView) getActivity().findViewById(
				R.id.image_aw1_delete_close);
		TextView netconf_title = (TextView) getActivity().findViewById(
				R.id.text_aw1_netconf_title);
		RelativeLayout rl_title = (RelativeLayout) getActivity().findViewById(
				R.id.rl_title);
		rl_title.setVisibility(View.GONE);
		netconf_title.setVisibility(View.GONE);
		finishImage.setVisibility(View.GONE);
		// Initial state: the bottom buttons are shown and the progress bar is hidden, until a
		// timer is created.
		bottom_btn = (LinearLayout) view.findViewById(R.id.bottom_btn);
		bottom_btn.setVisibility(View.VISIBLE);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		pb_loading.setVisibility(View.GONE);
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		Button ap_next_btn = (Button) view.findViewById(R.id.ap_next_btn);
		ap_next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GSMaddDevice(mGid);
				// Registration is sent first, then a three-minute wait (180000 ms) begins.
				mc = new MyCountDownTimer(180000, 1000);
				mc.start();
			}
		});
		Button apn_setting_btn = (Button) view
				.findViewById(R.id.apn_setting_btn);
		apn_setting_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager ftm = getActivity().getSupportFragmentManager();
				ftm.beginTransaction();
				// Hands the same GSMUID to the APN screen and adds it to the back stack, so Back
				// returns here.
				H4APGSMAPNFragment apnFragment = new H4APGSMAPNFragment();
		    	Bundle bundle = new Bundle();
		    	bundle.putString("GSMUID",mGid );
		    	apnFragment.setArguments(bundle);
	            FragmentTransaction ft = ftm.beginTransaction();
	            ft.replace(R.id.frame_root_net_config, apnFragment);
	            ft.addToBackStack(null);
	            ft.commit();
			}
		});
		return view;
	}

	/**
	 * Sends the same JSON registration as the APN screen. On success it caches mGid as the H4 gid
	 * and posts GetDeviceList with the cached credentials.
	 */
	private void GSMaddDevice(String gid) {
		try {
			String url = SystemUtility.UIDaddDevice();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceID", gid);
			jsonObj.put("userEmail", MainApplication.mApp.getCache()
					.getUsername());
			jsonObj.put("token", SystemUtility.AMToken);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObj.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(MainApplication.mApp, url, entity, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							mApp.getCache().setH4Gid(mGid);
							String mPassword = mApp.getCache().getPassword();
							EventBusFactory.postEvent(new GetDeviceList(
									getActivity(), MainApplication.mApp
											.getCache().getUsername(),
									mPassword));
							
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Opens the dialog only while a wait exists. The timer is cancelled
							// first so that its onFinish cannot open a second dialog.
							if(mc!=null){
								mc.cancel();
								bottom_btn.setVisibility(View.VISIBLE);
								pb_loading.setVisibility(View.GONE);
								 showBuild();
							}
							
						}

					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Built anew on each call. The dialog is full screen and is not closed by a touch outside. Its
	 * APN button opens the APN screen on the back stack, while its AP button switches to
	 * H4APGuideFragment without a back-stack entry.
	 */
	private void showBuild(){
		
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		Window window;
		dialog.show();
		window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_gsm_dialog);
		dialog.setCanceledOnTouchOutside(false);
		
		Button gsm_retry_btn = (Button) dialog
				.findViewById(R.id.gsm_retry_btn);
		gsm_retry_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// Retry sends the server registration again and waits another 30 s for the
				// device.
				GSMaddDevice(mGid);
				// This dialog opens only after the earlier timer has finished or onFailure has
				// cancelled it, so that timer does not need cancelling here.
				mc = new MyCountDownTimer(30000, 1000);
				mc.start();
				
			}
		});
		Button apnBtn = (Button) dialog
				.findViewById(R.id.gsm_apn_btn);
		apnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				FragmentManager ftm = getActivity().getSupportFragmentManager();
        		ftm.beginTransaction();
        		H4APGSMAPNFragment apnFragment = new H4APGSMAPNFragment();
        		Bundle bundle = new Bundle();
        		bundle.putString("GSMUID",mGid );
        		apnFragment.setArguments(bundle);
        		FragmentTransaction ft = ftm.beginTransaction();
                ft.replace(R.id.frame_root_net_config, apnFragment);
                ft.addToBackStack(null);
                ft.commit();
			}
		});
		Button apBtn = (Button) dialog
				.findViewById(R.id.gsm_ap_btn);
		apBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				H4APGuideFragment bgFragment = new H4APGuideFragment();
				fm.beginTransaction().replace(R.id.frame_root_net_config,
						bgFragment, "DevicesListFragmentTag").commit();

			}
		});
		
	}

	/**
	 * Any ResponseMessageEvent only triggers a check. The screen advances only while a wait is
	 * running and the account for mGid reports getOnline() == 1. The timer is cancelled and
	 * cleared, so the timeout dialog cannot follow the success screen and later events, while
	 * this screen sits on the back stack, open no second one.
	 */
	public void onEventMainThread(ResponseMessageEvent e) {
		if(mGid == null||mGid.length() == 0) {
			return;
		}
		Account ac = MainApplication.AccountManager.getAccount(mGid);
		if(ac == null||ac.getOnline() != 1) {
			return;
		}
		if(mc==null)
			return;
		mc.cancel();
		mc = null;
		TimeZone tz = TimeZone.getDefault();
        String timeZoneID = tz.getID();
        // Seconds since the epoch as text, e.g. 123456789 ms gives "123456", paired with the
        // default zone ID such as "Europe/Berlin".
        sendSetTimezone(timeZoneID, "" + System.currentTimeMillis() / 1000, mGid);
        FragmentManager ftm = getActivity().getSupportFragmentManager();
        ftm.beginTransaction();
        H4APSuccFragment succ = new H4APSuccFragment();
        FragmentTransaction ft = ftm.beginTransaction();
        ft.replace(R.id.frame_root_net_config, succ);
        ft.addToBackStack(null);
        ft.commit();
	
	}
	
	 public void sendSetTimezone(String timezone, String timestamp, String currentGid) {
	        if (currentGid != null) {
	            // generate send body
	            String name = mApp.getCache().getUserNickname();
	            if (name == null || name.length() == 0) {
	                // The name is the part before the '@': "ab@cd" becomes "ab". Without an '@' it
	                // is the whole username.
	                name = mApp.getCache().getUsername().split("@")[0];
	            }
	            // ac must not be null. onEventMainThread has already checked that an account
	            // exists for this gid.
	            Account ac = acMger.getAccount(currentGid);
	            String clientId = ac.getClientId();
	            Bundle b = new Bundle();
	            b.putString("action", "set_timeinfo");
	            b.putString("location", timezone);
	            b.putString("timestamp", timestamp);
	            String msgbody = BcpMessage.buildActionMessageK1(name, clientId, currentGid,
	                    "settings", b);
	            doSendChat(currentGid, msgbody);
	        }
	    }
	    
	    /**
	     * Drops the message if the id or body is null; otherwise a SendMessage is posted on the
	     * bus after 100 ms.
	     */
	    protected void doSendChat(String deviceId, String body) {
	        if (deviceId == null || body == null)
	            return;
	        EventBusFactory.getInstance().postDelayed(new SendMessage(deviceId, body), 100L);
	    }

	/**
	 * Cancelling the timer stops onFinish from opening a dialog for a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		if(mc!=null)
			mc.cancel();
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}
	/**
	 * The constructor hides the buttons and shows the progress bar at once; onFinish reverses that
	 * and opens the timeout dialog. onTick does nothing.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			bottom_btn.setVisibility(View.GONE);
			pb_loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			bottom_btn.setVisibility(View.VISIBLE);
			pb_loading.setVisibility(View.GONE);
			showBuild();

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}
}
