/*
 * Builds and drives a horizontal pager whose page 0 is a home page handed to the fragment's
 * updateHomeIndex, and whose later pages are live-video pages for the device ID at the same index
 * of the sensor list. The private adapter inflates each page and wires its play, speaker,
 * hold-to-talk, snapshot, record and privacy-switch controls. The outer class tracks the selected
 * page in mPosition and deviceid, and its page-change listener tears down playback and any
 * recording on the page being left. Firmware checks compare dotted version strings from the memory
 * cache or an HTTPS reply and may open an update dialog. Public methods such as showBuffing,
 * hideBuffing and setPrivMode act on the page at mPosition.
 */
package com.selnevik.H4bean;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.H4fragment.H4MainFragment;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.JazzyViewPager;
import com.selnevik.custom.view.OutlineContainer;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class H4HomeSensors {

	private static final Log LOG = Log.getLog();
	/**
	 * Dialog shared by upDateFw and ShowUpdateDevice; each dismisses the one held here before
	 * creating its own, so only the newest update dialog stays tracked.
	 */
	private Dialog build;
	/**
	 * Device ID of the live page last selected, played or toggled; snapshot, record, connect and
	 * both update dialogs read it.
	 */
	public String deviceid;
	private RelativeLayout pageLayout;
	private SensorCtrlAdapter pagerAdapter;
	/**
	 * Filled with the display size in the constructor before the pager is built, because
	 * setupJazziness sizes the pager from it.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	private H4MainFragment ftm;
	/**
	 * Number of indicator dots last built; ViewLiveSensorEvent rebuilds the dot array only when
	 * the requested page count differs from it.
	 */
	private int imgCount = 0;
	public JazzyViewPager mJazzy;
	/**
	 * Device IDs indexed by pager position; each live page reads the entry at its own index, so
	 * the list needs at least as many entries as there are pages.
	 */
	private ArrayList<String> mSensorList;
	private MainApplication mApp;
	private View mView;
	private Activity mActivity;
	private ViewGroup viewPoints;
	private ImageView imageView;
	private ImageView[] imageViews;
	/**
	 * Index of the page treated as current, where 0 is the home page; most playback code only acts
	 * when it is above 0.
	 */
	protected int mPosition = 0;
	private int mCountPage;
	protected int mPosPressed = -1;
	protected String uid_pressed = "";
	/**
	 * Set by a play click that passes the account checks, and cleared when the page is left,
	 * stopPlay runs or an update dialog is cancelled; showBuffing and hideBuffing do nothing while
	 * it is false.
	 */
	boolean isPlay = false;
	protected Handler handler = new Handler();
	/**
	 * Timestamp in yyyyMMdd_HHmmss form that names the latest recording's .mp4 and .png files; it
	 * stays null until the first recording starts.
	 */
	private String recordDate;
	/**
	 * Number of recording timer ticks, reset to 0 when a recording starts; the first tick fires at
	 * once and then one every second, so a value below 4 means the clip ran for less than about
	 * three seconds and its files get deleted.
	 */
	private int recordNum;
	
	protected Toast toast;
	/**
	 * Patterns picked by the cached date_format value: "0" puts the year first, "1" the month
	 * first and "2" the day first.
	 */
	private String [] dateFormate = {"yyyy/MM/dd HH:mm:ss","MM/dd/yyyy HH:mm:ss","dd/MM/yyyy HH:mm:ss"};
	/**
	 * Last privacy mode applied by setPrivMode; "-1" matches neither "0" nor "1", so the next call
	 * always applies. initPrivMode and stopPlay reset it.
	 */
	private String last_priv_mode = "-1";
	/**
	 * Latest firmware URL, version and force flag, taken from the memory cache or the server reply
	 * by the firmware-check methods.
	 */
	private String latest_url = "";
 	private String latestFw = "";
 	private String forceUpdate = "";
 	/**
 	 * Screen size and the video-area size derived from it; instantiateItem recomputes all four for
 	 * every live page it inflates.
 	 */
 	private int wmHeight ;
	private int wmWidth;
	private int mAViewHeight;
	private int mAViewWidth;

	/**
	 * Stores the collaborators, then builds the dots and the pager through ViewLiveSensorEvent.
	 * The metrics must be read into dm first, because the pager width comes from them.
	 */
	public H4HomeSensors(MainApplication app, Activity activity,H4MainFragment ftm,
			View view, ViewGroup viewPoints,
			ArrayList<String> sensorList,int countPage) {
		mActivity = activity;
		mView = view;
		mApp = app;
		mSensorList = sensorList;
		this.ftm = ftm;
		this.viewPoints = viewPoints;
		mCountPage = countPage;
		mPosPressed = -1;
		uid_pressed = "";
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// With a single page there is nothing to swipe to, so the dot row is hidden.
		if(mCountPage == 1)
			viewPoints.setVisibility(View.GONE);
		ViewLiveSensorEvent(sensorList, mCountPage);
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		// In portrait the video area takes the full width and a height of width × 720 / 1280; for
		// a 1080 px wide screen, 1080 × 720 / 1280 = 607 after integer division.
		if(wmHeight > wmWidth ){
			mAViewHeight = wmWidth * 720 / 1280;
			mAViewWidth = wmWidth;
		}
	
	}

	/**
	 * Attaches the pager to the page container, so it needs mJazzy from setupJazziness. A view can
	 * have only one parent, so ViewLiveSensorEvent calls this only while pageLayout is still null.
	 */
	private void initSensorCtrlView() {
		pageLayout = (RelativeLayout)mView
				.findViewById(R.id.aw1_h_sensorctrl);
		pageLayout.addView(mJazzy);
	}

	/**
	 * Creates the adapter and pager. The offscreen limit equals the page count so every page stays
	 * instantiated, which lets later code reach any page's views through findViewFromObject.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect, int count) {
		int length = count;
		pagerAdapter = new SensorCtrlAdapter(length);
		mJazzy = new JazzyViewPager(mActivity);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(pagerAdapter);
		mJazzy.setPageMargin(5);
		mJazzy.setOffscreenPageLimit(length);
		mJazzy.setClipChildren(false);
		// The pager is four fifths of the screen width and the full height; on a 1080 px wide
		// screen that is 864 px.
		mJazzy.setLayoutParams(new LayoutParams(dm.widthPixels * 4 / 5,
				dm.heightPixels));
		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Reads the pager's current item instead of the argument. The page being left is torn
			// down while mPosition still points at it, and only then is mPosition moved to the new
			// page.
			public void onPageSelected(int position) {
				int position_now = mJazzy.getCurrentItem();
				// The dot for the current page is fully opaque and every other dot is set to half
				// alpha.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i].setAlpha(1f);
					if (position_now != i) {
						imageViews[i].setAlpha(0.5f);
					}
				}
				ftm.statPlay(false);
				// Teardown only happens if video was playing on a live page; the home page has
				// nothing to stop.
				if (isPlay && mPosition > 0) {
					// An active recording is stopped first and the record icon is reset, so the
					// saved file is closed before the connection is dropped.
					if (pagerAdapter.isStartRecord) {
						if (pagerAdapter.timer != null)
							pagerAdapter.timer.cancel();
						pagerAdapter.isStartRecord = false;
						NativeAgent.getInstance().stopSave();
						((ImageView) mJazzy.findViewFromObject(mPosition).findViewById(R.id.ip116s_video_record_imgv))
								.setImageResource(R.drawable.w020_h_video01);
					}
					NativeAgent.getInstance().stopPlayer();
					NativeAgent.getInstance().onDisConnect();
					isPlay = false;
					View view = mJazzy.findViewFromObject(mPosition);
					GLSurfaceView glsurface_gl = (GLSurfaceView) view
							.findViewById(R.id.aw1_main_glsurface_gl);
					ImageView play_imgb = (ImageView) view
							.findViewById(R.id.aw1_video_play_imgb);
					ProgressBar buffing_pBar = (ProgressBar) view
							.findViewById(R.id.aw1_video_buffing_pBar);
					RelativeLayout logo_rlt = (RelativeLayout) view
							.findViewById(R.id.aw1_video_logo_rlt);
					RelativeLayout rec_rlt = (RelativeLayout) view
							.findViewById(R.id.aw1_video_rec_rlt);
					TextView rectiming_tv = (TextView) view
							.findViewById(R.id.aw1_video_rectiming_tv);
					LinearLayout video_page_llt = (LinearLayout) view
							.findViewById(R.id.ip116s_video_page_llt);
					ImageView live_pic_imgb = (ImageView) view
							.findViewById(R.id.ip116s_live_pic_imgb);
					ProgressBar talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
					// Returns the old page to its idle look: play button shown, buffering,
					// controls, logo and recording badge hidden.
					talk_loading.setVisibility(View.GONE);
					buffing_pBar.setVisibility(View.GONE);
					play_imgb.setVisibility(View.VISIBLE);
					video_page_llt.setVisibility(View.GONE);
					logo_rlt.setVisibility(View.GONE);
					rec_rlt.setVisibility(View.GONE);
					rectiming_tv.setVisibility(View.GONE);
					glsurface_gl.requestRender();
					String gid = mSensorList.get(mPosition);
					String file = "live.png";
					String filepath = SystemUtility.getIP116sSnapshotPath(gid, file);
					// If a last frame was saved as live.png for this device, it is shown as the
					// page's still picture.
					if (new File(filepath).exists()) {
						Bitmap bm = BitmapFactory.decodeFile(filepath);
						live_pic_imgb.setBackground(new BitmapDrawable(bm));
						live_pic_imgb.setVisibility(View.VISIBLE);
					}
					// 如果已录制
					if (recordDate != null && recordNum < 4) {
						// 删除视频
						String file2 = SystemUtility.VIDEO_FILE_NAME
								+ recordDate + ".mp4";
						String fileName = SystemUtility.getIP116sRecordPath(deviceid, file2);
						File mp4File = new File(fileName);
						SystemUtility.deleteFile(mp4File);
						String reordfile = SystemUtility.VIDEO_FILE_NAME
								+ recordDate + ".png";
						String fileName2 = SystemUtility.getIP116sRecordPath(deviceid, reordfile);
						File pngfile = new File(fileName2);
						SystemUtility.deleteFile(pngfile);
					}
				}
				// Only now does the new page become current, so setPrivMode and the later lookups
				// target it.
				mPosition = position_now;
				if (mPosition > 0) {
					View view = mJazzy.findViewFromObject(mPosition);
					ImageView play_imgb = (ImageView) view
							.findViewById(R.id.aw1_video_play_imgb);
					deviceid = mSensorList.get(position_now);
					MainApplication.mApp.getCache().setIP116DeviceId(deviceid);
					// Privacy mode, date format and privacy start time are read from the memory
					// cache under keys made of the device ID plus a suffix.
					String priv_mode = mApp.getMemoryCache().get(deviceid+"priv_mode");
					String date_format = mApp.getMemoryCache().get(deviceid+"date_format");
			    	String time = mApp.getMemoryCache().get(deviceid+"priv_on_sec");
			    	setPrivMode(priv_mode, date_format, time);
					Account ac = MainApplication.AccountManager.getAccount(deviceid);
					// An account that is known and has an online value other than 1 gets the
					// offline picture; an unknown account still gets the play button.
					if (ac != null
							&& ac.getOnline() != 1) {
						play_imgb.setImageResource(R.drawable.ip116_offline_pic);
					} else {
						play_imgb.setImageResource(R.drawable.ip116_btn_play_nor);
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Single-button notice built on the Wi-Fi connecting layout with both progress bars hidden. It
	 * is shown when the privacy switch is turned off while a recording runs. The dialog is local,
	 * so OK dismisses exactly this instance.
	 */
	private void showBuild() {
		final Dialog build = new Dialog(mActivity, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView buildtitle = (TextView) build
				.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildProgessBer_conn.setVisibility(View.GONE);
		buildtitle.setText(R.string.ip116s_live_mode);
		Button buildButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setText(R.string.selnevik_ok);
		buildButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
	
	/**
	 * Asks for confirmation before privacy mode is turned on. Choosing No or backing out puts the
	 * switch back to checked. Choosing Yes sends mode 1 for deviceid and sets isClosed, which
	 * blocks snapshots and makes the record button end a recording instead of starting one.
	 */
	private void privacyVideo(final SwitchButton priv_sbtn, final TextView hint_tv) {
		
		final Dialog build = new Dialog(mActivity, R.style.dialog);
		build.show();
		final Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);
		final Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		final Button okButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		final TextView dialog_tv = (TextView)build.findViewById(R.id.dialog_tv);
		final TextView prv_warning = (TextView)build.findViewById(R.id.prv_warning);
		dialog_tv.setText(R.string.ip116s_live_camera_privmode);
		prv_warning.setText(R.string.selnevik_reminder);
		cancelButton.setText(R.string.selnevik_no);
		okButton.setText(R.string.selnevik_yes);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
				priv_sbtn.setChecked(true);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
				ftm.sendSetPrivMode(deviceid,1);
				pagerAdapter.isClosed = true;
			}
		});
		build.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				priv_sbtn.setChecked(true);
			}
		});

	}

	/**
	 * Rebuilds dots and pages for a new device list and page count through the same path as the
	 * constructor.
	 */
	public void updateHomeSensors(ArrayList<String> sensorList,int countPage) {
		ViewLiveSensorEvent(sensorList, countPage);
	}

	@SuppressWarnings("deprecation")
	public void ViewLiveSensorEvent(ArrayList<String> sensorList,
			int mCountPage) {
		mSensorList = sensorList;
		if (imgCount != mCountPage) {
			imageViews = new ImageView[mCountPage];
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < mCountPage; i++) {
				imageView = new ImageView(mActivity);
				imageView.setLayoutParams(params);
				imageView.setPadding(5, 0, 5, 0);
				imageViews[i] = imageView;
				if (i == 0) {

					imageViews[i].setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.aw1_h_focushome));
					// Alpha is chosen against mPosition at build time: a non-current home dot gets
					// 0.8 and other non-current dots get 0.5.
					if (mPosition != i) {
						imageViews[i].setAlpha(0.8f);
					}
				} else {

					imageViews[i].setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.aw1_h_focuscircle));
					if (mPosition != i) {
						imageViews[i].setAlpha(0.5f);
					}
				}
				imageViews[i].setVisibility(View.VISIBLE);

			}
		}
		// The dots may be the same instances as before, so they are detached before being added
		// again.
		viewPoints.removeAllViews();
		if ((pagerAdapter == null) || (pageLayout == null)) {
			setupJazziness(JazzyViewPager.TransitionEffect.Standard,mCountPage);
			initSensorCtrlView();
		}
		for (int i = 0; i < mCountPage; i++)
			viewPoints.addView(imageViews[i]);
		if(mCountPage == 1)
			viewPoints.setVisibility(View.GONE);
		else
			viewPoints.setVisibility(View.VISIBLE);
		// count is set before notifyDataSetChanged, because the adapter's override copies it into
		// mChildCount to force every page to be recreated.
		pagerAdapter.count = (mCountPage);
		imgCount = (mCountPage);
		pagerAdapter.notifyDataSetChanged();
	}

	public void setAViewRecord(int transW, int transH) {

	}

	/**
	 * Does nothing while the pager has not been created.
	 */
	public void setCurrentItem(int index) {

		if (null != mJazzy) {
			mJazzy.setCurrentItem(index);
		}

	}

	/**
	 * Adapter for the pager. It inflates the home page or a live page per position and keeps
	 * playback, mute, privacy, recording and hold-to-talk state. That state is shared by all
	 * pages, so one recording timer and one set of flags serve whichever page is active.
	 */
	private class SensorCtrlAdapter extends PagerAdapter {

		protected int c_Position;// 长按位置
		/**
		 * Last inflated page root. It is overwritten by every instantiateItem call; listeners
		 * capture their own local views rather than this field.
		 */
		private RelativeLayout view;
		/**
		 * Refreshed on every touch of a mic button, so startTask, which runs later, updates the
		 * views of the page that was touched.
		 */
		private ImageView m_audio_imgv;
		private View m_hold_talk_tv;
		private View m_talk_loading;
		private int count = 0;
		/**
		 * Number of getItemPosition calls still to answer with POSITION_NONE after a data change.
		 */
		private int mChildCount = 0;
		/**
		 * When true, the next speaker click shows sound01 and calls setAudioMute(1); when false,
		 * it shows sound02 and calls setAudioMute(0). The flag flips after each click.
		 */
		protected boolean audioIsClick = true;
		/**
		 * True after privacy mode is confirmed on, false again after a play click or turning
		 * privacy off.
		 */
		protected boolean isClosed = false;
		/**
		 * Gates the mic, snapshot and record controls; a play click that passes the checks sets
		 * it.
		 */
		protected boolean isPlayStatus = false;
		protected boolean is_mic = false;
		/**
		 * Daemon timer that updates the recording clock every second; it is cancelled whenever a
		 * recording stops.
		 */
		protected Timer timer;
		/**
		 * Monitors for the record toggle and the snapshot thread start; their array contents are
		 * never read.
		 */
		private byte[] lock = new byte[0];
		private byte[] lockShoot = new byte[100];
		protected boolean isStartRecord = false;
		/**
		 * Decides whether the next tap on the video hides or shows the control bar; it flips after
		 * each tap.
		 */
		protected boolean isShowFlags = false;
		/**
		 * Set by startTask once the mic has been held for 800 ms; on release it decides whether
		 * talk audio must be stopped.
		 */
		private boolean isLongPress;
		/**
		 * Posted 800 ms after a mic press and removed on release, so only a press held that long
		 * starts talking.
		 */
		private Runnable two_way_speaker = new Runnable() {
			
			@Override
			public void run() {
				startTask();
			}
		};

		public SensorCtrlAdapter(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		/**
		 * Copies the count into mChildCount before the base call, because the base call makes the
		 * pager ask getItemPosition for each existing page.
		 */
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public float getPageWidth(int position) {
			return 1.0f;
		}

		/**
		 * The pager may wrap a page in an OutlineContainer, so for those the first child is
		 * compared with the object instead of the container itself.
		 */
		public boolean isViewFromObject(View view, Object obj) {
			boolean bRet = false;
			if (view instanceof OutlineContainer) {
				bRet = ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				bRet = view == obj;
			}
			return bRet;
		}

		@Override
		@SuppressWarnings("deprecation")
		public Object instantiateItem(ViewGroup container, final int position) {

			LayoutInflater inflater = LayoutInflater.from(mActivity);

			if (position == 0) {
				view = (RelativeLayout) inflater.inflate(
						R.layout.aw1_main_itme_page, null);
				ftm.updateHomeIndex(view);
			} else {
				view = (RelativeLayout) inflater.inflate(
						R.layout.aw1_main_live_item, null);
				RelativeLayout aw1_video_fullvideo_rlt = (RelativeLayout)view.findViewById(R.id.aw1_video_fullvideo_rlt);
				final GLSurfaceView glsurface_gl = (GLSurfaceView) view
						.findViewById(R.id.aw1_main_glsurface_gl);
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.aw1_main_top_rlt);
				final ImageView play_imgb = (ImageView) view
						.findViewById(R.id.aw1_video_play_imgb);
				final ProgressBar buffing_pBar = (ProgressBar) view
						.findViewById(R.id.aw1_video_buffing_pBar);
				final RelativeLayout layout1 = (RelativeLayout) view
						.findViewById(R.id.aw1_video_logo_rlt);

				final RelativeLayout rec_rlt = (RelativeLayout) view
						.findViewById(R.id.aw1_video_rec_rlt);
				final TextView hint_tv = (TextView) view
						.findViewById(R.id.aw1_video_hint_tv);
				final View clickback_v = view
						.findViewById(R.id.aw1_video_clickback_v);
				final TextView rectiming_tv = (TextView) view
						.findViewById(R.id.aw1_video_rectiming_tv);
				final ImageView mic_imgv = (ImageView) view
						.findViewById(R.id.ip116s_video_mic_imgv);
				final ImageView audio_imgv = (ImageView) view
						.findViewById(R.id.ip116s_video_audio_imgv);
				final ImageView snapshot_imgv = (ImageView) view
						.findViewById(R.id.ip116s_video_snapshot_imgv);
				final ImageView record_imgv = (ImageView) view
						.findViewById(R.id.ip116s_video_record_imgv);
				ImageView rec_imgv = (ImageView) view
						.findViewById(R.id.aw1_video_rec_imgv);
				final LinearLayout video_page_llt = (LinearLayout)view
						.findViewById(R.id.ip116s_video_page_llt);
				final TextView name_tv = (TextView)view
						.findViewById(R.id.aw1_home_name_tv);
				final SwitchButton priv_sbtn = (SwitchButton)view
						.findViewById(R.id.aw1_home_priv_sbtn);
				final ImageView live_pic_imgb = (ImageView)view
						.findViewById(R.id.ip116s_live_pic_imgb);
				final ProgressBar talk_loading = (ProgressBar)view.findViewById(R.id.ip116s_talk_loading);
				final TextView hold_talk_tv = (TextView)view.findViewById(R.id.ip116_live_hold_talk_tv);
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				wmHeight = wm.getDefaultDisplay().getHeight();
				wmWidth = wm.getDefaultDisplay().getWidth();
				// Portrait gives a full-width area of width × 720 / 1280, and landscape uses the
				// whole screen.
				if(wmHeight > wmWidth ){
					mAViewHeight = wmWidth * 720 / 1280;
					mAViewWidth = wmWidth;
				}else{
					mAViewHeight = wmHeight;
					mAViewWidth = wmWidth;
				}
				RelativeLayout.LayoutParams mVideoFullView = (RelativeLayout.LayoutParams) aw1_video_fullvideo_rlt.getLayoutParams();
				mVideoFullView.height = mAViewHeight ;
				mVideoFullView.width = mAViewWidth;
				aw1_video_fullvideo_rlt.setLayoutParams(mVideoFullView);

				final String mDeviceid = mSensorList.get(position);
				// The GL surface is handed to NativeAgent together with this page's device ID
				// before any playback starts.
				NativeAgent.getInstance().initDevicesABView(mDeviceid,
						glsurface_gl);
				final Account ac = MainApplication.AccountManager.getAccount(mDeviceid);
				if(ac != null && ac.getNickName() != null){
					name_tv.setText(ac.getNickName());
				}
				// Accounts with auth 2 get no privacy switch, and the play click also skips the
				// firmware check for them.
				if(ac != null && ac.getAuth() == 2){
					priv_sbtn.setVisibility(View.GONE);
				}else{
					priv_sbtn.setVisibility(View.VISIBLE);
				}

				// Cached mode "1" shows the switch unchecked and any other value checked; with no
				// cached value the switch keeps its layout default.
				String priv_mode = mApp.getMemoryCache().get(mDeviceid+"priv_mode");
				if(priv_mode != null){

					if(priv_mode.equals("1")){
						priv_sbtn.setChecked(false);
					}else{
						priv_sbtn.setChecked(true);
					}
				}
				
				// A null account or online value 0 shows the offline picture and locks the switch;
				// online 1 shows play and unlocks it; other values leave both as inflated.
				if (ac != null
						&& ac.getOnline() != 0) {
					if(ac.getOnline() == 1){
					play_imgb.setImageResource(R.drawable.ip116_btn_play_nor);
					priv_sbtn.setClickable(true);// 可点击
					}
				} else {
					play_imgb.setImageResource(R.drawable.ip116_offline_pic);
					priv_sbtn.setClickable(false);// 不可点击
				}
				final String file = "live.png";
				String filepath = SystemUtility.getIP116sSnapshotPath(mDeviceid, file);
				File playfile = new File(filepath);
				if(playfile.exists()){
					Bitmap bm = BitmapFactory.decodeFile(filepath);
					live_pic_imgb.setBackground(new BitmapDrawable(bm));
					live_pic_imgb.setVisibility(View.VISIBLE);
				}
				// Taps on the video toggle the control bar while playing. In privacy mode "1"
				// every tap forces isShowFlags to true first, so the bar stays hidden and the
				// privacy hint shows.
				glsurface_gl.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(isPlay == true){
							String priv_mode = mApp.getMemoryCache().get(mDeviceid+"priv_mode");
							if(priv_mode != null && priv_mode.equals("1")){
								priv_sbtn.setChecked(false);
								 isShowFlags = true;
								 hint_tv.setVisibility(View.VISIBLE);
								 video_page_llt.setVisibility(View.GONE);
								 
							}
							if (isShowFlags) {
								video_page_llt.setVisibility(View.GONE);
							} else {
								video_page_llt.setVisibility(View.VISIBLE);
							}
							isShowFlags = !isShowFlags;

						}
					}
				});

				// Runs the firmware check first, then looks the account up again by position.
				// Offline accounts do nothing, and accounts with auth other than 0 whose date
				// check fails get a toast. In every other case, including an unknown account,
				// playback starts.
				play_imgb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String current_Fw = mApp.getMemoryCache().get(mDeviceid+ "fw_version");
						if (mDeviceid != null && mDeviceid.length() != 0) {
							if(ac != null && ac.getAuth() != 2){
								getDeviceLates(mDeviceid, current_Fw);
							}
						}
						ftm.statPlay(true);
						deviceid = mSensorList.get(position);
						MainApplication.mApp.getCache().setIP116DeviceId(deviceid);
						Account ac = MainApplication.AccountManager.getAccount(deviceid);
						if (ac != null
								&& ac.getOnline() != 1) {

						} else if (ac != null
								&& ac.getAuth() != 0
								&& !DateUtils.myChecAuthDate(ac)) {
							ToastUtil.showToast(mActivity.getString(R.string.aw1_period));
						} else {
							isPlayStatus = true;
							isClosed = false;
							audioIsClick = false;
							isPlay = true;
							NativeAgent.getInstance().onConnectAndStartPlayer(
									deviceid);
							// Playback starts with setAudioMute(1) and audioIsClick false, so the
							// first speaker click switches to setAudioMute(0) and the sound02
							// icon.
							NativeAgent.getInstance().setAudioMute(1);
							audio_imgv.setImageResource(R.drawable.w020_h_sound01);
							play_imgb.setVisibility(View.GONE);
							buffing_pBar.setVisibility(View.VISIBLE);
							video_page_llt.setVisibility(View.VISIBLE);
							// The bar is shown now, and this flag makes the next tap on the video
							// hide it.
							isShowFlags = true;
						}
					}
				});

				audio_imgv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (audioIsClick) {
							audio_imgv
									.setImageResource(R.drawable.w020_h_sound01);
							NativeAgent.getInstance().setAudioMute(1);
						} else {
							audio_imgv
									.setImageResource(R.drawable.w020_h_sound02);
							NativeAgent.getInstance().setAudioMute(0);
						}
						audioIsClick = !audioIsClick;
					}
				});

				// Only handles touches while isPlayStatus is true, returning true so that the
				// matching up or cancel event also arrives here. Releasing before 800 ms cancels
				// the posted runnable, so isLongPress stays false and no talk audio was started.
				mic_imgv.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						m_audio_imgv = audio_imgv;
						m_talk_loading = talk_loading;
						m_hold_talk_tv = hold_talk_tv;
						if (isPlayStatus) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								mic_imgv.setImageResource(R.drawable.w020_h_mic02);
								m_hold_talk_tv.setVisibility(View.VISIBLE);
								handler.postDelayed(two_way_speaker, 800);
							} else if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								handler.removeCallbacks(two_way_speaker);
								// After a long press, talk audio is stopped and the speaker is set
								// to setAudioMute(0) with audioIsClick true, so the next speaker
								// click goes back to setAudioMute(1).
								if(isLongPress){ 
								NativeAgent.getInstance().onStopAudio();
								audioIsClick = true;
								audio_imgv
										.setImageResource(R.drawable.w020_h_sound02);
								NativeAgent.getInstance().setAudioMute(0);
									m_audio_imgv
											.setImageResource(R.drawable.w020_h_sound02);
									m_talk_loading.setVisibility(View.GONE);
									m_hold_talk_tv.setVisibility(View.GONE);
								}else{
									hold_talk_tv.setVisibility(View.VISIBLE);
								}
								
								isLongPress = false;
								mic_imgv.setImageResource(R.drawable.w020_h_mic01);
								hold_talk_tv.setVisibility(View.GONE);
								m_hold_talk_tv.setVisibility(View.GONE);
								talk_loading.setVisibility(View.GONE);
							}
							return true;
						}
						return false;
					}
				});

				// Snapshots are taken only while playing and not in privacy mode. The file name
				// uses a US-locale timestamp, so its digits are always ASCII, and the native
				// snapshot runs on a new thread while the UI plays a 300 ms flash from alpha 0.3
				// to 0.
				snapshot_imgv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isPlayStatus && !isClosed) {
		                    synchronized (lockShoot) {
		                    	new Thread(new Runnable() {
									
									@Override
									public void run() {
										SimpleDateFormat sDateFormat = new SimpleDateFormat(
												"yyyyMMdd_HHmmss",Locale.US);
										String date = sDateFormat
												.format(new java.util.Date());
										String file = SystemUtility.PIC_FILE_NAME
												+ date + ".png";
										// 抓拍
										String path = SystemUtility.getIP116sSnapshotPath(deviceid);
										NativeAgent.getInstance().snapshot(path,file);
									
									}
								}).start();
		                    	
							}
							ObjectAnimator animator = ObjectAnimator.ofFloat(
									clickback_v, "alpha", new float[] { 0.3f, 0f });// 闪屏效果
							animator.setDuration(300);
							animator.start();
							ftm.onCapture();
						}
					}
				});

				// In privacy mode the button only ends things: a clip under four ticks is deleted
				// and any running recording stops. Otherwise each click toggles recording under
				// the lock.
				record_imgv.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (isPlayStatus) {
							if (isClosed) {
								// 如果已录制
								if (recordDate != null && recordNum < 4) {
									// 删除视频
									String file = SystemUtility.VIDEO_FILE_NAME
											+ recordDate + ".mp4";
									String fileName = SystemUtility.getIP116sRecordPath(deviceid, file);
									File mp4File = new File(fileName);
									SystemUtility.deleteFile(mp4File);
									String reordfile = SystemUtility.VIDEO_FILE_NAME
											+ recordDate + ".png";
									String fileName2 = SystemUtility.getIP116sRecordPath(deviceid, reordfile);
									File pngfile = new File(fileName2);
									SystemUtility.deleteFile(pngfile);
								}
								if (isStartRecord) {
									record_imgv
											.setImageResource(R.drawable.w020_h_video01);
									if(timer != null)
										timer.cancel();
									rec_rlt.setVisibility(View.GONE);
									isStartRecord = false;
									NativeAgent.getInstance().stopSave();
								}
							} else {
									 synchronized (lock) {  
										 if (!isStartRecord) {
												SimpleDateFormat sDateFormat = new SimpleDateFormat(
														"yyyyMMdd_HHmmss",Locale.US);

												// One timestamp names both the thumbnail (.png) and
												// the video (.mp4), which is how the delete paths
												// find both files later.
												recordDate = sDateFormat
														.format(new java.util.Date());
												String path = SystemUtility.getIP116sRecordPath(deviceid);
												String snapshot_file = SystemUtility.VIDEO_FILE_NAME
														+ recordDate + ".png";
												NativeAgent.getInstance().snapshot(path,snapshot_file);
												String file = SystemUtility.VIDEO_FILE_NAME 
														+ recordDate + ".mp4";
												recordNum = 0;
												NativeAgent.getInstance().startSave(path,file);
												
												isStartRecord = true;
												record_imgv
														.setImageResource(R.drawable.w020_h_video02);
												 timer = new Timer(true);
												// The first tick fires at once and then every 1000
												// ms; each tick is posted to the UI thread and shows
												// num2time of the count before incrementing it.
												// After three ticks the text shows num2time(2) and
												// recordNum is 3.
												timer.schedule(
														new TimerTask() {
															@Override
															public void run() {
																mActivity.runOnUiThread(new Runnable() {
																			
																			@Override
																			public void run() {
																				if (isStartRecord) {
																					String time = MyUtil.num2time(recordNum);
																					LOG.i("recording-time:"+ time);

																					recordNum++;
																					rectiming_tv.setText(time);
																				}
																			}
																		});
															}
														}, 0, 1000);

												rectiming_tv
														.setVisibility(View.VISIBLE);
												rec_rlt.setVisibility(View.VISIBLE);

											} else {										
												rectiming_tv.setVisibility(View.GONE);
												rec_rlt.setVisibility(View.GONE);
												record_imgv
														.setImageResource(R.drawable.w020_h_video01);
												// isStartRecord is only set true after the timer has
												// been created, so the timer exists on this branch.
												timer.cancel();
												isStartRecord = false;
												NativeAgent.getInstance().stopSave();
											}
									 }

								
							}
						}
					}
				});

				// The switch reverts for offline accounts, and for auth 2 accounts whose date
				// check fails. Unchecked means privacy on: it is refused with a notice while
				// recording, and otherwise confirmed by dialog. Checked sends mode 0 at once and
				// hides the hint.
				priv_sbtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						deviceid = mSensorList.get(position);
						Account ac = MainApplication.AccountManager.getAccount(deviceid);
						if (ac != null
								&& ac.getOnline() != 1) {
							priv_sbtn.setChecked(!isChecked);
						} else if(ac != null
								&& ac.getAuth() == 2 
								&& !DateUtils.myChecAuthDate(ac)){
							priv_sbtn.setChecked(!isChecked);
							ToastUtil.showToast(mActivity.getString(R.string.aw1_period));
						}else{
						if (!isChecked) {
							// 设备正在录像
							if (isStartRecord) {
								priv_sbtn.setChecked(true);
								showBuild();

							} else {
								privacyVideo(priv_sbtn, hint_tv);
							}
						} else {
							ftm.sendSetPrivMode(deviceid,0);
							isClosed = false;
							hint_tv.setVisibility(View.GONE);
						}
						}
					}
				});

			}

			// setObjectForPosition records the page for its position, which lets
			// findViewFromObject return it to destroyItem and to the outer class.
			container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mJazzy.setObjectForPosition(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mJazzy.findViewFromObject(position));
		}

		/**
		 * Answers POSITION_NONE for the first mChildCount calls after a data change, so each
		 * existing page is destroyed and inflated again; after that the base answer applies.
		 */
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
		
		/**
		 * Runs when the mic has been held for 800 ms. It marks the long press, posts the UI change
		 * to the main thread, then calls setAudioMute(1) and onStartAudio.
		 */
		private void startTask() {
			isLongPress = true;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_audio_imgv.setImageResource(R.drawable.w020_h_sound01);
					m_talk_loading.setVisibility(View.VISIBLE);
					m_hold_talk_tv.setVisibility(View.GONE);
				}
			});
			audioIsClick = true;
			NativeAgent.getInstance().setAudioMute(1);
			NativeAgent.getInstance().onStartAudio();

		}
	}
	
	/**
	 * Uses the cached latest version, force flag and URL when all three are non-empty, and
	 * otherwise falls back to the server request. Versions are compared as integers after removing
	 * dots: "1.2.3" becomes 123 and "1.2.1" becomes 121, so 123 > 121 means an update is offered.
	 */
	private void getDeviceLates(String gid, String current_Fw) {
		// "-debug" is removed only from a usable version string; null, "FAIL" or empty values pass
		// through unchanged.
		if (current_Fw == null
				|| current_Fw.equalsIgnoreCase("FAIL")
				|| current_Fw.length() == 0) {
		} else {
			current_Fw = current_Fw.replaceAll("-debug", "").trim();
		}
		latestFw = mApp.getMemoryCache().get(gid + "fwVer");
		forceUpdate = mApp.getMemoryCache().get(
				gid + "forceUpdate");
		latest_url = mApp.getMemoryCache().get(
				gid + "latest_url");
		if (latestFw != null && forceUpdate != null && latest_url != null
				&& latestFw.length() != 0
				&& forceUpdate.length() != 0
				&& latest_url.length() != 0) {
			String cViersion = null;
			String Current = null;
			int lateV = 0;
			int curV = 0;
			// If the current version is null or either string fails to parse, cViersion ends up
			// null and no dialog is shown.
			if (latestFw != null && latestFw.contains(".") && current_Fw != null) {
				cViersion = latestFw.replaceAll("\\.", "")
						.trim();
				Current = current_Fw.replaceAll("\\.", "")
						.trim();
				try {
					lateV = Integer.parseInt(cViersion);
					curV = Integer.parseInt(Current);
				} catch (NumberFormatException e) {
					cViersion = null;
				}

			}
			if (cViersion != null && lateV > curV) {
				// A force flag of "1" opens the update dialog every time. Otherwise the optional
				// prompt appears only if the device ID is not yet in the application-wide list,
				// and the ID is then added.
				if (forceUpdate.equals("1")) {
					upDateFw(latestFw, latest_url);
				} else {
					if (!MainApplication.mAuthDeviceUpdateList
							.contains(gid)) {
						ShowUpdateDevice();
						MainApplication.mAuthDeviceUpdateList
								.add(gid);
					}

				}
			}
		} else {
			 getLatestfw(gid, current_Fw);
		}

	}
	
	/***
	 * 判断用户是否固件版本最新，如果不是，弹框升级
	 */
	public void getLatestfw(final String deviceId,
			final String current_Fw) {
		String url = SystemUtility.getfwInfo(deviceId, current_Fw);
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		client.setSSLSocketFactory(sf);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				try {
					JSONObject jsonDeviceUpdate = new JSONObject(
							response);
					// The mcuFW value is itself a JSON string and is parsed a second time.
					String ret = jsonDeviceUpdate
							.getString("mcuFW");
					JSONObject jsonfwinfo = new JSONObject(ret);
					for (Iterator<?> it2 = jsonfwinfo.keys(); it2
							.hasNext();) {
						String Key = it2.next().toString();
						if (Key.equals("fwVer")) {
							latestFw = jsonfwinfo.getString(Key);
							// 服务器上最新固件版本
							mApp.getMemoryCache().set(
									deviceId + "fwVer",
									latestFw);
						} else if (Key.equals("summary")) {
							// The summary is read but not kept.
							jsonfwinfo.getString(Key);

						} else if (Key.equals("forceUpdate")) {
							// 是否强制升级
							forceUpdate = jsonfwinfo
									.getString(Key);
							mApp.getMemoryCache().set(
									deviceId + "forceUpdate",
									forceUpdate);
						} else if (Key.equals("url")) {
							latest_url = jsonfwinfo
									.getString(Key);
							// 服务器上最新固件url
							mApp.getMemoryCache().set(
									deviceId + "latest_url",
									latest_url);

						}
					}
				
					String cViersion = null;
					String Current = null;
					int lateV = 0;
					int curV = 0;
					if (latestFw != null && latestFw.contains(".") && current_Fw != null) {

						cViersion = latestFw.replaceAll("\\.", "")
								.trim();

						Current = current_Fw.replaceAll("\\.", "")
								.trim();
						if(cViersion == null || Current == null){
							return ;
						}
						lateV = Integer.parseInt(cViersion);
						curV = Integer.parseInt(Current);

					}
					// forceUpdate keeps its previous value when the reply has no forceUpdate key.
					if (cViersion != null && lateV > curV) {
						if (forceUpdate.equals("1")) {
							upDateFw(latestFw, latest_url);
						} else {
							if (!MainApplication.mAuthDeviceUpdateList
									.contains(deviceId)) {
								ShowUpdateDevice();
								MainApplication.mAuthDeviceUpdateList
										.add(deviceId);
							}

						}
					}

				} catch (NumberFormatException e) {

				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {// 获取失败

			}

		});
	}
	
	/**
	 * Forced-update dialog. Cancel stops playback and returns the current page to its idle look,
	 * as leaving a page does. Update stores the account and device ID in the application and opens
	 * IP116sMainActivity with the device ID as the updateDeviceID extra.
	 */
	private void upDateFw(String Lastfw, String Lateset_url) {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(mActivity,R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		final Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		final Button okButton = (Button) build
				.findViewById(R.id.custom_dialog_ok_1);
		final TextView prv_warning = (TextView) build
				.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build
				.findViewById(R.id.dialog_tv);
		cancelButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
		okButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
		okButton.setTextColor(mActivity.getResources().getColor(
				R.color.white));
		cancelButton.setTextColor(mActivity.getResources().getColor(
				R.color.h4_share_ac_text));
		okButton.setText(R.string.selnevik_update);
		cancelButton.setText(R.string.selnevik_cancle);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(R.string.selnevik_main_update);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NativeAgent.getInstance().stopPlayer();
				NativeAgent.getInstance().onDisConnect();
				isPlay = false;
				View view = mJazzy.findViewFromObject(mPosition);
				GLSurfaceView glsurface_gl = (GLSurfaceView) view
						.findViewById(R.id.aw1_main_glsurface_gl);
				ImageView play_imgb = (ImageView) view
						.findViewById(R.id.aw1_video_play_imgb);
				ProgressBar buffing_pBar = (ProgressBar) view
						.findViewById(R.id.aw1_video_buffing_pBar);
				RelativeLayout logo_rlt = (RelativeLayout) view
						.findViewById(R.id.aw1_video_logo_rlt);
				RelativeLayout rec_rlt = (RelativeLayout) view
						.findViewById(R.id.aw1_video_rec_rlt);
				TextView rectiming_tv = (TextView) view
						.findViewById(R.id.aw1_video_rectiming_tv);
				LinearLayout video_page_llt = (LinearLayout) view
						.findViewById(R.id.ip116s_video_page_llt);
				ImageView live_pic_imgb = (ImageView) view
						.findViewById(R.id.ip116s_live_pic_imgb);
				ProgressBar talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
				talk_loading.setVisibility(View.GONE);
				buffing_pBar.setVisibility(View.GONE);
				play_imgb.setVisibility(View.VISIBLE);
				video_page_llt.setVisibility(View.GONE);
				logo_rlt.setVisibility(View.GONE);
				rec_rlt.setVisibility(View.GONE);
				rectiming_tv.setVisibility(View.GONE);
				glsurface_gl.requestRender();
				String file = "live.png";
				String filepath = SystemUtility.getIP116sSnapshotPath(deviceid, file);
				File playfile = new File(filepath);
				if (playfile.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(filepath);
					live_pic_imgb.setBackground(new BitmapDrawable(
							bm));
					live_pic_imgb.setVisibility(View.VISIBLE);

				}
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Account ac = MainApplication.AccountManager.getAccount(deviceid);
				mApp.setIP116Account(ac);
				mApp.getCache().setIP116DeviceId(deviceid);
				Intent intent = new Intent(mActivity,IP116sMainActivity.class);
				intent.putExtra("updateDeviceID", deviceid);
				mActivity.startActivity(intent);
				build.dismiss();
			}
		});

	}
	
	// 非强制升级提示框
		private void ShowUpdateDevice() {
			if (build != null) {
				build.dismiss();
			}
			build = new Dialog(mActivity,R.style.dialog);
			build.show();
			Window window = build.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			window.setContentView(R.layout.selnevik_formatsd_device_update_dialog); 
			Button cancelButton = (Button) build
					.findViewById(R.id.custom_dialog_cancel_1);
			Button okButton = (Button) build
					.findViewById(R.id.custom_dialog_ok_1);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NativeAgent.getInstance().stopPlayer();
					NativeAgent.getInstance().onDisConnect();
					isPlay = false;
					View view = mJazzy.findViewFromObject(mPosition);
					GLSurfaceView glsurface_gl = (GLSurfaceView) view
							.findViewById(R.id.aw1_main_glsurface_gl);
					ImageView play_imgb = (ImageView) view
							.findViewById(R.id.aw1_video_play_imgb);
					ProgressBar buffing_pBar = (ProgressBar) view
							.findViewById(R.id.aw1_video_buffing_pBar);
					RelativeLayout logo_rlt = (RelativeLayout) view
							.findViewById(R.id.aw1_video_logo_rlt);
					RelativeLayout rec_rlt = (RelativeLayout) view
							.findViewById(R.id.aw1_video_rec_rlt);
					TextView rectiming_tv = (TextView) view
							.findViewById(R.id.aw1_video_rectiming_tv);
					LinearLayout video_page_llt = (LinearLayout) view
							.findViewById(R.id.ip116s_video_page_llt);
					ImageView live_pic_imgb = (ImageView) view
							.findViewById(R.id.ip116s_live_pic_imgb);
					ProgressBar talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
					talk_loading.setVisibility(View.GONE);
					buffing_pBar.setVisibility(View.GONE);
					play_imgb.setVisibility(View.VISIBLE);
					video_page_llt.setVisibility(View.GONE);
					logo_rlt.setVisibility(View.GONE);
					rec_rlt.setVisibility(View.GONE);
					rectiming_tv.setVisibility(View.GONE);
					glsurface_gl.requestRender();
					String file = "live.png";
					String filepath = SystemUtility.getIP116sSnapshotPath(deviceid, file);
					File playfile = new File(filepath);
					if (playfile.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(filepath);
						live_pic_imgb.setBackground(new BitmapDrawable(
								bm));
						live_pic_imgb.setVisibility(View.VISIBLE);
					}
					build.dismiss();
				}
			});
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Account ac = MainApplication.AccountManager.getAccount(deviceid);
					mApp.setIP116Account(ac);
					mApp.getCache().setIP116DeviceId(deviceid);
					Intent intent = new Intent(mActivity,IP116sMainActivity.class);
					intent.putExtra("updateDeviceID", deviceid);
					mActivity.startActivity(intent);
					build.dismiss();
				}
			});

		}
	
	/**
	 * Clears the remembered mode so the next setPrivMode call applies even an unchanged mode.
	 */
	public void initPrivMode() {
		last_priv_mode = "-1";
	}
	
	/**
	 * Connects only when a live page is current, using the device ID chosen last.
	 */
	public void connect() {
		if (mPosition > 0) {

			NativeAgent.getInstance().onConnect(deviceid);
		}
	}

	/**
	 * Native audio, player and connection are stopped only for a live page. Recording state and
	 * page views are left as they are.
	 */
	public void stopPlay() {
		last_priv_mode = "-1";
		isPlay = false;
		if (mPosition > 0) {
			NativeAgent.getInstance().onStopAudio();
			NativeAgent.getInstance().stopPlayer();
			NativeAgent.getInstance().onDisConnect();
		}
	}
	
	/**
	 * While playing, shows the spinner in place of the play button on the current page.
	 */
	public void showBuffing() {
		
		if (isPlay) {
			View view = mJazzy.findViewFromObject(mPosition);
			ImageView play_imgb = (ImageView) view
					.findViewById(R.id.aw1_video_play_imgb);
			ProgressBar buffing_pBar = (ProgressBar) view
					.findViewById(R.id.aw1_video_buffing_pBar);
			buffing_pBar.setVisibility(View.VISIBLE);
			play_imgb.setVisibility(View.GONE);
		}
	}

	/**
	 * Once frames arrive, the overlays are hidden and the current frame is saved as live.png in
	 * the device's snapshot folder; page changes and newly inflated pages show that file as their
	 * still picture.
	 */
	public void hideBuffing() {
		if (isPlay) {
			View view = mJazzy.findViewFromObject(mPosition);
			ImageView play_imgb = (ImageView) view
					.findViewById(R.id.aw1_video_play_imgb);
			ProgressBar buffing_pBar = (ProgressBar) view
					.findViewById(R.id.aw1_video_buffing_pBar);
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.aw1_video_logo_rlt);
			ImageView live_pic_imgb = (ImageView) view
					.findViewById(R.id.ip116s_live_pic_imgb);

			play_imgb.setVisibility(View.GONE);
			buffing_pBar.setVisibility(View.GONE);
			live_pic_imgb.setVisibility(View.GONE);
			String mDeviceid = mSensorList.get(mPosition);
			final String file = "live.png";
			String path = SystemUtility.getIP116sSnapshotPath(mDeviceid);
			NativeAgent.getInstance().snapshot(path,file);

		}
	}
	
	/**
	 * Applies a device privacy mode to the current page. It returns without changes for a null
	 * mode, the home page, a missing view or a mode equal to the last one applied.
	 */
	public void setPrivMode(String priv_mode, String date_format, String time) {
	
		if(priv_mode == null || mPosition < 1){
			return;
		}
		View view = mJazzy.findViewFromObject(mPosition);
		if(view == null){
			return;
		}
		TextView hint_tv = (TextView) view.findViewById(R.id.aw1_video_hint_tv);
		SwitchButton priv_sbtn = (SwitchButton)view.findViewById(R.id.aw1_home_priv_sbtn);
		LinearLayout video_page_llt = (LinearLayout)view.findViewById(R.id.ip116s_video_page_llt);
		if(hint_tv == null || last_priv_mode.equals(priv_mode)){
			return;
		}
		// The mode is remembered before the time text is built, so a later call with the same mode
		// but a new time returns early until initPrivMode or stopPlay clears it.
		last_priv_mode = priv_mode;
		if(priv_mode.equals("0")){
			hint_tv.setVisibility(View.GONE);
			priv_sbtn.setChecked(true);
		}else if(priv_mode.equals("1")){
			hint_tv.setVisibility(View.VISIBLE);
			priv_sbtn.setChecked(false);
			video_page_llt.setVisibility(View.GONE);

			if(date_format.isEmpty() || time.isEmpty()){
				return;
			}
			
			// date_format must be "0", "1" or "2" to index the pattern array. time is in seconds
			// and multiplied by 1000, so "90" becomes 90000 ms, and it is formatted in GMT+0 under
			// the hint text.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormate[Integer.valueOf(date_format)]);
			//时区为GMT+0
			TimeZone tzone = TimeZone.getTimeZone("GMT+0");
			sdf.setTimeZone(tzone);
			//设备为秒单位
			Date date = new Date(Long.valueOf(time).longValue() * 1000);
			//转换为特定时区时间
			String result = sdf.format(date);
			hint_tv.setText(mActivity.getString(R.string.ip116s_live_camera_hint)+"\n"+result);
		}
		
	}
																					
}
