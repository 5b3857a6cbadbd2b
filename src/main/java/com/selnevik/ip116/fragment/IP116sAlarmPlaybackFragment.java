/*
 * Plays one alarm's recording from the camera's SD card. Each onResume starts playback through
 * NativeAgent and queues two delayed messages on videoHandler: a 10 s timeout for the first frame
 * and a 30 s end. PlayerEvent buffering flags from the event bus hide or show the spinner. isStop,
 * set at the end, makes both the event handler and videoHandler ignore everything after it; onStop
 * stops the player and clears the queue, and onDestroy undoes the registration made in onCreate.
 */
package com.selnevik.ip116.fragment;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.NativeAgent;
import com.selnevik.database.IP116sAlarm;
import com.selnevik.event.PlayerEvent;
import com.selnevik.utils.EventBusFactory;

/**
 * Plays the SD-card recording of one alarm of the alarm list, from rec_time to rec_time +
 * rec_offset, and stops 30 seconds after the start. The list stays hidden underneath; back pops
 * this page and shows it again.
 */
@SuppressLint("ValidFragment")
public class IP116sAlarmPlaybackFragment extends IP116sSettingBaseFragment {

	/**
	 * Message codes handled by videoHandler below.
	 */
	private static final int SHOW_BUFFERING = 0;
	private static final int HIDE_BUFFERING = 1;
	private static final int TIMEOUT = 2;
	private static final int PLAY_END = 3;

	private View view;
	private GLSurfaceView glSurfaceView;
	private ProgressBar progressBar;
	private TextView end_tv;
	private IP116sAlarm alarmInfo;
	private String title;
	/**
	 * Set at PLAY_END and reset on each resume, so a page that comes back to the front plays
	 * again.
	 */
	private boolean isStop = false;

	/**
	 * The alarm and title are read only in onResume, so the setters below take effect at the next
	 * resume.
	 */
	public IP116sAlarmPlaybackFragment(IP116sAlarm alarmInfo, String title) {
		this.alarmInfo = alarmInfo;
		this.title = title;
	}

	public void setAlarmInfo(IP116sAlarm alarmInfo) {
		this.alarmInfo = alarmInfo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_alarm_playback, null);
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.ip116s_alarm_playback_gl);
		// Binds the surface to the player before startPlayBack in onResume.
		NativeAgent.getInstance().initABView(glSurfaceView);
		progressBar = (ProgressBar) view.findViewById(R.id.ip116s_alarm_playback_pbar);
		end_tv = (TextView) view.findViewById(R.id.ip116s_alarm_playback_end_tv);
		end_tv.setText(R.string.ip116_no_alarm_video);
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(title);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showActionTitle();
		initActionTitle();
		isStop = false;
		progressBar.setVisibility(View.VISIBLE);
		end_tv.setVisibility(View.GONE);
		int recTime = alarmInfo.getRecTime();
		// Example: rec_time 1000 with rec_offset 20 plays the range 1000 to 1020.
		NativeAgent.getInstance().startPlayBack(0, recTime, recTime + alarmInfo.getRecOffset());
		// Without a first frame within 10 s the spinner gives way to the "no video" text.
		videoHandler.sendEmptyMessageDelayed(TIMEOUT, 10 * 1000);
		// Fires 30 s after each resume whatever the buffering state.
		videoHandler.sendEmptyMessageDelayed(PLAY_END, 30 * 1000);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}

	public void onEvent(PlayerEvent e) {
		if (isStop) {
			return;
		}
		int buffering = e.getBuffering();
		// The first 0 means frames are coming: the pending spinner and the timeout are cancelled
		// before the hide is sent.
		if (buffering == 0) {
			videoHandler.removeMessages(SHOW_BUFFERING);
			videoHandler.removeMessages(TIMEOUT);
			videoHandler.sendEmptyMessage(HIDE_BUFFERING);
		} else if (buffering == 1) {
			// The spinner reappears only if no 0 arrives within 5 s to remove this message; other
			// buffering values are ignored.
			videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler videoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// After PLAY_END any message still in the queue is dropped.
			if (isStop) {
				return;
			}
			switch (msg.what) {
			case SHOW_BUFFERING:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case HIDE_BUFFERING:
				progressBar.setVisibility(View.GONE);
				break;
			case TIMEOUT:
				progressBar.setVisibility(View.GONE);
				end_tv.setVisibility(View.VISIBLE);
				break;
			case PLAY_END:
				NativeAgent.getInstance().stopPlayer();
				isStop = true;
				// Clears any SHOW_BUFFERING still pending, so the spinner cannot come back after
				// the end.
				videoHandler.removeCallbacksAndMessages(null);
				progressBar.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Stops playback and drops pending messages so nothing fires while the page is hidden;
		// onResume queues them again.
		NativeAgent.getInstance().stopPlayer();
		videoHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate, so the bus keeps the page only for its lifetime.
		EventBusFactory.getInstance().unregister(this);
	}
}
