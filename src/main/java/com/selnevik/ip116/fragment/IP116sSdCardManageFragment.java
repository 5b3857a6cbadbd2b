/*
 * Shows SD card usage and a switch bound to the cached sd_record_round value for the device whose
 * id is cached, and lets the user format the card. All values come from the shared memory cache,
 * under keys made of the device id plus a suffix. updateView reads them on every resume and again
 * on each IP116 response posted on the event bus; that handler also toasts the result of a format.
 * The fragment is on the bus from onCreate until onDestroy. The switch and the format dialog send
 * their commands through inherited send methods.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.event.EventMessage;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

public class IP116sSdCardManageFragment extends IP116sSettingBaseFragment implements
		View.OnClickListener {

	private View view;  //主布局
	/**
	 * Holds the format confirmation dialog; delSDVideo builds a new one on every tap, and its two
	 * buttons dismiss it through this reference.
	 */
	private Dialog build;
	private String deviceId;
	private static final Log LOG = Log.getLog();

	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private TextView available_tv,used_tv;
	private ProgressBar sdcard_pbar;

	/**
	 * Raw cache strings. They are parsed into sdCardCap and sdCardRest, and usedSize is recomputed
	 * as capacity minus remaining on every updateView.
	 */
	private String sd_card_cap,sd_card_rest;
	private String sdCardCapSize,sdCardRestSize;
	private long sdCardCap,sdCardRest,usedSize;
	private TextView format_sdcard_tv;
	private SwitchButton time_SwitchBtn;
	private RelativeLayout mWifiRlt;
	private RelativeLayout mReconfigRlt;
	private String sd_record_round;


	private FragmentManager ftm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ip116s_frag_micro_sdcard_setting, null);
		// Uses the activity-level manager, so popBackStack in onClick removes this page from the
		// activity's back stack.
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		initView();
		return view;
	}

	/***********************************************
	 * method description:初始化标题栏
	 ***********************************************/
	private void initActionTitle() {

		setActionTitle();
		// Title bar views are looked up on the activity rather than in this fragment's layout. The
		// share settings page looks them up under the same ids.
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_setting_sd_card);

		actionBack.setImageResource(R.drawable.ip116s_ic_back);

		actionBack.setOnClickListener(this);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);

	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; only between these calls does onEventMainThread
		// receive response events.
		EventBusFactory.getInstance().register(this);
		// Read here, before onCreateView and onResume, because updateView builds every cache key
		// from it.
		deviceId = getCache().getIP116DeviceId();
	}

	private void initView() {

		sdcard_pbar = (ProgressBar) view.findViewById(R.id.ip116s_sdcard_pbar);
		format_sdcard_tv = (TextView) view.findViewById(R.id.ip116s_setting_format_sdcard_tv);
		time_SwitchBtn = (SwitchButton) view.findViewById(R.id.ip116s_ac_time_SwitchBtn);
		used_tv = (TextView) view.findViewById(R.id.ip116s_setting_usage_info_used_tv);
		available_tv  = (TextView) view.findViewById(R.id.ip116s_setting_usage_info_available_tv);

		format_sdcard_tv.setOnClickListener(this);

		// The bar starts empty and stays so until updateView finds both a capacity and a remaining
		// value.
		sdcard_pbar.setProgress(0);

		time_SwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked sends 1 and unchecked sends 0.
				if (isChecked){
					sendSDRecordRound_H(1);
				}else{
					sendSDRecordRound_H(0);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume so that values cached while the page was hidden are shown.
		updateView();
	}


	private void updateView(){
		sd_record_round = mMemoryCache.get(deviceId + "sd_record_round");
		// A missing value leaves the switch as it is; "0" unchecks it and any other value checks
		// it.
		if(sd_record_round != null){
			if(sd_record_round.equals("0")){
				time_SwitchBtn.setChecked(false);
			}else {
				time_SwitchBtn.setChecked(true);
			}
		}

		sd_card_cap = mMemoryCache.get(deviceId + "sd_card_cap");
		sd_card_rest = mMemoryCache.get(deviceId + "sd_card_rest");
		// If either value is missing, the labels keep their previous text. A non-numeric value
		// makes parseLong throw NumberFormatException.
		if(sd_card_cap == null || sd_card_rest == null){
			return;
		}
		sdCardCap = Long.parseLong(sd_card_cap);
		sdCardRest = Long.parseLong(sd_card_rest);
		usedSize = sdCardCap - sdCardRest;
		available_tv.setText(Formatter.formatFileSize(mContext,sdCardRest));
		used_tv.setText(Formatter.formatFileSize(mContext,usedSize));

		// Guards against division by zero; with capacity 0 the bar keeps its last value. Example:
		// capacity 32000000000 and rest 8000000000 give used 24000000000, a fraction of 0.75 and a
		// progress of 750000000.
		if(sdCardCap > 0){
			float progress = ((float)usedSize/sdCardCap) * 1000000000;
			sdcard_pbar.setProgress((int)progress);
		}
	}


	@Override
	public void onClick(View v) {

		ftm.beginTransaction();

		switch (v.getId()) {

			case R.id.ip116s_title_left_imgb:
				ftm.popBackStack();
				break;

			case R.id.ip116s_setting_format_sdcard_tv:
				// Opens the confirmation only; formatting starts from its OK button.
				delSDVideo();
				break;

			default:
				break;
		}

	}

	/**
	 * Each IP116 response refreshes the page, then reports any format outcome. The action and
	 * result keys use the event's device id rather than deviceId. A result other than OK or FAIL
	 * shows no toast.
	 */
	public void onEventMainThread(ResponseMessageIP116Event event) {
		updateView();
		String action = mMemoryCache.get(event.getDeviceId()+  "action");
		if(action != null && action.equals("sd_format")){
			String result = mMemoryCache.get(event.getDeviceId() + "result");
			if(result.equals("OK")){
				ToastUtil.showToast(R.string.ipc_sd_formatted_succ);
			}else if(result.equals("FAIL")){
				ToastUtil.showToast(R.string.ipc_sd_formatted_fail);
			}
		}
	}

	private void delSDVideo() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();

		Window window = build.getWindow();
		// MATCH_PARENT both ways, so the dialog fills the window.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);

		Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

		okButton.setText(R.string.selnevik_yes);
		cancelButton.setText(R.string.selnevik_no);

		prv_warning.setText(R.string.ip116_setting_delete_device);
		dialog_tv.setText(R.string.ip116s_set_del_device2);

		prv_warning.setText(R.string.pt180_set_other_micro_sd1);
		dialog_tv.setText(R.string.pt180_set_other_micro_sd2);

		cancelButton.setTextColor(getResources().getColor(R.color.white));
		cancelButton.setBackground(getResources().getDrawable(
				R.drawable.w120_bt_blue_selector_left));
		okButton.setTextColor(getResources().getColor(
				R.color.h4_share_ac_text));
		okButton.setBackground(getResources().getDrawable(
				R.drawable.w120_bt_gray_selector_right));

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
		// OK sends the format request and closes at once. The outcome is shown later, when
		// onEventMainThread finds action sd_format in the cache.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendSetSDFormat_H();
				build.dismiss();
			}
		});
	}

	public void onEvent(EventMessage msg) {}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so the bus stops delivering events to a destroyed fragment.
		EventBusFactory.getInstance().unregister(this);
	}
}
