/*
 * Runs the live-view screen for one camera, whose device id comes from the app cache. A
 * GLSurfaceView is handed to NativeAgent, which plays the stream, takes snapshots, records and
 * runs two-way audio. The talk, mute, snapshot and record buttons exist once per orientation and
 * share one listener each; all of them check isPlayStatus, and a server-sent forceUpdate of "1"
 * makes them reopen the firmware dialog instead. Touches on the video drive pinch zoom, panning
 * and zoom reset through GLRenderer.zoom. Event-bus callbacks registered in onCreate refresh
 * buffering, online and privacy state, and onStop tears playback down.
 */
package com.selnevik.ip116.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.EventMessage;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;
import com.selnevik.utils.MyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch listener for the video surface and as the GestureDetector's listener.
 * onTouch hands each event to the detector first, and onScroll is where panning happens. onClick
 * overrides the base fragment's handler and serves the title bar, the pop-up menu items, the play
 * button and the settings icon.
 */
public class IP116sLiveVideoFragment extends IP116sSettingBaseFragment implements  View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final Log LOG = Log.getLog();
    private GLSurfaceView glsurface_gl;
    private TextView scale_tv, rectiming_tv, hint_tv, name_tv;
    private ImageView play_imgb, ip116_live_pir_imgv, set_imgv, record_imgv, snapshot_imgv, audio_imgv, mic_imgv, micCross_imgv, snapshotCross_imgv, recordCross_imgv,
            title_logo_imgv, audioCross_imgv, logo_rlt, live_pic_imgb, replay_imgv, history_imgv;
    private RelativeLayout fullvideo_rlt, rec_rlt, scale_rlt, Cross_rlt, priv_name_rlt;
    private ImageButton actionBack, actionRightEdit, actionWifi;
    private LinearLayout cross_ll, page_llt;
    private View view, top_v, clickback_v,mTitleMenuView;
    private ProgressBar buffing_pBar;
    protected View talk_loading;
    private SwitchButton priv_sbtn;
    private TextView hold_talk_tv, hold_talk_cross;
    /**
     * wmWidth and wmHeight hold the raw display size, and mAViewWidth and mAViewHeight hold the
     * video box size derived from it in initVideoWindowLayout; onScroll divides drag distances by
     * the box size. count tracks releases within the current pair, and cross_left is the landscape
     * toolbar's left edge.
     */
    private int wmWidth, wmHeight, cross_left, count, mAViewHeight, mAViewWidth;
    /**
     * Timestamps in milliseconds of the first and second release of a pair, compared against 500
     * ms to detect a double release that resets the zoom.
     */
    private long secClick, firClick;
    private FragmentManager ftm;
    private MemoryCache mMemoryCache;
    /**
     * Every gesture callback in this class returns false, so the detector reports events as
     * unhandled and onTouch still runs its own zoom and release logic. onScroll is still invoked
     * during drags, and that is where panning is applied.
     */
    private GestureDetector detector = new GestureDetector(this);
    /**
     * isPlayStatus gates every toolbar action and is cleared on resume until play is tapped.
     * audioIsClick true means playback audio is unmuted. isLongPressMode marks a running
     * hold-to-talk session. Translate marks a one-finger drag since the last release. isVisible
     * decides whether the next landscape tap shows or hides the toolbar.
     */
    private boolean zoom_picture = false, isPlayStatus = true, isCrossScreen = false, isVisible = true, isStartRecord = false, audioIsClick = false, isLongPressMode = false, Translate = false,
            is_mic = false, isClosed = false;
    /**
     * Time of the last ACTION_DOWN; a release within 100 ms of it counts as a tap that toggles the
     * landscape toolbar.
     */
    private long t0 = 0 ;
    /**
     * Pan offsets captured when one finger goes down. onScroll adds each drag to them, so
     * successive drags accumulate instead of restarting from the centre.
     */
    private float downTranslationX, downTranslationY;
    private String recordDate, Current, deviceId;
    /**
     * Monitor for starting and stopping a recording in record_oClickListener, so the start and
     * stop branches never interleave.
     */
    private  byte[] lock = new byte[0] ;
    private  byte[] lockShoot = new byte[100] ;
    /**
     * Zoom factor sent to GLRenderer. It starts at 1.0, pinching changes it by 2% per move event,
     * it falls back to 1.0 on a double release or on stop, and pinch growth stops once it reaches
     * SCALE_MAX.
     */
    private float currentRatio = 1.0f;
    /**
     * Pan offsets in the renderer's normalised units, where 2.0 spans the whole view. onScroll
     * clamps each axis to ±(currentRatio − 1); at 3x, for example, the limit is ±2.0.
     */
    private float translationY = 0.0f;
    private float translationX = 0.0f;
    private float maxTranslationX = 0.0f, maxTranslationY = 0.0f;
    /**
     * recordNum counts one-second timer ticks of the current recording and decides whether a
     * stopped clip is short enough to delete. zoomDis is the finger distance in pixels at the
     * previous pinch event.
     */
    private int recordNum = 0, zoomDis;
    private Timer timer;
    private PopupWindow popupWindow;
    /**
     * Indexed by the cached date_format value, so "0", "1" and "2" select year-first, month-first
     * and day-first layouts for the privacy-mode timestamp.
     */
    private String[] dateFormate = new String[]{"yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"};
    /**
     * Results of the firmware lookup in getLatestfw. forceUpdate starts as "0", and once it
     * becomes "1" most controls open the update dialog instead of acting. current_Fw is the
     * firmware version read from the memory cache.
     */
    private String latest_url,current_Fw = null,forceUpdate = "0",latestFw = null;
    /**
     * build holds the dialog opened by upDateFw or ShowUpdateDevice; each of them dismisses the
     * previous one first, so at most one of them is open. showShare is dismissed and cleared in
     * onStop.
     */
    private Dialog build,showShare;
    /**
     * Set in onStop and cleared in onResume; a firmware response arriving after the fragment
     * stopped is ignored.
     */
    private boolean isOnStop = false;
    private static final float SCALE_MID = 1.0f;
    private static final float SCALE_MAX = 10f;

    /**
     * Message codes for the handler field: SHOW_BUFFERING shows the spinner, and HIDE_BUFFERING
     * hides the spinner, the play button and the still preview.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    private static final int GET_DISPLAYMODE = 3;
    /**
     * Starts hold-to-talk once the mic button has been held for 800 ms. It mutes the playback
     * audio, starts the microphone through NativeAgent and shows the talk spinner. audioIsClick is
     * set to true so that the sound button state matches what endTalk restores when the press
     * ends.
     */
    private Runnable two_way_speaker = new Runnable() {
        @Override
        public void run() {
            isLongPressMode = true;
            // In landscape the requested orientation is set back to unspecified while talking.
            if(isCrossScreen){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            talk_loading.setVisibility(View.VISIBLE);
            hold_talk_tv.setVisibility(View.GONE);
            hold_talk_cross.setVisibility(View.GONE);
            audioIsClick = true;
            audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
            audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
            NativeAgent.getInstance().setAudioMute(1);
            NativeAgent.getInstance().onStartAudio();
        }
    };
    /**
     * Hold-to-talk for both mic buttons. Pressing schedules two_way_speaker; releasing or
     * cancelling removes it and calls endTalk. A release at 500 ms therefore never starts audio,
     * and endTalk does nothing because isLongPressMode is still false. Returning true keeps the
     * rest of the gesture coming to this listener. The early false returns make the view stop
     * delivering that gesture here.
     */
    View.OnTouchListener mic_onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While an update is forced, any touch reopens the update dialog and nothing else
            // happens.
            if (forceUpdate != null && forceUpdate.equals("1")) {
                upDateFw(latestFw,latest_url);
                return false;
            }
            if(!isPlayStatus){
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handler.postDelayed(two_way_speaker, 800);
                mic_imgv.setImageResource(R.drawable.ip116_btn_mic_pre);
                micCross_imgv.setImageResource(R.drawable.ip116_btn_mic_pre);
                // The hint appears under the portrait toolbar or beside the landscape one,
                // depending on the current orientation.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    hold_talk_tv.setVisibility(View.VISIBLE);
                }else{
                    hold_talk_cross.setVisibility(View.VISIBLE);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL) {
                hold_talk_tv.setVisibility(View.GONE);
                handler.removeCallbacks(two_way_speaker);
                endTalk();
                mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
                micCross_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
                // Both hints and the spinner are hidden on release whether or not talking had
                // started.
                talk_loading.setVisibility(View.GONE);

                hold_talk_cross.setVisibility(View.GONE);
            }
            return true;
        }
    };
    /**
     * Toggles the microphone on each click. is_mic records whether NativeAgent audio input was
     * started, so the next click does the opposite. onResume sets is_mic back to false.
     */
    View.OnClickListener mic_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (forceUpdate != null && forceUpdate.equals("1")) {
                upDateFw(latestFw,latest_url);
                return;
            }
            if(isPlayStatus){
                if (is_mic) {
                    NativeAgent.getInstance().onStopAudio();
                    mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
                    mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
                } else {
                    NativeAgent.getInstance().onStartAudio();
                    mic_imgv.setImageResource(R.drawable.ip116_btn_mic_pre);
                    micCross_imgv.setImageResource(R.drawable.ip116_btn_mic_pre);
                }
                is_mic = !is_mic;
            }
        }
    };
    /**
     * Shared by both sound buttons. audioIsClick true means sound is currently on, so a click
     * mutes (setAudioMute(1)) and flips the flag. A click while not playing changes nothing.
     */
    View.OnClickListener audio_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (forceUpdate != null && forceUpdate.equals("1")) {
                upDateFw(latestFw,latest_url);
                return;
            }
            if(isPlayStatus){
                if (audioIsClick) {
                    audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
                    audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
                    NativeAgent.getInstance().setAudioMute(1);
                } else {
                    audio_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
                    audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
                    NativeAgent.getInstance().setAudioMute(0);
                }
                audioIsClick = !audioIsClick;
            }

        }
    };

    /**
     * Saves a still of the current frame into the device's snapshot folder. The native snapshot
     * runs on a new thread so the click returns at once. clickback_v fades from 30% opacity to
     * nothing over 300 ms as a visual flash. Capture() is then called on the UI thread.
     */
    View.OnClickListener snapshot_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (forceUpdate != null && forceUpdate.equals("1")) {
                upDateFw(latestFw,latest_url);
                return;
            }
            // Nothing is captured before playback has started or while isClosed is set.
            if(!isPlayStatus||isClosed){
                return;
            }
            synchronized (lockShoot) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file name has one-second resolution, so two snapshots within the
                        // same second get the same name.
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                        String date = sDateFormat.format(new Date());
                        String file = SystemUtility.PIC_FILE_NAME + date + ".png";
                        String path = SystemUtility.getIP116sSnapshotPath(deviceId);
                        NativeAgent.getInstance().snapshot(path, file);

                    }
                }).start();
            }

            ObjectAnimator animator = ObjectAnimator.ofFloat(clickback_v,"alpha",0.3f,0f);
            animator.setDuration(300);
            animator.start();

            Capture();
        }
    };

    /**
     * Toggles recording for both record buttons. In the normal branch, start and stop happen under
     * lock. Starting saves a PNG thumbnail and an MP4 under the same timestamped base name, then a
     * one-second timer updates the elapsed-time label. When isClosed is set, a running recording
     * is only stopped.
     */
    View.OnClickListener record_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (forceUpdate != null && forceUpdate.equals("1")) {
                upDateFw(latestFw,latest_url);
                return;
            }
            if(!isPlayStatus){
                return;
            }
            if(isClosed){

                // A clip stopped before the fourth timer tick, roughly three seconds, is deleted
                // together with its thumbnail, since both share recordDate in their names.
                if(recordDate!=null && recordNum <4){
                    String file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
                    String fileName = SystemUtility.getIP116sRecordPath(deviceId,file);
                    SystemUtility.deleteFile(new File(fileName));

                    String reordfile = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
                    String fileName2 = SystemUtility.getIP116sRecordPath(deviceId,reordfile);
                    SystemUtility.deleteFile(new File(fileName2));
                }
                if (isStartRecord) {
                    record_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
                    recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
                    if (timer != null) {
                        timer.cancel();
                    }
                    rec_rlt.setVisibility(View.GONE);
                    isStartRecord = false;
                    NativeAgent.getInstance().stopSave();

                }

            }
            else {
                synchronized (lock) {
                    if (!isStartRecord) {
                        // recordDate is kept after recording so that stopping, here or in onStop,
                        // can find the clip's files by name.
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                        recordDate = sDateFormat.format(new Date());

                        String path = SystemUtility.getIP116sRecordPath(deviceId);
                        String snapshot_file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
                        // The thumbnail is taken before saving starts and stored beside the video
                        // with the same base name and a .png extension.
                        NativeAgent.getInstance().snapshot(path, snapshot_file);

                        String file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
                        // Reset before the timer starts. The first tick fires immediately, shows
                        // num2time(0) and moves the count to 1, so after three more seconds
                        // recordNum is 4 and the clip is kept.
                        recordNum = 0;

                        NativeAgent.getInstance().startSave(path, file);
                        isStartRecord = true;
                        recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_pre);
                        record_imgv.setImageResource(R.drawable.ip116_btn_video_pre);

                        // Timer(true) runs on a daemon thread. Ticks run there and post the label
                        // update to the UI thread, and a tick that arrives after stop does nothing
                        // because isStartRecord is false.
                        timer = new Timer(true);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isStartRecord) {
                                            String time = MyUtil.num2time(recordNum);
                                            LOG.i("recording-time:" + time);
                                            recordNum++;
                                            rectiming_tv.setText("" + time);

                                        }
                                    }
                                });
                            }
                        }, 0, 1000);
                        // The recording indicator with its elapsed time appears only once saving
                        // has begun.
                        rec_rlt.setVisibility(View.VISIBLE);
                    } else {
                        rec_rlt.setVisibility(View.GONE);
                        record_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
                        recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
                        // This branch is only reached after a start has created the timer, so it
                        // is non-null here.
                        timer.cancel();
                        isStartRecord = false;
                        NativeAgent.getInstance().stopSave();
                    }
                }



            }



        }
    };
    /**
     * Registers on the app's event bus so that the onEventMainThread handlers below receive posted
     * events. Registration lasts until onDestroy, which spans stops and restarts of the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMemoryCache = mApp.getMemoryCache();
        ftm = getActivity().getSupportFragmentManager();
        EventBusFactory.getInstance().register(this);
    }

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the screen awake while this view exists and allows rotation; onStop later locks
        // the orientation to portrait again.
        view = inflater.inflate(R.layout.ip116s_frag_video, null);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceId = getCache().getIP116DeviceId();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


        // The title bar is set up before initView, because initView binds listeners to the menu
        // icons that initActionTitle inflates.
        showActionTitle();
        initActionTitle();
        initView();
        updateTime();

        return view;
    }
    /**
     * Applies only to devices whose account has auth 2. If DateUtils.myChecAuthDate rejects the
     * account and the app is not yet in auth mode, the auth screen is opened. If it accepts the
     * account while the app is in auth mode, the live-video screen is started again through the
     * main activity.
     */
    private void updateTime() {
        final String gid = this.mApp.getCache().getIP116DeviceId();
        Account ac = mApp.AccountManager.getAccount(gid);
        if (ac != null && ac.getAuth() == 2) {
            if(!DateUtils.myChecAuthDate(ac)){
                if (!this.mApp.isIP116Auth) {
                    IP116sMainActivity main = (IP116sMainActivity) mContext;
                    main.startFragment(IP116sMainActivity.ID_IP116_AUTH);
                }
            }else {
                if (this.mApp.isIP116Auth) {
                    IP116sMainActivity main = (IP116sMainActivity) mContext;
                    main.startFragment(IP116sMainActivity.ID_IP116_LIVEVIDEO);
                }
            }

        }
    }
    /**
     * Binds the activity's shared title bar: back opens the main screen icon, and the right button
     * opens the menu. The menu layout is inflated once here; the pop-up built later in onClick
     * reuses this view and the replay, history and notification icons found in it.
     */
    @SuppressLint("ResourceAsColor")
    private void initActionTitle() {
        setActionTitle();
        title_logo_imgv = (ImageView) getActivity().findViewById(R.id.ip116s_title_center_imgv);
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
        title_logo_imgv.setImageResource(R.drawable.ip116_video_logo_meltazo);
        actionRightEdit.setImageResource(R.drawable.aw1_h_nav);
        actionBack.setImageResource(R.drawable.ip116_btn_main);
        actionRightEdit.setVisibility(View.VISIBLE);
        title_logo_imgv.setVisibility(View.GONE);
        actionBack.setVisibility(View.VISIBLE);
        actionRightEdit.setOnClickListener(this);
        actionBack.setOnClickListener(this);
        mTitleMenuView = (View) LayoutInflater.from(getActivity()).inflate(R.layout.ip116s_live_title_menu, null);
        replay_imgv = (ImageView) mTitleMenuView.findViewById(R.id.ip116_live_replay_imgv);
        history_imgv = (ImageView) mTitleMenuView.findViewById(R.id.ip116_live_history_imgv);
        ip116_live_pir_imgv = (ImageView) mTitleMenuView.findViewById(R.id.ip116_live_pir_imgv);
    }
    /**
     * Finds both toolbars' views and gives each pair the same listener, so portrait and landscape
     * controls act identically. changeLayout sizes the video box for the current orientation
     * before NativeAgent.initABView attaches the GL surface to the player.
     */
    private void initView() {
        cross_ll = (LinearLayout) view.findViewById(R.id.ip116_cross_ll);
        hold_talk_cross = (TextView) view.findViewById(R.id.ip116_hold_talk_cross_tv);
        page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
        talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
        hold_talk_tv = (TextView) view.findViewById(R.id.ip116_hold_to_talk_tv);
        top_v = (View) view.findViewById(R.id.ip116s_video_top_v);
        live_pic_imgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
        fullvideo_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_fullvideo_rlt);
        glsurface_gl = (GLSurfaceView) view.findViewById(R.id.ip116s_video_glsurface_gl);
        scale_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_scale_rlt);
        play_imgb = (ImageView) view.findViewById(R.id.ip116s_video_play_imgb);
        rectiming_tv = (TextView) view.findViewById(R.id.ip116s_video_rectiming_tv);
        buffing_pBar = (ProgressBar) view.findViewById(R.id.ip116s_video_buffing_pBar);
        logo_rlt = (ImageView) view.findViewById(R.id.ip116s_video_logo_rlt);
        Cross_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_Cross_rlt);

        micCross_imgv = (ImageView) view.findViewById(R.id.ip116s_video_micCross_imgv);
        audioCross_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audioCross_imgv);
        snapshotCross_imgv = (ImageView) view.findViewById(R.id.ip116s_video_snapshotCross_imgv);
        recordCross_imgv = (ImageView) view.findViewById(R.id.ip116s_video_recordCross_imgv);

        mic_imgv = (ImageView) view.findViewById(R.id.ip116s_video_mic_imgv);
        audio_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audio_imgv);
        snapshot_imgv = (ImageView) view.findViewById(R.id.ip116s_video_snapshot_imgv);
        record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
        rec_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_rec_rlt);
        scale_tv = (TextView) view.findViewById(R.id.ip116s_video_scale_tv);
        hint_tv = (TextView) view.findViewById(R.id.ip116s_video_hint_tv);

        clickback_v = (View)view.findViewById(R.id.ip116s_video_clickback_v);
        set_imgv = (ImageView) view.findViewById(R.id.ip116s_video_set_imgv);

        priv_name_rlt = (RelativeLayout) view.findViewById(R.id.ip116_live_priv_name_rlt);
        priv_sbtn = (SwitchButton) view.findViewById(R.id.ip116_live_priv_sbtn);
        name_tv = (TextView) view.findViewById(R.id.ip116_live_name_tv);

        mic_imgv.setOnTouchListener(mic_onTouchListener);
        micCross_imgv.setOnTouchListener(mic_onTouchListener);
        audio_imgv.setOnClickListener(audio_oClickListener);
        audioCross_imgv.setOnClickListener(audio_oClickListener);
        snapshot_imgv.setOnClickListener(snapshot_oClickListener);
        snapshotCross_imgv.setOnClickListener(snapshot_oClickListener);
        record_imgv.setOnClickListener(record_oClickListener);
        recordCross_imgv.setOnClickListener(record_oClickListener);
        replay_imgv.setOnClickListener(this);
        history_imgv.setOnClickListener(this);
        ip116_live_pir_imgv.setOnClickListener(this);
        set_imgv.setOnClickListener(this);
        hint_tv.setOnClickListener(this);
        play_imgb.setOnClickListener(this);
        glsurface_gl.setOnClickListener(this);
        glsurface_gl.setOnTouchListener(this);
        glsurface_gl.setFocusable(true);
        glsurface_gl.setClickable(true);

        changeLayout(getResources().getConfiguration());

        NativeAgent.getInstance().initABView(glsurface_gl);
        Account account = mApp.AccountManager.getAccount(deviceId);
        // Accounts with auth 2 cannot change privacy mode, so the switch is hidden for them;
        // updateViewDevice does the same again on refresh.
        if (account != null && account.getAuth() == 2){
            priv_sbtn.setVisibility(View.GONE);
        }
        // The switch is on while the camera is live and off in privacy mode. Turning it off while
        // recording snaps it back on and shows an explanatory dialog. Otherwise a Yes/No
        // confirmation is shown. Turning it on sends privacy mode 0 and clears isClosed.
        priv_sbtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (forceUpdate != null && forceUpdate.equals("1")) {
                    upDateFw(latestFw,latest_url);
                    // A forced update undoes the user's flip so that the switch keeps showing the
                    // device's real state.
                    priv_sbtn.setChecked(!isChecked);
                    return;
                }
                if (!isChecked) {

                    if(isStartRecord){
                        priv_sbtn.setChecked(true);
                        showBuild();

                    }else{
                        privacyVideo(priv_sbtn);
                    }
                } else {
                    sendSetPrivMode_H(0);
                    isClosed = false;
                }
            }
        });
        // Whenever layout finishes in landscape, the landscape talk hint is moved to the toolbar's
        // left edge so they line up.
        cross_ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isCrossScreen) {
                    cross_left = cross_ll.getLeft();
                    hold_talk_cross.setLeft(cross_left);

                }
            }
        });

    }

    /**
     * Full-screen informational dialog with both progress bars hidden and a single OK button. It
     * is shown when privacy mode is requested during a recording, after the switch has already
     * been set back on.
     */
    private void showBuild() {

        final Dialog buildAdd = new Dialog(getActivity(), R.style.dialog);
        buildAdd.show();
        Window window = buildAdd.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        buildAdd.setCanceledOnTouchOutside(false);
        TextView buildtitle = (TextView) buildAdd.findViewById(R.id.login_wifi_others);
        ProgressBar buildProgessBer = (ProgressBar) buildAdd.findViewById(R.id.step3_progressBar);
        ProgressBar buildProgessBer_cconn = (ProgressBar) buildAdd.findViewById(R.id.progressBar_conn);
        buildProgessBer.setVisibility(View.GONE);
        buildProgessBer_cconn.setVisibility(View.GONE);
        buildtitle.setText(R.string.ip116s_live_mode);
        Button buildButton = (Button) buildAdd.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildAdd.dismiss();

            }
        });
    }
    /**
     * Full-screen reminder dialog with only the name line and the permission message visible; its
     * OK button just closes it.
     */
    private void showUserBuild() {

        Dialog Build = new Dialog(getActivity(), R.style.dialog);
        Build.show();
        Window window = Build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        Build.setCanceledOnTouchOutside(false);
        TextView user_login_name = (TextView) Build.findViewById(R.id.user_login_name);
        TextView nameText = (TextView) Build.findViewById(R.id.pushmsg_name);
        TextView timeText = (TextView) Build.findViewById(R.id.pushmsg_time);
        nameText.setText(R.string.selnevik_reminder);
        nameText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        user_login_name.setText(R.string.ip116_pri_mode_permission);
        user_login_name.setVisibility(View.VISIBLE);
        Button buildButton = (Button) Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Build.dismiss();
            }
        });
    }

    /**
     * Asks before switching to privacy mode. The button found by custom_dialog_ok_1 is labelled No
     * and the other Yes. No, or cancelling with back, closes the dialog and sets the switch back
     * on. Yes sends privacy mode 1, and the switch then stays off.
     */
    private void privacyVideo(final SwitchButton priv_sbtn) {
        Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        Button okButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        dialog_tv.setText(getResources().getString(R.string.ip116s_live_camera_privmode));
        prv_warning.setText(getResources().getString(R.string.selnevik_reminder));
        cancelButton.setText(getResources().getString(R.string.selnevik_no));
        okButton.setText(getResources().getString(R.string.selnevik_yes));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                priv_sbtn.setChecked(true);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                sendSetPrivMode_H(1);
            }
        });
        build.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                build.dismiss();
                priv_sbtn.setChecked(true);
            }
        });

    }

    /**
     * Central click handler. A transaction is begun up front and committed only by the branches
     * that navigate. Each menu entry replaces the content frame, adds the step to the back stack
     * so back returns here, and dismisses the pop-up.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onClick(View v) {
        FragmentTransaction ft = ftm.beginTransaction();

        switch (v.getId()) {
            case R.id.ip116s_title_left_imgb:
                IP116Finish();
                break;
            case R.id.ip116s_title_right_imgb:
                if (forceUpdate != null && forceUpdate.equals("1")) {
                    upDateFw(latestFw,latest_url);
                    return;
                }
                LayoutInflater.from(getActivity()).inflate(R.layout.ip116s_live_title_menu, null);
                // The pop-up is built lazily once and reused. Passing true makes it focusable, and
                // a transparent background lets outside touches dismiss it.
                if(popupWindow==null) {
                    popupWindow = new PopupWindow(mTitleMenuView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
                }
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                popupWindow.setBackgroundDrawable(dw);
                // Drops the menu below the right title button, shifted 30 dp left and 10 dp down,
                // converted to pixels for this screen density.
                popupWindow.showAsDropDown(v, SystemUtility.dip2px(mContext,-30), SystemUtility.dip2px(mContext,10));

                break;
            case R.id.ip116s_video_set_imgv:
                Account ac = mApp.AccountManager.getAccount(deviceId);
                // Accounts with no record or any auth other than 2 get the full settings screen;
                // auth 2 accounts get the reduced shared-device settings.
                if (ac == null || ac.getAuth() != 2){
                    IP116sSettingFragment set = new IP116sSettingFragment();
                    ft.replace(R.id.content_frame, set);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                }else{
                    IP116sSettingShareFragment setShare = new IP116sSettingShareFragment();
                    ft.replace(R.id.content_frame, setShare);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                }

                break;
            case R.id.ip116s_video_play_imgb:
                if (forceUpdate != null && forceUpdate.equals("1")) {
                    upDateFw(latestFw,latest_url);
                    return;
                }
                // Starts the stream muted, showing the spinner until a PlayerEvent reports
                // buffering 0. The sound buttons are reset to the off icon to match.
                setPlaying(true);
                isClosed = false;
                NativeAgent.getInstance().startPlayer();
                audioIsClick =false;
                NativeAgent.getInstance().setAudioMute(1);
                audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
                audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
                play_imgb.setVisibility(View.GONE);
                buffing_pBar.setVisibility(View.VISIBLE);
                break;
            case R.id.ip116_live_pir_imgv:
                IP116sNotificationFragment pir = new IP116sNotificationFragment();
                ft.replace(R.id.content_frame,pir);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                popupWindow.dismiss();
                break;
            case R.id.ip116_live_history_imgv:
                IP116sAlbumFragment Album = new IP116sAlbumFragment();
                ft.replace(R.id.content_frame,Album);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                popupWindow.dismiss();
                break;
            case R.id.ip116_live_replay_imgv:
                IP116sPlayBackFragment playback = new IP116sPlayBackFragment();
                ft.replace(R.id.content_frame,playback);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                popupWindow.dismiss();
                break;
        }
    }


    /**
     * Sets the flag every toolbar handler checks, and makes both snapshot buttons clickable only
     * while playing.
     */
    @SuppressLint("ShowToast")
    private void setPlaying(boolean isPlay) {
        snapshot_imgv.setClickable(isPlay);
        snapshotCross_imgv.setClickable(isPlay);
        isPlayStatus = isPlay;

    }

    @SuppressLint("InlinedApi")
    @Override
    public void onResume() {
        // Each resume leaves the screen idle. setPlaying(false) just above means the branch below
        // always shows the play button, so playback starts only after the user taps it.
        super.onResume();
        isOnStop = false;
        actionRightEdit.setImageResource(R.drawable.aw1_h_nav);
        actionBack.setImageResource(R.drawable.ip116_btn_main);
        actionRightEdit.setVisibility(View.VISIBLE);
        initVideoWindowLayout();

        setPlaying(false);
        is_mic = false;

        mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
        micCross_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
        record_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
        recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);


        if (!isPlayStatus) {
            play_imgb.setVisibility(View.VISIBLE);
            buffing_pBar.setVisibility(View.GONE);
            logo_rlt.setVisibility(View.GONE);
        } else {
            play_imgb.setVisibility(View.GONE);
            buffing_pBar.setVisibility(View.VISIBLE);
            if (audioIsClick) {
                NativeAgent.getInstance().setAudioMute(0);
                audio_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
                audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_on);

            } else {
                NativeAgent.getInstance().setAudioMute(1);
                audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
                audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_off);

            }
        }
        // live.png is the last frame saved when buffering ended. If present it is shown as a still
        // behind the play button until the next HIDE_BUFFERING message.
        updateViewDevice();
        String file = "live.png";
        String filepath = SystemUtility.getIP116sSnapshotPath(deviceId,file);
        File playfile = new File(filepath);
        if(playfile.exists()){
            Bitmap bm = BitmapFactory.decodeFile(filepath);
            live_pic_imgb.setBackground(new BitmapDrawable(bm));
            live_pic_imgb.setVisibility(View.VISIBLE);
        }
        // A usable firmware version, meaning non-null, not "FAIL" and not empty, is copied to
        // Current. For accounts present with auth other than 2, a lookup of the latest firmware
        // then starts.
        current_Fw = mMemoryCache.get(deviceId + "fw_version");
        if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL")&& current_Fw.length()!=0) {
            Current = current_Fw;
        }
        if (current_Fw != null){
            Account ac = mApp.AccountManager.getAccount(deviceId);
            if (ac != null && ac.getAuth() != 2){
                getDeviceLates(deviceId);
            }
        }

    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Relayouts for the new orientation without recreating the view, which keeps the playback
        // surface and the current state.
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /** Ends a talk started by a long press, if one runs: the microphone stops and playback is unmuted. */
    private void endTalk() {
        if (isLongPressMode) {
            isLongPressMode = false;
            NativeAgent.getInstance().onStopAudio();
            audioIsClick = true;
            audio_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
            audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
            NativeAgent.getInstance().setAudioMute(0);
        }
    }

    /**
     * Landscape hides the title bar and portrait-only header rows, makes the window full screen
     * and lets it extend past the system bars. It also ends any running talk and dismisses the
     * menu. Portrait reverses each of these and hides the landscape toolbar. Both paths then
     * resize the video box.
     */
    @SuppressLint("InlinedApi")
    private void changeLayout(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideActionTitle();
            top_v.setVisibility(View.GONE);
            priv_name_rlt.setVisibility(View.GONE);
            isCrossScreen = true;
            endTalk();
            android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(lp);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if(popupWindow!=null) {
                popupWindow.dismiss();
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showActionTitle();
            top_v.setVisibility(View.VISIBLE);
            priv_name_rlt.setVisibility(View.VISIBLE);
            isCrossScreen = false;
            Cross_rlt.setVisibility(View.GONE);
            android.view.WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attr);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
        initVideoWindowLayout();
    }

    /**
     * Derives the video box from the display size. In portrait it is full width with a 16:9
     * height: a 1080-pixel-wide screen gives 1080·720/1280 = 607 pixels. In landscape it fills the
     * screen. The logo and recording indicator margins are raw pixel values chosen per
     * orientation.
     */
    private void initVideoWindowLayout() {// 实际点击窗口布局
        android.view.Display wm = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        wmHeight = wm.getHeight();
        wmWidth = wm.getWidth();
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth * 720 / 1280;
            mAViewWidth = wmWidth;
            showActionTitle();
        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
            hideActionTitle();
        }
        RelativeLayout.LayoutParams mVideoFullView = (RelativeLayout.LayoutParams) fullvideo_rlt.getLayoutParams();
        mVideoFullView.height = mAViewHeight;
        mVideoFullView.width = mAViewWidth;
        fullvideo_rlt.setLayoutParams(mVideoFullView);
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
            mLogo.topMargin = 30;
            mLogo.rightMargin = 30;
            mLogo.height = 32;
            mLogo.width = 248;
            mRecordView.topMargin = 45;
            mRecordView.leftMargin = 2;
        }
        logo_rlt.setLayoutParams(mLogo);
        rec_rlt.setLayoutParams(mRecordView);
    }

    public void onEventMainThread(VideoSizeEvent e) {
        final int videoW = e.getW();
        final int videoH = e.getH();
        final int transW = e.getTranW();
        final int transH = e.getTranH();
        setAViewRecord(transW, transH);

    }
    /**
     * Switches the play button to an offline picture when the account exists and is not marked
     * online (1). onStop posts this event itself, so the button is refreshed on leaving.
     */
    public void onEventMainThread(DeviceListEvent e) {

        Account ac = mApp.AccountManager.getAccount(deviceId);
        if(ac != null && ac.getOnline() != 1){
            play_imgb.setImageResource(R.drawable.ip116_offline_pic);
        }else {
            play_imgb.setImageResource(R.drawable.ip116_btn_play_nor);
        }
    }

    private void setAViewRecord(int transW, int transH) {
    }
    /**
     * Buffering 0 cancels any pending spinner and hides the overlays. While playing, it also saves
     * the current frame as live.png on a new thread for the next resume's preview. Buffering 1
     * shows the spinner only after one second, so a stall shorter than that, followed by a 0,
     * never shows it.
     */
    public void onEventMainThread(PlayerEvent e) {
        final int buffering = e.getBuffering();
        if (buffering == 0) {
            handler.removeMessages(SHOW_BUFFERING);
            handler.sendEmptyMessage(HIDE_BUFFERING);

            if (isPlayStatus)
            {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String file = "live.png";
                        String path = SystemUtility.getIP116sSnapshotPath(deviceId);
                        NativeAgent.getInstance().snapshot(path, file);
                    }
                }).start();;

            }
        } else if (buffering == 1) {
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_BUFFERING:
                    play_imgb.setVisibility(View.GONE);
                    buffing_pBar.setVisibility(View.VISIBLE);
                    break;
                case HIDE_BUFFERING:
                    play_imgb.setVisibility(View.GONE);
                    buffing_pBar.setVisibility(View.GONE);
                    live_pic_imgb.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Resets the screen for the next visit. It cancels the timer, clears recording and zoom state,
     * resets the renderer to 1x, stops audio and the player, drops all pending handler messages
     * (including a scheduled talk start) and locks portrait. A clip stopped before the fourth tick
     * is deleted. Clearing recordDate keeps a later stop from deleting the same clip's files
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        isOnStop = true;
        if (timer != null) {
            timer.cancel();
        }
        if (showShare != null) {
            showShare.dismiss();
            showShare = null;
        }
        rec_rlt.setVisibility(View.GONE);
        isStartRecord = false;
        currentRatio = 1.0f;
        translationX = 0.0f;
        translationY = 0.0f;
        hold_talk_tv.setVisibility(View.GONE);
        hold_talk_cross.setVisibility(View.GONE);
        play_imgb.setVisibility(View.VISIBLE);
        buffing_pBar.setVisibility(View.GONE);
        title_logo_imgv.setVisibility(View.GONE);
        actionRightEdit.setVisibility(View.GONE);
        GLRenderer.zoom(currentRatio, translationX, translationY);
        NativeAgent.getInstance().onStopAudio();
        setPlaying(false);
        NativeAgent.getInstance().stopPlayer();
        handler.removeCallbacksAndMessages(null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (recordDate != null && recordNum < 4) {
            String file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
            String fileName = SystemUtility.getIP116sRecordPath(deviceId,file);
            SystemUtility.deleteFile(new File(fileName));

            String reordfile = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
            String fileName2 = SystemUtility.getIP116sRecordPath(deviceId,reordfile);
            SystemUtility.deleteFile(new File(fileName2));
        }
        recordDate = null;
        EventBusFactory.getInstance().post(new DeviceListEvent());

    }
    /**
     * Another device response arrived; signal, name and privacy state are refreshed from the
     * memory cache.
     */
    public void onEventMainThread(ResponseMessageIP116Event event) {
        updateViewDevice();
    }
    /**
     * Reads the device's cached state and updates the view from it. A signal strength is shown
     * only when both the cached value and the Wi-Fi button exist. priv_mode "0" means live: the
     * switch is on and the controls are visible. Any other value turns the switch off, hides the
     * controls and shows the privacy hint. Nothing changes while priv_mode is not cached.
     */
    private void updateViewDevice() {
        String rssi = mMemoryCache.get(deviceId + "rssi");
        if(rssi != null && actionWifi != null) {
            updateViewWireless(rssi, actionWifi);
        }

        Account ac = mApp.AccountManager.getAccount(deviceId);
        if(ac != null && ac.getNickName() != null){
            name_tv.setText(ac.getNickName());
        }

        if(ac != null && ac.getAuth() == 2){
            priv_sbtn.setVisibility(View.GONE);
        }
        String priv_mode = mMemoryCache.get(deviceId + "priv_mode");
        String date_format = mMemoryCache.get(deviceId + "date_format");
        String time = mMemoryCache.get(deviceId + "priv_on_sec");
        if(priv_mode != null){
            if(priv_mode.equals("0")){

                priv_sbtn.setChecked(true);
                hint_tv.setVisibility(View.GONE);
                page_llt.setVisibility(View.VISIBLE);

            }else {
                // priv_on_sec is in seconds, hence the multiplication by 1000, and it is shown in
                // GMT. date_format "1", for example, selects MM/dd/yyyy HH:mm:ss.
                if(!date_format.isEmpty() && !time.isEmpty()){
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormate[Integer.valueOf(date_format)]);
                    TimeZone tzone = TimeZone.getTimeZone("GMT+0");
                    sdf.setTimeZone(tzone);
                    Date date = new Date(Long.valueOf(time) * 1000);
                    String result = sdf.format(date);

                    hint_tv.setText(getString(R.string.ip116s_live_camera_hint) +"\n" + result);
                }
                priv_sbtn.setChecked(false);
                hint_tv.setVisibility(View.VISIBLE);
                page_llt.setVisibility(View.GONE);

            }
        }
    }
    /**
     * Back leaves through IP116Finish; returning false reports that the back press was not
     * consumed here.
     */
    @Override
    public boolean onBack() {
        IP116Finish();
        return false;
    }

    /**
     * Runs only when the gesture detector reports the event unhandled. Two or more pointers mean
     * pinch mode, which also cancels any drag flag. The method always returns true, so the surface
     * keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(!detector.onTouchEvent(event)){
            int action = event.getAction();
            float x = 0.0f;
            float y = 0.0f;
            final int pointerCount = event.getPointerCount();
            for (int i= 0; i < pointerCount; i++){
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
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    t0 = System.currentTimeMillis();
                    if (event.getPointerCount() == 1) {
                        downTranslationY = translationY;
                        downTranslationX = translationX;
                    }
                    break;
                // The second finger's arrival sets the baseline distance that the first pinch move
                // is compared against.
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    zoomDis = getDistance(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // Releases are counted in pairs. Two consecutive releases less than 500 ms
                    // apart, without a one-finger drag between them, reset zoom and pan to 1x. A
                    // slow second release becomes the first release of the next pair.
                    count++;
                    if (count == 1) {
                        firClick = System.currentTimeMillis();

                    } else if (count == 2) {
                        secClick = System.currentTimeMillis();


                        if (secClick - firClick < 500&&!Translate) {
                            currentRatio = 1.0f;
                            translationX = 0.0f;
                            translationY = 0.0f;
                            GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
                            scale_tv.setText("1x");
                            scale_tv.setVisibility(View.GONE);
                        }
                        count = secClick - firClick < 500 ? 0 : 1;
                        firClick = count == 1 ? secClick : 0;
                        secClick = 0;
                    }

                    long t1 = System.currentTimeMillis();
                    // A release within 100 ms of the press, with one finger and in landscape,
                    // counts as a tap and alternately shows and hides the landscape toolbar.
                    if ((t1 - t0 < 100) && !zoom_picture && isCrossScreen) {
                        if (isVisible) {
                            Cross_rlt.setVisibility(View.VISIBLE);
                        } else {
                            Cross_rlt.setVisibility(View.GONE);
                        }
                        isVisible = !isVisible;
                    }
                    if (event.getPointerCount() == 1) {//单个手指点击
                        Translate = false;//不在拖动
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                case  MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1){//单个手指移动
                        Translate = true;//可以拖动
                    }else{//多个手指移动
                        Translate = false;//不能拖动
                    }

                    if (zoom_picture) {//放大
                        int curDis = getDistance(event);// 获取当前两指间距
                        // A pinch counts only if the distance between the fingers changed by more
                        // than 5 pixels since the previous move event. Each qualifying event
                        // scales by 0.98 or 1.02, so ten zoom-in events from 1x reach about 1.219,
                        // shown as 1.2x.
                        if (curDis - zoomDis < -5) {// 靠拢 缩小 curDis为滑动后的距离，zoomDis为之前的距离，位移会有偏差，因此双指间距离变化需大于5被识别为缩小
                            if (currentRatio >= SCALE_MID) {// 缩小
                                currentRatio = currentRatio * 0.98f;
                                // The label uses the first three characters of the ratio and drops
                                // a trailing zero digit: 1.2199 shows 1.2x, and 2.0x shows as 2x.
                                // Zooming out below 1.0 snaps back to 1x and hides the label.
                                String scale = ("" + currentRatio).substring(0, 3);
                                if (scale.substring(2, 3).equals("0")) {
                                    scale = scale.substring(0, 1);
                                }
                                scale_tv.setText(scale + "x");
                                scale_tv.setVisibility(View.VISIBLE);
                                GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
                                if (currentRatio < 1.0f) {
                                    currentRatio = 1.0f;
                                    scale_tv.setText("1x");
                                    GLRenderer.zoom(1.0f, 0.0f, 0.0f);
                                    scale_tv.setVisibility(View.GONE);
                                }

                            } else {
                                currentRatio = 1.0f;
                                scale_tv.setText("1x");
                                scale_tv.setVisibility(View.GONE);
                            }
                        } else if (curDis - zoomDis > 5 && currentRatio < SCALE_MAX) {// 放大
                            currentRatio = currentRatio * 1.02f;
                            // At 10x or more, the first three characters end with a dot, as in
                            // "10." from 10.098, which is trimmed to "10". Growth stops only once
                            // the ratio has reached SCALE_MAX, so the last step can pass it
                            // slightly.
                            String scale = ("" + currentRatio).substring(0, 3);
                            if (scale.endsWith(".")) {
                                scale = scale.substring(0, 2);
                            } else if (scale.substring(2, 3).equals("0")) {
                                scale = scale.substring(0, 1);
                            }
                            GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
                            scale_tv.setText(scale + "x");
                            scale_tv.setVisibility(View.VISIBLE);
                        }
                        // The baseline follows every move event, so each step compares against the
                        // last event rather than against where the pinch began.
                        zoomDis = curDis;

                    }
                    break;
                default:
                    LOG.w("Unknown action " + action);
                    break;
            }
        }



        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Panning runs only with one finger, after a move, while zoomed in. The base offset
        // downTranslationX/downTranslationY is captured on ACTION_DOWN, so each drag adds to where the last one left
        // off.
        if (!zoom_picture && Translate && currentRatio > 1.0f ) {
            // e1 is the down event and e2 the current one. Y is taken as start minus current, so
            // upward finger movement is positive. Dividing by the box size and doubling maps a
            // full-width drag to 2.0: 540 pixels right on a 1080-pixel box adds 1.0, which at 1.5x
            // is clamped to 0.5.
            float whY = e1.getY() - e2.getY();
            float whX = e2.getX() - e1.getX();
            translationY = downTranslationY + (whY / (float) mAViewHeight) * 2;
            translationX = downTranslationX + (whX / (float) mAViewWidth) * 2;
            // The limit grows with zoom, and at 1x it is zero, which is why panning is skipped
            // there.
            maxTranslationX = (currentRatio - 1.0f);
            maxTranslationY = (currentRatio - 1.0f);
            if (translationX > maxTranslationX) {
                translationX = maxTranslationX;
            }
            if (translationX < -maxTranslationX) {
                translationX = -maxTranslationX;
            }
            if (translationY > maxTranslationY) {
                translationY = maxTranslationY;
            }
            if (translationY < -maxTranslationY) {
                translationY = -maxTranslationY;
            }
            GLRenderer.zoom(currentRatio, translationX, translationY);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }


    /**
     * Returns the distance in pixels between the first two pointers. The differences are truncated
     * to whole pixels before squaring, so offsets of 30.7 and 40.2 give 50. With a single pointer,
     * reading index 1 throws IllegalArgumentException and the distance is 0.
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
    public void onEvent(EventMessage msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
    /**
     * If the firmware version was not yet known, it is read again from the memory cache after any
     * device response, and the latest-firmware lookup starts for accounts not marked auth 2.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if ((current_Fw) == null || (current_Fw).length() == 0 ) {
            current_Fw = mApp.getMemoryCache().get(deviceId+"fw_version");

            if (deviceId!=null && deviceId.length() != 0) {
                Account ac = mApp.AccountManager.getAccount(deviceId);
                if (ac != null && ac.getAuth() != 2){
                    getDeviceLates(deviceId);
                }

            }
        }

    }

    /**
     * Normalises the cached version before the lookup: a -debug suffix is removed, and Current
     * becomes the version with its dots removed, one digit string that getLatestfw parses as an
     * integer. FAIL or empty versions leave Current unchanged.
     */
    private void getDeviceLates(String gid) {

        if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length()!=0) {
            current_Fw = current_Fw.replaceAll("-debug", "").trim();
            Current = current_Fw.replaceAll("\\.", "").trim();
        }
        getLatestfw(gid);


    }

    /**
     * Requests the latest firmware for the device. The response carries an mcuFW string that is
     * itself JSON. Its fwVer, forceUpdate and url fields are stored in fields and in the memory
     * cache under device-prefixed keys. If the latest version, with dots removed, is numerically
     * greater than Current, a forced update opens the mandatory dialog. Otherwise the optional
     * prompt shows once per device, tracked in mAuthDeviceUpdateList. A malformed body is silently
     * ignored.
     */
    public void getLatestfw(final String deviceId){
        String url = SystemUtility.getfwInfo(deviceId,current_Fw);
        LOG.e("url== "+url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if(isOnStop){
                    return;
                }
                String response = new String(responseBody);
                LOG.e("onSuccess== "+response);
                try {

                    JSONObject json = new JSONObject(response);
                    String ret = json.getString("mcuFW");
                    JSONObject jsonfwinfo = new JSONObject(ret);
                    String summary = "";
                    Iterator<?> it2 = jsonfwinfo.keys();
                    while (it2.hasNext()){
                        String Key = it2.next().toString();
                        if (Key.equals("fwVer")){
                            latestFw = jsonfwinfo.getString(Key);
                            mApp.getMemoryCache().set(deviceId+"fwVer", latestFw);
                        }else if (Key.equals("summary")){
                            summary=jsonfwinfo.getString(Key);
                        }else if (Key.equals("forceUpdate")){
                            forceUpdate = jsonfwinfo.getString(Key);
                            mApp.getMemoryCache().set(deviceId+"forceUpdate", forceUpdate);
                        }else if (Key.equals("url")){
                            latest_url=jsonfwinfo.getString(Key);
                            mApp.getMemoryCache().set(deviceId+"latest_url", latest_url);
                        }
                    }
                    String cViersion = null;
                    int lateV = 0,curV = 0;
                    // The comparison needs a dotted latest version and a known Current. Without
                    // them cViersion stays null and no dialog appears.
                    if (latestFw != null && latestFw.contains(".") && Current != null){
                        cViersion = latestFw.replaceAll("\\.", "").trim();
                        lateV =Integer.parseInt(cViersion);
                        curV = Integer.parseInt(Current);
                    }

                    if (cViersion !=null && lateV > curV ){
                        if (forceUpdate.equals("1")) {
                            upDateFw(latestFw,latest_url);
                        }else if (!mApp.mAuthDeviceUpdateList.contains(deviceId)){
                            ShowUpdateDevice();
                            mApp.mAuthDeviceUpdateList.add(deviceId);
                        }
                    }

                } catch (JSONException e) {

                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                LOG.e("-----onFailure");
            }
        });

    }
    /**
     * Mandatory-update prompt that cannot be dismissed by touching outside. Cancel only closes it,
     * but because forceUpdate stays "1" the next control tap brings it back. Update sends the
     * firmware URL to the camera and opens the firmware-update screen on the back stack.
     */
    private void upDateFw(String latestFw,final String latest_url){
        if (build != null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView  dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        okButton.setText(R.string.selnevik_update);
        cancelButton.setText(R.string.selnevik_cancle);
        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.selnevik_main_update);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ftm.beginTransaction();
                sendSetFirmwareUpdate_H(latest_url);
                ft.replace(R.id.content_frame,new IP116sFirewareUpdateFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                build.dismiss();
            }
        });


    }
    /**
     * Optional update prompt. Cancel closes it and marks nothing. Because getLatestfw records the
     * device in mAuthDeviceUpdateList before this dialog can be answered, the prompt does not
     * return for that device. OK does the same as Update in upDateFw.
     */
    private void ShowUpdateDevice() {
        if (build != null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ftm.beginTransaction();
                sendSetFirmwareUpdate_H(latest_url);
                ft.replace(R.id.content_frame,new IP116sFirewareUpdateFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                build.dismiss();
            }
        });

    }


}
