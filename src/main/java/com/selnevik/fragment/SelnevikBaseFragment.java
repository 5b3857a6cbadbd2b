/*
 * Base fragment that the app's screens extend to talk to a hub whose gid is held in the
 * application cache. onCreate pulls shared objects from MainApplication (cache, memory cache,
 * account manager) and from the hosting MainActivity, and most other members depend on that having
 * run first. The hub senders each turn a small Bundle of action name and arguments into a message
 * string with a BcpMessage builder and hand it to doSendChat, which posts a SendMessage event
 * addressed to the gid. A few methods instead call an HTTP service through AsyncHttpClient and
 * react in its callbacks. The hue parsers fill bridge, room, light and scene state kept on the
 * application object, and a prepared MediaPlayer plays a snap sound until onDestroy releases it.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.Cache;
import com.selnevik.H4bean.HueBean;
import com.selnevik.H4bean.HueLightBean;
import com.selnevik.H4bean.HueSceneBean;
import com.selnevik.H4bean.HueWhereBean;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.SendMessage;
import com.selnevik.event.ViewUpdateShareDevice;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;
import com.selnevik.utils.StartLogin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Base class for fragments hosted by MainActivity. It implements View.OnClickListener with an
  * empty onClick, so a subclass can pass this as a click listener and override onClick to handle
  * the clicks.
  */
 public class SelnevikBaseFragment extends SelnevikFragment implements View.OnClickListener{

	private static final Log LOG = Log.getLog();
	static boolean isLogin = true;
	protected boolean isBound;
	/**
	 * Set once in onCreate from the hosting activity's Application object. The cache getters, the
	 * hub senders and the hue parsers all dereference it, so none of them may be called before
	 * onCreate has run.
	 */
	protected MainApplication mApp;
	public ArrayList<Account> accountsList= new ArrayList<Account>();
 	/**
 	 * Copied in onCreate from the static MainApplication.AccountManager. The senders use it to
 	 * look up the stored account for the hub gid, while sendGetAllDevices and sendGetUnlockNotify
 	 * read the static field directly.
 	 */
 	public AccountManager acMger;
 	/**
 	 * Holds the hosting activity, or MainActivity.context when getActivity() returns null during
 	 * onCreate. onCreate casts it to MainActivity to fill the main field.
 	 */
 	public Context mContext;
	/**
	 * Filled in onCreate from the cached nickname, falling back to a name derived from the
	 * username. The senders do not read it: each declares a local with the same name and reads the
	 * cache again on every call.
	 */
	private String userNickname;
	/**
	 * Cached username, read once in onCreate. It also supplies the nickname fallback when no
	 * nickname is cached.
	 */
	public String useremail;
	/**
	 * Snapshot of the application's memory cache, taken in onCreate. getMemoryCache reads the
	 * application again instead of returning this field.
	 */
	public MemoryCache mMemoryCache;
	/**
	 * StartLogin singleton, fetched in onCreate and used only by onStartLogin.
	 */
	private StartLogin startLogin;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // An mApp that is already set is kept; the field is only assigned from the activity's
        // Application when it is still null.
        if(mApp==null){
        	mApp=(MainApplication) this.getActivity().getApplication();
        }
        mContext = this.getActivity();
        // getActivity() can return null at this point, so the static activity reference serves as
        // the context instead.
        if(mContext == null){
        	mContext = MainActivity.context;
        }
        // The cast needs the host, or the static fallback, to be a MainActivity; any other host
        // throws ClassCastException here. The delegation methods further down all go through main.
        main=(MainActivity)mContext;
        mMemoryCache = mApp.getMemoryCache();
        userNickname = mApp.getCache().getUserNickname();
        useremail = mApp.getCache().getUsername();
        // Falls back to the username: with a username of "x@y" the nickname becomes "x", and a
        // username without '@' gives "app".
        if (userNickname == null || userNickname.length() == 0) {  
        	userNickname = nicknameFromUsername(useremail);
        }
        acMger = MainApplication.AccountManager;
        startLogin = StartLogin.getInstance();
        // Runs last so that mApp and the context are already set. If getActivity() is null,
        // initSnapSound returns without creating a player, and Capture then does nothing.
        initSnapSound();
    }
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    }
    
    /**
     * Reads through mApp on every call rather than returning the mMemoryCache snapshot, so it
     * reflects whatever cache the application holds now. It needs mApp to have been set by
     * onCreate.
     */
    public final MemoryCache getMemoryCache() {  
        return mApp.getMemoryCache();  
    }  
    
    /**
     * Has the same effect as setTouchModeAboveNone further down; both forward to the activity held
     * in main.
     */
    public void setMainModeAboveNone(){
    	main.setTouchModeAboveNone();
    }
	
    public void setMainModeAboveFull(){
    	main.setTouchModeAboveFull();
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	public void onResume() {
		super.onResume();
		 // Reloads the account list on every resume, so accounts added or removed while the
		 // fragment was paused become visible. The field is reassigned to whatever object the
		 // manager returns.
		 accountsList= MainApplication.AccountManager.getAccountList();
	}

	
    /**
     * The senders use this to read the hub gid, the nickname and the username. It needs mApp to
     * have been set by onCreate.
     */
    public final Cache getCache() {  
        return mApp.getCache();  
    }  
	
 	public void onStartLogin(Account ac) 
 	{
 		// The model check is case-sensitive. An account whose model is null or exactly "B20" is
 		// skipped; any other model, including "b20", is passed to StartLogin.
 		String model = ac.getModel();
 		if (model != null && !model.equals("B20"))
 		{
 	 		startLogin.onStartLogin(ac);
 		}
 	}
	
	protected void setActionTitle(){
		
        // Resets the shared action-bar views that belong to the activity layout. Images are
        // cleared with resource id 0, texts are emptied, and the centre title is set to GONE so
        // that it takes no space. Each lookup result is used without a null check, so the activity
        // layout must contain all six ids.
        ImageButton action_menuAndback=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        action_menuAndback.setImageResource(0);
        TextView action_menuAndback_leftName=(TextView) this.getActivity().findViewById(R.id.action_menuAndback_leftName);
        action_menuAndback_leftName.setText("");
        TextView action_center_title_name=(TextView) this.getActivity().findViewById(R.id.action_center_title_name);
        action_center_title_name.setText("");
        action_center_title_name.setVisibility(View.GONE);
      ImageButton action_right_left_image=(ImageButton) this.getActivity().findViewById(R.id.action_right_left_image);
      action_right_left_image.setImageResource(0);
      ImageButton action_right_right_image=(ImageButton) this.getActivity().findViewById(R.id.action_right_right_image);
      action_right_right_image.setImageResource(0);
      TextView action_right_right_text=(TextView) this.getActivity().findViewById(R.id.action_right_right_text);
      action_right_right_text.setText("");
	}
	
	public void hideMainBottom() {
		return;
	}

	public void showMainBottom() {
		return;
	}

	
	/**
	 * Assigned in onCreate by casting mContext. Apart from setTouchModeAboveFull, the delegates
	 * below use it without a null check, so they must not be called before onCreate.
	 */
	private MainActivity main;
	public void hideActionTitle() {
		main.hideActionTitle();
	}

	public void showActionTitle() {
		main.showActionTitle();
	}
	public void showToggle() {
		main.showToggle();
	}
	 
	
	public void setTouchModeAboveNone() {
		main.setTouchModeAboveNone();
	}
	
	public void setTouchModeAboveFull() {
		// Unlike the other delegates, this one can run before onCreate, because it fills main from
		// the static activity reference when main is still null.
		if(main==null){
			main=(MainActivity)MainActivity.context;
		}
		main.setTouchModeAboveFull();
	}
	
	public void startDevicesListFragment(){
		
		main.startDevicesListFragment();
	}
	
	public void startH4AuthFragment(){
		main.startH4AuthFragment();
	}
	
	public void onlyShowToggle() {
		main.onlyShowToggle();
	}
	
	protected void doSendChat(String to, String body) {  
        // A null recipient or a null body drops the request without any signal to the caller.
        // Otherwise a SendMessage event is posted to the event bus with a delay value of 100, so
        // the send happens later and not within this call.
        if (to != null && body != null) {  
        	EventBusFactory.getInstance().postDelayed(new SendMessage(to, body), 100);  
        }  
    }  
	
	public void hideSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this.getActivity()
				.getApplicationContext().getSystemService(this.getActivity().INPUT_METHOD_SERVICE);
		// getCurrentFocus() is null when no view has focus, and a focused view that is not
		// attached yet has no window token. In both cases the keyboard call is skipped.
		if (this.getActivity().getCurrentFocus() != null && (this.getActivity().getCurrentFocus()
				.getWindowToken() != null)) {
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly rather
			// than implicitly.
			inputManager.hideSoftInputFromWindow(this.getActivity()
					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	


	
	private String nicknameFromUsername(String username) {
		// Keeps the text before the first '@'. For example "x@y@z" gives "x", and "@y" gives an
		// empty string, which is still returned because the '@' is present.
		if (username != null && username.contains("@")) {
			return username.substring(0, username.indexOf("@"));
		}
		return "app";
	}
	
	/**
	 * Empty by design so subclasses can override it; this fragment registers itself as a listener
	 * nowhere in this class.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Every send method below follows the same pattern. Nothing is sent when no hub gid is cached.
	 * The nickname falls back to the part of the username before '@', or to "app" without one. The
	 * client id falls back to
	 * "android" when no account is stored for the gid. The built message is queued through
	 * doSendChat to the hub gid.
	 */
	public void sendUpdate(String url) {
		
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				// The nickname is re-read on each call instead of using the field set in onCreate,
				// so a nickname changed later is picked up. Without an '@' in the username, "app"
				// is used as in onCreate.
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			
			// The Bundle carries the action name and its arguments. buildActionMessageK1 combines
			// it with the nickname, the client id, the gid and the "settings" module into the
			// string body that doSendChat queues.
			Bundle b = new Bundle();
			b.putString("action", "device_do_fwupdate");
			b.putString("url", url);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);	
		}
		
	}
	
	/**
	 * Asks the hub for its siren parameters. Only the action name is sent, and the method returns
	 * nothing; it just queues the request.
	 */
	public void sendGetHostSiren() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "get_host_siren_parms");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetHostSiren(String HostSirenVolumn, String HostSirenTime, String HostSirenIndicate) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_host_siren_parms");
			// The three values go out as strings under keys that are spelled exactly as written
			// here, including "HostSirenVolumn". Changing a key string changes the message content
			// that the hub receives.
			b.putString("HostSirenVolumn", HostSirenVolumn);
			b.putString("HostSirenTime", HostSirenTime);
			b.putString("HostSirenIndicate", HostSirenIndicate);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			// Logs the full message body at error level before it is queued.
			LOG.e("-------------sendSetHostSiren------------" + msgbody);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	/**
	 * The jamming getter and setter both use the "settings" module; only the action name and the
	 * single JammingDetectEn value differ.
	 */
	public void sendGetJamming() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "get_jamming_detect_en");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetJamming(String JammingDetectEn) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_jamming_detect_en");
			// The value is forwarded as given; no check of its content happens on this side.
			b.putString("JammingDetectEn", JammingDetectEn);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetGPRS() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "get_gprs_en");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			// Logs the message body at error level before it is queued.
			LOG.e("-------------sendGetGPRS------------" + msgbody);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetGPRS(String GPRSEnable) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_gprs_en");
			// GPRSEnable is passed through as a string under a key of the same name.
			b.putString("GPRSEnable", GPRSEnable);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetApn() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Only the action name is sent; the getter carries no arguments.
			b.putString("action", "get_apninfo");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			LOG.e("-------------sendGetGPRS------------" + msgbody);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetApn(String GsmApn, String GsmApnUseranme, String GsmApnPasswd) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_apninfo");
			// The access point name, user and password are sent in plain bundle strings. The key
			// "GsmApnUseranme" is spelled exactly as written.
			b.putString("GsmApn", GsmApn);
			b.putString("GsmApnUseranme", GsmApnUseranme);
			b.putString("GsmApnPasswd", GsmApnPasswd);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetTamper() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Tamper detection uses the same get/set pairing as jamming and GPRS, under the
			// "settings" module.
			b.putString("action", "get_tamper_detect_en");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetTamper(String TamperDetectEn) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_tamper_detect_en");
			b.putString("TamperDetectEn", TamperDetectEn);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	
	public void sendDeleteDevice(String deviceGid) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// This is a "zwave" module request rather than "settings". It identifies the device by
			// DevId and marks the radio type with the fixed value "eseRF".
			b.putString("action", "del_device");
			b.putString("rfType", "eseRF");
			b.putString("DevId", deviceGid);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	
	public void sendGetPhoneNum() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Requests the list of GSM phone numbers. sendGetGSMPhoneNumber further down builds
			// the same request.
			b.putString("action", "get_gsm_phone_numbers");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetPhoneNum(JSONArray GsmPhoneList) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// The number list is not stored in the Bundle. It is handed to buildActionMessagePhone
			// as a separate argument, and the Bundle holds only the action name.
			b.putString("action", "set_gsm_phone_numbers");
			
			String msgbody = BcpMessage.buildActionMessagePhone(userNickname, clientid, 
					currentGid, "settings", b, GsmPhoneList);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	
	public void sendGetArmDelayCurreny() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// The arm delay and alarm delay requests use the "zwave" module, unlike the siren and
			// network settings, which use "settings".
			b.putString("action", "get_arm_delay");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetArmDelayCurreny(String ArmDelayTime, String ArmDelayTone) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_arm_delay");
			// The delay time and the tone are both sent as strings; no number parsing happens
			// here.
			b.putString("ArmDelayTime", ArmDelayTime);
			b.putString("ArmDelayTone", ArmDelayTone);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetAlarmDelayCurreny() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Only the action name is sent, with no arguments.
			b.putString("action", "get_alarm_delay");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendAddDevice() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Works as a pair with sendExitLearnDevice, which sends exit_learn_mode with the same
			// "eseRF" radio type.
			b.putString("action", "add_device");
			b.putString("rfType", "eseRF");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendExitLearnDevice() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Sends exit_learn_mode for the same "eseRF" radio type that sendAddDevice uses, under
			// the "zwave" module.
			b.putString("action", "exit_learn_mode");
			b.putString("rfType", "eseRF");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	public void sendSetUpdateNodes(JSONArray NodesList) {
		String gid = this.getCache().getH4Gid();
		if (gid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(gid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "update_nodes_setting");
			
			// buildActionMessagek1, with a lowercase k, takes the Bundle before the module name
			// and then a key and a JSONArray. Here the nodes array is sent under "NodesList".
			String msgbody = BcpMessage.buildActionMessagek1(userNickname, clientid, 
					gid, b, "zwave", "NodesList", NodesList);
			doSendChat(gid,  msgbody);
		}
		
	}
	public void sendSetDevName(String deviceid, String devName) {
		String gid = this.getCache().getH4Gid();
		if (gid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(gid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "update_device_setting");
			
			// A second Bundle holds the device fields. buildActionMessagek2 nests it under the key
			// "Device" beside the action bundle, and the result is logged before it is queued.
			Bundle c = new Bundle();
			c.putString("DevId", deviceid);
			c.putString("DevName", devName);
			
			String msgbody = BcpMessage.buildActionMessagek2(userNickname, clientid, 
					gid, b, "zwave", "Device", c);
			LOG.e("------------sendSetDevName-------" + msgbody);
			doSendChat(gid,  msgbody);
		}
		
	}
	public void sendSetAlarmDelayCurreny(String AlarmDelayTime, String AlarmDelayTone) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// This mirrors sendSetArmDelayCurreny but uses the alarm_delay action and the
			// AlarmDelay keys.
			b.putString("action", "set_alarm_delay");
			b.putString("AlarmDelayTime", AlarmDelayTime);
			b.putString("AlarmDelayTone", AlarmDelayTone);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetScebeCurrent() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Asks for the currently active scene, under the "zwave" module.
			b.putString("action", "get_scene_current");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	
	public void sendGetSiren() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Siren indicator settings use the "settings" module, while the scene requests next to
			// them use "zwave".
			b.putString("action", "get_all_siren_indicate");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetSceneTime() {
		
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Asks for the scene time modes, under the "zwave" module.
			b.putString("action", "get_scene_time_modes");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetSiren(String AllSirenIndicateEn) {
		
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_all_siren_indicate");
			// AllSirenIndicateEn is forwarded as a string under a key of the same name.
			b.putString("AllSirenIndicateEn", AllSirenIndicateEn);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetSceneCurreny(String newSceneID) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			// The username is read once and used twice: as the nickname fallback and as the "Mail"
			// value in the Bundle.
			String email = mApp.getCache().getUsername();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(email);
			}
			acMger.getAccount(currentGid);
			// Unlike the other senders, this one keeps the client id at "android" whatever account
			// is stored for the gid.
			String clientid = "android";
			Bundle b = new Bundle();
			b.putString("action", "set_scene_current");
			b.putString("NewSceneId", newSceneID);
			b.putString("Mail", email);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetDeviceInfo() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			
			Bundle b = new Bundle();
			// Requests the device information record, with no arguments.
			b.putString("action", "device_info");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendGetGSMPhoneNumber() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			// This sends the same action as sendGetPhoneNum, with the same "android" fallback
			// when no account is stored for the current gid.
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			b.putString("action", "get_gsm_phone_numbers");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendAddNumber(JSONObject AddNumber) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "add_gsm_phone_numbers");
			
			// This K1 overload takes an extra key and a JSONObject, so the single number object is
			// sent under "GsmPhoneNumber" next to the action.
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b, "GsmPhoneNumber", AddNumber);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetUpdateNumberList(JSONArray array) {
		String gid = this.getCache().getH4Gid();
		if (gid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(gid);
			// The client id falls back to "android" when no account is stored for the current
			// gid.
			String clientid = ac != null ? ac.getClientId() : "android";
			Bundle b = new Bundle();
			b.putString("action", "set_gsm_phone_numbers");
			
			// The full number list goes out as a JSONArray under "GsmPhoneNumberList". It uses the
			// same action, set_gsm_phone_numbers, as sendSetPhoneNum but a different builder.
			String msgbody = BcpMessage.buildActionMessagek1(userNickname, clientid, 
					gid, b, "settings", "GsmPhoneNumberList", array);
			doSendChat(gid,  msgbody);
		}
		
	}
	
	public void sendGetLanguage() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			// The client id falls back to "android" when no account is stored for the current
			// gid.
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			// Requests the language currently set on the hub, with no arguments.
			b.putString("action", "get_sys_language");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendSetLanguage(String language) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			// The client id falls back to "android" when no account is stored for the current
			// gid.
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			b.putString("action", "set_sys_language");
			// The language value is forwarded as given under the key "language".
			b.putString("language", language);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendSetTimezone(String location, String timestamp) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_timeinfo");
			// The location and timestamp are both sent as strings; any formatting is left to the
			// caller.
			b.putString("location", location);
			b.putString("timestamp", timestamp);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	

	
	public void sendSetTestMode(String enable) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_test_mode");
			// The enable flag is a string value under the key "enable".
			b.putString("enable", enable);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetDeviceName(String name) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			// No nickname is looked up here. The new device name serves both as the builder's
			// nickname argument and as the "device_name" value.
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_device_name");
			b.putString("device_name", name);
			
			String msgbody = BcpMessage.buildActionMessageK1(name, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendGetTimeFormat() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Asks for the hub's date format, with no arguments.
			b.putString("action", "get_date_format");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendSetTimeFormat(String DateFormat) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_date_format");
			// DateFormat is forwarded as a string under a key of the same name.
			b.putString("DateFormat", DateFormat);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendGetWirelessList() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Requests the list of wireless sites, with no arguments.
			b.putString("action", "get_wireless_sitelist");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendSetWireless(String SSID, String Password) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_wireless_profile");
			// This two-argument overload sends only the SSID and password, through
			// buildActionMessageK1.
			b.putString("SSID", SSID);
			b.putString("Password", Password);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendSetWireless(String SSID, String Password, String Encrypt) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			// This three-argument overload adds the "Encrypt" value and uses buildActionMessage
			// without the K1 suffix, so the two overloads produce their bodies through different
			// builders.
			Bundle b = new Bundle();
			b.putString("action", "set_wireless_profile");
			b.putString("SSID", SSID);
			b.putString("Password", Password);
			b.putString("Encrypt", Encrypt);
			
			String msgbody = BcpMessage.buildActionMessage(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendGetAllAlarmReocrds(int Num, int QueryId) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Num and QueryId go into the Bundle as ints, not strings, so the builder receives
			// numeric values for them.
			b.putString("action", "get_last_N_reocrds");
			b.putInt("Num", Num);
			b.putInt("QueryId", QueryId);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetAlarmReocrds(int StartTime, int EndTime, int QueryId) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// The time window bounds and the query id are ints. The body is logged through the
			// static Log.e before it is queued.
			b.putString("action", "get_alarm_reocrds");
			b.putInt("StartTime", StartTime);
			b.putInt("EndTime", EndTime);
			b.putInt("QueryId", QueryId);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			Log.e("jssssss", msgbody);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendGetAllDevices() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			// Reads the static account manager directly instead of acMger, so the account lookup
			// also works when onCreate has not yet copied the manager.
			Account ac = MainApplication.AccountManager.getAccount(currentGid);
			String clientid = "android";
			if (ac!=null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "get_all_devices");
			// The request carries a fixed "status" value of "ok" in addition to the action name.
			b.putString("status", "ok");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "zwave", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendGetUnlockNotify() {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			// Uses the static account manager directly, like sendGetAllDevices.
			Account ac = MainApplication.AccountManager.getAccount(currentGid);
			String clientid = "android";
			if (ac!=null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "get_unlock_notify_en");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	public void sendSetUnlockNotify(String unlockNotifyEn) {
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_unlock_notify_en");
			// The key is "DoorUnlockNotifyEn", which is not the same as the parameter name.
			b.putString("DoorUnlockNotifyEn", unlockNotifyEn);
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "settings", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	public void sendSetSceneTimeModes(JSONArray sceneList) {
		String gid = this.getCache().getH4Gid();
		if (gid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(gid);
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			b.putString("action", "set_scene_time_modes");
			// Besides the nickname argument, the Bundle carries a fixed "usernick" value. The
			// scene groups travel as a JSONArray under "STMGroups".
			b.putString("usernick", "TEST_ACCOUNT");
			
			String msgbody = BcpMessage.buildActionMessagek1(userNickname, clientid, 
					gid, b, "zwave", "STMGroups", sceneList);
			doSendChat(gid,  msgbody);
		}
	}
	
	
	public void sendPushEmailTone(String deviceID, String tone, String emailEn, String smsEn, String wxEn, String notifyEn) {
		try {
			// The request body names the user by the cached username together with
			// SystemUtility.AMToken. The six notification fields are sent as strings.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("userEmail", MainApplication.mApp.getCache().getUsername());
			jsonObj.put("amToken", SystemUtility.AMToken);
			jsonObj.put("appID", "YOUR_APP_ID");
			
			JSONObject jObject = new JSONObject();
			jObject.put("deviceID", deviceID);
			jObject.put("tone", tone);
			jObject.put("emailEn", emailEn);
			jObject.put("smsEn", smsEn);
			jObject.put("wxEn", wxEn);
			jObject.put("notifyEn", notifyEn);
			
			// The devices field is an array, but this method always fills it with exactly one
			// device object.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jObject);
			jsonObj.put("devices", jsonArray);
			
			ByteArrayEntity entity = null;
			try {
				// UTF-8 is a charset that every Java platform supports, so the catch below is not
				// expected to run. If it did, the entity would stay null and the post would still
				// be made.
				entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = SystemUtility.SetPsbInfo2();
			
			// A new client is created on each call, and the method returns before any reply
			// arrives. Both callbacks only log the outcome, so the caller gets no result back.
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.post(MainApplication.mApp, url, entity, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							LOG.e("sendPushEmailTone=onSuccess----->" + response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							LOG.e("sendPushEmailTone=--onFailure---->" + errorResponse);
						}	
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void delDevice(String gid,final String email) {
		// Builds the delete URL from the email and gid and sends it as an HTTP GET request.
		String url = SystemUtility.delteDevice2(email, gid);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A reply with a body is treated as done: a GetDeviceList event is posted with the
				// cached password so the device list is fetched again. getActivity() is read when
				// the reply arrives, not when the request was made.
				if(responseBody!=null){
					String result = new String(responseBody);
					final String mPassword = mApp.getCache().getPassword();
					EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mPassword));
				}
			}

			// Failures are ignored, so the device list is not refreshed after a failed delete.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, java.lang.Throwable error) {
				
				
			}
		});
	}
	
	public void addShareDevice(final String gid, final String mode,
			final String email, final String shareName,
			final String date, final String time,
			final String week) {
		
		// The third argument to addDevice2 is the fixed value "903"; the mode, date, time and week
		// values are passed through as given.
		String url = SystemUtility.addDevice2(email, gid, "903", mode, date, time, week);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				// setShareAlias only queues its own request, so the ViewUpdateShareDevice event is
				// posted before the alias change has been confirmed.
				setShareAlias(gid, shareName, email);
				EventBusFactory.getInstance().post(new ViewUpdateShareDevice());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, java.lang.Throwable error) {
				
				
			}
		});
	}
	
	/**
	 * Sends the alias change as a GET request whose result is not observed: both callbacks are
	 * empty.
	 */
	public void setShareAlias(String gid,String name,String email){
		
		String url = SystemUtility.setShareAlias2(email, gid, name);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, java.lang.Throwable error) {
				
				
			}
		});
	}

	
	/**
	 * Returns a number of len digits with a leading digit of 1. For len 4, a random value of
	 * 0.2345 gives 1.2345 × 10000 = 12345.0, whose first four characters "1234" become 1234.
	 */
	public static int getFixLenth(int len) {  
        Random rand = new Random();  
        double scaled = (1 + rand.nextDouble()) * Math.pow(10, len);
        return Integer.valueOf(String.valueOf(scaled).substring(0, len));
	}
	
	/**
	 * Null until initSnapSound succeeds, and null again after a preparation failure or after
	 * releaseMedia.
	 */
	private MediaPlayer mediaPlayer;  //控制声音
	public void Capture() 
	{
		// Plays the prepared sound if a player exists. Otherwise the call does nothing, for
		// example after a failed setup or after onDestroy.
		if (mediaPlayer != null)
		{
			mediaPlayer.start();
		}
	}
	public void initSnapSound() 
	{
		if(getActivity()==null){
			return;
		}
		AudioManager audioManager = (AudioManager)getActivity().getSystemService(getActivity().AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		
		// The player is created only once. A later call keeps the existing player until
		// releaseMedia sets the field back to null.
		if (mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
			// The sound plays on the music stream, not the notification stream whose volume is
			// read above.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				AssetFileDescriptor file = getActivity().getResources().openRawResourceFd(R.raw.camera);
				// The raw resource is addressed by descriptor, offset and length, and the
				// descriptor is closed once the player has its data source.
				mediaPlayer
						.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// Both channels are at 0.6.
				mediaPlayer.setVolume(0.6f, 0.6f);
				// prepare() runs synchronously, so Capture can call start() at once with no
				// prepared-state callback.
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On an I/O failure the player is dropped, and Capture turns into a no-op.
				mediaPlayer = null;
			}
		}
	}
	public void releaseMedia()
	{
		if (mediaPlayer != null)
		{
			// The player is stopped before it is released, and the field is cleared so that
			// Capture and initSnapSound see no player.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Frees the player when the fragment is destroyed; a later initSnapSound would create a
		// new one.
		releaseMedia();
	}	
	
	
//*******************hue******************
	/**HUE 绑定主桥**/
	public void sendSetBindBridhe(){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			// Every hue request falls back to the "android" client id when no account is stored
			// for the gid.
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			// Hue requests use the "hue" module. This one sends only the bind_bridge action name.
			b.putString("action", "bind_bridge");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	/****HUE获取绑定主桥信息
	 *  GetBingBrideName
	 */
	public void sendGetBindBrideName(){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			// Requests the user name of the bound bridge, under the "hue" module.
			b.putString("action", "get_bridge_username");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	/********HUE 取消绑定主桥*/
	public void sendSetCanaelBindBride(){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			// Sends cancel_bind_bridge with no arguments.
			b.putString("action", "cancel_bind_bridge");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	/***hue 强行绑定添加桥**/
	public void sendForceAddBridge(){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			// Sends force_add_bridge with no arguments, under the "hue" module.
			b.putString("action", "force_add_bridge");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b);
			doSendChat(currentGid,  msgbody);
		}
	}

	/**hue 删除桥**/
	public void sendDeleteBride(JSONArray deleteBridge){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			b.putString("action", "delete_bridge");
			
			// The bridges to delete are sent as a JSONArray under the key "bridge", through the
			// lowercase k1 builder.
			String msgbody = BcpMessage.buildActionMessagek1(userNickname, clientid, 
					currentGid, b, "hue", "bridge", deleteBridge);
			doSendChat(currentGid,  msgbody);
		}
	}
	/***hue设置页面 请求数据
	 */
	public void sendGstBrideSetting(JSONObject BrideSetting){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			b.putString("action", "get_settings");
			
			// Although the action is get_settings, the caller's JSONObject is attached under the
			// key "submit" through the K1 overload that takes a key and an object.
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b,"submit", BrideSetting);
			
			doSendChat(currentGid,  msgbody);
		}
	}
	
	
	/**
	 * 获取主桥列表的数据
	 */
	public void sendGetAllBride(){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			// Like the other hue requests, this keeps the "android" fallback when no account is
			// stored.
			String clientid = "android";
			if (ac != null) {
				clientid = ac.getClientId();
			}
			Bundle b = new Bundle();
			// Asks for information on all bridges, with no arguments.
			b.putString("action", "get_all_bridges_info");
			
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b);
			doSendChat(currentGid,  msgbody);
		}
		
	}
	
	/**
	 * 获取room的数据
	 */
	public void sendGetRoomsInfo(int bridgeID){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			b.putString("action", "get_rooms_info");
			// The bridge id is an int, sent under the lower-case key "bridgeid"; the scene and
			// light requests use the same key.
			b.putInt("bridgeid", bridgeID);
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	/**
	 * 更新hue设置
	 */
	public void sendHueSystemSetting(JSONObject submitJason,JSONObject settingJason){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			b.putString("action", "update_settings");
			// buildActionMessageHUE attaches two objects at once: the submitted values under
			// "submit" and the settings under "settings".
			String msgbody = BcpMessage.buildActionMessageHUE(userNickname, clientid, 
					currentGid, "hue", b,"submit", submitJason,"settings",settingJason);
			doSendChat(currentGid,  msgbody);
		}
	}
	
	/**
	 * 获取scnce的数据
	 */
	public void sendGetSceneInfo(int bridgeID){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			b.putString("action", "get_scenes_info");
			// Like the room request, this one names the bridge only by the int "bridgeid".
			b.putInt("bridgeid", bridgeID);
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	/**
	 * 获取light的数据
	 */
	public void sendGetLightsInfo(int bridgeID){
		String currentGid = this.getCache().getH4Gid();
		if (currentGid != null) {
			String userNickname = mApp.getCache().getUserNickname();
			if (userNickname == null || userNickname.length() == 0) {
				userNickname = nicknameFromUsername(mApp.getCache().getUsername());
			}
			Account ac = acMger.getAccount(currentGid);
			String clientid = ac != null ? ac.getClientId() : "android";
			
			Bundle b = new Bundle();
			b.putString("action", "get_lights_info");
			// Requests the lights of one bridge, named by the int "bridgeid".
			b.putInt("bridgeid", bridgeID);
			String msgbody = BcpMessage.buildActionMessageK1(userNickname, clientid, 
					currentGid, "hue", b);
			doSendChat(currentGid,  msgbody);
		}
	}
	//更新bridge数据
	public void updateBridgeInfo(String msg){
		try {
			// The message must be a JSON array whose first element is an object describing one
			// bridge. Any elements after the first are not read.
			JSONArray array = new JSONArray(msg);
			// An empty array replaces the shared bean with a fresh HueBean.
			if (array.length() == 0) {
				mApp.K1HueBean = new HueBean();
			}
			// Otherwise the existing bean on mApp is updated in place, so fields missing from this
			// object keep their earlier values.
			JSONObject bridgeJson = new JSONObject(array.getString(0));
			Iterator<?> it= bridgeJson.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = bridgeJson.getString(key);
				key = key == null ? "" : key;
				value = value == null ? "" : value;
				// Only the five known keys are copied, and any other key is ignored. The id is
				// parsed to an int; for example "3" is stored as 3.
				if (key.equals("id")) {
					mApp.K1HueBean.setHueID(Integer.valueOf(value));
				}
				else if (key.equals("ip")) {
					mApp.K1HueBean.setHueIP(value);
				}
				else if (key.equals("uniqueid")) {
					mApp.K1HueBean.setHueunqueID(value);
				}
				else if (key.equals("username")) {
					mApp.K1HueBean.setHueUserName(value);
				}
				else if (key.equals("nickname")) {
					mApp.K1HueBean.setHueNickName(value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void updateBridgeWhere(String respones){
		try {
			JSONArray array = new JSONArray(respones);
			// Each array element becomes one HueWhereBean. Entries stored by earlier calls stay in
			// the map unless a new room has the same id.
			for (int i = 0; i < array.length(); i++) {
				JSONObject roomJson = new JSONObject(array.getString(i));
				Iterator<?> it= roomJson.keys();
				HueWhereBean hueWhereBean=new HueWhereBean();
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = roomJson.getString(key);
					key = key == null ? "" : key;
					value = value == null ? "" : value;
					if(key.equals("id")){
						hueWhereBean.setHueWhereID(value);
					}
					else if(key.equals("name")){
						hueWhereBean.setHueWhereName(value);
					}
					else if(key.equals("class")){
						hueWhereBean.setHueWhereClass(value);
					}
					else if(key.equals("lights")){
						// getString returns the nested lights array as JSON text, which is parsed
						// again here. Each entry is kept in its string form, so a light id of 5 is
						// stored as "5".
						JSONArray lightArray = new JSONArray(value);
						List< String> lightMap=new ArrayList<String>();
						for (int j = 0; j < lightArray.length(); j++) {
							Object object = lightArray.get(j);
							if (!lightMap.contains(object)) {
								lightMap.add(object+"");
							}
						}
						hueWhereBean.setHueWhereLightMap(lightMap);
					}
				}
				// The room is stored in the shared map under its id string.
				mApp.k1HueWhereMap.put(hueWhereBean.getHueWhereID(), hueWhereBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void updateBridgeLights(String respones){
		try {
			JSONArray array = new JSONArray(respones);
			for (int i = 0; i < array.length(); i++) {
				// Every element becomes a new HueLightBean, filled from the id, name, type and
				// modelid keys; other keys are skipped.
				JSONObject lightJson = new JSONObject(array.getString(i));
				Iterator<?> it= lightJson.keys();
				HueLightBean hueLightBean=new HueLightBean();
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = lightJson.getString(key);
					key = key == null ? "" : key;
					value = value == null ? "" : value;
					if(key.equals("id")){
						hueLightBean.setHueLightID(value);
					}
					else if(key.equals("name")){
						hueLightBean.setHueLightName(value);
					}
					else if(key.equals("type")){
						hueLightBean.setHueLightType(value);
					}
					else if(key.equals("modelid")){
						hueLightBean.setHueLightModelid(value);
					}
				}
				// The light is stored in the shared map under its id, replacing any earlier light
				// with that id.
				mApp.k1HueLightMap.put(hueLightBean.getHueLightID(), hueLightBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void updateBridgeScenes(String respones){
		try {
			JSONArray array = new JSONArray(respones);
			for (int i = 0; i < array.length(); i++) {
				JSONObject sceneJson = new JSONObject(array.getString(i));
				Iterator<?> it= sceneJson.keys();
				HueSceneBean hueSceneBean=new HueSceneBean();
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = sceneJson.getString(key);
					key = key == null ? "" : key;
					value = value == null ? "" : value;
					// seq_id is parsed to an int, while the scene id stays a string. For example
					// {"seq_id":"2","id":"ab"} gives a sequence id of 2 and a scene id of "ab".
					if(key.equals("seq_id")){
						hueSceneBean.setSceneSepID(Integer.valueOf(value));
					}
					else if(key.equals("id")){
						hueSceneBean.setSceneID(value);
					}
					else if(key.equals("name")){
						hueSceneBean.setSceneName(value);
					}
				}
				// Scenes are appended to the shared list, which is not cleared here, so parsing
				// the same reply twice adds each scene twice.
				mApp.k1HueSceneList.add(hueSceneBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
