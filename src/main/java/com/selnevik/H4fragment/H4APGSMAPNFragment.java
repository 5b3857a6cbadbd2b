/*
 * Collects an APN name, user name, password and phone number, texts the APN settings to a GSM
 * device, registers that device with the server over HTTP, then waits up to three minutes for the
 * device to come online. sendAPN starts all three steps: the SMS, the server post and a
 * MyCountDownTimer, whose constructor swaps the OK button for a progress bar. Each
 * ResponseMessageEvent then checks whether the account for mGid is online. If it is, the timer is
 * cancelled, the phone's time zone is sent to the device and the success screen replaces this one.
 * If the timer runs out first, onFinish opens a dialog that offers three choices: wait again, stay
 * on this screen, or switch to the AP guide. The timer field mc is the shared state: the event
 * handler acts only while it is non-null, and the HTTP failure path cancels it.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.SendMessage;
import com.selnevik.utils.EventBusFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class H4APGSMAPNFragment extends Fragment implements View.OnClickListener{

	private ImageView back_iv;
	private FragmentManager fm;
	private View view;
	private EditText name_et;
	private EditText apn_et;
	private EditText password_et;
	private EditText phoneNumber_et;
	private MainApplication mApp;
	private Button okBtn;
	private MyCountDownTimer mc;
	private ProgressBar lodingProgress;
	private AccountManager acMger;
	private String mGid;
	private Dialog build;
	private static final String SENT_SMS_ACTION = "demo_sms_send_action";
	private static final String KEY_PHONENUM = "phone_num";

	/**
	 * Registers on the event bus before anything else, so ResponseMessageEvents reach
	 * onEventMainThread; onDestroy unregisters. The arguments must carry "GSMUID", as
	 * H4APGSMAddFragment supplies when it opens this screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		EventBusFactory.getInstance().register(this);
		mGid = getArguments().getString("GSMUID");
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.h4_ap_gsm_apn, null);

		
		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		fm = getActivity().getSupportFragmentManager();
		// acMger must be set before sendSetTimezone runs, because that method looks up the
		// device's client id through it.
		acMger = MainApplication.AccountManager;
		initView();
		
		return view;
	}
	
	
	/**
	 * Hides the hosting activity's shared title row, title text and close icon, so those three
	 * views must exist in the activity layout or setVisibility fails on null.
	 */
	private void initView() {
		ImageView finishImage = (ImageView) getActivity().findViewById(
				R.id.image_aw1_delete_close);
		TextView netconf_title = (TextView) getActivity().findViewById(
				R.id.text_aw1_netconf_title);
		RelativeLayout rl_title = (RelativeLayout) getActivity().findViewById(
				R.id.rl_title);
		rl_title.setVisibility(View.GONE);
		netconf_title.setVisibility(View.GONE);
		finishImage.setVisibility(View.GONE);
		
		apn_et = (EditText) view.findViewById(R.id.apn_edit);
		name_et = (EditText) view.findViewById(R.id.user_name_edit);
		password_et = (EditText) view.findViewById(R.id.pwd_edit);
		phoneNumber_et = (EditText) view.findViewById(R.id.phone_edit);
		back_iv = (ImageView) view.findViewById(R.id.title_back_iv);
		okBtn = (Button) view.findViewById(R.id.ok_btn);
		lodingProgress = (ProgressBar) view.findViewById(R.id.pb_loading);
		back_iv.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			 getFragmentManager().popBackStack();
			break;
		case R.id.ok_btn:
			sendAPN();
			break;
		}
	}
	
	/**
	 * Only apn and phone are trimmed; name and password keep any spaces. If the APN or the phone
	 * number is empty, nothing is sent and no message is shown.
	 */
	private void sendAPN() {
		String apn = apn_et.getText().toString().trim();
		String name = name_et.getText().toString();
		String pwd = password_et.getText().toString();
		String phone = phoneNumber_et.getText().toString().trim();
		if(apn != null && apn.length() != 0) {
			if(name == null || name.length() == 0) {
				name = "";
			}
			if(pwd == null || pwd.length() == 0) {
				pwd = "";
			}
			if(phone != null && phone.length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("cmd", "set_apn");
					jsonObject.put("apn", apn);
					jsonObject.put("usr", name);
					jsonObject.put("pwd", pwd);
					// the APN settings go to the device by SMS as Base64-encoded JSON
					String setApn = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
					// Order matters: the SMS goes first, then the server registration, then the
					// timer that shows the progress bar.
					sendSMS(phone, setApn);
					GSMaddDevice(mGid);
					// 180000 ms is a three-minute wait. onTick does nothing, so the 1000 ms
					// interval has no visible effect.
					mc = new MyCountDownTimer(180000, 1000);
					mc.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}

	/**
	 * Text over 70 characters is split by divideMessage, and every part is given the same sent
	 * PendingIntent; shorter text goes as one message. No delivery intents are passed, so only
	 * send status could be reported.
	 */
	public void sendSMS(String phoneNumber, String message) {

		SmsManager smsManager = SmsManager.getDefault();
		
		Intent itSend = new Intent("");
		itSend.putExtra("", phoneNumber);
		
		PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0,
				itSend, PendingIntent.FLAG_UPDATE_CURRENT);

		if (message.length() > 70) {
			ArrayList<String> msgs = smsManager.divideMessage(message);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < msgs.size(); i++) {
				sentIntents.add(sentPI);
			}
			smsManager.sendMultipartTextMessage(phoneNumber, null, msgs,
					sentIntents, null);
		} else {
			smsManager.sendTextMessage(phoneNumber, null, message, sentPI, null);
		}

	}

	/**
	 * Posts deviceID, userEmail and token as a UTF-8 JSON body to the URL from
	 * SystemUtility.UIDaddDevice(). The callbacks run later, so the timer that sendAPN starts
	 * right after this call is normally set before they fire.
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
							// On success, mGid is stored as the cached H4 gid, and a GetDeviceList
							// event with the cached username and password is posted. The screen
							// still waits for a ResponseMessageEvent before it advances.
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
							// On failure the wait is cancelled, so onFinish never runs and no
							// dialog appears here. The OK button is shown again so the user can
							// send again.
							if(mc!=null){
								mc.cancel();
								okBtn.setVisibility(View.VISIBLE);
								lodingProgress.setVisibility(View.GONE);
							}
						}

					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns early unless three things hold: mGid is set, its account exists with getOnline() ==
	 * 1, and a wait is running. Clearing mc after cancelling stops a later event from repeating
	 * the time-zone message and the screen switch.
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
        // The timestamp is whole seconds: 123456789 ms becomes "123456".
        sendSetTimezone(timeZoneID, "" + System.currentTimeMillis() / 1000, mGid);
        FragmentManager ftm = getActivity().getSupportFragmentManager();
        ftm.beginTransaction();
        H4APSuccFragment succ = new H4APSuccFragment();
        FragmentTransaction ft = ftm.beginTransaction();
        // The success screen is added to the back stack, so Back returns to this screen.
        ft.replace(R.id.frame_root_net_config, succ);
        ft.addToBackStack(null);
        ft.commit();
	
	}
	
	/**
	 * Calls ac.getClientId() without a null check, so an account for currentGid must exist.
	 * onEventMainThread checks that just before it calls this method.
	 */
	public void sendSetTimezone(String timezone, String timestamp, String currentGid) {
        if (currentGid != null) {
            // generate send body
            String name = mApp.getCache().getUserNickname();
            // Falls back to the username before the '@', so "ab@cd" gives "ab". A username
            // without '@' is used whole.
            if (name == null || name.length() == 0) {
                name = mApp.getCache().getUsername().split("@")[0];
            }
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
	
	 protected void doSendChat(String deviceId, String body) {
	        if (deviceId == null || body == null)
	            return;
	        // Null ids or bodies are dropped silently. Otherwise a SendMessage is posted on the
	        // bus after a 100 ms delay.
	        EventBusFactory.getInstance().postDelayed(new SendMessage(deviceId, body), 100L);
	    }
	
	/**
	 * Opens a full-screen dialog that a touch outside does not close. Retry only waits another 30
	 * s and sends neither SMS nor registration again. The APN button just closes the dialog. The
	 * AP button replaces the container with H4APGuideFragment without a back-stack entry.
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
				
				// Cancels any running timer first so that two timers cannot both reach onFinish
				// and open two dialogs.
				if(mc!=null){
					mc.cancel();
				}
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
	  * The timer is cancelled so that onFinish cannot open a dialog after the fragment is gone.
	  */
	 @Override
	    public void onDestroy() {
	    	if(mc!=null)
	    		mc.cancel();
	        EventBusFactory.getInstance().unregister(this);
	        super.onDestroy();
	    }
	
/**
 * Its constructor already switches the UI to the loading state, even before start(), so it needs
 * okBtn and lodingProgress, which onCreateView sets up. onFinish restores the OK button and opens
 * the timeout dialog.
 */
class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			okBtn.setVisibility(View.GONE);
			lodingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			okBtn.setVisibility(View.VISIBLE);
			lodingProgress.setVisibility(View.GONE);
			showBuild();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}
}
