/*
 * Shows firmware-update progress for one device and ends with a success or timeout dialog that
 * returns to the previous screen. Events trigger reads of the download percentage from the memory
 * cache. Once the download reaches 100, an online event for the same device, keyed by deviceId,
 * marks the install finished. Real progress is not shown directly. Instead a self-reposting
 * runnable advances the ring on a schedule, polls for device info and switches to a fast finish
 * once the install is confirmed. The handler, the runnables and the flags isInstall,
 * installSuccess and isCheck are shared state, so lifecycle methods must stop and restart the
 * posts in step.
 */
package com.selnevik.ip116.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.database.Account;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

public class IP116sFirewareUpdateFragment extends IP116sSettingBaseFragment implements OnClickListener {
	private View view;
	private FragmentManager ftm;
	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private TextView fw_tv;
	private TextView version_numb_tv;
	private String inprogress;
	/**
	 * Gates the success message: true while the fragment is started, and set false once the
	 * message is queued so it fires only once.
	 */
	private boolean isCheck = false;
	/**
	 * Becomes true when the cache reports the download at 100 percent; from then the label reads
	 * installing and an online event can finish the update.
	 */
	private boolean isInstall = false;
	private int progress = 0;
	private int indexMax = 0;
	private ImageView mImageView;
	/**
	 * Fades the reminder icon out and back in. It reposts itself every 3000 ms, the same as the
	 * animation length, so the pulse never pauses. onPause and onDestroy stop it; onResume starts it
	 * again.
	 */
	Runnable runnableTips = new Runnable() {
		@Override
		public void run() {
			mImageView = (ImageView) view.findViewById(R.id.ip116s_remind_imgv);
			ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView, "alpha", 1f, 0f, 1f);
			animator.setDuration(3000);
			animator.start();
			handler.postDelayed(this, 3000);
		}
	};
	private String mdownloading;
	private RoundProgressBar mPbar;
	private String minstalling;
	/**
	 * Zero until the first finishing tick, which stores the progress reached at that moment.
	 */
	private int finishStartProgress = 0;

	private static final Log LOG = Log.getLog();
	private String deviceId;
	private String current_Fw;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the display awake for the whole update; onDestroy clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		view = inflater.inflate(R.layout.ip116s_frag_fireware_update, null);
		ftm = getActivity().getSupportFragmentManager();
		mdownloading = getResources().getString(R.string.pt180_set_other_update_downloading);
		minstalling = getResources().getString(R.string.pt180_set_other_update_installing);

		deviceId = getCache().getIP116DeviceId();
		hideActionTitle();
		initActionTitle();
		initView();
		initProgress();
		isCheck = true;


		return view;
	}

	private void initProgress() {
		mPbar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
		mPbar.setMax(100);
		mPbar.setProgress(progress);

	}

	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setVisibility(View.GONE);

		actionBack.setImageResource(R.drawable.ip116s_ic_back);

		actionBack.setOnClickListener(this);
		actionBack.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	// Advances the progress ring: slows down and polls the device while waiting,
	// then runs quickly to 100 once the device reports back online.
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// While waiting, the ticks that reach 1 to 49 wait 1 s each, 50 to 79 wait 2 s, and 80
			// to 94 wait 4 s. Starting 2 s after onResume, progress reaches 95 after about 2 + 49
			// + 60 + 60 = 171 s.
			if(!installSuccess) {
				progress++;

				if (progress < 50) {
					handler.postDelayed(runnable, 1000);
				}else if (progress < 80) {

					sendGetDeviceInfos();
					handler.postDelayed(runnable, 2000);
				}else if (progress < 95) {
					handler.postDelayed(runnable, 4000);
					sendGetDeviceInfos();
				} else {
					Log.e("tag", "progress = " + progress);
					fw_tv.setText("failed");
					// This branch does not repost, so the ring stops at 95 and the timeout dialog
					// follows 500 ms later.
					handler.sendEmptyMessageDelayed(UPDATE_FAILED, 500);
				}
				if (isInstall && progress < 95) {
					fw_tv.setText(minstalling + "...");
				} else if (progress < 95) {
					fw_tv.setText(mdownloading + "...");
				}
				mPbar.setProgress(progress);
			}else{
				// finishStartProgress freezes the value at the first finishing tick so the step delay
				// stays constant. Starting from 60, the delay is 3000 / 40 = 75 ms, so the last 40
				// steps take about 3 s. Integer division rounds down.
				if(finishStartProgress == 0){
					finishStartProgress = progress;
				}

				Log.e("temp","progress = " + progress +",,temp = "+finishStartProgress);
				handler.postDelayed(runnable, 3000/(100-finishStartProgress));
				progress++;
				mPbar.setProgress(progress);
				// removeCallbacks also cancels the tick posted just above, and clearing isCheck
				// keeps the success message from being queued a second time.
				if(progress >= 100 && isCheck){
					handler.removeCallbacks(runnable);
					mPbar.setProgress(100);
					isCheck = false;
					handler.sendEmptyMessageDelayed(UPDATE_SUCCESS,200);
				}
			}
		}
	};



	/**
	 * Set by the online event; switches the runnable from the slow waiting schedule to the fast
	 * finish.
	 */
	private boolean installSuccess = false;

	private static final int UPDATE_FAILED = 0;
	private static final int UPDATE_SUCCESS = 6;
	/**
	 * Both messages end in the result dialog, whose OK leaves the screen after 1 s.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_FAILED:
				showBuild(getString(R.string.chaoshi), false);
				break;
			case UPDATE_SUCCESS:
				showBuild(getString(R.string.pt180_set_other_update_success), true);
				break;
			default:
				break;
			}
		}
	};
	private Dialog build;

	private void initView() {

		fw_tv = (TextView) view.findViewById(R.id.ip116s_fw_tv);

		version_numb_tv = (TextView) view.findViewById(R.id.ip116s_version_numb_tv);
		fw_tv.setText(mdownloading + "...");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pulse starts after 1 s and the progress tick after 2 s; progress is a field, so
		// after a pause the ring resumes where it stopped.
		handler.postDelayed(runnableTips, 1000);
		version_numb_tv.setText("");
		// The version shown is whatever the cache holds under deviceId plus "fw_version".
		current_Fw=mMemoryCache.get(deviceId + "fw_version");
		version_numb_tv.setText("v"+current_Fw);
		handler.postDelayed(runnable, 2000);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnableTips);
		handler.removeCallbacks(runnable);
	}

	public void onEventMainThread(ViewUpdatePageEvent event) {
		Account mAc = event.getAccount();
		String gid = mAc.getGid();
		// Only an online report for this device, arriving after the download reached 100, counts
		// as a finished install.
		if (gid.equals(deviceId) && event.getAccount().getOnline() == 1 && isInstall) {
			indexMax = 100;
			installSuccess = true;
			// The pending slow tick is removed first so only one chain of ticks runs, now in
			// finishing mode.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		}
	}

	public void onEventMainThread(ResponseMessageIP116Event event) {
		updateViewDevice_H();
	}

	private void updateViewDevice_H() {

		// Reads nothing unless the percentage is non-empty and the in-progress flag is exactly
		// "1"; the percentage must be decimal or Integer.valueOf throws.
		String percentage = mMemoryCache.get(deviceId + "fw_dl_percentage");
		inprogress = mMemoryCache.get(deviceId + "fw_dl_inprogress");
		if (percentage == null || percentage.length() == 0 || inprogress == null) {
			return;
		}
		if (!inprogress.equals("1")) {
			return;
		}
		// Once isInstall is set, later reports are ignored. For example a report of "100" with
		// in-progress "1" sets it, and the next tick shows the installing label.
		if (!isInstall) {
			int percent = Integer.valueOf(percentage);
			if (percent < 100) {
				indexMax = percent;
				isInstall = false;
			} else if (percent == 100) {
				indexMax = 100;
				isInstall = true;
			}
		}
	}



	private void showBuild(String content,final boolean success) {
		// Only one result dialog is kept, so any earlier one is closed before the new one replaces
		// it in build.
		if(build != null){
			build.dismiss();
		}
		 build = new Dialog(getActivity(), R.style.dialog);
		build.show();

		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildProgessBer_conn.setVisibility(View.GONE);
		buildtitle.setText(content);

		Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setText(R.string.selnevik_ok);
		buildButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (success) {
					// After success the cached stage is reset to "0/12" and device info is
					// requested again before the screen closes.
					mMemoryCache.set(deviceId + "stage", "0/12");
					sendGetDeviceInfos();
					build.dismiss();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ftm.popBackStack();
						}
					}, 1000);

				} else {
					build.dismiss();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ftm.popBackStack();
						}
					}, 1000);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			ftm.popBackStack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isCheck = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isCheck = false;
	}

	@Override
	public void onDestroy() {
		// Drops every pending tick, message and delayed pop-back, so nothing touches the views
		// after the fragment is destroyed; the event bus registration from onCreate is removed
		// last.
		handler.removeCallbacksAndMessages(null);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

}
