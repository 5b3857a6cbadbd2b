/*
 * Shows a device's Wi-Fi selection screen: access points parsed from event-bus messages are
 * listed, and the one whose SSID matches the reported network status is marked as connected. The
 * user can pick a listed network or type in another one with a password and an encryption type.
 * Confirming stores the target SSID, sets isstatus, calls sendSetWireless and shows a connecting
 * dialog. A later network_status message is compared with that SSID and posts 1 or 2 to the
 * handler, which replaces the dialog with a success or failure notice. The field build always
 * holds the dialog currently on screen, and each step swaps it for a new one.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingWifiFragment extends SelnevikBaseFragment implements OnClickListener{
	private static final Log LOG = Log.getLog();
	private View view;
	/**
	 * The adapter reads wifiBeanList directly, so the list view must be reset or notified after
	 * the list changes.
	 */
	private mAdapter myAdapter;
	private TextView currentSsidText;
	/**
	 * SSID the device reports as connected. It comes from the cached status or from a
	 * network_status reply, and it drives both the "connected" label and the rule that ignores
	 * taps on the current network.
	 */
	private String mSSID;
	private ListView mListView;
	private FragmentManager ftm;
	private String deviceID;
	/**
	 * Cleared and rebuilt from scratch on every site-list message.
	 */
	private List<wifiBean> wifiBeanList = new ArrayList<wifiBean>();
	private boolean Countdown;
	/**
	 * A single reference shared by all dialogs; each show method overwrites it, so only the newest
	 * dialog can be dismissed through it.
	 */
	private Dialog build; //提示层
	/**
	 * True means the next eye tap reveals the password; it is reset to true whenever a password
	 * dialog opens.
	 */
	private boolean isChecked;//密码显示开关
	private View footview;
	private RelativeLayout otherRl;
	/**
	 * Set by the encryption popup in the other-network dialog and not reset when that dialog
	 * reopens, so the last choice carries over.
	 */
	private String encryptType = "WEP";
	private PopupWindow popupWindow;
	/**
	 * Target SSID of the pending switch, compared against the SSID reported in network_status
	 * replies.
	 */
	private String ssid;
	/**
	 * Cleared only by the OK button on the result dialog; while it is true, every network_status
	 * reply posts a result again.
	 */
	private boolean isstatus = false;     // 是否正在等待切换wifi的结果
	private FragmentTransaction ft;
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		 // Registered here and unregistered in onDestroy, so events keep arriving while the
		 // fragment is stopped but still alive.
		 EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.h4plus_fragment_setting_wifi, null);
		ftm = getFragmentManager();
		// The device id prefixes the memory-cache key read by showCurrentSsid.
		deviceID = mApp.getCache().getH4Gid();
		Countdown = true;
		initActionTitle();
		// initView must run before showCurrentSsid, because showCurrentSsid writes to
		// currentSsidText, which initView looks up.
		initView();
		showCurrentSsid();
		return view;
	}
	//初始化顶部标题栏
		private void initActionTitle(){
			RelativeLayout layout = (RelativeLayout) getActivity().findViewById(
					R.id.action_title_background);
			ImageButton actionBack =(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
			ImageButton actionRightEdit =(ImageButton) getActivity().findViewById(R.id.action_right_right_image);
			TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
			titleName.setVisibility(View.VISIBLE);
			titleName.setTextColor(getResources().getColor(R.color.white));
			titleName.setText(R.string.aw1s_others_wifi_selection);
			actionBack.setImageResource(R.drawable.smanso_ic_back);
			actionBack.setColorFilter(getResources().getColor(R.color.white));
			actionRightEdit.setVisibility(View.GONE);
			actionBack.setOnClickListener(this);	
		}
	@Override
	public void onResume() {
		// Each resume asks for a fresh site list and rereads the cached status, which may have
		// changed while the screen was hidden.
		sendGetWirelessList();
		showCurrentSsid();
		super.onResume();
	}

	private void showCurrentSsid() {		
			//获取当前状态
			String status = mApp.getMemoryCache().get(deviceID + "network_status");
			try {
				JSONObject obj = new JSONObject(status);
				mSSID = obj.getString("ssid");
				currentSsidText.setText(mSSID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	private void initView() {
		// The indicator opened here is closed in updateViewDevice once a site-list message has
		// been processed.
		SelnevikDialog.showUploading.show(40000);
		currentSsidText = (TextView)view.findViewById(R.id.text_curren_wifi);
		// On first creation mSSID has not been read yet; showCurrentSsid fills the label right
		// after.
		currentSsidText.setText(mSSID);
		
		mListView = (ListView)view.findViewById(R.id.list_wifilist);
		myAdapter = new mAdapter();
		
		footview = LayoutInflater.from(getActivity()).inflate(R.layout.w120_setting_wifi_footview, null);
		//“其他...”布局
		otherRl = (RelativeLayout)footview.findViewById(R.id.foot_rl_others);
		otherRl.setOnClickListener(this);
		// A footer that is not selectable gets no item clicks, so onItemClick positions always
		// fall inside wifiBeanList, and the "other" row handles its own clicks through otherRl.
		mListView.addFooterView(footview, null, false);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// There are no header views, so a list position is directly an index into
				// wifiBeanList.
				wifiBean wBean = wifiBeanList.get(position);
				final String mssid =wBean.getWifiSsid();
				 // Taps on an entry with an empty SSID or on the network already connected do
				 // nothing.
				 if(mssid == null || mssid.length() == 0 || mssid.equals(mSSID)) return;
				 else{
					 // The encryption type comes from the access-point entry and is null if the
					 // entry had no encrypt_type value.
					 serWifiConnect(mssid,wBean.getWifitype());
				 }
				
			}
		});
		
	}
	@Override
	public void onStop() {
		Countdown = false;
		super.onStop();
	}
	
	/**
	 * Opens the password dialog for a listed network. Connect sends the typed password, which may
	 * be empty, together with the entry's encryption type, then swaps in the connecting dialog.
	 * The password is always asked for, even for networks whose type is "NONE".
	 */
	private  void serWifiConnect(final String mssid,final String Encrypt){
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_login);
		
		final ImageView eyeBtn = (ImageView)build.findViewById(R.id.btn_eye);  //显示密码
		eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
		
		TextView mWifiNameText = (TextView) build
				.findViewById(R.id.login_wifi_name);// wifi名字
		final EditText mWifiPwd = (EditText) build
				.findViewById(R.id.login_wifi_pass); // wifi密码
		Button cancelButton = (Button) build
				.findViewById(R.id.wifi_login_dialog_cancel_1);// 取消按钮
		Button connectButton = (Button) build
				.findViewById(R.id.wifi_login_dialog_ok_1);// 添加按钮
		mWifiNameText.setText(mssid);
		// Reset so the first eye tap in this dialog reveals the password.
		isChecked = true;
		mWifiNameText.setTextColor(android.graphics.Color.BLACK);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		
		connectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mssid == null || mssid.length() == 0) return;
				else{
					String pwd = mWifiPwd.getText().toString();
					// Both fields must be set so that parseResponseMsg reports the outcome of this
					// request.
					isstatus = true;
					ssid = mssid;
					sendSetWireless(mssid,pwd,Encrypt);
					build.dismiss();
					showBuild();
				}
			}
		});
		eyeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pass = mWifiPwd.getText().toString();
				// Taps on an empty field are ignored, so isChecked and the eye icon stay in step.
				if (null == pass || pass.length() == 0) {
					return;
				} else {
					if (isChecked) {//显示密码
						mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
						// Changing the input type moves the cursor, so it is put back at the end
						// of the text.
						mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					} else {//隐藏密码
						mWifiPwd .setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
						mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					}
					// Flips only after a tap that took effect: true reveals, false masks.
					isChecked = !isChecked;
				}	
			}
		});
		
		
	}
	/**
	 * Replaces the current dialog with a progress dialog that an outside touch cannot dismiss. Its
	 * cancel button is hidden, so the dialog stays until showBuild2 replaces it with the result.
	 */
	private void showBuild() {
		build.dismiss();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		final TextView buildtitle = (TextView) build
				.findViewById(R.id.login_wifi_others);
		buildtitle.setVisibility(View.GONE);
		ProgressBar buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);// 连接中
		ProgressBar buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);// 重连
		
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);

		Button buildButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setVisibility(View.GONE);
		buildButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Countdown = false;
				build.dismiss();
			}
		});
		
		}
	/**
	 * Defers the result dialog to a posted message: 1 is posted on a matching SSID, 2 on a
	 * mismatch, both by parseResponseMsg.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showBuild2(getString(R.string.selnevik_toast_wangluoqiehuangchenggong));
				break;
			case 2:
				showBuild2(getString(R.string.selnevik_toast_wangluoqiehuangshibai));
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Replaces whatever dialog is showing with a reminder carrying the given text. It also
	 * refreshes the list so the "connected" label follows the new mSSID. Tapping OK ends the wait
	 * by clearing isstatus.
	 */
	private void showBuild2(String text) {
		if(build != null)
		build.dismiss();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);
		build.setCanceledOnTouchOutside(false);
		final Button okButton = (Button) build
				.findViewById(R.id.custom_dialog_ok);
		LinearLayout llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
		llt.setVisibility(View.GONE);
		okButton.setVisibility(View.VISIBLE);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		okButton.setText(getString(R.string.selnevik_ok));
		prv_warning.setText(getString(R.string.selnevik_reminder));
		dialog_tv.setText(text);
		myAdapter.notifyDataSetChanged();
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isstatus = false;
				build.dismiss();
			}
		});
	}

	/**
	 * The SSID sits three JSON levels deep: message, then response (a JSON string), then
	 * network_status (another JSON string). Example: with ssid "HomeNet", a reported "HomeNet"
	 * updates the label and posts 1 while waiting. A reported "Office" still sets mSSID to
	 * "Office" but leaves the label unchanged and posts 2 while waiting.
	 */
	public void parseResponseMsg(String request){
		String deviceID = mApp.getCache().getH4Gid();
		try {
			JSONObject object = new JSONObject(request);
			JSONObject messageJson =object.getJSONObject("message");
			String response = messageJson.getString("response");
			String network_status = new JSONObject(response).getString("network_status");
			JSONObject obj = new JSONObject(network_status);
			mSSID = obj.getString("ssid");
			// mSSID is updated even on a mismatch, while the label changes only on a match.
			if(mSSID != null && mSSID.equals(ssid)){
				mSSID =ssid;
				currentSsidText.setText(mSSID);
				if(isstatus){
					handler.sendEmptyMessage(1);
				}
			}else{
				if(isstatus){
					handler.sendEmptyMessage(2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 /**
	  * Dispatch is by substring, and the site-list check comes first, so a message containing both
	  * markers is treated as a site list. Null messages are ignored.
	  */
	 public void onEventMainThread(ResponseMessageEvent event) {
			String Msg = event.getMsg();
			if(Msg!=null)
			if (Msg.contains("notify_wireless_sitelist")) {
				updateViewDevice(Msg);
			}else if(Msg.contains("network_status")){
				parseResponseMsg(Msg);
				
			}
	 }
	 
	 /**
	  * Each aplist element is read as text and parsed again into an object holding the keys ssid,
	  * signal and encrypt_type. Empty values are skipped, leaving signal at 0 and type at null,
	  * and entries without an SSID are dropped. Example:
	  * [{"ssid":"A","signal":"55","encrypt_type":"WPA2"},{"ssid":"","signal":"80"}] yields one
	  * bean: A, 55, WPA2.
	  */
	 private void updateViewDevice(String Msg){
			String message = null,response = null,aplist = null;
			 try {				
				//Msg ----> JSONObject
				wifiBeanList.clear();
				message = new JSONObject(Msg).getString("message");
				response = new JSONObject(message).getString("response");
				aplist = new JSONObject(response).getString("aplist");
				JSONArray jsonArrayResult = new JSONArray(aplist);
				int alarmCount =jsonArrayResult.length();
				for(int i =0;i<alarmCount;i++){
					String alarmMsg = jsonArrayResult.getString(i);
					JSONObject jsonAlarm = new JSONObject(alarmMsg);
					@SuppressWarnings("rawtypes")
					Iterator keyIterator = jsonAlarm.keys();
					wifiBean wBean = new wifiBean();
					while (keyIterator.hasNext()) {
						String resultKey = (String) keyIterator.next();
						String resultValue = jsonAlarm.getString(resultKey);
						
						if(resultKey.equals("ssid")){
							if(resultValue == null || resultValue.length()==0)	continue;
							else{
								wBean.setWifiSsid(resultValue);
							}
						}else if(resultKey.equals("signal")){
							if(resultValue == null || resultValue.length()==0)	continue;
							else{
								wBean.setWifiSingnal(Integer.valueOf(resultValue));
							}
						}else if(resultKey.equals("encrypt_type")){
							if(resultValue == null || resultValue.length()==0)	continue;
							else{
								wBean.setWifitype(resultValue);
							}
						}
					}
					if(wBean.getWifiSsid() == null|| wBean.getWifiSsid().length()==0){
							continue;
						}
					else{
						wifiBeanList.add(wBean);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				// This runs after the try block, so the adapter is reattached and the indicator
				// closed even when parsing failed.
				mListView.setAdapter(myAdapter);		
				SelnevikDialog.showUploading.close();

	 }
	 
	 
	 /**
	  * Serves rows straight from wifiBeanList; the item id is simply the position.
	  */
	 class mAdapter extends BaseAdapter {
			
			class ViewHolder {
				LinearLayout list_itme_rl;
				TextView tv_nick;
				ImageView wifiIv;				
				TextView connected_tv;
				ImageView wifiLock;
			}

			@Override
			public int getCount() {
				return wifiBeanList.size();
			}

			@Override
			public Object getItem(int position) {
				return wifiBeanList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				View view = convertView;
				// New rows are inflated and their child views cached in a ViewHolder tag; recycled
				// rows reuse the tag.
				if (convertView == null) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.h4_time_list_item, null);
					holder = new ViewHolder();
					holder.list_itme_rl = (LinearLayout) view.findViewById(R.id.list_itme_rl);
					holder.tv_nick = (TextView) view
							.findViewById(R.id.city_tv);
					holder.wifiIv = (ImageView) view.findViewById(R.id.wifi);
					holder.connected_tv = (TextView) view.findViewById(R.id.connected_tv);
					holder.connected_tv.setVisibility(View.GONE);	
					holder.wifiLock = (ImageView) view.findViewById(R.id.wifi_lock);
					view.setTag(holder);
				} else
					holder = (ViewHolder) view.getTag();
				
				wifiBean wBean = wifiBeanList.get(position);
								
				// Recycled rows may have had the icon hidden by the "others" branch below, so it
				// is shown again first.
				holder.wifiIv.setVisibility(View.VISIBLE);
				holder.tv_nick.setText(wBean.getWifiSsid());
				holder.tv_nick.setTextColor(getResources().getColor(R.color.k1_set_text));
				holder.list_itme_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.aw1_set_onclick_selector));
				// The lock is hidden only for the exact type "NONE"; a null type still shows it.
				if(wBean.getWifitype() != null && wBean.getWifitype().equals("NONE")){
					holder.wifiLock.setVisibility(View.GONE);
				}else {
					holder.wifiLock.setVisibility(View.VISIBLE);
				}
				// 0–20 gives wifi03, 21–70 gives wifi02 and above 70 gives wifi01; for example 55
				// gives wifi02. A negative value sets no image.
				int level = wBean.getWifiSingnal();
				if (level >= 0 && level <= 20) {
					holder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi03);
				} else if (level > 20 && level <= 70) {
					holder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi02);
				} else if (level > 70) {
					holder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi01);
				}
				// getWifiSsid is never null here, because updateViewDevice drops entries without
				// an SSID.
				if(!wBean.getWifiSsid().equals(mSSID))
				{
					holder.connected_tv.setVisibility(View.GONE);
				}
				else
				{
					holder.connected_tv.setVisibility(View.VISIBLE);
				}
				// An entry whose SSID ends with the "others" string is drawn bold and without a
				// signal icon.
				if(wBean.getWifiSsid().endsWith(getString(R.string.db20_set_others))){
					holder.tv_nick.getPaint().setFakeBoldText(true);
					holder.wifiIv.setVisibility(View.GONE);
				}
				return view;
			}
		}	
	 
	@Override
	public void onClick(View v) {
		// Handles the "other…" footer row and the title-bar back button.
		switch(v.getId()){
		case R.id.foot_rl_others:
			showBuildOthers();
			break;
		case R.id.action_menuAndback:
			ftm.popBackStack();
			break;
			default:
				break;
		}
		
	}
	
	/**
	 * 其他wifi的输入界面
	 */
	private void showBuildOthers(){
		// The typed network name is sent as-is, with the encryption type chosen from a drop-down
		// popup; the password row is hidden when OPEN is chosen.
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_others);
		
		final EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);//其他WiFi名字
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);//wifi密码		
		final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
		final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);
		final RelativeLayout others_editPassword_rl = (RelativeLayout)build.findViewById(R.id.others_password_rl);
		Button cancelButton = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);//取消按钮
		Button connectButton = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);//添加按钮
		
		// Inflated once per dialog and reused by every popup created on type_rlt taps. Each tap
		// stores a new PopupWindow in the field, which the option handlers dismiss.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(
				R.layout.selnevik_wifi_others_list, null);
		final ImageView eyeBtn = (ImageView)build.findViewById(R.id.btn_eye);  //显示密码
		others_editPassword_rl.setVisibility(View.VISIBLE);
		isChecked = true;
		eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
				eyeBtn.setOnClickListener(new OnClickListener() {
					//显示密码
					@Override
					public void onClick(View v) {
						String pass = mWifiPwd.getText().toString();
						if (null == pass || pass.length() == 0) {
							return;
						} else {
							if (isChecked) {
								mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
								mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
							} else {
								mWifiPwd .setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
								mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
							}
							isChecked = !isChecked;
						}	
					}
				});
				
				type_rlt.setOnClickListener(new  OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup takes the width of the row it drops down from.
						popupWindow = new PopupWindow(contxtView,type_rlt.getWidth(), LayoutParams.WRAP_CONTENT,true);
						popupWindow.setTouchable(true);
						popupWindow.showAsDropDown(type_rlt, 0, 0);
					}
				});
				
				TextView open_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
				TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
				TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
				TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
				
					open_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						encryptType = "OPEN";
						type_tv.setText(getString(R.string.selnevik_nothing));
						// Hiding the row pairs with the connect check below, which allows an empty
						// password only for OPEN.
						others_editPassword_rl.setVisibility(View.GONE);
						popupWindow.dismiss();
					}
				});
				wep_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						encryptType = "WEP";
						type_tv.setText(getString(R.string.selnevik_wep));
						others_editPassword_rl.setVisibility(View.VISIBLE);
						popupWindow.dismiss();
					}
				});
				wpa_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						encryptType = "WPA";
						type_tv.setText(getString(R.string.selnevik_wpa));
						others_editPassword_rl.setVisibility(View.VISIBLE);
						popupWindow.dismiss();
					}
				});
				wpa2_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						encryptType = "WPA2";
						type_tv.setText(getString(R.string.selnevik_wpa2));
						others_editPassword_rl.setVisibility(View.VISIBLE);
						popupWindow.dismiss();
					}
				});
		
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		
		connectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mWifiName = mWifiNameedt.getText().toString();
				String mWifiPassword = mWifiPwd.getText().toString();
									
				// getText().toString() yields a string, so these checks test for emptiness.
				// Example: name "Lab" with OPEN and no password passes; with WPA and no password,
				// the second tip is shown instead.
				if(mWifiName == null || mWifiName.length() == 0)
				{
					ToastUtil.showToast(R.string.h4_ap_ssid_tips1);
					return;
				}
				if(!encryptType.equals("OPEN") && (mWifiPassword == null || mWifiPassword.length() == 0))
				{
					ToastUtil.showToast(R.string.h4_ap_ssid_tips2);
					return;
				}				
				// Same pending-state setup as the listed-network dialog, so parseResponseMsg
				// reports the result.
				isstatus = true;				
				ssid =mWifiName;
				Countdown =true;
				sendSetWireless(mWifiName,mWifiPassword,encryptType);
				build.dismiss();
				showBuild();
				
			}
		});
		// Runs once, 300 ms after the dialog opens, on the Timer's own thread. It cancels first so
		// the thread ends after this single run, then toggles the soft keyboard.
		final Timer timer = new Timer();
		 timer.schedule(new TimerTask() {
		 public void run() {
			 timer.cancel();
			 InputMethodManager inputManager =
	                 (InputMethodManager) mWifiPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 inputManager.toggleSoftInput(0,
                     InputMethodManager.HIDE_NOT_ALWAYS);
			 }
		 }, 300);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so no events reach a destroyed fragment.
		EventBusFactory.getInstance().unregister(this);
	}
	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return super.onBack();
	}
	
		/**
		 * One access point parsed from the site list: signal stays 0 and type stays null when the
		 * message lacks them.
		 */
		public class wifiBean{
			private String wifiSsid;
			private int wifiSingnal;
			private String wifitype;
			public wifiBean(){
				
			}
			
			public wifiBean(String wifiSsid,int wifiSingnal,String wifitype){
				this.wifiSsid = wifiSsid;
				this.wifiSingnal =wifiSingnal;
				this.wifitype = wifitype;
			}
			public String getWifiSsid() {
				return wifiSsid;
			}
			public void setWifiSsid(String wifiSsid) {
				this.wifiSsid = wifiSsid;
			}
			public int getWifiSingnal() {
				return wifiSingnal;
			}
			public void setWifiSingnal(int wifiSingnal) {
				this.wifiSingnal = wifiSingnal;
			}
			
			
			public String getWifitype() {
				return wifitype;
			}
			public void setWifitype(String wifitype) {
				this.wifitype = wifitype;
			}
			@Override
			public String toString() {
				return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="
						+ wifiSingnal + "]";
			}			
			
		}	


}
