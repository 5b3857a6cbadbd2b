/*
 * Drives binding of a Hue bridge through the hub. onCreate registers for bus events and sends the
 * first bind request. The search button sends another request and shows a connecting dialog.
 * Replies arrive as ResponseMessageEvent in onEventMainThread, which parses the nested JSON and,
 * based on action and result, swaps in a success, failure, limit or delete-bridge dialog. Every
 * dialog except the delete one is kept in the single build field, and each new one dismisses the
 * previous one first. Leaving through the back icon, onBack or a closing dialog button pops the
 * fragment back stack and restores the action title that onCreateView hid.
 */
package com.selnevik.H4hue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueAddFragment extends SelnevikBaseFragment implements OnClickListener{

	private static final Log LOG = Log.getLog();
	
	private View view;
	private FragmentManager ftm;
	
	private Button searchBtn;
	private ImageView back_iv;
	
	/**
	 * The one dialog this fragment tracks. Each show method dismisses it before replacing it, and
	 * the click listeners dismiss whatever dialog the field holds when they run.
	 */
	private Dialog build;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the bind request goes out, so a reply can reach onEventMainThread.
		// onDestroy unregisters it.
		EventBusFactory.getInstance().register(this);
		sendSetBindBridhe();
		// ftm is read only in click handlers and onBack, and all of them run after onCreate
		// returns.
		ftm =  getActivity().getSupportFragmentManager();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.selnevik_hue_add, null);
		// The title hidden here is shown again on every exit path: the back icon, onBack, and the
		// dialog buttons that pop the back stack.
		hideActionTitle();
		initView();
		return view;
	}
	
	private void initView() {
		searchBtn=(Button) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		back_iv=(ImageView) view.findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			ftm.popBackStack();
			showActionTitle();
			break;
		case R.id.search_btn:
			// A search sends a new request and covers the screen with the connecting dialog until
			// a reply dialog replaces it.
			sendGetBindBrideName();
			showBuild();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onBack() {
		ftm.popBackStack();
		showActionTitle();
		return super.onBack();
	}

	/**
	 * Receives hub replies from the bus. The raw text must contain "hue". The outer JSON holds
	 * message.response, whose value is itself a JSON string that is parsed again for action,
	 * result or bridge. A missing key makes getString throw, and the JSONException is only
	 * printed, so such a reply changes no dialog.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = null;
		boolean isHueMsg=event.getMsg().contains("hue");
		try{
			if (isHueMsg) {
				msg = new JSONObject(event.getMsg()).getJSONObject("message").getString("response");
				String action = new JSONObject(msg).getString("action");
				// For example, a response {"action":"bind_bridge","result":"canceled"} leads to
				// addHueFailed, the same dialog used for failed and not_find_new_bridge. A result
				// matching none of the listed values leaves the current dialog as it is.
				if (action != null && action.equals("bind_bridge")) {
					String result = new JSONObject(msg).getString("result");
					if (result != null && result.equals("successful")) {
						//hub 返回绑定成功的信息
						addHueSuccess();
					} else if (result != null && result.equals("failed")) {
						//hub 返回绑定失败的信息
						addHueFailed();
					}else if (result != null && result.equals("not_find_new_bridge")) {
						//hub 返回 hue 配网失败的信息
						addHueFailed();
					}else if (result != null && result.equals("canceled")) {
						//hub 返回取消的信息
						addHueFailed();
					}else if (result != null && result.equals("bridge_num_over")) {
						//hub返回桥接器数量已满，提示删除桥接器
						deleteBridge();
					}else if (result != null && result.equals("bridge_data_excess")) {
						//hub返回绑定后存储超过强制添加超过最大个数
						addHueBridgeExcess();
					}else if (result != null && result.equals("bridge_hub_data_existed")) {
						//hub返回 hue 绑定超过最大设备数，可以强制添加
						addHueBridgeExcessHub();
				}
				} else if (action != null && action.equals("delete_bridge")) {
					//hub返回删除桥接器的信息
					String bridge = new JSONObject(msg).getString("bridge");
					// A non-empty bridge value in a delete reply triggers a fresh bind request.
					if (bridge != null && bridge.length() > 0) {
						sendSetBindBridhe();
					}
				} else if (event.getMsg().contains("return_bridges_info")) {
					//hub返回桥接器的信息
					String bridgeArray = new JSONObject(msg).getString("bridge");
					if (bridgeArray != null && (bridgeArray.length() != 0)) {
						// updateBridgeInfo receives the bridge value as a string, not as a parsed
						// array.
						updateBridgeInfo(bridgeArray);
					}
				} else if (event.getMsg().contains("add_bridge_info")) {
					//hub返回添加桥接器的信息
					String bridgeArray = new JSONObject(msg).getString("bridge");
					if (bridgeArray != null && (bridgeArray.length() != 0)) {
						updateBridgeInfo(bridgeArray);
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shown for the bridge_data_excess result. The two-button row is hidden, leaving one cancel
	 * button that closes the dialog and leaves this screen.
	 */
	private void addHueBridgeExcess() {
		
		if (build!=null) {
			build.dismiss();
		}
	    build = new Dialog(getActivity(),R.style.dialog); 
	    build.show();
	    Window window = build.getWindow();
	    window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    window.setContentView(R.layout.h4_custom_dialog); 
	    build.setCanceledOnTouchOutside(false);
	    LinearLayout mbtn_llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
	    Button mButton1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
	    Button mButton2 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
	    Button mButton3 = (Button) build.findViewById(R.id.custom_dialog_ok);
	    TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
	    TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
	    mButton1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
	    mButton2.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
	    mButton1.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
	    mButton2.setTextColor(getResources().getColor(R.color.white));
		mButton2.setText(R.string.selnevik_yes);
		mButton1.setText(R.string.selnevik_no);
		prv_warning.setText(R.string.selnevik_reminder);
		mbtn_llt.setVisibility(View.GONE);
		mButton3.setVisibility(View.VISIBLE);
		mButton3.setText(getString(R.string.selnevik_cancle));
		dialog_tv.setText(getString(R.string.selnevik_hue_add_excess));
		mButton3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				ftm.popBackStack();
				showActionTitle();
			}
		});
	}
	
	/**
	 * Shown for bridge_hub_data_existed, with the two-button row visible and the single button
	 * hidden. The left button, labelled continue, calls sendForceAddBridge and closes the dialog
	 * while the user stays here for the reply. The right cancel button closes it and leaves the
	 * screen.
	 */
	private void addHueBridgeExcessHub() {
		
		if (build!=null) {
			build.dismiss();
		}
	    build = new Dialog(getActivity(),R.style.dialog); 
	    build.show();
	    Window window = build.getWindow();
	    window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    window.setContentView(R.layout.h4_custom_dialog); 
	    build.setCanceledOnTouchOutside(false);
	    LinearLayout mbtn_llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
	    Button mButton1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
	    Button mButton2 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
	    Button mButton3 = (Button) build.findViewById(R.id.custom_dialog_ok);
	    TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
	    TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
	    mButton1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
	    mButton2.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
	    mButton1.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
	    mButton2.setTextColor(getResources().getColor(R.color.white));
		mButton1.setText(R.string.selnevik_hue_add_continue);
		mButton2.setText(R.string.selnevik_cancle);
		
		prv_warning.setText(R.string.selnevik_reminder);
		mbtn_llt.setVisibility(View.VISIBLE);
		mButton3.setVisibility(View.GONE);
		mButton3.setText(getString(R.string.selnevik_cancle));
		dialog_tv.setText(getString(R.string.selnevik_hue_add_excess));
		dialog_tv.setText(getString(R.string.selnevik_hue_add_delete_hue));
		
		mButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				ftm.popBackStack();
				showActionTitle();
			}
		});
		
		mButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendForceAddBridge();
				build.dismiss();
			}
		});
	}
	
	/**
	 * Failure dialog for the failed, not_find_new_bridge and canceled results. Its single visible
	 * button ends up with the retry text. Pressing it sends another bind request and reopens the
	 * connecting dialog.
	 */
	private void addHueFailed() {
		
		if (build!=null) {
			build.dismiss();
		}
	    build = new Dialog(getActivity(),R.style.dialog); 
	    build.show();
	    Window window = build.getWindow();
	    window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    window.setContentView(R.layout.h4_custom_dialog); 
	    build.setCanceledOnTouchOutside(false);
	    LinearLayout mbtn_llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
	    Button mButton1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
	    Button mButton2 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
	    Button mButton3 = (Button) build.findViewById(R.id.custom_dialog_ok);
	    TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
	    TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
	    mButton1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
	    mButton2.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
	    mButton1.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
	    mButton2.setTextColor(getResources().getColor(R.color.white));
		mButton2.setText(R.string.selnevik_yes);
		mButton1.setText(R.string.selnevik_no);
		prv_warning.setText(R.string.selnevik_reminder);
		mbtn_llt.setVisibility(View.GONE);
		mButton3.setVisibility(View.VISIBLE);
		mButton3.setText(getString(R.string.selnevik_cancle));
		mButton3.setText(getString(R.string.selnevik_retry));
		dialog_tv.setText(getString(R.string.selnevik_hue_add_failed));
		mButton3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				sendSetBindBridhe();
				showBuild();
			}
		});
	}
	
	/**
	 * Success dialog whose single visible button ends up with the ok text. Pressing it closes the
	 * dialog and leaves the screen.
	 */
	private void addHueSuccess() {
		
		if (build!=null) {
			build.dismiss();
		}
	    build = new Dialog(getActivity(),R.style.dialog); 
	    build.show();
	    Window window = build.getWindow();
	    window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    window.setContentView(R.layout.h4_custom_dialog); 
	    build.setCanceledOnTouchOutside(false);
	    LinearLayout mbtn_llt = (LinearLayout) build.findViewById(R.id.custom_dialog_llt);
	    Button mButton1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
	    Button mButton2 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
	    Button mButton3 = (Button) build.findViewById(R.id.custom_dialog_ok);
	    TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
	    TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
	    mButton1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
	    mButton2.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
	    mButton1.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
	    mButton2.setTextColor(getResources().getColor(R.color.white));
		mButton2.setText(R.string.selnevik_yes);
		mButton1.setText(R.string.selnevik_no);
		prv_warning.setText(R.string.selnevik_reminder);
		mbtn_llt.setVisibility(View.GONE);
		mButton3.setVisibility(View.VISIBLE);
		mButton3.setText(getString(R.string.selnevik_cancle));
		mButton3.setText(getString(R.string.selnevik_ok));
		dialog_tv.setText(getString(R.string.selnevik_toast_status_ok));
		mButton3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				ftm.popBackStack();
				showActionTitle();
			}
		});
	}
	
	/**
	 * Shown for bridge_num_over. The new dialog lives in a local final variable that the listeners
	 * capture, so the build field still refers to the dialog dismissed just above.
	 */
	private void deleteBridge(){
		
		if (this.build!=null) {
			this.build.dismiss();
		}
		final Dialog build = new Dialog(getActivity(),R.style.dialog); 
		build.show();
	    Window window = build.getWindow();
	    window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    window.setContentView(R.layout.h4_custom_dialog); 
	    Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
	    Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
	    TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
	    TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
	    cancelButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
	    okButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
	    cancelButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
	    okButton.setTextColor(getResources().getColor(R.color.white));
		// okButton is labelled cancel and leaves the screen. cancelButton is labelled continue and
		// performs the delete and rebind.
		okButton.setText(R.string.selnevik_cancle);
		okButton.setTextSize(16);
		cancelButton.setText(R.string.selnevik_hue_add_continue);
		cancelButton.setTextSize(16);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(getString(R.string.selnevik_hue_add_delete_hue));
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				build.dismiss();
				ftm.popBackStack();
				showActionTitle();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A hue id of -1 skips the delete request; otherwise the id is sent as a
				// one-element array, so 7 becomes [7]. The bridge list request and a new bind
				// request follow either way.
				if (mApp.K1HueBean.getHueID()!=-1) {
					JSONArray jsonArray=new JSONArray();
					jsonArray.put(mApp.K1HueBean.getHueID());
					sendDeleteBride(jsonArray);
				}
				build.dismiss();
				sendGetAllBride();
				sendSetBindBridhe();
			}
		});
	}
	
	/**
	 * Connecting dialog with a progress bar and centre text. Its visible cancel button calls
	 * sendSetCanaelBindBride and dismisses whatever dialog the field holds at that moment.
	 * setCanceledOnTouchOutside(false) keeps an outside tap from closing it.
	 */
	private void showBuild() {
		if (build!=null) {
			build.dismiss();
		}
	    build = new Dialog(getActivity(),R.style.dialog); 
	    build.show();
	    Window window = build.getWindow();
	    window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    window.setContentView(R.layout.pt180_wifi_dialog_connecting); 
	    build.setCanceledOnTouchOutside(false);
	    TextView buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
	    TextView buildCenter = (TextView) build.findViewById(R.id.login_center);
	    buildCenter.setText(R.string.selnevik_process_connecting);
	    buildtitle.setText(R.string.selnevik_reminder);
	    // The reminder title is set but hidden, so only the centre text and the progress bar show.
	    buildtitle.setVisibility(View.GONE);
	    buildCenter.setVisibility(View.VISIBLE);
	    ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
	    buildProgessBer.setVisibility(View.VISIBLE);
	    Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
	    buildButton.setVisibility(View.VISIBLE);
	    Button cancelButton = (Button) build.findViewById(R.id.wifi_slow_dialog_cancel_1);
	    cancelButton.setVisibility(View.GONE);
	    buildButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendSetCanaelBindBride();
				build.dismiss();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Unregistering pairs with the register call in onCreate, so the bus stops delivering
		// replies to this fragment once it is destroyed.
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

}
