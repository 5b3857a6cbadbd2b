/*
 * Plays back one device's SD-card recordings for a chosen day, with pinch zoom, snapshot, local
 * recording and 1x/2x/4x speed. On creation it connects through NativeAgent, registers on the
 * event bus and asks for the day's time range. The PlayBackEvent reply fills sdTimeList, which
 * feeds NativeAgent.startPlayBack and, through MyTask, the per-minute marks on both TuneWheel
 * timelines. Wheel drags set `position`, and a delayed SEEK_TIME message on videoHandler snaps
 * that target onto a recorded segment. PTS and buffering events move the wheels and the spinner,
 * and onStop tears down the player, recording and pending messages.
 */
package com.selnevik.ip116.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.TuneWheel;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.PlayBackEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.PlayerPTSEvent;
import com.selnevik.event.StartRecordEvent;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.ip116.IP116sSdTime;
import com.selnevik.ip116.view.ICalenderCallback;
import com.selnevik.ip116.view.P70Calender;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(17)
public class IP116sPlayBackFragment extends IP116sSettingBaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener, ICalenderCallback {
	/**
	 * Set while a local recording runs; snapshot, speed and wheel handlers check it, and
	 * stopRecord clears it.
	 */
	private boolean					isStartRecord		= false;
	/**
	 * Set when the user pauses, so the next play tap resumes the native player instead of starting
	 * a new playback.
	 */
	private boolean					isPausePlayback		= false;
	/**
	 * True while the day's time range still has to be fetched; a play tap then re-requests the
	 * range instead of starting playback, and PlayBackEvent clears it.
	 */
	private boolean					isTimeRange			= false;
	/**
	 * Set while a single finger moves on the video; onScroll pans only while it is set, and a
	 * double tap resets zoom only when it is clear.
	 */
	private boolean					Translate			= false;
	private boolean					isPlay				= false;
	/**
	 * True whenever two or more pointers are down; it blocks panning and the tap-to-toggle of the
	 * landscape seek bar.
	 */
	private boolean					zoom_picture		= false;
	/**
	 * Tracks whether the landscape horizontal seek bar is showing; the time overlay on the video
	 * is only used while it is.
	 */
	private boolean					isShowSeekbar		= false;

	/**
	 * Lower bound for pinch shrinking; once the ratio is below it, pinching in snaps the ratio
	 * back to 1.
	 */
	private static final float		SCALE_MID			= 0.8f;
	public static final float		SCALE_MAX			= 10.0F;
	/**
	 * Playback rate multiplier cycled 1, 2, 4 by the speed button; recording is refused unless it
	 * is 1.
	 */
	private int						speed				= 1;
	/**
	 * Wheel minute of the first recorded segment, used as the base for PTS updates before the user
	 * has dragged a wheel.
	 */
	private int						startPosition		= 0;

	private ImageView				snapshot_down_imgv;
	private ImageView				playCross_imgv, snapshotCross_imgv, speedCross_imgv, recordCross_imgv,
	                                play_down_imgv, record_down_imgv, speed_down_imgv;
	private ImageView				play_imgb, rec_imgv;
	private TextView				time_cross_tv;
	private RelativeLayout			fullview_rlt, scale_rlt, rec_rlt;
	private LinearLayout			ctrl_down_llt, ctrl_seekHor_llt;
	private TextView				time_down_tv, rectiming_tv, scale_tv, speed_cross_tv, playback_speed_tv, timeHor_tv;
	private ProgressBar				buffer_pbar;
	private TuneWheel				seekbar_down_twh_c, seekBarHor_twh_c;
	private ImageView				logo_rlt;
	private GLSurfaceView			glSurfaceView;
	private View					shootback_v;
	private GestureDetector			detector			= new GestureDetector(this);
	private Timer					timer				= null;
	// 录像线程锁
	private byte[]					lock				= new byte[0];
	// 截图线程锁
	private byte[]					lockShoot			= new byte[100];
	private WindowManager			wm;
	/**
	 * Screen size and the computed video area size; the video area size also scales pan distances
	 * in onScroll.
	 */
	private int						wmHeight, wmWidth, mAViewHeight, mAViewWidth;
	/**
	 * t0 is the ACTION_DOWN time used to detect short taps; firClick and secClick are the two tap
	 * times used for double-tap detection.
	 */
	private long					t0 					= 0, firClick, secClick;// 计数
	/**
	 * Current zoom factor passed to GLRenderer.zoom, kept within 1 and about SCALE_MAX.
	 */
	private float					currentRatio 		= 1.0f;

	private float					translationY		= 0f;
	private float					translationX		= 0f;
	/**
	 * Pan offset captured at ACTION_DOWN, so onScroll adds the whole drag to it instead of
	 * accumulating per move.
	 */
	private float					downTranslationX				= 0f;
	private float					downTranslationY				= 0f;
	/**
	 * Pan limits, recomputed as currentRatio minus 1 on each scroll, so no pan is possible at 1x.
	 */
	private float					maxTranslationX				= 0.0f;
	private float					maxTranslationY				= 0.0f;
	private MediaPlayer				mediaPlayer;
	/**
	 * What codes for videoHandler; SHOW_PTS is posted but no case of the switch handles it.
	 */
	private static final int		PLAYWAIT			= 4;
	private static final int		SHOW_PTS			= 3;
	private static final int		SEEK_TIME			= 2;
	private static final int		SHOW_BUFFERING		= 0;
	private static final int		HIDE_BUFFERING		= 1;
	private static final Log		LOG					= Log.getLog();
	private View					view;
	private ImageButton				actionBack, gettime_imgb;
	private TextView				actionTime;

	private FragmentManager			ftm;
	private P70Calender				menuWindow;
	private ArrayList<IP116sSdTime>	sdTimeList			= new ArrayList<IP116sSdTime>();
	private ArrayList<String>		sdList				= new ArrayList<String>();
	private LinearLayout			noSD, haveSD;
	private String					recordDate;
	private String					sdEnable;
	/**
	 * recordNum counts one-second timer ticks of the current recording; count is the tap counter
	 * for double-tap detection and is also reset to 0 by each new time range.
	 */
	private int						recordNum			= 0, count;
	/**
	 * Set when a seek was clamped to the last segment; the next SEEK_TIME then restarts playback
	 * with startPlayBack instead of avSeekPlayback.
	 */
	private boolean					isSeekMax			= false;
	/**
	 * Set on the first touch of either wheel and never cleared here; from then on PTS positions
	 * count from onStartTime instead of startPosition.
	 */
	private boolean					haveDrag			= false;
	/**
	 * Base minute for PTS updates after a drag: the seek position plus 1, or the first segment
	 * start plus 1, depending on how playback started.
	 */
	private int						onStartTime;
	/**
	 * Passed unchanged to every startPlayBack call; nothing in this class changes it from -1.
	 */
	private int						sd_Type = -1;

	private int                     zoomDis;
	private int						currentYear, currentMonth, currentDay;
	private Calendar				calendar;
	/**
	 * True between the first wheel change and the finish callback; the first change cancels any
	 * pending SEEK_TIME.
	 */
	private boolean					isSeeking           = false;
	/**
	 * Background task that builds the wheel record marks; it is cancelled before a new one starts
	 * so an older result cannot overwrite a newer one.
	 */
	private AsyncTask<Void, Void, ArrayList<String>> onStartTask;
	private String 					deviceId;
	private String 					date, month, day;
	/**
	 * Wheel position in minutes of the day, from 0 to 1439, shared by the wheels, the seek logic
	 * and the PTS handler.
	 */
	private int						position = 0;
	/**
	 * True once buffering has ended; the time overlay on the video is only shown or hidden while
	 * no buffering spinner is visible.
	 */
	private boolean					isHideBuffer        = false;
	/**
	 * Set while the user touches a wheel; onValueChange stops a running recording only for
	 * touch-driven changes, not for PTS-driven ones.
	 */
	private boolean					isTouch 			= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The initial playback day is today; Calendar.MONTH is zero-based, hence the plus 1.
		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The device id comes from the cache and keys the native connection, the account lookup,
		// the cached SD-card state and the output folders.
		deviceId = getCache().getIP116DeviceId();
		NativeAgent.getInstance().onConnect(deviceId);
		// Registration must precede the range request made in onCreateView, or the PlayBackEvent
		// reply would be missed; onDestroy unregisters.
		EventBusFactory.getInstance().register(this);
		initSnapSound();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout; the title bar views belong to the activity, so initActionTitle
		// looks them up there.
		view = inflater.inflate(R.layout.ip116s_frag_playback, null);
		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();
		changeLayout(getResources().getConfiguration());
		// Fills sdList with 1440 entries of "0", one per minute of the day.
		for (int j = 0; j < 1440; j++) {
			sdList.add("0");
		}

		Account ac = null;
		changeLayout(getResources().getConfiguration());
		if (deviceId != null) {
			ac = MainApplication.AccountManager.getAccount(deviceId);
		}
		// Without a known account every playback panel and the title controls are hidden, and no
		// range is requested.
		if (ac == null) {
			noSD.setVisibility(View.GONE);
			haveSD.setVisibility(View.GONE);
			actionTime.setVisibility(View.GONE);
			gettime_imgb.setVisibility(View.GONE);
		} else {
			isTimeRange = true;
			// The SD-card state is read from the memory cache; a null or "0" value is treated as
			// no card and shows the no-SD panel.
			sdEnable = mMemoryCache.get(deviceId + "sd_card_state");
			if (sdEnable == null || sdEnable.equals("0")) {
				actionTime.setVisibility(View.GONE);
				noSD.setVisibility(View.VISIBLE);
				haveSD.setVisibility(View.GONE);
				gettime_imgb.setVisibility(View.GONE);
			} else {
				noSD.setVisibility(View.GONE);
				haveSD.setVisibility(View.VISIBLE);
				// An offline device gets the offline picture, and PLAYWAIT runs after 500 ms to
				// restore the play controls if no range arrives.
				if (ac.getOnline() != 1) {
					play_imgb.setImageResource(R.drawable.ip116_offline_pic);
					videoHandler.sendEmptyMessageDelayed(PLAYWAIT , 500);
				}
				// The day is packed as a yyyyMMdd integer, year times 10000 plus month times 100
				// plus day, so month 5 and day 7 add 507.
				NativeAgent.avGetPlaybackTimeRange(currentYear * 10000 + currentMonth * 100 + currentDay);
			}
		}
		// resume shows the loading state; the PlayBackEvent reply later replaces it with the play
		// button or starts playback.
		resume();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		gettime_imgb = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionTime = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		gettime_imgb.setImageResource(R.drawable.ip116s_replay_time);
		// The cached date-format setting is an index into the three layouts built by getTitleTime.
		date = mApp.getMemoryCache().get(deviceId + "date_format");
		actionTime.setText(getTitleTime(currentYear, currentMonth, currentDay));
		actionBack.setOnClickListener(this);
		gettime_imgb.setOnClickListener(this);
		actionBack.setVisibility(View.VISIBLE);
		actionTime.setVisibility(View.VISIBLE);
		gettime_imgb.setVisibility(View.VISIBLE);
	}

	/**
	 * Index 0 gives year/month/day, 1 month/day/year and 2 day/month/year, each with spaced
	 * slashes; a missing, empty or -1 setting keeps the unspaced year/month/day default.
	 */
	private String getTitleTime(int year, int month, int day)
	{
		String result = "";
		result = year + "/" + month + "/" + day;
		List<String> dateList = new ArrayList<String>();
		dateList.add(year + " " + "/" + " " + month + " " + "/" + " " + day);
		dateList.add(month + " " + "/" + " " + day + " " + "/" + " " + year);
		dateList.add(day + " " + "/" + " " + month + " " + "/" + " " + year);
		if (date != null && !date.isEmpty())
		{
			int index = Integer.valueOf(date);
			if (index != -1)
			{
				result = dateList.get(index);
			}
		}

		return result;
	}

	@SuppressLint("NewApi")
	private void initView() {
		speed_cross_tv = (TextView) view.findViewById(R.id.speed_cross_tv);

		time_cross_tv = (TextView) view.findViewById(R.id.ip116s_playback_cross_time_tv);
		noSD = (LinearLayout) view.findViewById(R.id.noSD);
		haveSD = (LinearLayout) view.findViewById(R.id.haveSD);
		playback_speed_tv = (TextView) view.findViewById(R.id.ip116_playback_speed_tv);
		fullview_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_playback_fullview_rlt);
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.ip116s_playback_gl);

		logo_rlt = (ImageView) view.findViewById(R.id.ip116s_playback_logo_rlt);
		rec_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_playback_rec_rlt);
		rectiming_tv = (TextView) view.findViewById(R.id.ip116s_playback_rectiming_tv);
		shootback_v = (View) view.findViewById(R.id.ip116s_playback_shootback_v);
		scale_tv = (TextView) view.findViewById(R.id.ip116s_playback_scale_tv);
		rec_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_rec_imgv);
		scale_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_playback_scale_rlt);
		ctrl_down_llt = (LinearLayout) view.findViewById(R.id.ip116s_playback_ctrl_down_llt);
		ctrl_seekHor_llt = (LinearLayout) view.findViewById(R.id.ip116s_playback_seekHor_llt);
		snapshotCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_snapshotCross_imgv);
		speed_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_speed_down_imgv);
		speedCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_speedCross_imgv);
		recordCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_recordCross_imgv);

		playCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_playCross_imgv);
		play_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_play_down_imgv);
		play_imgb = (ImageView) view.findViewById(R.id.ip116s_playback_play_imgb);
		buffer_pbar = (ProgressBar) view.findViewById(R.id.ip116s_playback_buffer_pbar);
		snapshot_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_snapshot_down_imgv);
		record_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_record_down_imgv);
		time_down_tv = (TextView) view.findViewById(R.id.ip116s_playback_time_down_tv);
		seekbar_down_twh_c = (TuneWheel) view.findViewById(R.id.ip116s_playback_seekbar_down_twh_c);
		timeHor_tv = (TextView) view.findViewById(R.id.ip116s_playback_timeHor_tv);
		seekBarHor_twh_c = (TuneWheel) view.findViewById(R.id.ip116s_playback_seekBarHor_twh_c);

		// Both wheels share the same listeners, so the portrait and landscape timelines stay in
		// step.
		seekbar_down_twh_c.setValueChangeListener(onValueChangeListener);
		seekBarHor_twh_c.setValueChangeListener(onValueChangeListener);
		seekbar_down_twh_c.setValueFinishChangeListener(onValueFinishChangeListener);
		seekBarHor_twh_c.setValueFinishChangeListener(onValueFinishChangeListener);

		snapshot_down_imgv.setOnClickListener(snapshot_oClickListener);
		snapshotCross_imgv.setOnClickListener(snapshot_oClickListener);
		speed_down_imgv.setOnClickListener(speed_oClickListener);
		speedCross_imgv.setOnClickListener(speed_oClickListener);
		record_down_imgv.setOnClickListener(record_oClickListener);
		recordCross_imgv.setOnClickListener(record_oClickListener);
		play_down_imgv.setOnClickListener(play_oClickListener);
		play_imgb.setOnClickListener(play_oClickListener);
		playCross_imgv.setOnClickListener(play_oClickListener);
		glSurfaceView.setOnTouchListener(this);
		fullview_rlt.setOnClickListener(this);
		glSurfaceView.setFocusable(true);
		glSurfaceView.setClickable(true);
		rec_rlt.setVisibility(View.GONE);
		// Hands the GL surface to the native layer, which renders decoded frames into it.
		NativeAgent.getInstance().initABView(glSurfaceView);

		// Returns false so the wheel still handles the touch itself; the listener only marks that
		// the user is dragging.
		seekBarHor_twh_c.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				haveDrag = true;
				isTouch = true;
				return false;
			}
		});

		seekbar_down_twh_c.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				haveDrag = true;
				isTouch = true;
				return false;
			}
		});
	}

	/**
	 * Used when leaving 1x speed: greys out and disables the snapshot and record buttons and ends
	 * any running recording.
	 */
	private void stopSnapRecord() {
		snapshot_down_imgv.setImageResource(R.drawable.ip116_btn_snap_default_gray);
		snapshotCross_imgv.setImageResource(R.drawable.ip116_btn_snap_default_gray);
		record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor_gray);
		recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor_gray);
		if (isStartRecord) {
			stopRecord();
		}
		snapshot_down_imgv.setClickable(false);
		snapshotCross_imgv.setClickable(false);
		record_down_imgv.setClickable(false);
		recordCross_imgv.setClickable(false);
	}

	/**
	 * Restores the normal icons and re-enables the snapshot and record buttons, the reverse of
	 * stopSnapRecord.
	 */
	private void initSnapRecord() {
		snapshot_down_imgv.setImageResource(R.drawable.ip116_btn_snap_default);
		snapshotCross_imgv.setImageResource(R.drawable.ip116_btn_snap_default);
		record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		snapshot_down_imgv.setClickable(true);
		snapshotCross_imgv.setClickable(true);
		record_down_imgv.setClickable(true);
		recordCross_imgv.setClickable(true);
	}

	/**
	 * Fewer than 4 timer ticks means the recording lasted under about four seconds, so its .mp4
	 * and cover .png are deleted rather than kept.
	 */
	private void stopRecord() {
		// 停止录像，停止计时器
		if (recordDate != null && recordNum < 4) {
			String file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
			String fileName = SystemUtility.getIP116sRecordPath(deviceId, file);
			SystemUtility.deleteFile(new File(fileName));
			String reordfile = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
			String fileName2 = SystemUtility.getIP116sRecordPath(deviceId, reordfile);
			SystemUtility.deleteFile(new File(fileName2));
		}
		rec_rlt.setVisibility(View.GONE);
		record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		// Cancelling the timer stops the StartRecordEvent ticks; isStartRecord is cleared too, so
		// a tick already posted is ignored.
		if (timer != null) {
			timer.cancel();
		}
		isStartRecord = false;
		NativeAgent.getInstance().stopSave();
	}

	@Override
	public void onClick(View v) {
		// The back button pops the fragment stack; the right title button opens the calendar
		// popup, whose choice comes back through onBirthCallBack.
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.ip116s_title_right_imgb:
			menuWindow = new P70Calender(getActivity(), this, currentYear, currentMonth, currentDay);
			menuWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Cycles the speed 1 to 2 to 4 and back to 1; any value other than 2 or 4 goes to 2. Speed
	 * changes are refused while recording.
	 */
	View.OnClickListener speed_oClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isPlay) {
				if (isStartRecord) {
					ToastUtil.showToast(getString(R.string.ip116_live_zantingzhuangtai));
				} else {
					if (speed == 2) {
						speed = 4;
						playback_speed_tv.setText("x4");
						speed_cross_tv.setText("x4");
						speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_pre);
						speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_pre);
						NativeAgent.avPlaybackQuick(4);
						stopSnapRecord();
					} else if (speed == 4) {
						speed = 1;
						playback_speed_tv.setText("");
						speed_cross_tv.setText("");
						speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
						speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
						NativeAgent.avPlaybackQuick(1);
						initSnapRecord();
					} else {
						// Snapshots and recording are disabled at 2x and 4x and re-enabled only on
						// returning to 1x.
						speed = 2;
						playback_speed_tv.setText("x2");
						speed_cross_tv.setText("x2");
						speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_pre);
						speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_pre);
						NativeAgent.avPlaybackQuick(2);
						stopSnapRecord();
					}
				}
			}
		}
	};

	/**
	 * Takes a snapshot on a worker thread, named by the current time in yyyyMMdd_HHmmss with
	 * Locale.US so the digits stay ASCII, and flashes a white overlay from 0.3 alpha to 0 over 300
	 * ms.
	 */
	View.OnClickListener snapshot_oClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isPlay) {
				synchronized (lockShoot) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
							String date = sDateFormat.format(new Date());
							String file = SystemUtility.PIC_FILE_NAME + date + ".png";
							String path = SystemUtility.getIP116sSnapshotPath(deviceId);
							NativeAgent.getInstance().snapshot(path, file);
						}
					}).start();
				}
				ObjectAnimator animator = ObjectAnimator.ofFloat(shootback_v, "alpha", 0.3f, 0);
				animator.setDuration(300);
				animator.start();
				Capture();
			}
		}
	};

	/**
	 * Toggles local recording of the playing stream; a cover .png is captured first under the same
	 * timestamp name as the .mp4, so stopRecord can delete both.
	 */
	View.OnClickListener record_oClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isPlay) {
				if (speed != 1) {
					ToastUtil.showToast(getString(R.string.ip116_speed_zantingzhuangtai));
				} else {
					synchronized (lock) {
						if (!isStartRecord) {
							// 开始计时器，开始录像
							SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
							recordDate = sDateFormat.format(new Date());
							String path = SystemUtility.getIP116sRecordPath(deviceId);
							String snapshot_file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
							NativeAgent.getInstance().snapshot(path, snapshot_file);
							String file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
							recordNum = 0;
							NativeAgent.getInstance().startSave(path, file);
							isStartRecord = true;
							record_down_imgv.setImageResource(R.drawable.ip116_btn_video_pre);
							recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_pre);
							// A daemon timer posts StartRecordEvent immediately and then every
							// second; onEventMainThread shows the elapsed time and counts
							// recordNum.
							timer = new Timer(true);
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									EventBusFactory.getInstance().postDelayed(new StartRecordEvent(rectiming_tv), 0);
								}
							}, 0, 1000);
							rec_rlt.setVisibility(View.VISIBLE);
						} else {
							stopRecord();
						}
					}
				}
			}
		}
	};

	/**
	 * On release, h*60+minT equals the whole-minute wheel value, e.g. 125.7 gives 2 and 5, so
	 * position 125. SEEK_TIME is replaced and delayed 2 s, so several quick drags produce one
	 * seek.
	 */
	TuneWheel.OnValueFinishChangeListener onValueFinishChangeListener = new TuneWheel.OnValueFinishChangeListener() {

		@Override
		public void onValueFinishChange(float value) {
			isTouch = false;

			int h = (int) value / 60;
			int minT = (int) value % 60;
			String mMin = "";
			String mH = "";
			if (minT < 10) {
				mMin = "0" + minT;
			} else {
				mMin = "" + minT;
			}
			if (h < 10) {
				mH = "0" + h;
			} else {
				mH = "" + h;
			}
			position = h * 60 + minT;
			videoHandler.removeMessages(SEEK_TIME);
			videoHandler.sendEmptyMessageDelayed(SEEK_TIME, 2000);
			isSeeking = false;
			videoHandler.postDelayed(hideTimeCrossRunnable, 500);
		}
	};

	/**
	 * Hides the landscape time overlay, but only while the seek bar is shown and buffering has
	 * ended.
	 */
	Runnable hideTimeCrossRunnable = new Runnable() {

		@Override
		public void run() {
			if (isShowSeekbar) {
				if (isHideBuffer) {
					time_cross_tv.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Runs for every wheel change, both drags and the PTS-driven setPosition calls.
	 */
	TuneWheel.OnValueChangeListener onValueChangeListener = new TuneWheel.OnValueChangeListener() {

		@Override
		public void onValueChange(float f) {
			// A user drag during recording stops the recording and forces 1x speed, since a seek
			// would break the recorded stream.
			if (isStartRecord) {
				if (isTouch) {
					stopRecord();
					isTouch = false;
					if (speed != 1) {
						speed = 1;
						playback_speed_tv.setText("");
						speed_cross_tv.setText("");
						speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
						speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
						NativeAgent.avPlaybackQuick(1);
						initSnapRecord();
					}
				}
			}

			// Formats the wheel minute as HH:MM, e.g. 605 gives 10 and 5, shown as "10:05".
			int h = (int) f / 60;
			int minT = (int) f % 60;
			String mMin = "";
			String mH = "";
			if (minT < 10) {
				mMin = "0" + minT;
			} else {
				mMin = "" + minT;
			}
			if (h < 10) {
				mH = "0" + h;
			} else {
				mH = "" + h;
			}
			String time = "" + mH + ":" + mMin;
			time_down_tv.setText(time);
			timeHor_tv.setText(time);

			if (!isSeeking) {
				isSeeking = true;
				videoHandler.removeMessages(SEEK_TIME);
			}
			// In landscape the time also appears over the video and hides 3 s after the last
			// change.
			if (isShowSeekbar) {
				if (isHideBuffer) {
					videoHandler.removeCallbacks(hideTimeCrossRunnable);
					time_cross_tv.setText(time);
					time_cross_tv.setVisibility(View.VISIBLE);
					videoHandler.postDelayed(hideTimeCrossRunnable, 3000);
				}
			}
		}
	};

	/**
	 * With no segments loaded it shows the tip dialog; otherwise it toggles between playing and
	 * paused.
	 */
	View.OnClickListener play_oClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (sdTimeList.size() < 1) {
				showBuild();
			} else if (isPlay == false) {
				isPlay = true;
				play_imgb.setVisibility(View.GONE);
				play_down_imgv.setImageResource(R.drawable.ip116s_ic_stop);
				playCross_imgv.setImageResource(R.drawable.ip116s_ic_stop);
				buffer_pbar.setVisibility(View.VISIBLE);
				// When the range is stale it is re-requested, and playback starts from the
				// PlayBackEvent reply; PLAYWAIT restores the play button if no reply comes within
				// 10 s.
				if (isTimeRange) {
					sdTimeList.clear();
					NativeAgent.avGetPlaybackTimeRange(currentYear * 10000 + currentMonth * 100 + currentDay);
					videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10000);
				} else {
					isPlay = true;
					if (isPausePlayback) {
						NativeAgent.getInstance().onResumePlayback();
						buffer_pbar.setVisibility(View.GONE);
					} else {
						int firstTime = sdTimeList.get(0).getTime();
						int endTime = sdTimeList.get(sdTimeList.size() - 1).getTime();
						// A seek target above 1000000, set by SEEK_TIME and reset to 0 by each new
						// range or day, starts playback there; otherwise it starts at the first
						// segment.
						if (seektime > 1000000)
						{
							onStartTime = position + 1;
							// The end passed is the last segment's time plus 59, the same end used
							// by every startPlayBack call in this class.
							NativeAgent.getInstance().startPlayBack(sd_Type, seektime, endTime + 59);
						}
						else
						{
							onStartTime = sdTimeList.get(0).getStartPosition() + 1;
							NativeAgent.getInstance().startPlayBack(sd_Type, firstTime, endTime + 59);
						}
					}
				}
			} else {
				// Pausing stops any recording and clears pending buffering messages so the spinner
				// cannot reappear while paused.
				isPlay = false;
				play_imgb.setVisibility(View.VISIBLE);
				videoHandler.removeMessages(SHOW_BUFFERING);
				videoHandler.removeMessages(HIDE_BUFFERING);
				playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
				play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
				buffer_pbar.setVisibility(View.GONE);
				if (isStartRecord) {
					stopRecord();
				}
				isPausePlayback = true;
				NativeAgent.getInstance().onPausePlayback();
			}
		}
	};
	/**
	 * Target playback time chosen by SEEK_TIME, in the same units as IP116sSdTime.getTime, or 0
	 * when none is set.
	 */
	private int seektime;

	/**
	 * Runs on the thread that created the fragment, so events from other threads post here to
	 * change views.
	 */
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BUFFERING:
				isHideBuffer = false;
				play_imgb.setVisibility(View.GONE);
				buffer_pbar.setVisibility(View.VISIBLE);
				break;
			case HIDE_BUFFERING:
				isHideBuffer = true;
				play_imgb.setVisibility(View.GONE);
				buffer_pbar.setVisibility(View.GONE);
				break;
			// The target is first converted from wheel minutes: seektime = (position -
			// firstPosition) * 60 + firstTime. With firstTime 3600, firstPosition 61 and position
			// 125, this gives 7440.
			case SEEK_TIME:
				// snap the seek target onto a recorded segment, clamped to the first and last one
				int size = sdTimeList.size();

				if (size > 0)
				{
					int firstTime = sdTimeList.get(0).getTime();
					int firstPosition = sdTimeList.get(0).getStartPosition();
					seektime = (position - firstPosition) * 60 + firstTime;

					IP116sSdTime sdEndtime = sdTimeList.get(size - 1);
					// Compared at minute granularity; a target before the first segment's minute
					// is clamped to the first segment.
					if (firstTime / 60 > seektime / 60)
					{
						seektime = firstTime;
						position = firstPosition;
						if (!isSeekMax)
						{
							NativeAgent.getInstance().avSeekPlayback(deviceId, seektime);
						}
						else
						{
							NativeAgent.getInstance().startPlayBack(sd_Type, seektime, sdEndtime.getTime() + 59);
						}
						isSeekMax = false;
					}
					else if (sdEndtime.getTime() / 60 > seektime / 60)
					{
						for (int i = 1; i < sdTimeList.size(); i++)
						{
							IP116sSdTime sdtime = sdTimeList.get(i);
							IP116sSdTime sdtime2 = sdTimeList.get(i - 1);
							int time = sdtime.getTime();
							if (time > seektime)
							{
								seektime = sdtime2.getTime();
								position = sdtime2.getStartPosition();
								break;
							}
						}
						if (!isSeekMax)
						{
							NativeAgent.getInstance().avSeekPlayback(deviceId, seektime);
						}
						else
						{
							NativeAgent.getInstance().startPlayBack(sd_Type, seektime, sdEndtime.getTime() + 59);
						}
						isSeekMax = false;
					}
					else
					{
						seektime = sdEndtime.getTime();
						position = sdEndtime.getStartPosition();
						if (!isSeekMax)
						{
							NativeAgent.getInstance().avSeekPlayback(deviceId, seektime);
						} else
						{
							NativeAgent.getInstance().startPlayBack(sd_Type, seektime, sdEndtime.getTime() + 59);
						}
						isSeekMax = true;
					}
					seekbar_down_twh_c.setPosition(position);
					seekBarHor_twh_c.setPosition(position);
					// Decremented after the wheels are set, so the next PTS update, which adds at
					// least 1, lands back on this minute.
					position = position - 1;
				}
				break;
			// Timeout for a range request: if no segments arrived, the play button comes back and
			// isPlay is cleared; an offline device also gets the offline picture.
			case PLAYWAIT:
				if (sdTimeList.size() < 1) {
					play_imgb.setVisibility(View.VISIBLE);
					playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
					play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
					buffer_pbar.setVisibility(View.GONE);
					isPlay = false;
				}
				Account ac = MainApplication.AccountManager.getAccount(deviceId);
				if (ac != null) {
					if (ac.getOnline() != 1) {
						play_imgb.setImageResource(R.drawable.ip116_offline_pic);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public void onEvent(EventMessage msg) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called from onCreateView; unlocks rotation, sets the portrait or landscape controls for the
	 * current orientation and shows the loading spinner.
	 */
	private void resume() {
		zoom_picture = false;
		isSeeking = false;
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			ctrl_down_llt.setVisibility(View.GONE);
			ctrl_seekHor_llt.setVisibility(View.VISIBLE);
			isShowSeekbar = true;
		} else {
			showActionTitle();
			ctrl_seekHor_llt.setVisibility(View.GONE);
			ctrl_down_llt.setVisibility(View.VISIBLE);
			isShowSeekbar = false;
		}
		speed = 1;
		playback_speed_tv.setText("");
		speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
		speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
		play_imgb.setVisibility(View.GONE);
		buffer_pbar.setVisibility(View.VISIBLE);
		play_down_imgv.setImageResource(R.drawable.ip116s_ic_stop);
		playCross_imgv.setImageResource(R.drawable.ip116s_ic_stop);
		initVideoWindowLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape hides the title, shows the horizontal seek bar and goes fullscreen, and closes the
	 * calendar popup; portrait does the reverse. Both then resize the video area.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			ctrl_down_llt.setVisibility(View.GONE);
			ctrl_seekHor_llt.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isShowSeekbar = true;
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();
			ctrl_seekHor_llt.setVisibility(View.GONE);
			ctrl_down_llt.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attr);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isShowSeekbar = false;
		}
		initVideoWindowLayout();
	}

	/**
	 * Portrait uses a 16:9 area across the width, e.g. a width of 1080 gives a height of
	 * 1080*720/1280 = 607; landscape fills the whole display.
	 */
	private void initVideoWindowLayout() {
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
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
	 * Applies the video area size, then places the logo and the recording indicator with fixed
	 * pixel margins, larger when the screen is wider than tall.
	 */
	private void setAView(int width, int height) {
		RelativeLayout.LayoutParams mRecordFullView = (RelativeLayout.LayoutParams) fullview_rlt.getLayoutParams();
		mRecordFullView.height = height;
		mRecordFullView.width = width;
		fullview_rlt.setLayoutParams(mRecordFullView);

		RelativeLayout.LayoutParams mRecordView = (RelativeLayout.LayoutParams) rec_rlt.getLayoutParams();
		RelativeLayout.LayoutParams mLogo = (RelativeLayout.LayoutParams) logo_rlt.getLayoutParams();
		mLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (wmHeight < wmWidth) {
			mLogo.topMargin = 49;
			mLogo.rightMargin = 49;
			mLogo.height = 50;
			mLogo.width = 350;
			mRecordView.topMargin = 90;
			mRecordView.leftMargin = 30;
		} else {
			mLogo.topMargin = 28;
			mLogo.rightMargin = 30;
			mLogo.height = 32;
			mLogo.width = 248;
			mRecordView.topMargin = 45;
			mRecordView.leftMargin = 2;
		}
		logo_rlt.setLayoutParams(mLogo);
		rec_rlt.setLayoutParams(mRecordView);

	}

	/**
	 * Each timer tick shows the elapsed count as time and then increments it, so the first tick
	 * shows 0 and recordNum ends up as the number of ticks.
	 */
	public void onEventMainThread(final StartRecordEvent e) {
		if (isStartRecord) {
			String time = MyUtil.num2time(recordNum);
			rectiming_tv.setText(time);
			recordNum++;
		}
	}

	/**
	 * Only posts to videoHandler, so the views change on its thread. State 1 shows the spinner
	 * after 2 s, and a state 0 arriving first removes that pending message, so shorter stalls
	 * never show it.
	 */
	public void onEvent(final PlayerEvent e) {
		int buffering = e.getBuffering();
		if (buffering == 0) {
			if (isPlay) {
				videoHandler.removeMessages(SHOW_BUFFERING);
				videoHandler.sendEmptyMessage(HIDE_BUFFERING);
			}
		} else if (buffering == 1) {
			if (isPlay) {
				videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING,2000);
			}

		} else if (buffering == 2) {
			videoHandler.sendEmptyMessageDelayed(SHOW_PTS,0);
		}
	}

	/**
	 * Moves both wheels with the playback clock: the first PTS lands one minute after
	 * startPosition, later ones are offset from onStartTime after a drag or from startPosition
	 * otherwise.
	 */
	public void onEventMainThread(final PlayerPTSEvent e) {
		int count = e.getPTS();
		if (count == 1) {
			position = startPosition + 1;
		} else {
			if (haveDrag) {
				position = onStartTime + count;
			} else {
				position = startPosition + count;
			}
		}
		seekbar_down_twh_c.setPosition(position);
		seekBarHor_twh_c.setPosition(position);
	}

	/**
	 * Handles a new time range: replaces the segment list, clears any seek target, moves the
	 * wheels to the first segment and starts playback if the user already pressed play.
	 */
	public void onEventMainThread(PlayBackEvent e) {
		sdTimeList = e.getSDTime();
		count = 0;
		seektime = 0;
		isTimeRange = false;
		if (sdTimeList.size() > 0)
		{
			position = sdTimeList.get(0).getStartPosition();
			seekbar_down_twh_c.setPosition(position);
			seekBarHor_twh_c.setPosition(position);
			// Cancels the 10 s PLAYWAIT timeout because the range arrived.
			videoHandler.removeMessages(PLAYWAIT);
			if (isPlay)
			{
				int beginTime = sdTimeList.get(0).getTime();
				int endTime = sdTimeList.get(sdTimeList.size() - 1).getTime();
				NativeAgent.getInstance().startPlayBack(sd_Type, beginTime, endTime + 59);
			}
			else
			{
				play_imgb.setVisibility(View.VISIBLE);
				buffer_pbar.setVisibility(View.GONE);
				play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
				playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			}
			// Negative start positions are clamped to 0 before they become the PTS base values.
			position = sdTimeList.get(0).getStartPosition();
			if (position < 0)
			{
				position = 0;
			}
			onStartTime = position;
			startPosition = position;
			seekBarHor_twh_c.setPosition(position);
			seekbar_down_twh_c.setPosition(position);
		}
		else
		{
			// An empty day resets every base to 0 and shows the tip dialog only when the cached SD
			// state is "1".
			onStartTime = position = startPosition = 0;
			play_imgb.setVisibility(View.VISIBLE);
			play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			buffer_pbar.setVisibility(View.GONE);
			if (sdEnable != null && sdEnable.equals("1")) {
				showBuild();
			}
		}

		isTimeRange = false;
		if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
		// Rebuilds the wheel marks from the new list; an unfinished older task is cancelled first.
		onStartTask = new MyTask().execute();
	}

	public void onEventMainThread(VideoSizeEvent e) {
		int heigh = e.getH();
		int weigh = e.getW();
		int transW = e.getTranW();
		int transH = e.getTranH();
		setAViewRecord(transW, transH, heigh, weigh);
	}

	/**
	 * Keeps the zoom label box a fixed 200 by 300 in the bottom-right corner, offset by the
	 * reported translation so it sits over the rendered video.
	 */
	private void setAViewRecord(int transW, int transH, int h, int w) {
		RelativeLayout.LayoutParams mscaleRelayout = (RelativeLayout.LayoutParams) scale_rlt.getLayoutParams();
		mscaleRelayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mscaleRelayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mscaleRelayout.height = 200;
		mscaleRelayout.width = 300;
		mscaleRelayout.bottomMargin = transH + 5;
		mscaleRelayout.rightMargin = transW + 10;
		scale_rlt.setLayoutParams(mscaleRelayout);
	}

	/**
	 * Clears all pending handler work first so no delayed message touches the views after stop,
	 * then forces portrait, stops recording and the player, and resets speed and button state.
	 */
	@Override
	public void onStop() {
		super.onStop();
		videoHandler.removeCallbacksAndMessages(null);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isHideBuffer = false;
		isPlay = false;
		isPausePlayback = false;
		buffer_pbar.setVisibility(View.GONE);
		videoHandler.removeCallbacksAndMessages(SHOW_BUFFERING);
		videoHandler.removeCallbacksAndMessages(HIDE_BUFFERING);
		play_imgb.setVisibility(View.VISIBLE);
		playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
		play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
		if (isStartRecord) {
			stopRecord();
		}
		NativeAgent.getInstance().stopPlayer();
		showActionTitle();
		speed = 1;
		initSnapRecord();

		if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
	}

	/**
	 * Zooms with two fingers, pans through onScroll when one finger moves on a zoomed image,
	 * resets zoom on a double tap, and toggles the landscape seek bar on a short tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (detector.onTouchEvent(event)) {
			return true;
		}

		int action = event.getAction();
		float x = 0;
		float y = 0;
		int pointerCount = event.getPointerCount();
		int curDis = 0;
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;

		if (event.getPointerCount() < 2) {
			zoom_picture = false;
		} else {
			zoom_picture = true;
			Translate = false;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			t0 = System.currentTimeMillis();
			if (event.getPointerCount() == 1)
			{
				downTranslationY = translationY;
				downTranslationX = translationX;
			}
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// The distance when the second finger lands is the reference for the first pinch step.
			zoomDis = getDistance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				Translate = true;
			} else {
				Translate = false;
			}

			// Each move compares with the previous distance; a change of more than 5 px scales by
			// 0.98 or 1.02, so zoom follows the gesture in small steps.
			if (zoom_picture) {
				curDis = getDistance(event);
				if (curDis - zoomDis < -5) {
					if (currentRatio >= SCALE_MID) {
						currentRatio *= 0.98f;
						// The label is the first three characters of the ratio, with a trailing
						// ".0" dropped, e.g. 1.0404 shows "1x" and 1.2 shows "1.2x".
						String scale = ("" + currentRatio).substring(0, 3);
						if (scale.substring(2, 3).equals("0"))
						{
							scale = scale.substring(0, 1);
						}
						scale_tv.setText(scale + "x");
						scale_tv.setVisibility(View.VISIBLE);
						GLRenderer.zoom(currentRatio, 0, 0);
						// Shrinking never ends below 1: e.g. 1.01 * 0.98 = 0.9898 is put back to 1
						// and redrawn.
						if (currentRatio < 1.0f) {
							currentRatio = 1.0f;
							scale_tv.setText("1x");
							GLRenderer.zoom(currentRatio, 0, 0);
						}
					} else {
						currentRatio = 1.0f;
						scale_tv.setText("1x");
					}
				} else if (curDis - zoomDis > 5) {
					if (currentRatio < SCALE_MAX) {
						currentRatio *= 1.02f;
						String scale = ("" + currentRatio).substring(0, 3);
						// Past 10 the three characters end with ".", e.g. 10.2 gives "10.",
						// trimmed to "10".
						if (scale.endsWith(".")) {
							scale = scale.substring(0, 2);
						} else if (scale.substring(2, 3).equals("0")) {
							scale = scale.substring(0, 1);
						}
						GLRenderer.zoom(currentRatio, 0, 0);
						scale_tv.setText(scale + "x");
						scale_tv.setVisibility(View.VISIBLE);
					}
				}
				zoomDis = curDis;
			}
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			break;
		case MotionEvent.ACTION_UP:
			// Two ups within 500 ms form a double tap; if the second is late it becomes the new
			// first tap, otherwise the counter starts over.
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();
			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				if (secClick - firClick < 500) {
					if (!Translate) {
						currentRatio = 1.0f;
						translationX = 0;
						translationY = 0;
						GLRenderer.zoom(currentRatio, 0, 0);
						scale_tv.setText("1x");
						scale_tv.setVisibility(View.GONE);
					}
				}
				count = secClick - firClick < 500 ? 0 : 1;
				firClick = count == 1 ? secClick : 0;
				secClick = 0;
			}

			long t1 = System.currentTimeMillis();
			// An up within 100 ms of the down with one finger is a tap; in landscape it toggles
			// the horizontal seek bar.
			if (t1 - t0 < 100 && zoom_picture == false) {
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (isShowSeekbar) {
						ctrl_seekHor_llt.setVisibility(View.GONE);
					} else {
						ctrl_seekHor_llt.setVisibility(View.VISIBLE);
					}
					isShowSeekbar = !isShowSeekbar;
				}
			}
			if (event.getPointerCount() == 1) {
				Translate = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			LOG.w("Unknown action " + action);
		}
		return true;
	}

	/**
	 * Distance between the first two pointers, with each axis truncated to an int before squaring;
	 * it returns 0 when the event has no second pointer.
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

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Pans only when zoomed above 1x with one finger. Offsets are in half-view units: at ratio 2
	 * the limit is ±1, and dragging half the view width adds 1.0. The vertical drag is inverted
	 * because screen Y grows downward.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!zoom_picture && Translate) {
			if (currentRatio > 1.0f) {
				float whY = (e1.getY() - e2.getY());
				float whX = (e2.getX() - e1.getX());
				translationY = downTranslationY + (whY / mAViewHeight) * 2.0f;
				translationX = downTranslationX + (whX / mAViewWidth) * 2.0f;
				maxTranslationX = currentRatio - 1.0f;
				maxTranslationY = currentRatio - 1.0f;

				if (translationX > maxTranslationX) translationX = maxTranslationX;
				if (translationX < -maxTranslationX) translationX = -maxTranslationX;

				if (translationY > maxTranslationY) translationY = maxTranslationY;
				if (translationY < -maxTranslationY) translationY = -maxTranslationY;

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
	 * Shows a full-screen tip dialog explaining that the SD card has no recordings; tapping
	 * outside or the button closes it.
	 */
	private void showBuild() {
		final Dialog build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_tips);
		build.setCanceledOnTouchOutside(true);
		TextView tips = (TextView) build.findViewById(R.id.tips_tv);
		tips.setText(R.string.selnevik_sd_record_tips);
		Button okBtn = (Button) build.findViewById(R.id.selnevik_tips_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMedia();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Calendar selection: any -1 among the begin fields means no choice and nothing happens.
	 * Otherwise it stops the player, clears the marks, resets to minute 0 and requests the chosen
	 * day's range with a 10 s PLAYWAIT timeout.
	 */
	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
		if (beginDay != -1 && beginMonth != -1 && beginYear != -1) {
			sdTimeList.clear();
			NativeAgent.getInstance().stopPlayer();
			if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
				onStartTask.cancel(true);
			}
			// Runs on the just-cleared list, so the wheels are redrawn with no marks until the new
			// range arrives.
			onStartTask = new MyTask().execute();
			position = 0;
			seekBarHor_twh_c.setPosition(position);
			seekbar_down_twh_c.setPosition(position);

			currentYear = beginYear;
			currentMonth = beginMonth;
			currentDay = beginDay;

			actionTime.setText(getTitleTime(currentYear, currentMonth, currentDay));

			isTimeRange = true;
			isPlay = false;
			isPausePlayback = false;
			seektime = 0;
			videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10000);
			play_imgb.setVisibility(View.GONE);
			play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			buffer_pbar.setVisibility(View.VISIBLE);
			NativeAgent.avGetPlaybackTimeRange(currentYear * 10000 + currentMonth * 100 + currentDay);
		}
	}

	/**
	 * Builds the 1440 per-minute wheel marks: "0" for no recording, "1" for a segment of type "01"
	 * and "2" for type "02".
	 */
	class MyTask extends AsyncTask<Void, Void, ArrayList<String>> {

		private ArrayList<IP116sSdTime> timeSnapshot;

		@Override
		protected void onPreExecute() {
			// Copies the list on the main thread before the background step, so a new range
			// replacing or clearing sdTimeList cannot change it while the task iterates.
			timeSnapshot = new ArrayList<IP116sSdTime>(sdTimeList);
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> slots = new ArrayList<String>();
			for (int j = 0; j < 1440; j++) {
				slots.add("0");
			}
			for (int i = 0; i < timeSnapshot.size(); i++) {
				IP116sSdTime sdTime = timeSnapshot.get(i);
				String type = sdTime.getRecdType();
				int position = sdTime.getStartPosition();
				// Start positions are 1-based minutes, stored at index position - 1; positions
				// below 1 leave no mark.
				if (position >= 1) {
					if (type.equals("01")) {
						slots.set(position - 1, "1");
					} else if (type.equals("02")) {
						slots.set(position - 1, "2");
					}
				}
			}
			return slots;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// Sends the marks to both wheels on the main thread.
			if (seekbar_down_twh_c != null && result != null && result.size() > 0) {
				seekbar_down_twh_c.setRecordIndex(result);
			}
			if (seekBarHor_twh_c != null && result != null && result.size() > 0) {
				seekBarHor_twh_c.setRecordIndex(result);
			}
		}
	}
}
