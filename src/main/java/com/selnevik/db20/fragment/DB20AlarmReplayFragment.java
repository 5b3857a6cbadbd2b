/*
 * Shows an alarm recording replay screen. It has a GL surface bound to NativeAgent and sized to
 * the display, and hides the action title and main bottom bar in landscape. A 16 kHz mono 16-bit
 * AudioTrack is created in onCreateView, stopped in onStop and released in onDestroyView, so the
 * track lives as long as one view. The back button pops the fragment back stack.
 */
package com.selnevik.db20.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.NativeAgent;
import com.selnevik.event.RecvIOCtrlRESP;
import com.selnevik.utils.Log;

public class DB20AlarmReplayFragment extends DB20BaseFragment {
	private View view;
	private GLSurfaceView glSurfaceView;
	private RelativeLayout videoFullView;
	private static final Log LOG = Log.getLog();
	private int wmHeight;
	private int wmWidth;
	private int mAViewHeight;
	private int mAViewWidth;
	private FragmentManager ftm;
	private AudioTrack audioTrack;
	/**
	 * Numeric playback-control codes: pause through end use 0 to 7, and start uses 16.
	 */
	int AVIOCTRL_RECORD_PLAY_PAUSE = 0;
	int AVIOCTRL_RECORD_PLAY_STOP = 1;
	int AVIOCTRL_RECORD_PLAY_STEPFORWARD = 2;
	int AVIOCTRL_RECORD_PLAY_STEPBACKWARD = 3;
	int AVIOCTRL_RECORD_PLAY_FORWARD = 4;
	int AVIOCTRL_RECORD_PLAY_BACKWARD = 5;
	int AVIOCTRL_RECORD_PLAY_SEEKTIME = 6;
	int AVIOCTRL_RECORD_PLAY_END = 7;
	int AVIOCTRL_RECORD_PLAY_START = 16;
	private long lastClickBack = 0;
	private long lastClickBackf = 0;
	private boolean isPlay = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_alarm_replay, null);
		ftm = getActivity().getSupportFragmentManager();
		// Lets the screen rotate while this view is shown. onStop locks it to portrait again.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		showActionTitle();
		initActionTitle();
		// changeLayout below decides the final bar state from the orientation, so in portrait the
		// bottom bar is shown again.
		hideMainBottom();
		findViews();
		// Uses the smallest stream buffer the platform allows for 16000 Hz mono PCM16. In stream
		// mode the track plays only what is written to it.
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(16000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STREAM);
		// Must follow findViews, because setAView reads videoFullView's layout params.
		changeLayout(getResources().getConfiguration());// 横屏切换判断，初始布局
		return view;
	}

	private void findViews() {
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.glSurfaceView);
		NativeAgent.getInstance().initABView(glSurfaceView);
		videoFullView = (RelativeLayout) view.findViewById(R.id.viewVideo);
	}
	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton)getActivity().findViewById(R.id.action_menuAndback);
		RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.db20_action_title_background);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		TextView nametitle = (TextView)getActivity().findViewById(R.id.db20_action_center_title_name);
		nametitle.setVisibility(View.VISIBLE);
		// Back clicks come to onClick, which matches the button's id.
		actionBack.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			// Pops the top back-stack entry, which returns to the previous fragment.
			ftm.popBackStack();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onEvent(RecvIOCtrlRESP e) {

	}

	@Override
	public void onStop() {
		super.onStop();
		isPlay = false;
		// The track is only stopped here. Releasing waits for onDestroyView, so a view that comes
		// back to the foreground keeps the same track.
		audioTrack.stop();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * 根据当前横竖屏状态设置layout
	 * 
	 * @param newConfig
	 */
	@SuppressWarnings("deprecation")
	private void changeLayout(Configuration newConfig) {
		// Landscape hides both bars and adds the fullscreen and no-limits flags. Portrait shows
		// the bars and clears the flags.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏的时候需要隐藏ActionBar和MainBottom
			hideActionTitle();
			hideMainBottom();
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏时同理
			showActionTitle();
			showMainBottom();
			WindowManager.LayoutParams attr = getActivity().getWindow()
					.getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attr);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		initVideoWindowLayout();
	}

	private void initVideoWindowLayout() {
		// 取得窗口管理者Manager,然后取得应用程序的上下文得到窗口服务
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// 获取屏幕的宽高
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		// A display taller than wide gets a full-width 16:9 box. For example, a width of 720 gives
		// 720*720/1280 = 405. Otherwise the box fills the display.
		if (wmHeight > wmWidth) {
			mAViewHeight = wmWidth * 720 / 1280;
			mAViewWidth = wmWidth;
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
		}
		setAView(mAViewWidth, mAViewHeight);
	}

	/**
	 * @设置视频框大小
	 * @param width
	 * @param height
	 */
	private void setAView(int width, int height) {
		android.widget.RelativeLayout.LayoutParams mVideoFullView = (android.widget.RelativeLayout.LayoutParams) videoFullView
				.getLayoutParams();
		mVideoFullView.height = height;
		mVideoFullView.width = width;
		videoFullView.setLayoutParams(mVideoFullView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the track made in onCreateView; a new view makes a new track.
		audioTrack.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
