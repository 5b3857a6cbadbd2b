/*
 * Runs a four-step setup guide on one screen, with the current page held in the static pageCount.
 * Page 1 plays a streamed installation video through SimplePlayer. Pages 2 and 3 show images and
 * an animation, and page 4 checks whether the phone joined the device's own Wi-Fi. From page 4 the
 * user is sent to system settings with isSetAp set. onResume then polls the SSID through the
 * handler's SET_AP_WIFI message and sets the static AP to 1 on success or 2 on failure. The next
 * buttons hand over to DB20APWifiFragment only when AP is 1. The statics AP, isSetAp and pageCount
 * outlive this instance, so every exit path resets them.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.NativeAgent;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.db20.activity.DB20APWifiActivity.OnBackClickListener;
import com.selnevik.db20.bean.SimplePlayer;
import com.selnevik.utils.Log;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DB20APGuideFragment extends Fragment implements
		OnClickListener {
	private View view;
	private ImageView ip116s_process_page_imgv;
	private ImageView ip116s_process_imgv;
	private TextView ip116s_process_tv;
	private ProgressBar ip116_ap_connecting_pbar;
	private RelativeLayout ip116_process_ly1, ip116_process_ly2;
	private Button ip116s_next_btn, ip116s_back_btn, ip116s_next_btn2;
	private FragmentManager fragmentManager;
	private static final Log LOG = Log.getLog();
	private ImageView progress_back;
	/**
	 * Set true just before the user is sent to system settings; onResume reads it to start the
	 * SSID polling when the user comes back.
	 */
	public static boolean isSetAp = false;
	/**
	 * Current page from 1 to 4; onClick and back() read it to choose the previous or next page.
	 */
	public static int pageCount = 1;
	/**
	 * 0 at start and after exit, 1 once the SSID matched, 2 after polling gave up; onResume also
	 * jumps to page 4 when it is -1.
	 */
	public static int AP = 0;

	private WifiManager wifiManager;
	private DB20APWifiActivity apActivity;
	private boolean isAp = false;
	/**
	 * Number of SSID checks already done; SET_AP_WIFI stops retrying once it reaches 2.
	 */
	private int count = 0;
	/**
	 * Matched as a prefix of the connected SSID, so suffixed names also pass.
	 */
	private static final String wifi_name = "Smart Video Doorbell";

	private ImageView play_iv,play_buffer_iv ;
	/**
	 * Never reassigned in this class, so page 1 always shows the video block instead of the plain
	 * step-1 text.
	 */
	private boolean useVideoOrNot = true;
	private Dialog build;
	private SurfaceView play_sv;
	private RelativeLayout play_rl;
	private SimplePlayer player;
	private ProgressBar buffer_pb;
	private Bitmap bitmap;
	private Timer mTimer;//计时器
	/**
	 * Set by onPrepared; until then the play button does nothing and START_PLAY keeps re-queueing
	 * itself.
	 */
	private boolean isPrepare = false;
	private boolean isPlay = false;
	private boolean play_complete;
	private TextView current_time_tv,max_time_tv;
	private ImageButton play;
	private RelativeLayout bottom_rl;
	private SeekBar seekBar;
	private int maxTime;
	private String url = SystemUtility.reach("http://video.example/EN_Doorbell_Installation_Video.mp4");
	private boolean isStop = false;
	/**
	 * True while the user drags the seek bar, so timer ticks don't overwrite the thumb position.
	 */
	private boolean isSeeking;
	/**
	 * Position from the previous timer tick; the next tick compares against it to detect stalled
	 * playback.
	 */
	private int currentTime =0;
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears a true value left by an earlier instance, so a fresh screen does not start
		// polling in onResume.
		isSetAp = false;
	}
	
	/**
	 * Runs every 200 ms on the Timer thread. TextView updates go through handler because views
	 * must be touched on the UI thread. A TimerTask can be scheduled only once, so onPrepared
	 * schedules a fresh TimerTask that runs this one, only while mTimer is null.
	 */
	private TimerTask mTimerTask = new TimerTask() {  
        @Override  
        public void run() {  
            if(isStop || isSeeking) {  
                return;  
            }  
            if(isPlay){
	            int position = player.getCurrentPosition();
	            // currentTime still holds the value from 200 ms earlier, because it is reassigned
	            // only below. For example, reading 4200 twice in a row while isPlay means playback
	            // stalled, so the spinner is shown.
	            if(position == currentTime){
	            	handler.sendEmptyMessage(SHOW_BUFFER);
	            }else{
	            	handler.sendEmptyMessage(HIDE_BUFFER);
	            }
            }
            currentTime = player.getCurrentPosition();  
            Log.e("tag", "...currentTiem === "+currentTime);
            if(player.isPlaying()){  
                play_complete = false;  
            }  
            // The time label and seek bar move only while play_complete is false, and playing
            // always clears it.
            if (!play_complete){  
                handler.sendEmptyMessage(UPDATE_TIME);  
                seekBar.setProgress(currentTime);  
            }  
        }  
    };  

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_process_guide, null);
		fragmentManager = getActivity().getSupportFragmentManager();
		// Cast requires the host to be DB20APWifiActivity; it supplies the back-key hook and is
		// finished on exit.
		apActivity = (DB20APWifiActivity) getActivity();
		initFindById();
		return view;
	}

	private void initFindById() {
		play_iv = (ImageView) view.findViewById(R.id.db20_ap_play_iv);
		play_buffer_iv = (ImageView) view.findViewById(R.id.db20_ap_buffer_iv);
		play_rl = (RelativeLayout) view.findViewById(R.id.db20_ap_video_rl);
		play_sv = (SurfaceView) view.findViewById(R.id.db20_ap_wifi_sv);
		buffer_pb = (ProgressBar) view.findViewById(R.id.db20_ap_play_pb);
		play = (ImageButton) view.findViewById(R.id.db20_video_start);
		play.setColorFilter(getResources().getColor(R.color.db20_blue));
		current_time_tv = (TextView) view.findViewById(R.id.db20_video_txt_current_time);
		max_time_tv = (TextView) view.findViewById(R.id.db20_video_txt_max_time);
		bottom_rl = (RelativeLayout) view.findViewById(R.id.db20_video_relative_buttom);
		// The control bar stays hidden until play() shows it.
		bottom_rl.setVisibility(View.GONE);
		seekBar = (SeekBar) view.findViewById(R.id.db20_seekbar);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		play.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps before preparation finishes are ignored rather than queued.
				if(isPrepare){
					if(isPlay){
						stopPlay();
					}else{
						play();
					}
				}
			}
			
		});
		
		handler.post(new Runnable(){
			@Override
			public void run() {
			}
		});
		// Grabs the first sync frame at time 0 as a poster image, off the UI thread because
		// setDataSource on a URL does network I/O.
		new Thread(new Runnable(){

			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
		            retriever.setDataSource(url, new HashMap());
		            bitmap = retriever.getFrameAtTime(0,MediaMetadataRetriever.OPTION_NEXT_SYNC);
		            // The fragment may be detached by the time the frame arrives, and then no UI
		            // update is attempted.
		            if(getActivity() != null){
		            	getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {
								if(bitmap != null){
									play_buffer_iv.setImageBitmap(bitmap);
								}
				            	
							}
			            	
			            });
		            }
				} catch (Exception e) {
		            e.printStackTrace();
		        } finally {
		        	try {
		        		// The retriever is released whether or not extraction failed, and release
		        		// errors are ignored.
		        		retriever.release();
		        	} catch (Exception e) {
		        	}
		        }
				 
			}
			
		}).start();
		
		player = new SimplePlayer(getContext(),play_sv,url);
		player.setSimplePlayCallback(new SimplePlayer.SimplePlayCallback(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				LOG.e("onCompletion.......................");
				// Restores the idle look: the play overlay is shown and the control bar is hidden.
				isPlay = false;
				play_iv.setVisibility(View.VISIBLE);
				bottom_rl.setVisibility(View.GONE);
				play.setImageResource(R.drawable.pt180_ic_24hour_play);
			}

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}

			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrepare = true;
				// The seek bar max equals the duration and progress is set from
				// getCurrentPosition, so bar units and player units are the same.
				maxTime = player.getDuration();
				String max_time = player.time2String(maxTime);
				max_time_tv.setText(max_time);
				seekBar.setMax(maxTime); 
				 // The null check stops a second onPrepared from starting another 200 ms timer.
				 if(mTimer == null){  
			            mTimer = new Timer();  
			            isStop = false;  
			            mTimer.schedule(new TimerTask() {
			            	@Override
			            	public void run() {
			            		mTimerTask.run();
			            	}
			            }, 0, 200);  
			        }
				seekBar.setEnabled(true); 
	            play.setEnabled(true);
				
			}
			
		});
		
		play_iv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				play();
			}
		});
		
		// Tapping the video surface stops playback only when it is playing.
		play_sv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isPlay)
					stopPlay();
			}
			
		});
		
		ip116s_process_page_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_imgv);
		ip116s_process_tv = (TextView) view
				.findViewById(R.id.ip116s_process_tv);
		ip116_process_ly1 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly1);
		ip116_process_ly2 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly2);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		ip116s_back_btn = (Button) view.findViewById(R.id.ip116s_back_btn);
		ip116s_next_btn2 = (Button) view.findViewById(R.id.ip116s_next_btn2);
		progress_back = (ImageView) view.findViewById(R.id.process_back);
		ip116_process_ly1.setVisibility(View.VISIBLE);
		ip116_ap_connecting_pbar = (ProgressBar) view
				.findViewById(R.id.ip116_ap_connecting_pbar);
		ip116_process_ly2.setVisibility(View.GONE);
		ip116s_next_btn.setOnClickListener(this);
		ip116s_back_btn.setOnClickListener(this);
		ip116s_next_btn2.setOnClickListener(this);
		// Always starts on page 1, which resets the static pageCount left by any earlier run.
		setCurrentPage1();
		// Resets the static AP and isSetAp before finishing, so the next launch starts
		// unconnected.
		progress_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AP = 0;
				isSetAp = false;
				apActivity.finish();
			}
		});
		// The hardware back key steps back one page, and leaves only from page 1.
		apActivity.setOnBackClickListener(new OnBackClickListener(){
			@Override
			public boolean onBack() {
				back();
				return true;
			}
		});
	}
	
	/**
	 * Shows the spinner and controls at once; START_PLAY does the actual start whenever
	 * preparation is done.
	 */
	private void play(){
		play_iv.setVisibility(View.GONE);
		buffer_pb.setVisibility(View.VISIBLE);
		bottom_rl.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(START_PLAY);
	}
	
	/**
	 * isPlay is cleared first, so the timer task stops comparing positions for the stall spinner.
	 */
	private void stopPlay(){
		isPlay = false;
		player.stopPlay();
		play_iv.setVisibility(View.VISIBLE);
		bottom_rl.setVisibility(View.GONE);
		buffer_pb.setVisibility(View.GONE);
		play.setImageResource(R.drawable.pt180_ic_24hour_play);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user returned from settings. Page 4 is shown with a spinner and the first SSID check
		// comes after 1 s. Because count starts at 1, two failed checks (count 1→2, then 2) end in
		// AP = 2 about 2 s later.
		if (isSetAp) {
			setCurrentPage4();
			count = 1;
			ip116_ap_connecting_pbar.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
		}
		if (AP == -1) {
			setCurrentPage4();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_next_btn:
			// Both ifs are checked independently: page 1 advances to page 2, and a confirmed AP =
			// 1 also leaves the guide at once.
			if (pageCount == 1) {
				setCurrentPage2();
			}
			if (AP == 1) {
				// isStop is set before cancel, so a tick already running returns early instead of
				// touching the player.
				isStop = true;
				 if(mTimer != null){  
				        mTimer.cancel();  
				        mTimer = null; 
				 }
				TimeZone tz = TimeZone.getDefault();
				String timeZoneID = tz.getID();
				// Sends the phone's default time-zone ID with "device_ap_all" before the Wi-Fi
				// fragment replaces this one on the back stack.
				NativeAgent.getInstance().getWifiAndSetTimeZone(
						"device_ap_all", timeZoneID);
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.ip116s_ap_wifi_content,
						new DB20APWifiFragment());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
			break;
		// Same page steps as back(), except that page 1 does not exit here.
		case R.id.ip116s_back_btn:
			if (pageCount == 3) {
				setCurrentPage2();
			} else if (pageCount == 4) {
				setCurrentPage3();
			} else if (pageCount == 2) {
				setCurrentPage1();
			}
			break;
		// Advances 2→3→4. On page 4 it either proceeds when AP is 1, or disconnects NativeAgent
		// and opens system settings with isSetAp set, so onResume polls on return.
		case R.id.ip116s_next_btn2:
			if (pageCount == 2) {
				setCurrentPage3();
			} else if (pageCount == 3) {
				setCurrentPage4();
			} else if (pageCount == 4) {
				if (AP == 1) {
					TimeZone tz = TimeZone.getDefault();
					String timeZoneID = tz.getID();
					NativeAgent
							.getInstance()
							.getWifiAndSetTimeZone(
									"device_ap_all",
									timeZoneID);
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.replace(R.id.ip116s_ap_wifi_content,
							new DB20APWifiFragment());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				} else {
					NativeAgent.getInstance().onDisConnect();
					count = 0;
					isSetAp = true;
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			}
			break;
		default:
			break;
		}
	}

	private void setCurrentPage1() {
		pageCount = 1;
		ip116_process_ly1.setVisibility(View.VISIBLE);
		ip116_process_ly2.setVisibility(View.GONE);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step01);
		ip116s_process_imgv.setBackground(null);
		// With the video variant, the step image is hidden and the player area is shown in its
		// place.
		if (!useVideoOrNot) {
			ip116s_process_tv.setText(R.string.db20_ap_wifi_step1);
		} else {
			ip116s_process_tv.setText(R.string.db20_ap_wifi_step1_1);
			ip116s_process_imgv.setVisibility(View.GONE);
			initPlayView();
		}
	}
	
	private void initPlayView(){
		play_rl.setVisibility(View.VISIBLE);
		play_iv.setVisibility(View.VISIBLE);
		buffer_pb.setVisibility(View.GONE);
	}

	/**
	 * Also hides the player area, because page 4 can be reached from onResume without passing page
	 * 2.
	 */
	private void setCurrentPage4() {
		pageCount = 4;
		ip116_process_ly1.setVisibility(View.GONE);
		ip116_process_ly2.setVisibility(View.VISIBLE);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step04);
		ip116s_process_tv.setText(R.string.db20_ap_wifi_step4);
		ip116s_process_tv.setGravity(Gravity.LEFT);
		ip116s_process_imgv.setBackground(null);
		ip116s_process_imgv.setImageResource(R.drawable.de20_cofiguration_04);
		ip116s_process_imgv.setVisibility(View.VISIBLE);
		play_rl.setVisibility(View.GONE);
	}

	/**
	 * startAnim casts the image's drawable, so db20_wifi_cofig3_anim must stay an
	 * AnimationDrawable.
	 */
	private void setCurrentPage3() {
		pageCount = 3;
		ip116_process_ly1.setVisibility(View.GONE);
		ip116_process_ly2.setVisibility(View.VISIBLE);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step03);
		ip116s_process_tv.setText(R.string.db20_ap_wifi_step3);
		ip116s_process_tv.setGravity(Gravity.CENTER);
		ip116s_process_imgv
				.setBackgroundResource(R.drawable.de20_cofiguration_03_back);
		ip116s_process_imgv.setImageResource(R.drawable.db20_wifi_cofig3_anim);
		startAnim();
	}

	private void startAnim() {
		AnimationDrawable anim = (AnimationDrawable) ip116s_process_imgv
				.getDrawable();
		anim.start();
	}

	/**
	 * Leaving page 1 stops the video when it is playing, so it does not keep playing behind the
	 * step images.
	 */
	private void setCurrentPage2() {
		pageCount = 2;
		ip116_process_ly1.setVisibility(View.GONE);
		ip116_process_ly2.setVisibility(View.VISIBLE);
		ip116s_process_tv.setText(R.string.db20_ap_wifi_step2);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step02);
		ip116s_process_imgv.setBackground(null);
		ip116s_process_imgv.setImageResource(R.drawable.de20_cofiguration_02);
		ip116s_process_imgv.setVisibility(View.VISIBLE);
		play_rl.setVisibility(View.GONE);
		if(isPlay){
			stopPlay();
		}
	}

	/**
	 * Any earlier dialog is dismissed first, so at most one is on screen. OK sends the user back
	 * to settings for another polling round, and Cancel leaves page 4 as it is.
	 */
	private void showWifiConfigFailBuild() {
		if (getActivity() == null) {
			return;
		}
		if (build != null) {
			build.dismiss();
			build = null;
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.setCanceledOnTouchOutside(true);
		build.show();

		Window window = build.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		window.setContentView(R.layout.db20_ap_fail_connection);
		Button okButton = (Button) build.findViewById(R.id.prv_dialog_ok);
		((TextView) build.findViewById(R.id.dialog_tv))
				.setText(R.string.db20_ap_wifi_fail_connection);
		okButton.setText(R.string.selnevik_ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
				count = 0;
				isSetAp = true;
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
		Button cancelButton = (Button) build.findViewById(R.id.prv_dialog_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	/**
	 * Message codes for handler: one for SSID polling and four for video playback.
	 */
	private static final int SET_AP_WIFI = 1;
	private static final int START_PLAY = 10;
	private static final int UPDATE_TIME = 11;
	private static final int SHOW_BUFFER = 12;
	private static final int HIDE_BUFFER = 13;
	/**
	 * Built without a Looper argument, so it runs on the thread that created the fragment; the
	 * Timer thread and click paths route view changes through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_AP_WIFI:
				if (CheckCurrentSSID()) {
					AP = 1;
					// Drops any SET_AP_WIFI still queued, so a success is not followed by another
					// check.
					handler.removeMessages(SET_AP_WIFI);
					ip116s_process_tv.setText(R.string.db20_ap_wifi_step4_1);
					ip116_ap_connecting_pbar.setVisibility(View.GONE);
					ip116_process_ly1.setVisibility(View.VISIBLE);
				} else {
					if (count < 2) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						AP = 2;
						ip116_ap_connecting_pbar.setVisibility(View.GONE);
						ip116_process_ly2.setVisibility(View.VISIBLE);
						showWifiConfigFailBuild();
					}
				}
				break;
			case START_PLAY:
				LOG.e("isPrepare............... "+isPrepare);
				if(isPrepare){
					player.play();
					isPlay = true;
					play_buffer_iv.setVisibility(View.GONE);
					play.setImageResource(R.drawable.pt180_ic_24hour_stop);
				}else{
					// Retries every 300 ms with no limit until onPrepared sets isPrepare.
					handler.sendEmptyMessageDelayed(START_PLAY, 300);
				}
				break;
			case UPDATE_TIME:  
                current_time_tv.setText(player.time2String(currentTime));  
                break;
            case SHOW_BUFFER:
            	buffer_pb.setVisibility(View.VISIBLE);
            	break;
            case HIDE_BUFFER:
            	buffer_pb.setVisibility(View.GONE);
            	break;
            default: break;
			}
		}
	};
	
    private OnSeekBarChangeListener onSeekBarChangeListener=new OnSeekBarChangeListener() {  
    	  
        @Override  
        public void onStopTrackingTouch(SeekBar seekBar) {  
        	isSeeking = false;
            // When not playing, the player is started before seeking; isPlay is not changed here.
            if(player.isPlaying()) {  
                player.seekTo(seekBar.getProgress());     
            }else{
            	player.start();
            	player.seekTo(seekBar.getProgress());
            }
        }  
          
        @Override  
        public void onStartTrackingTouch(SeekBar seekBar){  
        	isSeeking = true;
        }  
          
        @Override  
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){  
        }  
    };
	
	/**
	 * Returns true only when a network is connected, Wi-Fi is on, and the SSID, with quotes turned
	 * to spaces and trimmed, starts with wifi_name. For example, "\"Smart Video Doorbell-02\""
	 * matches. Any exception yields false.
	 */
	private boolean CheckCurrentSSID() {
		try {
			wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (isNetworkAvailable() &&
				wifiManager.isWifiEnabled()) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String current_SSID = wifiInfo.getSSID();
				if (current_SSID != null) {
					// the SSID may be reported wrapped in quotes
					String unquoted_SSID = current_SSID.replace('"', ' ');
					if (unquoted_SSID != null) {
						current_SSID = unquoted_SSID.trim();
					}
					if (current_SSID.indexOf(wifi_name) == 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * False when there is no active network, when it is not connected, or when the lookup throws.
	 */
	private boolean isNetworkAvailable() {
		boolean bAvailable = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				bAvailable = true;
			}
		} catch (Exception e) {
		}
		return bAvailable;
	}
	
	/**
	 * Steps 4→3→2→1; on page 1 it resets the statics and finishes the activity. It returns true in
	 * every case.
	 */
	public boolean back(){
		if (pageCount == 4) {
			setCurrentPage3();
		} else if (pageCount == 3) {
			setCurrentPage2();
		} else if (pageCount == 2) {
			setCurrentPage1();
		} else if(pageCount == 1){
			AP = 0;
			isSetAp = false;
			apActivity.finish();
		}
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops playback and closes the failure dialog when the screen is no longer visible.
		if(isPlay){
			stopPlay();
		}
		if(build != null){
			build.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isStop is set before cancel for the same reason as in onClick. Clearing the handler
		// keeps queued SSID checks and START_PLAY retries from running after destroy.
		isStop = true;
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		handler.removeCallbacksAndMessages(null);
		if(player != null){
			player.release();
		}
	}

}
