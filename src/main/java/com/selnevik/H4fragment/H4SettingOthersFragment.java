/*
 * Drives a settings screen for the current hub that offers test mode, network and feedback
 * sub-screens, and a firmware update. When the view is created it reads the hub's firmware version
 * from the app memory cache, asks a remote endpoint for the latest version, and marks an update as
 * available when the remote number is higher. Test mode opens a full-screen dialog, tells the hub
 * to enter the mode, and shows the reporting sensor and its signal strength as event-bus responses
 * arrive, while a ten-minute handler message closes the dialog. An update swaps in a progress
 * fragment only when the cached AC-power status allows it; otherwise a reminder dialog asks first.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.event.EventMessage;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingOthersFragment extends SelnevikBaseFragment implements View.OnClickListener{

	private FragmentManager fm;
	private TextView versionText;
	private FragmentTransaction ft;
	private Dialog build;
	private TextView buildContent;
	private Button buildButton;
	private String current_Fw;
	private String fw_url;
	protected String latest_Fw;
	protected String latest_url;
	private String currentGid;
	private TextView updateFlag_tv;
	/**
	 * Set to true only by getLatestfw when the remote version is newer; while it is false the
	 * firmware row ignores clicks.
	 */
	private boolean isUpgrade=false;
	/**
	 * Static, so the timeout task is shared by every instance of this fragment; showBuild replaces
	 * it and closeDialog cancels it.
	 */
	public static AsyncTask<Void, Void, Void> thread;
	
	private String result;
	private View buildProgessBer;
	private TextView mSensorText;
	private ImageView mSingleImage;
	private Dialog mTestModeDialog;
	private Dialog mUpdateDialog;
	private LinearLayout mTestPreLL;
	private LinearLayout mTestLL;
	private final int TIME_OUT=1;
	/**
	 * On TIME_OUT it closes the test-mode dialog and any update dialog. The message is posted by
	 * the test-mode row and removed by the quit buttons and by onStop.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				mTestModeDialog.dismiss();
				if(mUpdateDialog != null)
					mUpdateDialog.dismiss();
				break;

			default:
				break;
			}
			
		}
		
	};
	private View resultImage;
	private TextView buildtitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with the unregister in onDestroy, so events keep arriving while
		// the fragment exists, even after its view is gone.
		EventBusFactory.getInstance().register(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = this.getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		View view=inflater.inflate(R.layout.aw1_fragment_setting_others,
				null);
		initView(view);
		showActionTitle();
		initActionTitle();

		sendGetAllDevices();
		return view;
	}
	/**
	 * Reuses the host activity's action bar views: a white title, a back icon tinted white and a
	 * hidden right button. Back clicks go to onClick, which pops the back stack.
	 */
	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);

		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);

		TextView titleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(R.string.aw1s_others_wifi_others);

		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		
		actionRightEdit.setVisibility(View.GONE);
		
		actionBack.setOnClickListener(this);
		
		
	}
	private void initView(View view) {
		
		RelativeLayout mTestModeRl = (RelativeLayout)view.findViewById(R.id.rl_test_mode);
		mTestModeRl.setOnClickListener(this);
		RelativeLayout mNetworkRl = (RelativeLayout)view.findViewById(R.id.rl_network_dia);
		mNetworkRl.setOnClickListener(this);
		RelativeLayout mFeedbackRl = (RelativeLayout)view.findViewById(R.id.rl_feedback);
		mFeedbackRl.setOnClickListener(this);
		RelativeLayout mUpdateRl = (RelativeLayout)view.findViewById(R.id.rl_firmware_update);
		mUpdateRl.setOnClickListener(this);
		updateFlag_tv = (TextView) view.findViewById(R.id.text_update_flag);
		updateFlag_tv.setVisibility(View.GONE);
		versionText = (TextView)view.findViewById(R.id.text_version);
		// The hub gid is the prefix of the memory-cache keys read here and in the update dialogs.
		currentGid = getCache().getH4Gid();
		try {
			String systemInfo = mApp.getMemoryCache().get(currentGid+"system_info");
			if(systemInfo != null){
				JSONObject jsondevInfo = new JSONObject(systemInfo);
				current_Fw = jsondevInfo.getString("fw_version");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// TextUtils.equals accepts null, so an absent or empty version falls back to "v0.01.0".
		// This must run before getLatestfw, which sends current_Fw in the query and later passes
		// it to compareVer.
		if(TextUtils.equals(current_Fw, "")||current_Fw == null){
			current_Fw="v0.01.0";
		}
		getLatestfw();
		versionText.setText(current_Fw);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_test_mode:
			TestModeDialog();
			sendSetTestMode("1");
			// 600000 ms is ten minutes. Repeated clicks queue more TIME_OUT messages, and
			// removeMessages clears all of them at once.
			handler.sendEmptyMessageDelayed(TIME_OUT, 600000);
			break;
		case R.id.rl_network_dia:
			H4SettingNetworkFragment myNetworkFragment=new H4SettingNetworkFragment();
			switchFragments(myNetworkFragment);
			break;
		case R.id.rl_feedback:
			H4SettingFeedbackFragment myFeedbackFragment=new H4SettingFeedbackFragment();
			switchFragments(myFeedbackFragment);
			break;
		case R.id.rl_firmware_update:
			
			if(isUpgrade){
				showUpdateDialog();
			}
			
			break;
		case R.id.btn_one_quit:
			sendSetTestMode("0");
			mTestModeDialog.dismiss();
			handler.removeMessages(TIME_OUT);
			break;
		case R.id.btn_quit:
			sendSetTestMode("0");
			mTestModeDialog.dismiss();
			handler.removeMessages(TIME_OUT);
			break;
		case R.id.btn_reset:
			mTestPreLL.setVisibility(View.VISIBLE);
			mTestLL.setVisibility(View.GONE);
			sendSetTestMode("1");
			break;
		case R.id.action_menuAndback:
			fm.popBackStack();
			break;
		default:
			break;
		}
	}
	/**
	 * Replaces any earlier test-mode dialog with a non-cancelable full-screen one. It shows the
	 * waiting layout ll_1 and hides the result layout ll_2, and onEventMainThread flips the two
	 * when a sensor reports. The quit buttons send "0", close the dialog and clear the timeout.
	 * Reset returns to the waiting layout and sends "1" again without rescheduling the timeout.
	 */
	private void TestModeDialog() {
		if(mTestModeDialog!=null){
			mTestModeDialog.dismiss();
		}
		if(mTestModeDialog!=null){
			mTestModeDialog.dismiss();
		}
		mTestModeDialog=new Dialog(getActivity(),R.style.dialog);
		mTestModeDialog.show();
		mTestModeDialog.setCancelable(false);
		Window window = mTestModeDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);// 宽高占满屏
		window.setContentView(R.layout.aw1s_dialog_test_mode);
		mTestModeDialog.setCanceledOnTouchOutside(false);
		mTestPreLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_1);
		mTestLL = (LinearLayout) mTestModeDialog.findViewById(R.id.ll_2);
		mSensorText = (TextView) mTestModeDialog.findViewById(R.id.text_sensor_title);
		mSingleImage = (ImageView) mTestModeDialog.findViewById(R.id.image_sensor_singal);
		mSingleImage.setVisibility(View.VISIBLE);
		mTestPreLL.setVisibility(View.VISIBLE);
		mTestLL.setVisibility(View.GONE);
	
		Button onequitBtn = (Button) mTestModeDialog.findViewById(R.id.btn_one_quit);
		onequitBtn.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					sendSetTestMode("0");
					mTestModeDialog.dismiss();
					handler.removeMessages(TIME_OUT);
				}
		});
		Button quitBtn = (Button) mTestModeDialog.findViewById(R.id.btn_quit);
		quitBtn.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					sendSetTestMode("0");
					mTestModeDialog.dismiss();
					handler.removeMessages(TIME_OUT);
				}
		});
		Button resetBtn = (Button) mTestModeDialog.findViewById(R.id.btn_reset);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					mTestPreLL.setVisibility(View.VISIBLE);
					mTestLL.setVisibility(View.GONE);
					sendSetTestMode("1");
				}
		});
	
	}
	/**
	 * A new transaction is begun on every call because a transaction can be committed only once.
	 * addToBackStack lets onBack and the back icon return to this screen.
	 */
	private void switchFragments(Fragment fragment){
		ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	/**
	 * Shows a full-screen confirmation for the update. Cancel only closes it; confirm checks the
	 * hub's power state before starting.
	 */
	private void showUpdateDialog() {
		if(mUpdateDialog!=null){
			mUpdateDialog.dismiss();
		}
		mUpdateDialog=new Dialog(getActivity(),R.style.dialog);
		mUpdateDialog.show();
		Window window = mUpdateDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);// 宽高占满屏
		window.setContentView(R.layout.aw1s_dialog_format);
		mUpdateDialog.setCanceledOnTouchOutside(false);
		Button cancelButton = (Button) mUpdateDialog.findViewById(R.id.btn_left);
		Button okButton = (Button) mUpdateDialog.findViewById(R.id.btn_right);
		
		TextView titleText = (TextView) mUpdateDialog.findViewById(R.id.text_title);
		TextView contentText = (TextView) mUpdateDialog.findViewById(R.id.text_content);
		titleText.setText(getString(R.string.aw1s_others_firmware_update));
		contentText.setText(R.string.aw1s_others_update_content);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					mUpdateDialog.dismiss();
				}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					//跳转页面
					String hub_status = mApp.getMemoryCache().get(mApp.getCache().getH4Gid()+"ac_power_connected");
					// Proceeds only when the cached "ac_power_connected" value is exactly "1";
					// null or any other value opens the power reminder instead. The progress
					// fragment is committed before sendUpdate is given latest_url, which stays
					// null unless getLatestfw stored a url.
					if((hub_status!=null)&&(hub_status.equals("1"))){
						mUpdateDialog.dismiss();
						FragmentTransaction ft=fm.beginTransaction();
						H4sUpdateProgressFragment update=new H4sUpdateProgressFragment();
						ft.replace(R.id.content_frame,update);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();
						sendUpdate(latest_url);
					}else{
						connectedPword();
					}
				}
		});
	}
	/**
	 * Closes the update dialog and any earlier reminder, then shows a power reminder. cancelButton
	 * carries the "connected" label and continues the update, while okButton carries the cancel
	 * label and only dismisses.
	 */
	private void connectedPword() {
		if(mUpdateDialog!=null){
			mUpdateDialog.dismiss();
		}
		if(build!=null){
			build.dismiss();
		}
		build=new Dialog(getActivity(),R.style.dialog);
		build.show();
		build.getWindow().setContentView(R.layout.h4_custom_dialog);
		Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton =  (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning=(TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv =(TextView) build.findViewById(R.id.dialog_tv);
		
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
					String hub_status = mApp.getMemoryCache().get(mApp.getCache().getH4Gid()+"ac_power_connected");
					// Unlike the first check, a missing or empty status counts as "1" here, so the
					// update goes ahead. Only a non-empty value other than "1" reopens this
					// reminder through connectedPword.
					if((hub_status==null)||(hub_status.length()==0)){
						hub_status="1";
					}
					if((hub_status!=null)&&(hub_status.equals("1"))){
						FragmentTransaction ft=fm.beginTransaction();
						H4sUpdateProgressFragment update=new H4sUpdateProgressFragment();
						ft.replace(R.id.content_frame,update);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();
						sendUpdate(latest_url);
						build.dismiss();
					}else{
						connectedPword();
					}
					
				}
		});
		
	}
	/**
	 * Receives EventMessage posts and ignores them.
	 */
	public void onEvent(EventMessage msg){
	}
	/**
	 * EventBus delivers this on the main thread, so views are updated directly. The code parses
	 * message.response; a missing key or malformed JSON lands in the catch, and the event is
	 * dropped.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		try {
			JSONObject jsonMsg = new JSONObject(msg);
			JSONObject messageJson = jsonMsg.getJSONObject("message");
			JSONObject responseJson = messageJson.getJSONObject("response");
			// A sensor report switches the test dialog from its waiting layout to its result
			// layout and shows the sensor name. This relies on TestModeDialog having set the
			// layout fields first.
			if(responseJson.has("deviceID")&& responseJson.has("itemName")){
				String sensorName = responseJson.getString("itemName");
				String itemID = responseJson.getString("itemID");
				mTestPreLL.setVisibility(View.GONE);
				mTestLL.setVisibility(View.VISIBLE);
				mSensorText.setText(sensorName);
				// The item id is the memory-cache key that the DevicesList branch below fills with
				// signal values. With no cached value, the image used for values above 80 is
				// shown.
				if(mApp.getMemoryCache().get(itemID)!=null){
					String singalStr = mApp.getMemoryCache().get(itemID);
					singalStr = singalStr.trim();
					setSignImage(singalStr);
				}else{
					mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal01));
				}
				
			}
			// Caches each device's trimmed signal value under its DevId for the branch above.
			// Every device that carries a Signal also redraws the image, so the last one in the
			// array decides what is shown. mSingleImage stays null until the test dialog has been
			// opened.
			if (responseJson.has("DevicesList")) {
				JSONArray DevicesListArray = responseJson
						.getJSONArray("DevicesList");
				for (int i = 0; i < DevicesListArray.length(); i++) {
					JSONObject DevicesList = DevicesListArray.getJSONObject(i);
					String DevId= DevicesList.getString("DevId");
					if (DevicesList.has("Signal")) {
						JSONObject Signal = DevicesList
								.getJSONObject("Signal");
						String AttrValue = Signal.getString("AttrValue");//信号值
						mApp.getMemoryCache().set(DevId, AttrValue.trim());
						if(mSingleImage != null){
							setSignImage(AttrValue);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Maps the value to one of five images in bands of 20: above 80 gives signal01, 61 to 80 gives
	 * 02, 41 to 60 gives 03, 21 to 40 gives 04, and 20 or less gives 05. For example, "75" gives
	 * signal02. Integer.valueOf throws NumberFormatException for non-numeric text.
	 */
	private void setSignImage(String singalStr) {
		int singal;
		singal = Integer.valueOf(singalStr.trim());
		if(singal>80){
			mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal01));
		}else if(singal>60){
			mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal02));
		}else if(singal>40){
			mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal03));
		}else if(singal>20){
			mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal04));
		}else{
			mSingleImage.setBackground(getResources().getDrawable(R.drawable.aw1s_signal05));
		}
	}
	/**
	 * Starts a 60-second background timer and shows a full-screen progress dialog in which only
	 * the spinner and the "Updating..." text are visible. If the dialog is still showing when the
	 * timer ends, it is closed and a timeout message appears.
	 */
	private void showBuild() {
		thread=new AsyncTask<Void,Void,Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(60000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(build.isShowing()){//ota没在指定时隙返回
					if(build.isShowing()){
						build.dismiss();
						SelnevikDialog.showMessageDialog(R.string.chaoshi);
						if(thread != null){
							thread.cancel(true);
						}
					}
				}
			}
			
		};
		
		// build is assigned right after execute, long before the 60-second sleep ends and
		// onPostExecute reads it.
		thread.execute();
		build=new Dialog(mContext,R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);// 宽高占满屏
		window.setContentView(R.layout.aw1s_dialog_progressbar);
		build.setCanceledOnTouchOutside(false);
		buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
		buildtitle.setText("Updating...");
		buildProgessBer=(ProgressBar) build.findViewById(R.id.step3_progressBar);
		resultImage = build.findViewById(R.id.image_result);
		buildContent = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
		buildContent.setText("Updating...");
		buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildtitle.setVisibility(View.GONE);
		buildProgessBer.setVisibility(View.VISIBLE);
		resultImage.setVisibility(View.GONE);
		buildContent.setVisibility(View.VISIBLE);
		buildButton.setVisibility(View.GONE);
		buildButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					closeDialog();
					
				}
		});
	}
	/**
	 * Builds the query URL from the hub gid and current_Fw, then fetches the latest firmware
	 * description asynchronously; the results are only stored in fields.
	 */
	public void getLatestfw() {
		String currentGid = getCache().getH4Gid();
		fw_url = SystemUtility.getfwInfo(currentGid,current_Fw);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(fw_url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				// On success the shared uploading dialog is always closed; on failure it is closed
				// only when a response body came back.
				SelnevikDialog.showUploading.close();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// mcuFW holds JSON as a string rather than as an object, so it is parsed a
					// second time.
					String ret = jsonObject.getString("mcuFW");
					JSONObject jsonfwinfo = new JSONObject(ret);;
					Iterator keys = jsonfwinfo.keys();
					// Keys may come in any order. fwVer drives the comparison and the update flag,
					// url is stored for sendUpdate, and summary and forceUpdate are read but not
					// kept. A JSONException stops the loop silently and keeps whatever was already
					// set.
					while (keys.hasNext()) {
						String resultKey = keys.next().toString();
						if(resultKey .equals("fwVer")){
							latest_Fw = jsonfwinfo.getString(resultKey);
							Log.e("latest_fw",latest_Fw);
							
							if(compareVer(current_Fw,latest_Fw)){
								updateFlag_tv.setVisibility(View.VISIBLE);
								isUpgrade=true;
							}
						}else if(resultKey.equals("summary")){
								jsonfwinfo.getString(resultKey);
						}else if(resultKey.equals("forceUpdate")){
							jsonfwinfo.getString(resultKey);
						}else if(resultKey.equals("url")){
							latest_url = jsonfwinfo.getString(resultKey);
						} 
					}
				} catch (JSONException e) {
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(responseBody!=null){
					SelnevikDialog.showUploading.close();
				}
			}
		});
		
	}
	/**
	 * Strips the "v" and every dot, then compares the remaining digits as integers. For example,
	 * "v1.02.3" gives 1023 and "v1.10.0" gives 1100, so the result is true. An empty latest
	 * version becomes 0 and returns false against any current code that is zero or more. Leftover
	 * non-digit characters make Integer.valueOf throw NumberFormatException.
	 */
	public boolean compareVer(String cur_Ver, String latest_ver) {
		/*
		 * 判断是否需要升级
		 */
		String cur  = cur_Ver.replace("v", "");
		int cur_code=0;
		int latest_code=0;
		if("".equals(latest_ver)){
			latest_ver="0";
		}
		String latest=latest_ver.replace("v", "");
		cur = cur.replace(".", "");
		latest = latest.replace(".", "");
		cur_code = Integer.valueOf(cur);
		latest_code = Integer.valueOf(latest);
		if (latest_code > cur_code) {
			return true;
		} else {
			return false;
		}
		
	}
	/**
	 * Cancelling the timer alongside the dismiss means its onPostExecute does not run, so no
	 * timeout message follows a manual close.
	 */
	private void closeDialog(){
		if (build!=null&&build.isShowing()) {
			build.dismiss();
			if(thread != null){
				thread.cancel(true);
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Drops any pending ten-minute timeout so it cannot fire after the fragment stops; an open
		// test-mode dialog stays on screen.
		handler.removeMessages(TIME_OUT);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
	@Override
	public boolean onBack() {
		// Pops this fragment's transaction off the back stack, then leaves the return value to the
		// base class.
		fm.popBackStack();
		return super.onBack();
	}
}
