/*
 * Plays one cloud-stored video clip inside a fragment and shows its comment thread below it,
 * caching the clip as an .mp4 under the app's external data folder. Tapping play either prepares
 * the cached file or first downloads it from url. onPrepared then starts playback, and a Timer
 * polls the position every 200 ms, handing label updates to handler so they run on the main
 * thread. The setters for timestamp, title, url, event and comments must run before the fragment
 * is created, because onCreate, onCreateView and the adapter read those fields. Rotation switches
 * between a full-screen layout and a 250 dp layout sized from the clip's thumbnail, and the
 * toolbar icons take a snapshot, copy the clip to the album, share the link or ask the server to
 * delete the entry.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.database.ParamBean;
import com.selnevik.db20.bean.DB20HistoryBean.DataBean.CommentBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudPlaybackFragment extends SettingBaseFragment implements SurfaceHolder.Callback,
		OnSeekCompleteListener, OnPreparedListener, OnCompletionListener {
	private static final int TIME_OUT 			= 0;
	private static final int UPDATE_TIME 		= 1;
	private static final int PLAY_END 			= 2;
	private static final int HIDE_BOTTOM 		= 3;
	private static final int CHANGE_LAYOUT 		= 4;
	private static final Log LOG = Log.getLog();
	private String PackagePath;

	/**
	 * Command name sent by sendSetHistory when the user confirms deletion in delVideo.
	 */
	private String SET_DELETE = "set_rm";

	/**
	 * Clip duration in milliseconds, also used as the seek bar's maximum so that progress values
	 * are positions in ms.
	 */
	private int max;
	/**
	 * Pixel size of the clip's thumbnail, used to tell square clips from others. Both stay 0 until
	 * a thumbnail is read, so setAView treats the clip as square until then.
	 */
	private int bWidth, bHeight;
	/**
	 * Last polled playback position in ms. onPrepared seeks back to it after a re-prepare, and the
	 * snapshot icon grabs the frame at it.
	 */
	private int current_time = 0;
	private int mAViewWidth, mAViewHeight;

	private String filePath;
	private String file, date;
	private String title, url, gid, itemEvent, timeStamp;

	private TextView currentTime, maxTime;

	private boolean isSeeking;
	/**
	 * True once a cached or downloaded file gave a readable thumbnail; the download icon does
	 * nothing until then.
	 */
	private boolean isDown = false;
	/**
	 * Set in onPrepared. It decides whether play() loads the file or only resumes, and whether
	 * onStop has a player to stop.
	 */
	private boolean havePrepare = false;

	/**
	 * True while in landscape full screen; onBack and the thumbnail handlers read it to pick a
	 * layout or a back action.
	 */
	private boolean isCrossScreen = false;

	private SurfaceHolder holder;
	private MediaPlayer player;

	private ImageButton play;
	private SeekBar seekBar;
	private RelativeLayout bottom_rl ;
	private WindowManager wm;
	private ListView cloudMsgListView;
	private ImageView cloudSnq, cloudDown, cloudDel, cloudSc,
					cloudShare;
	/**
	 * Set by onCompletion and cleared by the timer once the player is playing again. While it is
	 * set, the timer stops sending UPDATE_TIME, so the label keeps the duration that PLAY_END
	 * wrote.
	 */
	private boolean play_complete;
	private FragmentManager ftm;
	private List<CommentBean> commentList;
	private Dialog build;
	private View view;
	private RelativeLayout full_rl;
	private LinearLayout msg_ll;
	private LinearLayout set_rl;
	private EditText comment;
	private SurfaceView mSurfaceView;
	private ProgressBar pb;
	private Timer mTimer;
	private Display currDisplay;
	private AccountAdapter mAdapter;

	private OnHistoryDeleteListener onHistoryDeleteListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PackagePath is fixed here from timeStamp, so setTimeStamp has to run before the fragment
		// is created for the cache file to be named after the entry.
		PackagePath = SystemUtility.getExternalStoragePath() + "/Android/data/com.selnevik.selnevik/"
				+ timeStamp+".mp4";
		LOG.e("PackagePath : " + PackagePath);
		// Trims the cache folder before this clip may be downloaded into it.
		isCheckFileCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pt180_cloud_history_play, null);
		ftm = getActivity().getSupportFragmentManager();
		wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		gid = getCache().getGid();
		initActionTitle();
		initView();
		hideMainBottom();
		initPlay();
		// A second after the view is built, CHANGE_LAYOUT sets the requested orientation to
		// unspecified so the sensor can rotate the screen.
		handler.sendEmptyMessageDelayed(CHANGE_LAYOUT, 1000);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		full_rl = (RelativeLayout) view
				.findViewById(R.id.cloud_alarm_history_play_rlt);
		full_rl.setBackgroundColor(getResources().getColor(R.color.black));
		set_rl = (LinearLayout) view.findViewById(R.id.cloud_set_llt);
		msg_ll = (LinearLayout) view.findViewById(R.id.cloud_msg_v0);
		mSurfaceView = (SurfaceView) view
				.findViewById(R.id.cloud_history_play_sv);
		pb = (ProgressBar) view.findViewById(R.id.cloud_history_play_pb);
		seekBar = (SeekBar) view.findViewById(R.id.cloud_seekbar);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		play = (ImageButton) view.findViewById(R.id.cloud_alarm_play);
		cloudMsgListView = (ListView) view.findViewById(R.id.cloud_msg_lv);
		currentTime = (TextView) view.findViewById(R.id.cloud_current_time);
		maxTime = (TextView) view.findViewById(R.id.cloud_max_time);
		cloudSnq = (ImageView) view.findViewById(R.id.cloud_snq);
		cloudDown = (ImageView) view.findViewById(R.id.cloud_down);
		cloudShare = (ImageView) view.findViewById(R.id.cloud_share);
		cloudSc = (ImageView) view.findViewById(R.id.cloud_sc);
		cloudDel = (ImageView) view.findViewById(R.id.cloud_del);
		bottom_rl = (RelativeLayout) view.findViewById(R.id.cloud_video_buttom);
		comment = (EditText) view.findViewById(R.id.cloud_msg_ed);
		Button send = (Button)view.findViewById(R.id.send_btn);
		bottom_rl.setVisibility(View.GONE);
		mSurfaceView.setOnClickListener(this);
		cloudShare.setOnClickListener(this);
		cloudDel.setOnClickListener(this);
		cloudSnq.setOnClickListener(this);
		cloudDown.setOnClickListener(this);
		play.setOnClickListener(this);

		mAdapter = new AccountAdapter(getActivity());
		cloudMsgListView.setAdapter(mAdapter);

		// Sends the typed comment to the server under event "A0" and the entry's timestamp. It
		// also appends a local CommentBean stamped with the current epoch seconds, so the list
		// shows the comment without waiting for a reload. An empty field sends nothing.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = comment.getText().toString();
				if(!(msg == null || msg.isEmpty())){
					List<ParamBean> paramList = new ArrayList<ParamBean>();
					ParamBean param = new ParamBean();
					param.setE("A0");
					param.setT(timeStamp);
					param.setU(mApp.getCache().getUsername());
					param.setC(msg);
					paramList.add(param);
					comment.setText("");
					SystemUtility.setAlarmImfoComment(gid,paramList);

					CommentBean cmtBean = new CommentBean();
					cmtBean.setUser(mApp.getCache().getUsername());
					cmtBean.setTime(System.currentTimeMillis()/1000+"");
					cmtBean.setCmt(msg);
					commentList.add(cmtBean);
					mAdapter.notifyDataSetChanged();
				}


			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape sets the window flags to full screen, hides the toolbar, comment panels and
		// list, and stretches the video. Portrait clears those flags and restores everything with
		// the 250 dp layout sized from bWidth and bHeight.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 全屏
			hideActionTitle();
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isCrossScreen = true;
			set_rl.setVisibility(View.GONE);
			msg_ll.setVisibility(View.GONE);
			cloudMsgListView.setVisibility(View.GONE);
			hideActionTitle();
			setFullView();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			showActionTitle();
			WindowManager.LayoutParams attr = getActivity().getWindow()
					.getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attr);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isCrossScreen = false;
			setAView(bWidth, bHeight);
			set_rl.setVisibility(View.VISIBLE);
			msg_ll.setVisibility(View.VISIBLE);
			cloudMsgListView.setVisibility(View.VISIBLE);
			showActionTitle();

		}

	}

	/*
	 * 设置全屏显示的View的LAyoutParame
	 */
	private void setFullView() {
		// Screen size from the default display. The outer layout takes all of it, and a square
		// clip becomes a square as tall as the screen.
		int wmWidth = wm.getDefaultDisplay().getWidth();
		int wmHeight = wm.getDefaultDisplay().getHeight();
		LayoutParams mFullParams = (RelativeLayout.LayoutParams) full_rl
				.getLayoutParams();
		mFullParams.width = wmWidth;
		mFullParams.height = wmHeight;
		full_rl.setLayoutParams(mFullParams);

		LayoutParams mRecordFullView = (RelativeLayout.LayoutParams) mSurfaceView
				.getLayoutParams();
		if (bWidth == bHeight) {
			mRecordFullView.height = wmHeight;
			mRecordFullView.width = wmHeight;
			// Zeroing the margins undoes the centring margins that setAView gives square clips in
			// portrait.
			mRecordFullView.leftMargin = 0;
			mRecordFullView.rightMargin = 0;

		} else {
			mRecordFullView.height = wmHeight;
			mRecordFullView.width = wmWidth;
		}
		mSurfaceView.setLayoutParams(mRecordFullView);
		LOG.e("wmWidth................" + wmWidth
				+ "...........wmHeight === " + wmHeight);
	}

	/*
	 * 设置不是全屏的时候显示的View的大小
	 */
	private void setAView(int width, int height) {
		// Portrait height is a fixed 250 dp. A square clip becomes a square of that height centred
		// with equal side margins; for example, with 750 px on a 1080 px wide screen, each margin
		// is (1080 - 750) / 2 = 165. Other clips span the full width.
		int wmHeight = SystemUtility.dip2px(getActivity(), 250);
		int wmWidth = wm.getDefaultDisplay().getWidth();
		LOG.e("width................" + width + "...........height === "
				+ height);
		LayoutParams mRecordFullView = (RelativeLayout.LayoutParams) mSurfaceView
				.getLayoutParams();
		if (width == height) {
			mRecordFullView.height = wmHeight;
			mRecordFullView.width = wmHeight;
			mRecordFullView.leftMargin = (wmWidth - wmHeight) / 2;
			mRecordFullView.rightMargin = (wmWidth - wmHeight) / 2;

		} else {
			mRecordFullView.height = wmHeight;
			mRecordFullView.width = wmWidth;
		}
		mSurfaceView.setLayoutParams(mRecordFullView);

		LayoutParams mFullParams = (RelativeLayout.LayoutParams) full_rl
				.getLayoutParams();
		mFullParams.width = wmWidth;
		mFullParams.height = wmHeight;
		LOG.e("wmWidth................" + wmWidth
				+ "...........wmHeight === " + wmHeight);
		full_rl.setLayoutParams(mFullParams);

	}

	private void initActionTitle() {
		setActionTitle();
		((RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt))
				.setBackgroundResource(R.color.h4_main_live_bg);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);

		TextView actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		actionCenterTitleName.setText(title);
		actionCenterTitleName.setOnClickListener(this);
		actionCenterTitleName.setVisibility(View.VISIBLE);

		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionBack.setOnClickListener(this);

		TextView view = (TextView) getActivity().findViewById(
				R.id.action_right_right_text);

		ImageButton actionRightRightImage = (ImageButton) getActivity()
				.findViewById(R.id.action_right_right_image);
		actionRightRightImage.setImageResource(R.drawable.pt180_ic_replay_edit);
		actionRightRightImage.setColorFilter(getResources().getColor(
				R.color.textcolot));
		actionRightRightImage.setVisibility(View.GONE);
		// Replaces the click listener set on the back button a few lines above, so a tap only pops
		// the back stack.
		actionBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ftm.popBackStack();
			}
		});
	}

	/**
	 * The player is created once here and reused; surface callbacks attach it to the SurfaceView's
	 * holder whenever the surface is created or changed.
	 */
	private void initPlay() {
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player = new MediaPlayer();
		player.setOnSeekCompleteListener(this);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		currDisplay = getActivity().getWindowManager().getDefaultDisplay();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		player.setDisplay(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.setDisplay(holder);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		play.setVisibility(View.GONE);
	}

	/**
	 * Formats a position in ms as mm:ss. For example, 125000 gives minute 2 and second (125000 -
	 * 120000) / 1000 = 5, so "02:05". Minutes of 100 or more print in full, not capped at two
	 * digits.
	 */
	private String time2String(int time) {
		int minute = (time / 1000) / 60;
		int second = (time - minute * 1000 * 60) / 1000;
		return num2String(minute) + ":" + num2String(second);
	}

	private String num2String(int num) {
		String str = num + "";
		if (num < 10) {
			str = "0" + num;
		}
		return str;
	}

	/**
	 * Runs after each prepareAsync. After onStop has forced a re-prepare, it resumes at
	 * current_time instead of the start. It clears isStop so the timer polls again, shows the
	 * controls, and starts playback. Only one Timer is ever created, so re-preparing does not add
	 * another polling task.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (current_time != 0) {
			player.seekTo(current_time);
		}
		max = player.getDuration();
		String max_time = time2String(max);
		maxTime.setText(max_time);
		seekBar.setMax(max);
		isStop = false;
		havePrepare = true;
		bottom_rl.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		player.start();
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 0, 200);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Tapping the video pauses it and shows the play button; a tap does nothing while the
			// clip is paused or not yet prepared.
			case R.id.cloud_history_play_sv:
				if (havePrepare && player != null) {
					if (player.isPlaying()) {
						player.pause();
						play.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.cloud_alarm_play:
				play.setVisibility(View.GONE);
				play();
				break;
			case R.id.cloud_snq:
				Capture(); // 抓拍功能
				Screenshot(current_time, true);
				break;
			// Writes a frame thumbnail first, because Screenshot sets the field file to the name
			// the clip is then copied to in the album's record folder.
			case R.id.cloud_down:
				if (isDown) {
					Screenshot(0, false);
					String fileName = SystemUtility.getPT180RecordPath(gid, file);
					copyFile(PackagePath, fileName);
				}
				break;

			case R.id.cloud_share:
				shareMultipleHistory(url);
				break;
		case R.id.cloud_del:
			delVideo();
			break;
			default:
				break;
		}
	}

	/**
	 * Streams oldPath into newPath in 1444-byte chunks, printing the running byte count. If
	 * oldPath does not exist, nothing is written. Errors are printed and swallowed, and the method
	 * returns true in every case.
	 */
	public boolean copyFile(String oldPath, String newPath) {
		LOG.e("oldPath::::"+oldPath);
		LOG.e("newPath::::"+newPath);
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(oldPath);
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return true;

	}

	private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {

		// When a drag ends, seeks to the chosen position. A paused or finished player is started
		// first, and onSeekComplete then hides the play button.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isSeeking = false;
			if (player.isPlaying()) {
				player.seekTo(seekBar.getProgress());
			} else {
				player.start();
				player.seekTo(seekBar.getProgress());
			}
			play.setVisibility(View.GONE);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSeeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};
	/**
	 * Runs every 200 ms on the Timer's thread, synchronized on itself so that onDestroy cannot
	 * release the player mid-run. It skips while stopped or while the user drags the seek bar, so
	 * the thumb does not jump back under the finger.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public synchronized void run() {
			if (isStop == true) {
				return;
			}
			if (isSeeking) {
				return;
			}
			current_time = player.getCurrentPosition();
			seekBar.setProgress(current_time);
			if (player.isPlaying()) {
				play_complete = false;
			}
			if (play_complete == false) {
				// Only the label update goes through handler, which posts it to the main thread
				// where views may be changed.
				handler.sendEmptyMessage(UPDATE_TIME);
				seekBar.setProgress(current_time);
			}
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_TIME:
					// The label follows the last polled position.
					currentTime.setText(time2String(current_time));
					break;
				// Posted 300 ms after completion. It shows the play button and sets both labels to
				// the duration, so the clip reads as fully played.
				case PLAY_END:
					play.setVisibility(View.VISIBLE);
					if (player != null) {
						max = player.getDuration();
						String max_time = time2String(max);
						maxTime.setText(max_time);
						currentTime.setText(max_time);
					}
					break;
				// Lifts any forced orientation. onBack posts this message 2.5 s after forcing
				// portrait, so the forced rotation takes effect before the sensor is free again.
				case CHANGE_LAYOUT:
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Set while the player is stopped or released. The timer task returns early on it, and play()
	 * re-prepares instead of calling start.
	 */
	private boolean isStop = false;

	/**
	 * Uses a thumbnail as a readability check on the cached clip. A file that yields no thumbnail
	 * is deleted and false is returned, so play() downloads it again. A good file is prepared
	 * asynchronously, its thumbnail size chosen for the layout, and the download icon enabled.
	 */
	private boolean isCheckFileExists() {
		boolean flag = false;
		File file = new File(PackagePath);
		if (file.exists()) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bitmap == null) {
				file.delete();
			} else {
				try {
					player.setDataSource(PackagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				filePath = PackagePath;
				player.prepareAsync();
				bWidth = bitmap.getWidth();
				bHeight = bitmap.getHeight();
				// isCrossScreen is true while in landscape, so a video that finishes
				// loading after a rotation still gets the matching layout.
				if (isCrossScreen) {
					setFullView();
				} else {
					setAView(bWidth, bHeight);
				}
				isDown = true;
				flag = true;
			}


		}
		return flag;
	}

	/**
	 * Creates the cache folder if needed. When it holds three or more entries, it deletes one: the
	 * first that listFiles returns, whose order java.io.File does not define.
	 */
	private void isCheckFileCount() {
		String filePath = SystemUtility.getExternalStoragePath()
				+ "/Android/data/com.selnevik.selnevik";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] files = file.listFiles();
		if (files != null) {
			if (files.length >= 3) {
				files[0].delete();
			}
		}
	}

	/**
	 * Before the first prepare, it loads the cached file or downloads url into PackagePath. After
	 * a prepare, it re-prepares from filePath if onStop stopped the player, or else resumes;
	 * onPrepared then starts playback in both load cases.
	 */
	private void play() {
		if (!havePrepare) {
			pb.setVisibility(View.VISIBLE);
			if (!isCheckFileExists()) {
				AsyncHttpClient client = new AsyncHttpClient();
				client.setURLEncodingEnabled(true);
				File file = new File(PackagePath);
				client.get(url, new FileAsyncHttpResponseHandler(file) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, File file) {
						if (throwable != null) {
							Log.e("tag", "OnFail........................."
						+ throwable.getMessage());
						}
						// Removes the partial download so the next tap does not treat it as a
						// cached clip. Showing the play button again lets the user retry.
						file.delete();
						pb.setVisibility(View.GONE);
						play.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  File file) {
						try {
							if (player != null) {
								// The downloaded file is written to PackagePath, so the thumbnail
								// below reads the same clip that is being prepared.
								filePath = file.getAbsolutePath();
								player.setDataSource(filePath);
								player.prepareAsync();

								Bitmap bitmap = ThumbnailUtils
										.createVideoThumbnail(PackagePath,
												MediaStore.Video.Thumbnails.MINI_KIND);

								if (bitmap != null) {
									bWidth = bitmap.getWidth();
									bHeight = bitmap.getHeight();
									LOG.e("ddd width = " + bWidth);
									if (isCrossScreen) {
										setFullView();
									} else {
										setAView(bWidth, bHeight);
									}
									isDown = true;
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			if (player != null && !player.isPlaying()) {
				if (isStop) {
					try {
						player.reset();
						player.setDataSource(filePath);
						player.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					player.start();
					play.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Saves the frame at timeMs as a PNG named with the current time (yyyyMMdd_HHmmss). It goes to
	 * the snapshot folder for a snapshot or to the record folder otherwise. If no frame can be
	 * read, nothing is written and file keeps its previous value.
	 */
	private void Screenshot(int timeMs, boolean isSnapshot) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// getFrameAtTime expects microseconds
			Bitmap bitmap = retriever.getFrameAtTime(timeMs * 1000L);
			if (bitmap != null) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss", Locale.US);
				date = sDateFormat.format(new Date());
				String fileName;
				// A snapshot goes to the album's pictures. A download's frame is the thumbnail of the
				// clip that cloud_down then copies to the same name with ".mp4", as the album's
				// records pair them.
				file = SystemUtility.DB20_VIDEO_FILE_NAME + date + ".mp4";
				if (isSnapshot) {
					fileName = SystemUtility.getPT180SnapshotPath(gid, SystemUtility.DB20_PIC_FILE_NAME + date + ".png");
				} else {
					fileName = SystemUtility.getPT180RecordPath(gid, SystemUtility.DB20_VIDEO_FILE_NAME + date + ".png");
				}
				File bitmapFile = new File(fileName);
				// The parent folders are created on first use.
				if (!bitmapFile.getParentFile().exists()) {
					bitmapFile.getParentFile().mkdirs();
					bitmapFile = new File(fileName);
					try {
						bitmapFile.createNewFile();
					} catch (IOException e) {
					}
				}

				FileOutputStream out = null;
				try {
					out = new FileOutputStream(bitmapFile);
					// PNG is lossless, so the quality value 60 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG,
							60, out);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}
			}
		} catch (IllegalArgumentException ex) {
			// Frame could not be read; ignored
		} catch (RuntimeException ex) {
			// Frame could not be read; ignored
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * In landscape, Back first forces portrait and frees the orientation 2.5 s later. Only in
	 * portrait does it leave the fragment. It returns true in both cases.
	 */
	@Override
	public boolean onBack() {
		if (isCrossScreen) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			handler.sendEmptyMessageDelayed(CHANGE_LAYOUT, 2500);
		} else {
			ftm.popBackStack();
		}
		return true;
	}

	/**
	 * Lists commentList, which setComment has to supply before the list is shown. Each row shows
	 * either the other-user bubble or the own bubble, chosen by comparing the comment's user with
	 * the logged-in username.
	 */
	private class AccountAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		public AccountAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			holder = null;
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.pt180_item_cloudmsg, null);
				holder.othersMsgRlt = (RelativeLayout) v
						.findViewById(R.id.others_msg_rlt);
				holder.myMsgRlt = (RelativeLayout) v
						.findViewById(R.id.my_msg_rlt);
				holder.myMsg = (TextView) v.findViewById(R.id.my_msg_tv);
				holder.otherMsg = (TextView) v.findViewById(R.id.others_msg_tv);
				holder.otherHead = (RoundedImageView) v.findViewById(R.id.other_head_imgv);
				holder.myHead = (RoundedImageView) v.findViewById(R.id.my_head_imgv);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			CommentBean cmtBean = commentList.get(position);
			String user = cmtBean.getUser();
			String time = cmtBean.getTime();
			String cmt = cmtBean.getCmt();
			boolean isOther = !user.equals(mApp.getCache().getUsername());
			if (isOther) {
				holder.othersMsgRlt.setVisibility(View.VISIBLE);
				holder.myMsgRlt.setVisibility(View.GONE);
				holder.otherMsg.setText(cmt);
			} else {
				holder.othersMsgRlt.setVisibility(View.GONE);
				holder.myMsgRlt.setVisibility(View.VISIBLE);
				holder.myMsg.setText(cmt);
			}
			// Uses a cached local avatar file if there is one. Otherwise it asks SystemUtility to
			// fetch the user's photo, and this row is not refreshed when the photo arrives.
			String mImageURI =  mApp.getCache().getAccountImageURI(user);
			if(mImageURI != null && !mImageURI.isEmpty()){
				Uri mSaveUri = Uri.fromFile(new File(mImageURI));
				RoundedImageView head = isOther ? holder.otherHead : holder.myHead;
				head.setImageURI(mSaveUri);
			}else{
				SystemUtility.sendGetUserPhoto(user);
			}

			return v;
		}

		class ViewHolder {
			RelativeLayout othersMsgRlt, myMsgRlt;
			TextView myMsg, otherMsg;
			RoundedImageView otherHead,myHead;
		}

	}

	/**
	 * Stops a prepared player and sets isStop. Returning to the fragment then needs a tap on play,
	 * which resets and re-prepares the same file.
	 */
	@Override
	public void onStop() {
		if (player != null && havePrepare) {
			player.stop();
			play.setVisibility(View.VISIBLE);
			isStop = true;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled and the player released while no timer task runs, because the
		// task reads from player; a run already waiting then sees isStop and returns.
		synchronized (mTimerTask) {
			isStop = true;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (player != null) {
				player.release();
				player = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the player's callback; the delay gives the last timer tick time to pass before
	 * PLAY_END writes the final labels.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		play_complete = true;
		handler.sendEmptyMessageDelayed(PLAY_END, 300);

	}

	/**
	 * Shares the clip's link as plain text through the system chooser, whose title is empty.
	 */
	public void shareMultipleHistory(String url) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(shareIntent, ""));
	}

	@SuppressLint("ResourceAsColor")
	private void delVideo() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		RelativeLayout dialogRL = (RelativeLayout) build
				.findViewById(R.id.dialog_background);
		TextView remind_text = (TextView) build.findViewById(R.id.remind_text);
		remind_text.setText(R.string.db20_video_delete_title);
		TextView content_text = (TextView) build
				.findViewById(R.id.content_text);
		content_text.setText(R.string.db20_delete_describe);
		dialogRL.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pt180_replay_dialog));

		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok);



		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		cancelButton.setBackgroundResource(R.drawable.pt180_btn_share_yellow_selector);
		// Confirming sends the delete command for this entry's event and timestamp. The dialog
		// closes at once, whatever the server replies.
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSetHistory(SET_DELETE, itemEvent, timeStamp);
				build.dismiss();
			}
		});
	}

	/**
	 * Posts JSON of the form {amToken, cmd, id: gid, param: [{e: itemEvent, t: timeStamp}]}. If
	 * building the body throws, entity stays null and nothing is sent. On success the listener is
	 * told first and then the fragment leaves the back stack. No failure handler is overridden, so
	 * an error just leaves the fragment open.
	 */
	private void sendSetHistory(String cmd, final String itemEvent, String timeStamp) {
		String urlc = SystemUtility.getHistroySetAlarmInfoUrl();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		JSONObject content = new JSONObject();
		JSONArray data;
		JSONObject data_content;
		String post;
		StringEntity entity = null;
		try {
			content.put("amToken", SystemUtility.AMToken);
			content.put("cmd", cmd);
			content.put("id", gid);
			data = new JSONArray();
			data_content = new JSONObject();
			data_content.put("e", itemEvent);
			data_content.put("t", timeStamp);
			data.put(data_content);
			content.put("param", data);
			post = content.toString();
			entity = new StringEntity(post);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("", "post_data cmd = " + cmd + ",," + "url = "
				+ urlc);
		if (entity != null) {
			Log.e("", "entity = " + entity.toString());
			client.post(mContext, urlc, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
											  Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("DB20CloudHistory", "onSuccess..........."
									+ response.toString());
							if (onHistoryDeleteListener != null) {
								onHistoryDeleteListener.onSuccess();
							}
							ftm.popBackStack();
						}
					});
		}

	}

	public void setOnHistoryDeleteListener(OnHistoryDeleteListener onHistoryDeleteListener) {
		this.onHistoryDeleteListener = onHistoryDeleteListener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String mTitle) {
		this.title = mTitle;
	}

	public void setItemEvent(String itemEvent) {
		this.itemEvent = itemEvent;
	}

	public void setTimeStamp(String mTimeStamp) {
		this.timeStamp = mTimeStamp;
	}

	/**
	 * A null list becomes an empty one, so the adapter can always read it.
	 */
	public void setComment(List<CommentBean> comment) {
		this.commentList = comment;
		if (commentList == null) {
			commentList = new ArrayList<CommentBean>();
		}
	}

}
