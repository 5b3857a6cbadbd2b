/*
 * Base fragment for the device screens: onCreate wires up the application, the account manager,
 * the memory cache and the host activity, then preloads a shutter sound. Each send…_H command
 * method follows the same path. It reads the current device id from the cache, looks up that
 * device's account to get its client id, and puts an "action" key plus parameters into a Bundle.
 * BcpMessage then builds the body, which goes to doSendChat, and doSendChat posts a SendMessage
 * event after 100 ms. When the cache holds no device id, nothing is sent. The other helpers share
 * media, post push settings as JSON, map a signal reading to an icon, hide the keyboard, and play
 * or free the sound, which lives until onDestroy.
 */
package com.selnevik.ip116.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.Cache;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.SendMessage;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sBaseFragment extends IP116sFragment implements View.OnClickListener{
	
	private static final Log LOG = Log.getLog();
	public AccountManager acMger;
	/**
	 * MIME types meant for the type argument of the share methods; the image one matches every
	 * image subtype.
	 */
	public static String SHARE_TYPE_IMG = "image/*";
    public static String SHARE_TYPE_VODE = "video/*";
	/**
	 * Holds the host activity, or the main activity's static context if the fragment had none when
	 * onCreate ran.
	 */
	public Context mContext;
	/**
	 * Set in onCreate and used by the title and finish helpers, so those must not be called before
	 * onCreate.
	 */
	protected IP116sMainActivity main;
	protected MainApplication mApp;
	public MemoryCache mMemoryCache;
	protected boolean isBound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only filled once, so a value already present is kept across repeated onCreate calls.
		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		mContext = getActivity();
		// Falls back to the static context when getActivity() yields null.
		if(mContext == null){
        	mContext = IP116sMainActivity.context;
		}

		acMger = MainApplication.AccountManager;
		
		// A host activity that is not an IP116sMainActivity makes this cast throw
		// ClassCastException.
		main = (IP116sMainActivity) mContext;
		mMemoryCache = mApp.getMemoryCache();
		// Needs an attached activity; without one the player stays null and Capture plays nothing.
		initSnapSound();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	/**
	 * Depends on mApp, which onCreate sets; calling this earlier throws NullPointerException.
	 */
	public final MemoryCache getMemoryCache() {
		return mApp.getMemoryCache();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public final Cache getCache(){
		return mApp.getCache();
	}
	public void IP116Finish(){
		// Clears the activity's isShow flag before finishing it, so the flag already reads false
		// while the activity is closing.
		main.isShow = false;
		main.finish();
	}
	public void hideActionTitle() {
		main.hideActionTitle();
	}
	public void showActionTitle() {
		main.showActionTitle();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Shows only the left title button and hides the centre text, centre image, right text and
	 * right button. The views are looked up in the activity's layout, so a missing id gives a
	 * NullPointerException.
	 */
	public void setActionTitle(){
		((ImageButton)getActivity().findViewById(R.id.ip116s_title_left_imgb)).setVisibility(View.VISIBLE);
		TextView center_tv = ((TextView)getActivity().findViewById(R.id.ip116s_title_center_tv)); 
		center_tv.setVisibility(View.GONE);
		ImageView center_imgv = ((ImageView)getActivity().findViewById(R.id.ip116s_title_center_imgv)); 
		center_imgv.setVisibility(View.GONE);
		TextView right_tv = ((TextView)getActivity().findViewById(R.id.ip116s_title_right_tv)); 
		right_tv.setVisibility(View.GONE);
		ImageButton right_imgb = (ImageButton)getActivity().findViewById(R.id.ip116s_title_right_imgb);
		right_imgb.setVisibility(View.GONE);
	}
	
	//发送信息
	protected void doSendChat(String ip116gid, String message) {
		// A null id or message drops the request without any error; otherwise the event is posted
		// with a 100 ms delay rather than at once.
		if (ip116gid != null && message != null) {
			EventBusFactory.getInstance().postDelayed(
					new SendMessage(ip116gid, message), 100);
		}
	}
	//获取ip116 设备信息
	public void sendGetDeviceInfos() {
		String deviceId = getCache().getIP116DeviceId();
		if(deviceId != null){
			Account ac = acMger.getAccount(deviceId);
			String clientId = ac.getClientId();
			Bundle b = new Bundle();
			b.putString("action", "get_device_info");
			String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
			//发送
			doSendChat(deviceId, msgbody);
		}
	}
	//设置人体感应参数
	public void sendSetInternalPirMode_H(int state, int pir_tm_state, int pir_start_tm, int pir_end_tm, int pir_sensitivity) {
		String deviceId = getCache().getIP116DeviceId();
		if(deviceId != null){
			Account ac = acMger.getAccount(deviceId);
			String clientId = ac.getClientId();
			Bundle b = new Bundle();
			b.putString("action", "pir_sensor_switch");
			b.putInt("state", state);
			b.putInt("pir_tm_state", pir_tm_state);
			b.putInt("pir_start_tm", pir_start_tm);
			b.putInt("pir_end_tm", pir_end_tm);
			b.putInt("pir_sensitivity", pir_sensitivity);
			String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
			//发送
			doSendChat(deviceId, msgbody);
		}
	}
	//设置镜像翻转
	public void sendSetMirrorFlip_H(int mirror, int flip) {
		String deviceId = getCache().getIP116DeviceId();
		if(deviceId != null){
			Account ac = acMger.getAccount(deviceId);
			String clientId = ac.getClientId();
			Bundle b = new Bundle();
			b.putString("action", "mirror_flip");
			b.putInt("mirror_state", mirror);
			b.putInt("flip_state", flip);
			String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
			//发送
			doSendChat(deviceId, msgbody);
		}
	}
	
	 /**
	  * The channel is fixed at 0, and mode is sent as ptz_index alongside the direction and step.
	  */
	 public void sendSetPTZ_H(int mode, int dir, int step) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "ptz_ctrl");
				b.putInt("ptz_channel", 0);
				b.putInt("ptz_index", mode);
				b.putInt("ptz_dir", dir);
				b.putInt("ptz_step", step);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
		
	  /**
	   * The mode argument goes under the generic "state" key, as in the privacy mode and frequency
	   * senders.
	   */
	  public void sendSetIndicatorLightMode_H(int mode) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "led_switch");
				b.putInt("state", mode);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	 
	    public void sendSetVideoMode_H(int mode) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "video_switch");
				b.putInt("video_mode", mode);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    public void sendSetPrivMode_H(int mode) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "priv_mode");
				b.putInt("state", mode);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
	    /**
	     * The location string is sent as given, under the "timezone" key, and the built message is
	     * logged.
	     */
	    public void sendSetTimezone_H(String location) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "timezone_set");
				b.putString("timezone", location);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				LOG.i("--message+"+msgbody.toString());
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
	    public void sendSetDateFormat_H(int type) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "date_format");
				b.putInt("format_type", type);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				LOG.i("--message+"+msgbody.toString());
				//发送
			 doSendChat(deviceId, msgbody);
			}
		}
	    public void sendSetVideoFrep_H(int type) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "video_freq");
				b.putInt("state", type);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				LOG.i("--message+"+msgbody.toString());
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
	    /**
	     * Sends the firmware URL to the device under fw_url and logs the message at error level.
	     */
	    public void sendSetFirmwareUpdate_H(String fwUrl) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "fw_up");
				b.putString("fw_url", fwUrl);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				LOG.e("--message+"+msgbody.toString());
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
	    /**
	     * Takes no parameters; the device receives just the sd_format action.
	     */
	    public void sendSetSDFormat_H() {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "sd_format");
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				LOG.i("--message+"+msgbody.toString());
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
	    /**
	     * A request with no parameters; whatever the scan returns does not come back through this
	     * method.
	     */
	    public void sendGetWiFiList_H() {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "wifi_scan");
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				LOG.e("--message+"+msgbody.toString());
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
	    /**
	     * The ssid, password and auth mode are passed unchecked under the keys ssid, passwd and
	     * auth_mode.
	     */
	    public void sendSetWiFiConfig_H(String ssid, String pwd, String auth) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "wifi_config");
				b.putString("ssid", ssid);
				b.putString("passwd", pwd);
				b.putString("auth_mode", auth);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				// the message carries the Wi-Fi password, so only the action is logged
				LOG.i("--message+wifi_config");
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
	    public void sendSDRecordSwitch_H(int status) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "sd_record_switch");
				b.putInt("state", status);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
    /**
     * Uses the same "state" key as sd_record_switch but a different action name.
     */
    public void sendSDRecordRound_H(int status) {
		String deviceId = getCache().getIP116DeviceId();
		if(deviceId != null){
			Account ac = acMger.getAccount(deviceId);
			String clientId = ac.getClientId();
			Bundle b = new Bundle();
			b.putString("action", "sd_record_round");
			b.putInt("state", status);
			String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
			//发送
			doSendChat(deviceId, msgbody);
		}
	}
	    
	    /**
	     * The value is sent under "speed", not "state".
	     */
	    public void sendPlaybackQuick_H(int status) {
			String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "playback_quick");
				b.putInt("speed", status);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
				//发送
				doSendChat(deviceId, msgbody);
			}
		}
	    
	//设置人体感应报警参数
	public void sendSetInternalPirMode_H(int state, JSONArray jsonArray) {
		    String deviceId = getCache().getIP116DeviceId();
			if(deviceId != null){
				Account ac = acMger.getAccount(deviceId);
				String clientId = ac.getClientId();
				Bundle b = new Bundle();
				b.putString("action", "pir_sensor_switch");
				b.putInt("state", state);
				String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b,jsonArray);
				//发送
				doSendChat(deviceId, msgbody);
			}
	}
	
	//获取设备信息
	private void sendGetDevice() {
		// The URL is built from the cached username and device id, then fetched with an
		// asynchronous GET; each callback turns a non-null body into a String using the platform
		// default charset.
		String email = mApp.getCache().getUsername();
		String deviceId = mApp.getCache().getIP116DeviceId();
		String url = SystemUtility.getDeviceInfo2(deviceId,email);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] body) {
				if (body != null) {
					String json = new String(body);
				}
			}
			@Override
			public void onFailure(int statuscode, Header[] headers,byte[] body, Throwable exception) {
				if (body != null) {
					String json = new String(body);
				}
			}
		});
	}
	
	  /**
     * 分享单张照片
     * * @param imagePath 照片路径
     * @param type 照片类型
     */
    public void shareSingleImage(String imagePath, String type) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	imageUri = FileProvider.getUriForFile(getActivity(), "com.meltazo.h4plus.fileprovider", new File(imagePath));
        }else {
        	imageUri = Uri.fromFile(new File(imagePath));
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(type);
        // The chooser title is empty, so the system shows its default chooser header.
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * * 分享多张照片
     *
     * * @param imagePath 照片路径数组
     * @param type 照片类型
     */
    public void shareMultipleImage(List<String> imagePath, String type) {
        ArrayList<Uri> uriList = new ArrayList<>();
        // Builds one URI per path, in list order; an empty list yields an empty stream list, which
        // is still sent.
        for (int i = 0; i < imagePath.size(); i++) {
        	Uri imageUri = null;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        	imageUri = FileProvider.getUriForFile(getActivity(), "com.meltazo.h4plus.fileprovider", new File(imagePath.get(i)));
	        }else {
	        	imageUri = Uri.fromFile(new File(imagePath.get(i)));
	        }
            uriList.add(imageUri);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // putParcelableArrayListExtra：多张
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        shareIntent.setType(type);
        startActivity(Intent.createChooser(shareIntent, ""));
    }
    
    //设置推送
    public void sendPushEmailTone(String gid,String tone,String emailEn,String smsEn) {
    	
    	    try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("userEmail", MainApplication.mApp.getCache().getUsername());
				jsonObj.put("amToken",SystemUtility.AMToken);
				jsonObj.put("appID", "com.dreamcatcher.selnevik");
				
				JSONObject jObject = new JSONObject();
				jObject.put("deviceID",gid);
				jObject.put("tone", tone);
				jObject.put("emailEn", emailEn);
				jObject.put("smsEn", smsEn);
				
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(jObject);
				jsonObj.put("devices", jsonArray);
				
				ByteArrayEntity entity = null;
				try {
					// Java guarantees UTF-8 support, so the encoding exception is not expected
					// here; if it happened, entity would stay null and the post would still go
					// out.
					entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
					entity.setContentType(new BasicHeader("Content-Type", "application/json"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String url = SystemUtility.SetPsbInfo2();
				AsyncHttpClient client = new AsyncHttpClient();
				// The application object is used as the request context, so the call does not
				// depend on this fragment staying attached.
				client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);	
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
	}
  
    /**
     * The signal is parsed as an int and mapped to five icons. For example, "45" falls in 41–60
     * and shows signal2, "-5" and "0" to "20" show signal0, and "81" or more shows signal4. An
     * empty string leaves the icon unchanged, text that is not a number makes parseInt throw
     * NumberFormatException, and null throws NullPointerException.
     */
    public void updateViewWireless(String signal,ImageButton wifi){
		if(signal.isEmpty()){
			
		}
		else{
			int number = Integer.parseInt(signal);
			if(number<0){
				wifi.setImageResource(R.drawable.pt180_ic_signal0);
			}
			else if(number>=0&&number<=20){
				wifi.setImageResource(R.drawable.pt180_ic_signal0);
			}
			else if(number>20&&number<=40){
				wifi.setImageResource(R.drawable.pt180_ic_signal1);
			}
			else if(number>40&&number<=60){
				wifi.setImageResource(R.drawable.pt180_ic_signal2);
			}
			else if(number>60&&number<=80){
				wifi.setImageResource(R.drawable.pt180_ic_signal3);
			}
			else{
				wifi.setImageResource(R.drawable.pt180_ic_signal4);
			}
		}
	
	}
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Acts only when some view has focus and is attached to a window, since the window token
        // is needed to hide the keyboard.
        if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus().getWindowToken()!=null){
        	// With HIDE_NOT_ALWAYS, a keyboard that the user opened explicitly is left showing.
        	inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	/**
	 * Shared by initSnapSound, Capture and releaseMedia; it is null before setup, after a failed
	 * prepare and after release.
	 */
	private MediaPlayer mediaPlayer;
    public void Capture(){
    	// Plays only when the player exists, i.e. it was prepared and not yet released.
    	if(mediaPlayer != null){
    	  mediaPlayer.start();	
    	}
    }
    public void initSnapSound(){
        if(getActivity() != null){
        	final AudioManager audiomanage = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        	audiomanage.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        	
        	// The player is created once; later calls reuse it until releaseMedia sets it back to
        	// null.
        	if(mediaPlayer == null){
        		mediaPlayer = new MediaPlayer();
        		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        		// Opens the raw camera sound as a slice of the APK. The offset and length passed
        		// to setDataSource select that slice, and closing the descriptor afterwards does
        		// not affect the player.
        		AssetFileDescriptor file = getActivity().getResources().openRawResourceFd(R.raw.camera);
        		try {
					mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
					file.close();
					float vol = 0.6f;
					// setVolume takes left and right levels. Both are 0.6.
					mediaPlayer.setVolume(vol, vol);
					// prepare runs synchronously, so Capture can start playback at once
					// afterwards.
					mediaPlayer.prepare();
				} catch (IOException e) {
					// On failure the field is nulled, which turns Capture into a no-op.
					mediaPlayer = null;
				}
        	}
        }
    }
    
    public void releaseMedia(){
    	// Stops and releases, then nulls the field, so a second call or a later Capture does
    	// nothing and initSnapSound would build a new player.
    	if (mediaPlayer != null){
    		 mediaPlayer.stop();
    		 mediaPlayer.release();
    		 mediaPlayer = null;
    	}
    }
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the sound player when the fragment is destroyed.
		releaseMedia();
	}
}
