/*
 * Shows firmware-update progress for the current gateway as a round progress bar, driven by a
 * "stage" string kept in mMemoryCache under the gateway id plus "stage". onResume seeds the bar
 * from that stage. While isCheck is true, each response event recomputes a target (indexMax) and
 * starts a background thread that counts progress up to it. When progress reaches 100, a
 * completion dialog appears, and its OK button opens the device list. A handler separately loops a
 * fade animation on an image until the fragment stops.
 */
package com.selnevik.H4fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;

public class H4sUpdateProgressFragment extends SelnevikBaseFragment {
	private RoundProgressBar roundProgressBar;
	private TextView menu_tv, insta_tv;
	ImageButton actionBack;
	private ImageButton actionok;
	private RelativeLayout group;
	private View view;
	private Dialog build;
	private FragmentManager ftm;
	/**
	 * progress is the value shown on the bar and indexMax is the target the counting threads climb
	 * toward; worker threads and onResume both write them.
	 */
	private int indexMax, progress = 0;
	private ImageView mImageView;
	private String currentGid;
	private String mdownloading, minstalling;
	
	/**
	 * True from onResume until onStop or completion; only while it is true do response events move
	 * the bar or open the completion dialog.
	 */
	private boolean isCheck;
	/**
	 * Volatile so counting threads see onDestroy setting it and stop at their next loop check.
	 */
	private volatile boolean destroyed;
	private static final int UPDATE_SUCCESS = 6;


	/**
	 * Fades the image 1 to 0 to 1 over 3 s, then reposts itself every 3 s. It keeps looping until
	 * onStop or onDestroy removes it; onResume starts it again.
	 */
	Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Looked up on each run, so view must already be inflated; onResume posts this
				// only after onCreateView has run.
				mImageView = (ImageView) view.findViewById(R.id.imageView1);
				ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView,
						"alpha", 1, 0, 1);
				animator.setDuration(3000);
				animator.start();
				// Reposting every 3 s with a 3 s animation makes the fade continuous.
				handler.postDelayed(this, 3000);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept on for the whole update; onDestroyView clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		view = inflater.inflate(R.layout.aw1_fragment_update_progress, null);
		ftm = getActivity().getSupportFragmentManager();
		hideActionTitle();
		initView();
		return view;
	}
	private void initActionTitle() {
		RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(Color.parseColor("#171C2E"));
		actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		actionBack.setVisibility(View.GONE);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setText(R.string.aw1s_others_firmware_update);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isCheck = true;
		mdownloading  = getResources().getString(R.string.pt180_set_other_update_downloading);
		minstalling = getResources().getString(R.string.pt180_set_other_update_installing);
		//当前网关gid
		currentGid = getCache().getH4Gid();
		// The stage looks like "7/12": the number before the slash is the current step.
		String stage = mMemoryCache.get(currentGid + "stage");

		if (stage == null || stage.length() == 0) {

		} else {
			// The stage must contain "/" and the text before it must parse as an integer.
			String stepStr = stage.substring(0, stage.indexOf("/"));
			int index = Integer.valueOf(stepStr);
			insta_tv.setText(mdownloading + "...");	
			// Example: "7/12" gives index 7, so bar and progress start at 35. For step 12 the bar
			// is set to 60 before the override below sets progress and indexMax to 100.
			indexMax = (index * 5);
			progress = indexMax;
			roundProgressBar.setProgress(indexMax);
		
			if (index == 12) {
				indexMax = 100;
				progress = indexMax;
			}
		}
		// The old handler's loop is removed before the field is replaced by a plain Handler on the
		// main looper that only runs posted runnables.
		handler.removeCallbacks(runnable);
		handler = new Handler();
		handler.postDelayed(runnable, 1000);
		
	}

	private void initView() {
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.root_ll);
		ll.setBackgroundColor(Color.parseColor("#171C2E"));
		// A recreated view starts empty until onResume seeds it from the stage.
		indexMax = 0;
		progress = 0;
		insta_tv = (TextView) view.findViewById(R.id.textView3);
		roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
		roundProgressBar.setOnClickListener(this);
		roundProgressBar.setProgress(progress);
		roundProgressBar.setRoundWidth(16);
		// Shown until a stage arrives and onResume or a response event replaces the label.
		insta_tv.setText("Connecting...");
		TextView remainText = (TextView)view.findViewById(R.id.textView1);
		remainText.setText(getResources().getString(R.string.aw1s_other_update_progress));
	}


	public void onEventMainThread(ResponseMessageEvent event) {
		if (isCheck) {
			updateViewDevice();
		}
	}

	/**
	 * Download steps aim for 3 points each, step 12 switches the label to installing with a target
	 * of 95, and an online account at exactly "12/12" aims for 100, which ends in the completion
	 * dialog. Example: "4/12" sets indexMax 12 and counts one point every 4 s.
	 */
	private void updateViewDevice() {
		String stage = mMemoryCache.get(currentGid + "stage");
        if (stage == null || stage.length() == 0) {

		} else {
			String stepStr = stage.substring(0, stage.indexOf("/"));
			int index = Integer.valueOf(stepStr);
			if (index <= 12) {
				insta_tv.setText(mdownloading + "...");	
				indexMax = (index * 3);
				updateProgress(4000);
			}
			if (index == 12) {
				insta_tv.setText(minstalling + "...");	
				indexMax =95; 
				updateProgress(5000);
			}
		}
		// Only an account whose online flag is 1 can push the target to 100.
		Account ac = MainApplication.AccountManager.getAccount(currentGid);
		if (ac.getOnline() == 1) {
			if ("12/12".equals(stage)) {
				indexMax = 100;
				updateProgress(1000);
			} else {

			}
		}
	}

	/**
	 * Counts progress up by one every stepMillis ms until it reaches indexMax. The outer loop always breaks
	 * after a single pass.
	 */
	private void updateProgress(final int stepMillis) {
		// Each call starts a new thread; they lock on the fragment, so they run one after another
		// and each continues from the shared progress. Example: progress 12, indexMax 36, 4000 ms
		// steps take about 96 s.
		new Thread(new Runnable() {
			public void run() {
				synchronized (H4sUpdateProgressFragment.this) {
				while (true) {
					while (!destroyed && progress < indexMax) {
						progress = progress + 1;
						roundProgressBar.setProgress(progress);
						try {
							Thread.sleep(stepMillis);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// isCheck is cleared first, so a later thread reaching 100 does not open a
					// second dialog.
					if (!destroyed && progress >= 100  && isCheck) {				
						isCheck = false;
						roundProgressBar.setProgress(100);
						// The dialog must be built on the UI thread, not this worker.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showBuild();
							}
						});

					}
					break;
				}
				}

			}
		}).start();
	}
	/**
	 * Any earlier dialog is dismissed first. The connecting layout is reused with its spinners
	 * hidden and a completion message. An outside touch cannot close it, so the user must press
	 * OK, which opens the device list.
	 */
	private void showBuild() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView buildtitle = (TextView) build
				.findViewById(R.id.login_wifi_others);
		buildtitle.setText(R.string.aw1s_other_update_result_complete);
		ProgressBar buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildProgessBer_conn.setVisibility(View.GONE);
		Button buildButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setText(R.string.selnevik_ok);
		buildButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();			
				startDevicesListFragment();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops event handling and the fade loop while hidden; running counter threads keep going
		// until destroyed.
		isCheck = false;
		handler.removeCallbacks(runnable);
	}

	/**
	 * Accepts EventMessage events and ignores them.
	 */
	public void onEvent(EventMessage msg) {

	}

	/**
	 * On UPDATE_SUCCESS, marks the update done and shows the dialog. onResume replaces this field
	 * with a plain Handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_SUCCESS:
				isCheck = false;
				showBuild();
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Set before cleanup so counting threads stop. The dialog is dismissed so its window is
		// not left behind, and unregistering balances onCreate.
		destroyed = true;
		handler.removeCallbacks(runnable);
		if (build != null) {
			build.dismiss();
		}
		EventBusFactory.getInstance().unregister(this);
		super.onDestroy();
	}

}
