/*
 * Plays back a recorded alarm clip on a GL surface through NativeAgent, with pinch zoom,
 * one-finger panning while zoomed and a double tap that resets the zoom. setAlarmInfo must be
 * called before onResume, because onResume starts playback from the time and offset it copied.
 * onResume also queues two delayed handler messages: a 10-second timeout that shows the close
 * overlay unless buffering finishes first, and a 30-second end that stops the player. PlayerEvent
 * buffering reports cancel or queue the spinner through the same handler. Once isStop is set, both
 * the event and the message paths do nothing. Orientation changes toggle the fullscreen flags and
 * resize the video box.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.NativeAgent;
import com.selnevik.db20.bean.DB20Alarm;
import com.selnevik.event.EventMessage;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.utils.Log;

@SuppressLint("ValidFragment")
public class DB20AlarmPlaybackFragment extends DB20BaseFragment implements
		GestureDetector.OnGestureListener, OnTouchListener{
	private View view;
	private GLSurfaceView glSurfaceView;
	private ProgressBar progressBar;
	private static final Log LOG = Log.getLog();
	private FragmentManager ftm;
	private String actionTitle;
	private TextView Scale_tv;
	private int offset;
	private int mTime;
	private RelativeLayout scaleRelayout;
	private RelativeLayout recordFullView;
	private RelativeLayout clase_selnevik_rl;
	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private int mAViewHeight;
	private int mAViewWidth;
	private int wmHeight;
	private int wmWidth;
	private WindowManager wm;
	private GestureDetector detector = new GestureDetector(this);
	static final float BIGGER = 1.07f;
	static final float SMALLER = 0.93f;
	private float currentRatio = 1;// 记录缩小/放大
	public static final float SCALE_MAX = 10.0f;
	/**
	 * Shrinking multiplies the ratio only while it is at least this value, and it is clamped back
	 * to 1 below 1, so in practice the ratio never drops under 1.
	 */
	private static final float SCALE_MID = 0.8f;
	private float downTranslationY;
	private float downTranslationX;
	private boolean Translate = false;// 判断放大后的单一下是否是移动
	/**
	 * Pan offsets passed to GLRenderer.zoom, in units where the full view width or height spans 2.
	 * onScroll keeps each within ±(currentRatio - 1).
	 */
	private float translationY = 0.0f;
	private float translationX = 0.0f;
	private float maxTranslationX = 0.0f;
	private float maxTranslationY = 0.0f;
	/**
	 * Double-tap state: count holds the ups seen in the current pair, and firClick/secClick hold
	 * their times in milliseconds.
	 */
	private long firClick;
	private long secClick;
	private int count;
	private boolean zoom_picture;
	/**
	 * Finger distance in pixels at the last zoom step. It is updated after every move, so each
	 * step compares against the previous move, not against where the pinch began.
	 */
	private int zoomDis;
	private int recState = 0;
	protected boolean isStop = false;
	private int recOffset = 0;

	/**
	 * videoHandler message codes. TIMEOUT and PLAY_END are sent with a delay from onResume, and
	 * SHOW_BUFFERING is sent 5 s after a buffering report.
	 */
	private static final int SHOW_BUFFERING = 0;
	private static final int HIDE_BUFFERING = 1;
	private static final int TIMEOUT = 2;
	private static final int PLAY_END = 3;
	private DB20Alarm alarmInfo;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setAlarmInfo(DB20Alarm alarmInfo) {
		this.alarmInfo = alarmInfo;
		// onResume passes mTime and mTime + offset as the playback range. For example, a rec time
		// of 1000 with an offset of 30 plays from 1000 to 1030.
		mTime = alarmInfo.getRecTime();
		recState = alarmInfo.getRecState();
		offset = alarmInfo.getRecOffset();
	}

	public String getActionTitle() {
		return actionTitle;
	}

	public void setActionTitle(String actionTitle) {
		this.actionTitle = actionTitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_new_alarmplayback, null);
		// 取得窗口管理者Manager,然后取得应用程序的上下文得到窗口服务
		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();// 初始化
		// Must follow initView, because setAView reads recordFullView's layout params and the
		// field is only set there.
		changeLayout(getResources().getConfiguration());// 横屏切换判断，初始布局
		return view;
	}

	@SuppressLint({ "NewApi" })
	private void initView() {
		recordFullView = (RelativeLayout) view
				.findViewById(R.id.record_FullView);
		glSurfaceView = (GLSurfaceView) view
				.findViewById(R.id.pt180_glSurfaceView);
		// Binds the surface to the native renderer before onResume starts playback on it.
		NativeAgent.getInstance().initABView(glSurfaceView);
		scaleRelayout = (RelativeLayout) view.findViewById(R.id.Scale_Relayout);
		Scale_tv = (TextView) view.findViewById(R.id.alarm_Scale_tv);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		clase_selnevik_rl = ((RelativeLayout) view
				.findViewById(R.id.clase_play_rl));
		clase_selnevik_rl.setOnClickListener(this);
		
		LayoutParams viewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewParams.leftMargin = 0;
		viewParams.topMargin = 0;
		// Every touch on the video goes to onTouch, which feeds the gesture detector first.
		glSurfaceView.setOnTouchListener(this);
		glSurfaceView.setFocusable(true);
		glSurfaceView.setClickable(true);
		count = 0;
		
	}

	private void initActionTitle() {
		setActionTitle();
		RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.db20_action_title_background);
		ImageButton actionBack = (ImageButton)getActivity().findViewById(R.id.db20_action_menuAndback);
		TextView nametitle = (TextView)getActivity().findViewById(R.id.db20_action_center_title_name);
		nametitle.setText(actionTitle);
		nametitle.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		// The back button ends this screen through DB20Finish and does not pop the back stack.
		actionBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DB20Finish();
				
			}
		});

		
	}


	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the sensor rotate the screen while the clip plays. onStop locks it to portrait
		// again.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// 获取当前的方向
		int orientation = getActivity().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			hideActionTitle();
	
		} else {
			showActionTitle();
		}

		// The spinner stays up until a PlayerEvent with buffering 0 hides it, or until TIMEOUT or
		// PLAY_END fires.
		progressBar.setVisibility(View.VISIBLE);
		initVideoWindowLayout();
		NativeAgent.getInstance().startPlayBack(recOffset, mTime,
				mTime + offset);
		// A buffering-0 report cancels this timeout. Without such a report, the close overlay
		// appears after 10 s.
		videoHandler.sendEmptyMessageDelayed(TIMEOUT, 10 * 1000);
		// Reset before PLAY_END is queued, so a fragment that ended and then resumed handles
		// events and messages again.
		isStop = false;
		// Playback is stopped 30 s after each resume, whether or not the clip has finished.
		videoHandler.sendEmptyMessageDelayed(PLAY_END, 30 * 1000);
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
		// Landscape adds the fullscreen and no-limits flags so the video can cover the whole
		// screen. Portrait clears both.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					getActivity().getWindow().setAttributes(lp);
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				
					   showActionTitle();
					   WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
					   attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					   getActivity().getWindow().setAttributes(attr);
					   getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						  
			}
			// Resizes after the flags change. The size comes from the display, not from newConfig.
			initVideoWindowLayout();
	}

	private void initVideoWindowLayout() {
		// 获取屏幕的宽高
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		// When the display is taller than wide, the box is full width at 16:9. For example, a
		// width of 1080 gives 1080*720/1280 = 607 with integer division. Otherwise the box fills
		// the whole display.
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
		android.widget.RelativeLayout.LayoutParams mRecordFullView = (android.widget.RelativeLayout.LayoutParams) recordFullView
				.getLayoutParams();
		mRecordFullView.height = height;
		mRecordFullView.width = width;
		recordFullView.setLayoutParams(mRecordFullView);
	}

	/**
	 * Only the translation values from the event are used, to place the zoom label.
	 */
	public void onEventMainThread(VideoSizeEvent e) {
		int h = e.getH();
		int w = e.getW();
		int transW = e.getTranW();
		int transH = e.getTranH();
		setAViewRecord(transW, transH);
	}

	/**
	 * Pins a 300 x 200 px label box to the bottom-right corner, inset 10 px past the translation
	 * reported for the video.
	 */
	private void setAViewRecord(int transW, int transH) {
		android.widget.RelativeLayout.LayoutParams mscaleRelayout = (android.widget.RelativeLayout.LayoutParams) scaleRelayout
				.getLayoutParams();
		mscaleRelayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mscaleRelayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mscaleRelayout.height = 200;
		mscaleRelayout.width = 300;
		mscaleRelayout.bottomMargin = transH + 10;
		mscaleRelayout.rightMargin = transW + 10;
		scaleRelayout.setLayoutParams(mscaleRelayout);
	}

	public void onEvent(PlayerEvent e) {
		// Reports that arrive after PLAY_END has set isStop are ignored.
		if (isStop)
			return;
		int buffering = e.getBuffering();
		// Buffering 0 removes every queued SHOW_BUFFERING and the pending TIMEOUT, then hides the
		// spinner at once. Buffering 1 only shows the spinner if 0 does not arrive within 5 s.
		if (buffering == 0) {
			videoHandler.removeMessages(SHOW_BUFFERING);
			videoHandler.removeMessages(TIMEOUT);
			videoHandler.sendEmptyMessage(HIDE_BUFFERING);
		} else if (buffering == 1) {
			videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every listener callback here returns false, so the detector normally reports the event
		// unhandled and the manual handling below still runs. onScroll does its panning as a side
		// effect of this call.
		if (detector.onTouchEvent(event))// 手势检测器已处理时直接返回
			return true;

		int action = event.getAction();
		float x = 0;
		float y = 0;
		for (int i = 0, size = event.getPointerCount(); i < size; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		float avgX = x / event.getPointerCount();
		float avgY = y / event.getPointerCount();

		// Two or more pointers switch to pinch mode and turn off panning for this event.
		if (event.getPointerCount() < 2) {
			zoom_picture = false;
		} else {
			zoom_picture = true;
			Translate = false;
		}

		// 按未拆分的action判断，只处理第二个手指的按下/抬起
		switch (action) {
		// Saves the pan offsets at touch-down, and onScroll adds the drag to them. ACTION_DOWN
		// always carries one pointer.
		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() == 1) {
				downTranslationY = translationY;
				downTranslationX = translationX;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			break;

		// Only the second pointer's down arrives here. A third finger's unmasked actions fall
		// through to the default branch and are logged.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			zoomDis = getDistance(event);
			break;

		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				Translate = true;
			} else
				Translate = false;

			if (zoom_picture) {
				int curDis = getDistance(event);
				// Distance changes of 5 px or less are ignored. Each larger change scales the
				// ratio by 0.98 or 1.02 and recenters the pan.
				if (curDis - zoomDis < -5) {
					// 小
					if (currentRatio >= SCALE_MID) {
						currentRatio *= 0.98f;
						// Builds the label from the first three characters of the float. For
						// example, "1.5403" gives "1.5x", "1.02" gives "1.0" and then "1x", and
						// "10.2" gives "10." and then "10x".
						String scale = (currentRatio + "").substring(0, 3);
						if (scale.endsWith(".")) {
							scale = scale.substring(0, 2);
						} else if (scale.substring(2, 3).equals("0")) {
							scale = scale.substring(0, 1);
						}
						Scale_tv.setText(scale + "x");
						Scale_tv.setVisibility(View.VISIBLE);
						GLRenderer.zoom(currentRatio, 0, 0);
						translationX = 0;
						translationY = 0;
						// A step that takes the ratio below 1 is undone back to exactly 1, and the
						// renderer is reset to match.
						if (currentRatio < 1) {
							currentRatio = 1;
							Scale_tv.setText("1x");
							GLRenderer.zoom(1, 0, 0);
						}
					} else {
						currentRatio = 1;
						Scale_tv.setText("1x");
					}
				} else if (curDis - zoomDis > 5) {
					// 大
					if (currentRatio < SCALE_MAX) {
						currentRatio *= 1.02f;

						String scale = (currentRatio + "").substring(0, 3);
						if (scale.endsWith(".")) {
							scale = scale.substring(0, 2);
						} else if (scale.substring(2, 3).equals("0")) {
							scale = scale.substring(0, 1);
						}
						GLRenderer.zoom(currentRatio, 0, 0);
						translationX = 0;
						translationY = 0;
						Scale_tv.setText(scale + "x");
						Scale_tv.setVisibility(View.VISIBLE);
					}
				}
				zoomDis = curDis;
			}
			break;

		case MotionEvent.ACTION_UP:
			count++;
			// The first up of a pair only records its time.
			if (count == 1) {
				firClick = System.currentTimeMillis();
				// 第一击
			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				// Two ups within 500 ms count as a double tap. A slow second up becomes the first
				// up of the next pair.
				if (secClick - firClick < 500) {
					if (!Translate) {// 如果不是位移双击放大,才重置
						currentRatio = 1;
						translationX = 0;
						translationY = 0;
						GLRenderer.zoom(currentRatio, 0, 0);
						Scale_tv.setText("1x");
						Scale_tv.setVisibility(View.GONE);
					}
				}
				count = secClick - firClick < 500 ? 0 : 1;// 置计数0
				firClick = count == 1 ? secClick : 0;
				secClick = 0;
			}

			// Cleared after the double-tap check, so an up that ends a drag does not reset the
			// zoom.
			if (event.getPointerCount() == 1)
				Translate = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			break;

		default:
			LOG.w("Unknown action " + action);
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Panning happens only with one finger and only while zoomed in.
		if (!zoom_picture && Translate) {
			if (currentRatio > 1) {

				float whY = e1.getY() - e2.getY();
				float whX = e2.getX() - e1.getX();

				// Converts the drag in pixels to GL units, with y inverted because screen y grows
				// downward. For example, dragging up 303 px on a 607 px-high view adds about 1.0,
				// which is clamped to 0.5 at ratio 1.5.
				translationY = downTranslationY + (whY / mAViewHeight) * 2;
				translationX = downTranslationX + (whX / mAViewWidth) * 2;
				maxTranslationX = currentRatio - 1;
				maxTranslationY = currentRatio - 1;
				if (translationX > maxTranslationX)
					translationX = maxTranslationX;
				if (translationX < -maxTranslationX)
					translationX = -maxTranslationX;
				if (translationY > maxTranslationY)
					translationY = maxTranslationY;
				if (translationY < -maxTranslationY)
					translationY = -maxTranslationY;

				GLRenderer.zoom(currentRatio, translationX, translationY);
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Truncates each component to int before squaring. For example, dx 30.7 and dy 40.2 become 30
	 * and 40, giving 50. If the event has no second pointer, the exception is caught and 0 is
	 * returned.
	 */
	private int getDistance(MotionEvent event) {
		int dis = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			int ix = (int) x;
			int iy = (int) y;
			dis = (int) Math.sqrt(ix * ix + iy * iy);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return dis;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Every message is dropped
	 * once isStop is set.
	 */
	private Handler videoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (isStop)
				return;
			switch (msg.what) {
			case SHOW_BUFFERING:
				progressBar.setVisibility(View.VISIBLE);
				// The close overlay is hidden whenever the spinner shows, and shown only on
				// TIMEOUT or PLAY_END.
				clase_selnevik_rl.setVisibility(View.GONE);
				break;
			case HIDE_BUFFERING:
				progressBar.setVisibility(View.GONE);
				clase_selnevik_rl.setVisibility(View.GONE);
				break;
			case TIMEOUT:
				clase_selnevik_rl.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			case PLAY_END:
				NativeAgent.getInstance().stopPlayer();
				// Setting isStop and clearing the queue keep a pending TIMEOUT or SHOW_BUFFERING
				// from changing the views after playback has ended.
				isStop = true;
				videoHandler.removeCallbacksAndMessages(null);
					clase_selnevik_rl.setVisibility(View.VISIBLE);
				
				progressBar.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		NativeAgent.getInstance().stopPlayer();
		// Drops the pending TIMEOUT and PLAY_END. onResume queues new ones, so each visit to the
		// foreground gets its own 30-second window.
		videoHandler.removeCallbacksAndMessages(null);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onEvent(EventMessage msg) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
