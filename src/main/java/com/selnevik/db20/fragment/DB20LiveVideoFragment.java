/*
 * Shows the live stream of the selected device (gid) on a GLSurfaceView driven by the NativeAgent
 * singleton, next to a short list of the newest cloud events for that device. Speaker mute,
 * microphone, snapshot and recording controls exist twice, once in the portrait panel and once in
 * the landscape bar, and both copies share one listener and one set of state flags. play() starts
 * the native player and arms a timeout. PlayerEvent buffering callbacks then post SHOW_BUFFERING
 * or HIDE_BUFFERING to the Handler, which re-arms or cancels that timeout, and
 * onStopView/StopVideo tear everything down. The static isCallStatus switches the fragment into
 * call mode, where playback with microphone and speaker starts by itself and back presses are
 * swallowed. Touches on the video drive pinch zoom, double-tap reset and one-finger panning
 * through GLRenderer.zoom.
 */
package com.selnevik.db20.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.database.Account;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.db20.activity.FxService;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.event.EventMessage;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.event.OnDisconnectCallbackDIB;
import com.selnevik.event.OnHomeKeyDownEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.StartRecordEvent;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live video view of a DB20 device together with its latest cloud history.
 */
public class DB20LiveVideoFragment extends DB20BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener, OnHistoryDeleteListener {
    private static final Log LOG = Log.getLog();
    /**
     * Static, so every instance shares it. setCallLive sets it before the view is built,
     * onCreateView reads it through startCallView, and onStopView clears it. While true, playback
     * starts by itself, the back button and history are hidden, the stop buttons show and onBack
     * consumes the key.
     */
    public static  boolean isCallStatus = false;
    /**
     * Set when the home key is pressed during a call, so that onStop leaves the stream running
     * while the floating service is up. onResume and onStopView clear it again.
     */
    public static boolean onHomeKeyDown = false;
    /**
     * What codes for the Handler below. SHOW/HIDE toggle the buffering spinner, PLAY_TIME_OUT
     * stops the view, HISTORY_TIME_OUT ends the history spinner and PHONECALL starts playback in
     * call mode.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    private static final int PHONECALL = 8;
    private static final int PLAY_TIME_OUT = 5;
    private static final int HISTORY_TIME_OUT = 4;
    private static final int GET_DISPLAYMODE = 3;
    private static final int HIDE_HOLD_TALK = 10;
    private View view;
    private GLSurfaceView glSurfaceView;

    private LinearLayout no_access;
    private RelativeLayout no_device,have_device;
    private ImageView fvImageThumb, live_play_pic_imagv,db20ImageAudio,db20ImageMic,db20ImageSnap,db20ImageRecode;
    private ImageView fvImagePlay,rec_tv,fvImageFail;
    private ProgressBar fvbuffing;
    private TextView no_history_tv;
    private TextView rec_time_tv,battery_tv,Scale_tv,quality_high,quality_medium,quality_low,quality_tv;
    private TextView[] quality_arr;
    private ListView history_lv;
    private View quality_item_view;
    private RelativeLayout rec_rl,battery_rl,scaleRelayout,signal_flip_rl;
    private RelativeLayout videoFullView,talk_bg;
    private ProgressBar history_pb;

    private ImageView stop_screen,audio_CrossScreen, mic_CrossScreen, snapshot_CrossScreen, record_CrossScreen,  stop_Cross_screen,signal_iv;
    private RelativeLayout Cross_screen_rlt;
    private MyAdapter adapter;
    private ImageButton actionBack;
    private PowerManager pm = null;
    private PowerManager.WakeLock mWakeLock = null;
    private Timer timer;
    private PopupWindow popupWindow;
    private View mClick;
    private FragmentManager ftm;

    /**
     * Receives every touch before onTouch's own handling. Of its callbacks, only onScroll does any
     * work here.
     */
    private GestureDetector detector = new GestureDetector(this);

    private long lastClickBackf = 0;

    private Toast toast;

    private boolean isRecode = false;
    private boolean isPlay = false;
    /**
     * onTouch stores the ACTION_DOWN time here. An ACTION_UP less than 300 ms later counts as a
     * tap that toggles the landscape control bar.
     */
    private long t0 = 0;//触屏开始时间
    private long up_time;//松手时间
    /**
     * The pan offset when the gesture began. onScroll adds the whole drag from the gesture's first
     * event to this base, rather than adding step by step.
     */
    private float downTranslationX, downTranslationY;//触屏开始时的平移量
    /**
     * Zoom factor passed to GLRenderer.zoom, kept within SCALE_MID..SCALE_MAX (1 to 10). The pan
     * limit on each axis is currentRatio - 1, so at 3x the translation may range from -2 to 2.
     */
    private float currentRatio = 1.0f;
    private final static float SCALE_MAX = 10.0f;
    private final static float SCALE_MID = 1.0f;
    private float translationY = 0;
    private float translationX = 0;
    private float maxTranslationX = 0;
    private float maxTranslationY = 0;
    /**
     * Monitor for the record toggle, so a start and a stop cannot interleave.
     */
    private byte[] lock = new byte[0];
    private byte[] lockShoot = new byte[100];
    /**
     * Counts StartRecordEvent ticks while recording, one per timer second. It gives the shown
     * elapsed time and decides whether a short clip is deleted when recording stops.
     */
    private int recordNum = 0;
    /**
     * Pixel distance between the first two pointers at the last measurement. Each pinch step
     * scales currentRatio by newDistance / zoomDis and then stores the new distance here.
     */
    private int zoomDis;
    private int wmWidth,wmHeight;

    private boolean zoom_picture=false;
    private boolean isCrossScreen =false;//是否是横屏
    /**
     * Landscape bar toggle state: true means the next short tap shows the bar. play() and
     * changeLayout set it to false once they show the bar, so the first tap after that hides it.
     */
    private  boolean isVisible = true;

    /**
     * True while the speaker is unmuted (native mute flag 0). StopVideo reads it to turn the
     * speaker off only when it is on.
     */
    private boolean audioIsClick = false;     //声音是否已打开
    private static final String CLOUD_HISTORY = "cloud_history";
    /**
     * Timestamps of the first and second ACTION_UP in a double-tap pair, compared against a 500 ms
     * window.
     */
    private long firClick, secClick ,press_time;
    private boolean isLongPressMode = false;
    /**
     * Set by onScroll during a one-finger drag, so that lifting the finger is not taken as the
     * second half of a double tap. It is cleared on a single-pointer UP and whenever a second
     * pointer is down.
     */
    private boolean Translate = false;
    /**
     * Becomes true on a buffering-0 PlayerEvent and false on buffering 1. onScroll ignores pans
     * until frames are arriving.
     */
    private boolean isPlaying = false;
    /**
     * Counts ACTION_UP events in pairs. The second UP compares the two times and resets the
     * counter to 0, whatever the gap was.
     */
    private int count = 0;
    /**
     * Size last given to the video container. onScroll divides drag pixels by these to turn them
     * into renderer pan units.
     */
    private int  mAViewWidth,mAViewHeight;
    private String deviceId;
    private String recordDate;
    /**
     * Labels indexed 0 to 2. The same index is used for quality_arr (low, medium, high) and for
     * the value passed to sendSetVideoQuality.
     */
    String[] quality = new String[]{"360P", "720P", "1080P"};
    /**
     * Date display format read from the memory cache. It is handed to each history row before the
     * row formats its day and time.
     */
    private int index = 0;
    /**
     * Rows shown in the list, at most three, taken from history_data_temp. history_data_temp holds
     * all rows of the last successful response.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data = new ArrayList<>();
    private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data_temp = new ArrayList<>();
    private boolean haveOpenAudio = false;
    /**
     * Written only by showHaveAccess and showNoAccess. onResume unlocks screen rotation only when
     * this is true.
     */
    public boolean haveAccess = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache must be in place before onCreateView reads the date format and the device
        // indicators from it.
        mMemoryCache = mApp.getMemoryCache();
    }

    public void setCallLive(boolean status) {
        isCallStatus = status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters. initActionTitle finds actionBack and initView finds the views
        // that changeLayout and startCallView touch, so both must run before those two.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(R.layout.db20_frag_live, null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Cache key is gid + "date_format". A non-numeric value would make Integer.valueOf throw.
        String date_format = mMemoryCache.get(gid + "date_format");
        if (!TextUtils.isEmpty(date_format)) {
            index = Integer.valueOf(date_format);
        }
        initActionTitle();
        initView();
        changeLayout(getResources().getConfiguration());
        startCallView(isCallStatus);
        // The access check runs after the device check. showNoAccess hides have_device again even
        // if showHaveDevice has just shown it. With a null gid no access check is made and
        // haveAccess stays false.
        if (!haveDevice()) {
            showNoDevice();
        } else {
            showHaveDevice();
        }
        if (gid != null) {
            if (checkDeviceHaveAccess(gid)) {
                showHaveAccess();
            } else {
                showNoAccess();
            }
        }
        return view;
    }
    /**
     * True when any account is stored, whatever the current gid is.
     */
    private boolean haveDevice() {
        ArrayList<Account> accountsList = MainApplication.AccountManager.getAccountList();
        return accountsList.size() != 0;
    }
    /**
     * Each view is null-checked before use, so this can run before initView has found the views.
     * Without a device, rotation is locked to portrait.
     */
    public void showNoDevice() {
        if (no_device != null ){
            no_device.setVisibility(View.VISIBLE);
        }
        if (have_device != null ){
            have_device.setVisibility(View.GONE);
        }
        hideMainBottom();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    public void showHaveDevice() {
        if (no_device != null ){
            no_device.setVisibility(View.GONE);
        }
        if (have_device != null ){
            have_device.setVisibility(View.VISIBLE);
        }
        showMainBottom();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    /**
     * Also sets haveAccess, which onResume needs before it unlocks rotation.
     */
    public void showHaveAccess() {
        haveAccess =true;
        if (no_access != null ){
            no_access.setVisibility(View.GONE);
        }
        if (have_device != null ){
            have_device.setVisibility(View.VISIBLE);
        }
        showMainBottom();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    public void showNoAccess() {
        haveAccess =false;
        if (no_access != null ){
            LOG.e("noDevice.......not null..............");
            no_access.setVisibility(View.VISIBLE);
        }
        if (have_device != null ){
            LOG.e("have_device.......not null..............");
            have_device.setVisibility(View.GONE);
        }
        hideMainBottom();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Takes gid from the main activity. In call mode it posts PHONECALL after 500 ms, which starts
     * playback with microphone and speaker, and hides history. Otherwise, if any account exists
     * and gid is set, it shows the bottom bar and back button, drops the adapter and fetches
     * history. The stop buttons are shown only in call mode.
     */
    public void startCallView(boolean isCallStatus) {

        gid = main.gid;
        if (isCallStatus) {
            haveOpenAudio = false;
            hideMainBottom();
            handler.sendEmptyMessageDelayed(PHONECALL, 500);
            actionBack.setVisibility(View.GONE);
            if (history_lv != null) {
                history_lv.setVisibility(View.GONE);
                history_pb.setVisibility(View.GONE);
            }
        } else {
            if (haveDevice()){
                showMainBottom();
                actionBack.setVisibility(View.VISIBLE);
                fvbuffing.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(gid)) {
                    if (!isCallStatus) {
                        // Dropping the adapter makes refreshEnd build a fresh MyAdapter and attach
                        // it to the list when the response arrives.
                        adapter = null;
                        getHistory();
                        history_lv.setVisibility(View.VISIBLE);
                        history_pb.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Stop buttons exist only to end a call, so outside call mode both copies are hidden.
        if (isCallStatus) {
            actionBack.setVisibility(View.GONE);
            stop_screen.setVisibility(View.VISIBLE);
            stop_Cross_screen.setVisibility(View.VISIBLE);
        } else {
            stop_screen.setVisibility(View.GONE);
            stop_Cross_screen.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Landscape hides the title, the bottom bar and the status bar, and shows the landscape
     * control bar if already playing. Portrait restores these and hides the bar. Both branches
     * finish by resizing the video container for the new display size.
     */
    private void changeLayout(Configuration newConfig) {

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideActionTitle();
            hideMainBottom();
            SystemUtility.hideStatusBar(getActivity());
            // When the stream is already running, the bar is shown at once and isVisible is set to
            // false, so the first tap hides it.
            if (isPlay) {
                Cross_screen_rlt.setVisibility(View.VISIBLE);
                isVisible = false;
            }

            if (isCallStatus) {
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.VISIBLE);
            } else {
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.GONE);
            }
            isCrossScreen = true;
            if(popupWindow != null){
                popupWindow.dismiss();
            }
            // In landscape the recording indicator is padded 20 dp down, and the battery warning
            // and signal/quality row are hidden. setBattery brings the warning back in portrait.
            rec_rl.setPadding(0, SystemUtility.dip2px(mContext, 20),0 , 0 );
            battery_rl.setVisibility(View.GONE);
            signal_flip_rl.setVisibility(View.GONE);
            if (popupWindow != null){
                popupWindow.dismiss();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rec_rl.setPadding(0, 0,0 , 0 );
            signal_flip_rl.setVisibility(View.VISIBLE);
            // Landscape hid the battery row unconditionally, so portrait re-evaluates it from the
            // cached level.
            setBattery();
            showActionTitle();
            if (isCallStatus) {
                hideMainBottom();
                actionBack.setVisibility(View.GONE);
                stop_screen.setVisibility(View.VISIBLE);
                stop_Cross_screen.setVisibility(View.VISIBLE);
            } else {
                showMainBottom();
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.GONE);
            }
            SystemUtility.setStatusBarTransparent(getActivity());
            Cross_screen_rlt.setVisibility(View.GONE);
            isCrossScreen = false;
        }
        initVideoWindowLayout();
    }


    /***
     * 屏幕转换
     * 重新画布
     */
    private void initVideoWindowLayout() {
        // Uses the display size. In portrait the container keeps a 1280:720 ratio across the full
        // width: width 1080 gives 1080 * 720 / 1280 = 607 in integer arithmetic. In landscape it
        // fills the whole display.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth * 720/1280;
            mAViewWidth = wmWidth;
        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
        }
        setAView(mAViewWidth,mAViewHeight);

    }
    /**
     * The cast assumes the container's parent is a RelativeLayout. Setting the params again
     * triggers a relayout at the new size.
     */
    private void setAView(int width, int height) {
        RelativeLayout.LayoutParams mVideoFullView = (RelativeLayout.LayoutParams) videoFullView.getLayoutParams();
        mVideoFullView.height = height;
        mVideoFullView.width =  width;
        videoFullView.setLayoutParams(mVideoFullView);
    }
    /**
     * Gives the recording box a fixed 700 x 300 px size with a 90 dp top margin in landscape or 30
     * dp in portrait. It shows the landscape control bar only in landscape.
     */
    private void setAViewRecord(int i){
       if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
           RelativeLayout.LayoutParams mRecordView = (RelativeLayout.LayoutParams) rec_rl.getLayoutParams();
           mRecordView.height = 300;
           mRecordView.width =  700;
           mRecordView.topMargin = SystemUtility.dip2px(getActivity(), 90);
           mRecordView.leftMargin = 0;
           rec_rl.setLayoutParams(mRecordView);
           Cross_screen_rlt.setVisibility(View.VISIBLE);
       }else{
           RelativeLayout.LayoutParams mRecordView = (RelativeLayout.LayoutParams) rec_rl.getLayoutParams();
           mRecordView.height = 300;
           mRecordView.width =  700;
           mRecordView.topMargin = SystemUtility.dip2px(getActivity(), 30);
           mRecordView.leftMargin = 0;
           rec_rl.setLayoutParams(mRecordView);
           Cross_screen_rlt.setVisibility(View.GONE);
       }

    }
    /**
     * The back button and title live in the activity's layout, not in this fragment's view, so
     * they are looked up through getActivity(). onHiddenChanged calls this again so the shared
     * title shows this fragment's back action and text.
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout rlt = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        actionBack.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DB20Finish();
            }

        });
        TextView nametitle = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        nametitle.setText(R.string.db20_live);
        nametitle.setVisibility(View.VISIBLE);
    }

    //点击切换声音开关
    View.OnClickListener audio_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPlay) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            if (audioIsClick) {
                stopMute();
            } else {
                startMute();

            }
        }
    };
    private boolean isMicTalking = false;
    /**
     * Refuses with a toast while not playing. Otherwise it toggles the microphone through the
     * native onStartAudio and onStopAudio calls, tracked by isMicTalking.
     */
    View.OnClickListener mic_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPlay) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            if (isMicTalking) {
                stopAudio();
            } else {
                startAudio();
            }
        }
    };


    //打开声音
    private void startMute() {
        audioIsClick = true;
        audio_CrossScreen.setImageResource(R.drawable.db20_ic_live_voice_open);
        db20ImageAudio.setImageResource(R.drawable.db20_ic_live_voice_open);
        NativeAgent.getInstance().setAudioMute(0);

    }

    /**
     * Opens the microphone natively and sets isMicTalking, so the next click, or StopVideo, closes
     * it.
     */
    private void startAudio() {
        db20ImageMic.setImageResource(R.drawable.db20_ic_live_micro_open);
        mic_CrossScreen.setImageResource(R.drawable.db20_ic_live_micro_open);
        NativeAgent.getInstance().onStartAudio();
        isMicTalking = true;
    }

    //关闭声音
    private void stopMute() {
        db20ImageAudio.setImageResource(R.drawable.db20_ic_live_voice_close);
        audio_CrossScreen.setImageResource(R.drawable.db20_ic_live_voice_close);
        NativeAgent.getInstance().setAudioMute(1);
        audioIsClick = false;
    }

    private void stopAudio(){
        db20ImageMic.setImageResource(R.drawable.db20_ic_live_micro_close);
        mic_CrossScreen.setImageResource(R.drawable.db20_ic_live_micro_close);
        NativeAgent.getInstance().onStopAudio();
        isMicTalking =false;
    }

    /**
     * Works only while playing. onStopView clears isCallStatus first, so startCallView(false)
     * restores the normal layout and fetches history.
     */
    View.OnClickListener stopCall_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlay) {
                onStopView();
                startCallView(false);
            }
        }
    };
    /**
     * Starting a recording names both files from one timestamp in a US-locale yyyyMMdd_HHmmss
     * pattern. It saves a PNG snapshot under the same base name as the MP4, starts the native
     * save, and runs a daemon timer that fires at once and then every 1000 ms. Each tick posts a
     * StartRecordEvent, which the main-thread handler uses to advance the shown time and
     * recordNum.
     */
    View.OnClickListener record_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPlay) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            synchronized (lock) {
                if (isRecode == false) {// 开始录像
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    recordDate = sDateFormat.format(new Date());
                    String path = SystemUtility.getPT180HRecordPath(gid);

                    // Snapshot and MP4 are written to the directory from getPT180HRecordPath(gid).
                    // The deletion below builds its paths with getPT180RecordPath(gid, file).
                    String snapshot_file = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                    NativeAgent.getInstance().snapshot(path, snapshot_file);

                    String file = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                    // Reset before the save starts, so the duration count begins at zero for this
                    // clip.
                    recordNum = 0;
                    NativeAgent.getInstance().startSave(path, file);
                    isRecode = true;
                    db20ImageRecode.setImageResource(R.drawable.db20_ic_video_record_stop);
                    record_CrossScreen.setImageResource(R.drawable.db20_ic_video_record_stop);
                    // The timer thread does not touch views itself; it only posts the event, and
                    // the UI update happens in onEventMainThread(StartRecordEvent).
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            EventBusFactory.getInstance().postDelayed(new StartRecordEvent(rec_time_tv), 0);
                        }
                    }, 0, 1000);
                    // 显示录像时间
                    rec_rl.setVisibility(View.VISIBLE);

                } else {//录像停止


                    rec_rl.setVisibility(View.GONE);

                    db20ImageRecode.setImageResource(R.drawable.db20_ic_video_record_default);
                    record_CrossScreen.setImageResource(R.drawable.db20_ic_video_record_default);
                    // The timer is cancelled before the save stops, so no further tick advances
                    // recordNum. A clip with fewer than 4 ticks loses both its MP4 and its PNG.
                    // For example, stopping after about 2.5 s has seen ticks at 0, 1 and 2 s, so
                    // recordNum is 3 and both files are deleted.
                    timer.cancel();
                    isRecode = false;
                    NativeAgent.getInstance().stopSave();
                    if (recordDate != null) {
                        if (recordNum < 4) {
                            String file = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                            String fileName = SystemUtility.getPT180RecordPath(gid, file);
                            SystemUtility.deleteFile(new File(fileName));
                            String reordfile = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                            String fileName2 = SystemUtility.getPT180RecordPath(gid, reordfile);
                            SystemUtility.deleteFile(new File(fileName2));
                        }
                    }
                }
            }
        }
    };

    /**
     * Writes a PNG, named with the picture prefix and a timestamp, to the snapshot directory on a
     * new thread. Meanwhile the overlay mClick flashes from alpha 0.3 to 0 over 300 ms and
     * Capture() runs on the UI thread.
     */
    View.OnClickListener snapshot_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPlay) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            synchronized (lockShoot) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                        String date = sDateFormat.format(new Date());
                        String file = SystemUtility.DB20_PIC_FILE_NAME + date + ".png";
                        String path = SystemUtility.getPT180HSnapshotPath(gid);
                        NativeAgent.getInstance().snapshot(path, file);

                    }
                }).start();

            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(mClick, "alpha", new float[]{0.3f, 0.0f});
            animator.setDuration(300);
            animator.start();
            Capture();

        }

    };
    /**
     * Looks up all views in the inflated layout. The quality popup content is inflated once and
     * reused for every popup. Portrait and landscape buttons get the same listener objects, so
     * their state flags stay in one place.
     */
    private void initView() {
        no_history_tv = (TextView) view.findViewById(R.id.db20_live_no_history);
        no_history_tv.setVisibility(View.GONE);
        ImageView add_device_iv = (ImageView) view.findViewById(R.id.add_device_iv);
        no_device = (RelativeLayout)view.findViewById(R.id.db20_no_device);
        have_device = (RelativeLayout)view.findViewById(R.id.db20_have_device);
        add_device_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DB20APWifiActivity.class));
            }
        });

        no_access = (LinearLayout)view.findViewById(R.id.db20_no_access);
        battery_rl = (RelativeLayout)view.findViewById(R.id.db20_battery_below_rl);
        battery_tv = (TextView) view.findViewById(R.id.db20_battery_below_tv);

        signal_flip_rl = (RelativeLayout) view.findViewById(R.id.db20_live_signal_flip);
        signal_iv = (ImageView)view.findViewById(R.id.db20_live_signal_iv);
        quality_tv = (TextView)view.findViewById(R.id.db20_live_quality_tv);
        quality_tv.setOnClickListener(this);
        quality_item_view = LayoutInflater.from(getActivity()).inflate(R.layout.db20_live_quality_item,null);
        quality_low = (TextView)quality_item_view.findViewById(R.id.db20_quality_low_tv);
        quality_medium = (TextView)quality_item_view.findViewById(R.id.db20_quality_medium_tv);
        quality_high = (TextView)quality_item_view.findViewById(R.id.db20_quality_high_tv);
        quality_high.setOnClickListener(this);
        quality_low.setOnClickListener(this);
        quality_medium.setOnClickListener(this);
        // The order low, medium, high matches indexes 0, 1 and 2 of the quality labels and of
        // setQuality(int).
        quality_arr = new TextView[]{quality_low,quality_medium,quality_high};

         history_lv = (ListView) view.findViewById(R.id.db20_live_history_lv);
         history_pb = (ProgressBar)view.findViewById(R.id.db20_live_history_pb);

        videoFullView = (RelativeLayout) view.findViewById(R.id.db20_fragVideo);
        glSurfaceView = (GLSurfaceView) view.findViewById(R.id.db20_glSurfaceView);

        /************************** Control Panel View **************************/
        db20ImageMic = (ImageView) view.findViewById(R.id.db20_mic_imageview);

        live_play_pic_imagv = (ImageView) view.findViewById(R.id.live_play_pic_imagv);
        rec_tv = (ImageView) view.findViewById(R.id.db20_REC_tv);
        rec_rl = (RelativeLayout) view.findViewById(R.id.db20_rec_rl);// 录像框
        talk_bg = (RelativeLayout) view.findViewById(R.id.db20_talk_bg_imgv);
        rec_rl.setVisibility(View.GONE);
        rec_time_tv = (TextView) view.findViewById(R.id.db20_rec_timing);// 录像时间

        mClick = view.findViewById(R.id.click_back);
        db20ImageAudio = (ImageView) view.findViewById(R.id.db20_audio_imageview);
        db20ImageSnap = (ImageView) view.findViewById(R.id.db20_snapshot_imageview1);
        db20ImageRecode = (ImageView) view.findViewById(R.id.db20_record_imageview1);

        fvImageThumb = (ImageView) view.findViewById(R.id.fvImageThumb);

        fvImageFail = (ImageView) view.findViewById(R.id.fvImageFail);

        fvImagePlay = (ImageView) view.findViewById(R.id.fvImagePlay);
        fvbuffing = (ProgressBar) view.findViewById(R.id.fvbuffing);


        stop_Cross_screen = (ImageView) view.findViewById(R.id.db20_stop_Cross_screen);
        stop_screen = (ImageView)view.findViewById(R.id.db20_stop_screen);



        Cross_screen_rlt = (RelativeLayout) view.findViewById(R.id.db20_Cross_screen_rlt);
        mic_CrossScreen = (ImageView) view.findViewById(R.id.db20_mic_Cross_screen);
        audio_CrossScreen = (ImageView) view.findViewById(R.id.db20_audio_Cross_screen);
        snapshot_CrossScreen = (ImageView) view.findViewById(R.id.db20_snapshot_Cross_screen);
        record_CrossScreen = (ImageView) view.findViewById(R.id.db20_record_Cross_screen);
        scaleRelayout = (RelativeLayout) view.findViewById(R.id.Scale_Relayout);
        Scale_tv = (TextView) view.findViewById(R.id.Scale_tv);
        // Binds the GL surface to the native renderer. This has to happen before play() starts the
        // player.
        NativeAgent.getInstance().initABView(glSurfaceView);

        pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A full wake lock is created here and kept for the fragment's lifetime.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");

        db20ImageMic.setOnClickListener(mic_onClickListener);
        mic_CrossScreen.setOnClickListener(mic_onClickListener);

        db20ImageAudio.setOnClickListener(audio_oClickListener);
        audio_CrossScreen.setOnClickListener(audio_oClickListener);

        db20ImageSnap.setOnClickListener(snapshot_oClickListener);
        snapshot_CrossScreen.setOnClickListener(snapshot_oClickListener);

        db20ImageRecode.setOnClickListener(record_oClickListener);
        record_CrossScreen.setOnClickListener(record_oClickListener);
        stop_Cross_screen.setOnClickListener(stopCall_oClickListener);
        stop_screen.setOnClickListener(stopCall_oClickListener);

        fvImagePlay.setOnClickListener(this);
        glSurfaceView.setOnClickListener(this);

        glSurfaceView.setOnTouchListener(this);
        glSurfaceView.setFocusable(true);
        glSurfaceView.setClickable(true);

        history_lv.setOnItemClickListener(itemClickListener);

        // The activity's support fragment manager. Cloud playback fragments are added to its
        // db20_frame container.
        ftm = getActivity().getSupportFragmentManager();
    }


    /**
     * Item-event types "16", "20" and "21" are ignored on click. A row with no video or image URL
     * shows one centered toast, created once and reused. An unread row is marked read locally and
     * on the server. A playback fragment already tagged CLOUD_HISTORY is reused, and it is given
     * this row's data before it is added. Adding hides this fragment and puts the change on the
     * back stack, so going back shows this fragment again and onHiddenChanged refetches history.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            DB20HistoryCloudInterfaceBean.RowsBean bean = history_data.get(i);
            String url = bean.getVideoUrl();
            String type = bean.getItemEvent();
            String timeStamp = bean.getTimeStamp();

            int alarm_id = bean.getId();
            String title = bean.getAlarmDay() + " " + bean.getAlarmTime();

            if ("16".equals(type) || "20".equals(type) || "21".equals(type)){
                return;
            }
            if (bean == null || url == null || (bean.getImgUrl()) == null) {
                if (toast == null) {
                    toast = Toast.makeText(getActivity(), R.string.db20_no_alarm_video, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
                return;
            }
            FragmentTransaction ft = ftm.beginTransaction();
            DB20CloudHistoryPlayFragment alarmPlayback = (DB20CloudHistoryPlayFragment) ftm.findFragmentByTag(CLOUD_HISTORY);
            if (null == alarmPlayback) {
                alarmPlayback = new DB20CloudHistoryPlayFragment();
                alarmPlayback.setTitle(title);
                alarmPlayback.setUrl(url);
                alarmPlayback.setTimeStamp(timeStamp);
                alarmPlayback.setItemEvent(type);
                alarmPlayback.setItemAlarmId(alarm_id);
                alarmPlayback.setHistoryData(history_data, i);
            }
            // The local flag is set at once so the adapter drops the unread dot without waiting
            // for the server's reply.
            if (bean.getIs_answer() == 0) {
                String deviceID = bean.getDeviceID();
                bean.setIs_answer(1);
                sendSetHaveRead(deviceID, type, timeStamp);
            }
            if (!alarmPlayback.isAdded()) {
                alarmPlayback.setTitle(title);
                alarmPlayback.setUrl(url);
                alarmPlayback.setTimeStamp(timeStamp);
                alarmPlayback.setItemEvent(type);
                alarmPlayback.setItemAlarmId(alarm_id);
                alarmPlayback.setHistoryData(history_data, i);
                alarmPlayback.setOnHistoryDeleteListener(DB20LiveVideoFragment.this);
                ft.hide(DB20LiveVideoFragment.this);
                ft.add(R.id.db20_frame, alarmPlayback, CLOUD_HISTORY);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
            // The GL surface stays hidden while the playback fragment is on top. onHiddenChanged
            // makes it visible again.
            glSurfaceView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

        }

    };

    // 长按对讲：打开麦克风并静音扬声器
    private Runnable two_way_speaker = new Runnable() {
        @Override
        public void run() {
            isLongPressMode = true;
            audioIsClick = false;
            talk_bg.setVisibility(View.GONE);
            db20ImageMic.setImageResource(R.drawable.db20_ic_live_micro_open);
            db20ImageAudio.setImageResource(R.drawable.db20_ic_live_voice_close);
            NativeAgent.getInstance().setAudioMute(1);
            NativeAgent.getInstance().onStartAudio();
        }
    };

    /**
     * When shown again, restores the GL surface, the title and the bottom bar. It then clears the
     * list before refetching, so old rows are not shown during the request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            glSurfaceView.setVisibility(View.VISIBLE);
            initActionTitle();
            showMainBottom();
            if (adapter != null) {
                history_data.clear();
                adapter.notifyDataSetChanged();
            }
            getHistory();
        }
    }

    /**
     * Called when a history entry is deleted elsewhere. It arms the 15 s history timeout and asks
     * the server for the list again.
     */
    @Override
    public void onSuccess() {
        String username = mApp.getCache().getUsername();
        String password = mApp.getCache().getPassword();
        long l = Calendar.getInstance().getTimeInMillis() / 1000;
        handler.sendEmptyMessageDelayed(HISTORY_TIME_OUT, 15000);
        sendGetHistroy();

    }
    /**
     * Posts JSON with token, device_id, itemEvent and timeStamp to the cloud event-read URL. The
     * response body is decoded but not used in either callback.
     */
    private void sendSetHaveRead(String device, String itemEvent, String time_stamp) {
        String urlString = SystemUtility.getSelnevikCloudEventReadURL();
        AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
        client.setURLEncodingEnabled(true);
        JSONObject content = new JSONObject();
        ByteArrayEntity entity = null;
        try {
            content.put("token", mApp.getMemoryCache().getCloud("token"));
            content.put("device_id", device);
            content.put("itemEvent", itemEvent);
            content.put("timeStamp", time_stamp);
            entity = new ByteArrayEntity(content.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(MainApplication.mApp, urlString, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String result = bytes != null ? new String(bytes) : null;
            }
        });
    }

    /**
     * The quality popup is created once, focusable, with a transparent background so that touching
     * outside it dismisses it. It opens 5 dp below the quality label. Each quality choice sends 0,
     * 1 or 2 and dismisses the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.db20_live_quality_tv:
                if(popupWindow == null) {
                    popupWindow = new PopupWindow(quality_item_view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
                }
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                popupWindow.setBackgroundDrawable(dw);
                popupWindow.showAsDropDown(v,0, SystemUtility.dip2px(mContext, 5));
                break;
            case R.id.fvImagePlay:
                play();
                break;
            case R.id.db20_quality_low_tv:
                sendSetVideoQuality(0);
                popupWindow.dismiss();
                break;
            case R.id.db20_quality_medium_tv:
                sendSetVideoQuality(1);
                popupWindow.dismiss();
                break;
            case R.id.db20_quality_high_tv:
                popupWindow.dismiss();
                sendSetVideoQuality(2);
                break;
        }
    }
    /**
     * Adapter over history_data. Thumbnails load with a placeholder for both the loading and the
     * failed state, as RGB_565 and cached in memory.
     */
    private class MyAdapter extends BaseAdapter {

        private ViewHolder vh = null;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ip116_ic_notificon_pic)
                .showImageOnFail(R.drawable.ip116_ic_notificon_pic).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();

        @Override
        public int getCount() {
            return  history_data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return history_data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Rows are inflated once and their child views kept in a ViewHolder stored as the view's
         * tag. Recycled rows reuse the holder instead of searching the layout again.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            String image_url;
            vh = null;
            if (v == null) {
                vh = new ViewHolder();
                v = View.inflate(mContext, R.layout.db20_adapter_item_history, null);
                vh.time = (TextView) v.findViewById(R.id.db20_time_text);
                vh.date_rl = (RelativeLayout) v.findViewById(R.id.db20_date_rlt);
                vh.date_tv = (TextView) v.findViewById(R.id.db20_date_tv);
                vh.type_icon = (ImageView) v.findViewById(R.id.db20_history_icon);
                vh.hasRead = (ImageView) v.findViewById(R.id.db20_hasRead);
                vh.icon = (ImageView) v.findViewById(R.id.db20_history_photo);
                vh.videosCheckbox = (CheckBox) v.findViewById(R.id.videosCheckbox);
                vh.other_title = (TextView) v.findViewById(R.id.db20_history_other_title);
                vh.other_time = (TextView) v.findViewById(R.id.db20_history_other_time);
                vh.his_rl = (RelativeLayout) v.findViewById(R.id.db20_history_rl);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }

            // Rows are recycled, so every branch sets visibility, text and background again. A
            // type that matches none of the branches shows a plain row with no type icon.
            DB20HistoryCloudInterfaceBean.RowsBean alarmItem = history_data.get(position);
            // setIndex must come before updateTime, so the day and time strings read next are
            // formatted in the chosen date format.
            alarmItem.setIndex(index);

            alarmItem.updateTime();
            String day = alarmItem.getAlarmDay();
            String mtime = alarmItem.getAlarmTime();
            String type = alarmItem.getItemEvent();
            vh.date_tv.setText(day);
            vh.time.setText(mtime);
            // The date header and selection checkbox are never used in this list, so they are
            // hidden on every row.
            vh.date_rl.setVisibility(View.GONE);
            vh.videosCheckbox.setVisibility(View.GONE);
            int status = alarmItem.getIs_answer();
            vh.hasRead.setVisibility(View.GONE);
            // Types "A0" and "36" use the de20_live_motion drawable, and "35" uses de20_live_man
            // with an unread dot while is_answer is 0. All three show the main time and thumbnail
            // on a default background.
            if ("A0".equals(type) || "36".equals(type)){
                vh.type_icon.setImageDrawable(null);
                vh.type_icon.setBackgroundResource(R.drawable.de20_live_motion);
                vh.other_title.setVisibility(View.GONE);
                vh.other_time.setVisibility(View.GONE);
                vh.time.setVisibility(View.VISIBLE);
                vh.icon.setVisibility(View.VISIBLE);
                vh.his_rl.setBackground(null);
            }else if ("35".equals(type)){
                vh.type_icon.setImageDrawable(null);
                vh.type_icon.setBackgroundResource(R.drawable.de20_live_man);
                vh.other_title.setVisibility(View.GONE);
                vh.other_time.setVisibility(View.GONE);
                vh.time.setVisibility(View.VISIBLE);
                vh.icon.setVisibility(View.VISIBLE);
                vh.his_rl.setBackground(null);
                if (status ==0){
                    vh.hasRead.setVisibility(View.VISIBLE);
                }else{
                    vh.hasRead.setVisibility(View.GONE);
                }
            }else if ("15".equals(type)){
                vh.type_icon.setImageResource(R.drawable.de20_history_tempering);
                vh.other_time.setText(mtime);
                vh.other_title.setText(R.string.db20_history_title_temp);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(Color.rgb(218,52,52));

            }else if ("16".equals(type)){
                vh.type_icon.setImageResource(R.drawable.de20_history_lowbattery);
                vh.other_time.setText(mtime);
                vh.other_title.setText(R.string.db20_history_title_low);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(Color.rgb(218,52,52));
                vh.hasRead.setVisibility(View.GONE);

            }else if ("20".equals(type)){
                vh.type_icon.setImageResource(R.drawable.de20_history_poweroff);
                vh.other_time.setText(mtime);
                vh.other_title.setText(R.string.db20_itemevent_power_disconnect);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(Color.rgb(218,52,52));
                vh.hasRead.setVisibility(View.GONE);

            } else if ("21".equals(type)){
                vh.type_icon.setImageResource(R.drawable.de20_history_poweron);
                vh.other_time.setText(mtime);
                vh.other_title.setText(R.string.db20_itemevent_power_connect);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(Color.rgb(218,52,52));
                vh.hasRead.setVisibility(View.GONE);

            } else {
                vh.type_icon.setImageDrawable(null);
                vh.type_icon.setBackground(null);
                vh.other_title.setVisibility(View.GONE);
                vh.other_time.setVisibility(View.GONE);
                vh.time.setVisibility(View.VISIBLE);
                vh.icon.setVisibility(View.VISIBLE);
                vh.his_rl.setBackground(null);
            }

            // The thumbnail is loaded whenever a URL exists, even on rows whose image view was
            // hidden above.
            image_url = alarmItem.getImgUrl();
            if (image_url != null) {
                ImageLoader.getInstance().displayImage(image_url, vh.icon, options);
            } else {
                vh.icon.setImageResource(R.drawable.ip116_ic_notificon_pic);
            }
            return v;
        }

        class ViewHolder {
            TextView time;
            RelativeLayout date_rl;
            RelativeLayout his_rl;

            TextView date_tv;
            ImageView type_icon;
            ImageView hasRead;
            ImageView icon;
            TextView other_title;
            TextView other_time;
            public CheckBox videosCheckbox;
        }


    }
    /**
     * Runs on the thread that built the fragment. All buffering, timeout, history and call-start
     * UI changes go through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The spinner appears, and a fresh 5 s PLAY_TIME_OUT replaces any pending one. A
                // buffering-1 event posts this after 1 s, so a stall that lasts about 6 s in all
                // stops the view.
                case SHOW_BUFFERING:
                    fvbuffing.setVisibility(View.VISIBLE);
                    handler.removeMessages(PLAY_TIME_OUT);
                    handler.sendEmptyMessageDelayed(PLAY_TIME_OUT, 5000);
                    break;
                // Frames are arriving: cancels the stop timeout, then hides the spinner and the
                // placeholder picture.
                case HIDE_BUFFERING:
                    handler.removeMessages(PLAY_TIME_OUT);
                    fvbuffing.setVisibility(View.GONE);
                    live_play_pic_imagv.setVisibility(View.GONE);
                    if (isCallStatus && !haveOpenAudio) {
                        haveOpenAudio = true;
                    }
                    break;
                // 超时
                case PLAY_TIME_OUT:
                    onStopView();
                    break;
                // Posted 15 s after each history request. refreshEnd removes it on success.
                // Otherwise it hides the spinner and, outside call mode, shows the no-history
                // text.
                case HISTORY_TIME_OUT:
                    history_pb.setVisibility(View.GONE);
                    if (!isCallStatus) {
                        no_history_tv.setVisibility(View.VISIBLE);
                    }
                    break;

                // Runs only if not already playing. play() mutes the speaker, so startMute must
                // come after it for the call to be audible.
                case PHONECALL:
                    if (!isPlay){
                        play();
                        startAudio();
                        startMute();
                    }
                    break;
            }
        }
    };



    /**
     * Pending timeouts and buffering messages would otherwise run against a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * In call mode this stops the floating service started on the home key. Otherwise the
     * thumbnail is cleared (bit is always null here) and the play button is shown. Signal and
     * quality indicators are reread from the cache when gid is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (gid!=null && haveAccess){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        onHomeKeyDown = false;
        if (isCallStatus) {
            Intent intent = new Intent(getActivity(), FxService.class);
            getActivity().stopService(intent);
        } else {
            Bitmap bit = null;
            if (bit != null) {
                fvImageThumb.setImageBitmap(bit);
            } else {
                fvImageThumb.setImageBitmap(null);
            }
            fvImagePlay.setVisibility(View.VISIBLE);
            fvbuffing.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gid)) {
            setSignal();
            setQuality();
        }
    }

    /**
     * Switches to another device. If access is allowed, it connects the native agent, refreshes
     * the indicators, clears the list and fetches history. Otherwise it shows the no-access
     * layout.
     */
    public void reStartView(String gid) {
        this.gid = gid;
        boolean haveAccess = checkDeviceHaveAccess(gid);
        boolean b = checkDeviceHaveAccess(gid);
        if (b){
            showHaveAccess();
            NativeAgent.getInstance().onConnect(gid);
            setSignal();
            setQuality();
            if (history_lv != null) {
                history_data.clear();
                no_history_tv.setVisibility(View.GONE);
            }
            getHistory();
        }else{
            showNoAccess();
        }
    }
    /**
     * Unknown gids and accounts whose auth is not 2 pass. An account with auth 2 passes only while
     * DateUtils.myChecAuthDate accepts it.
     */
    private boolean checkDeviceHaveAccess(String gid){
        boolean result = true;
        Account ac = MainApplication.AccountManager.getAccount(gid);
        if (ac!=null){
            if (ac.getAuth() == 2){
                if (!DateUtils.myChecAuthDate(ac)){
                    result = false;
                }
            }
        }
        return result;
    }
    /**
     * Shows the spinner and arms a 15 s HISTORY_TIME_OUT before sending. Each call adds another
     * timeout message, and refreshEnd removes all of them.
     */
    private void getHistory() {
        String username = mApp.getCache().getUsername();
        String password = mApp.getCache().getPassword();
        long l = Calendar.getInstance().getTimeInMillis() / 1000;
        history_pb.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(HISTORY_TIME_OUT, 15000);
        sendGetHistroy();
    }
    /**
     * Asks the cloud event-list URL for the newest 3 events of gid: cursor 0, size 3, sorted by id
     * descending. A failed request does nothing, so the spinner stays until HISTORY_TIME_OUT
     * fires.
     */
    private void sendGetHistroy() {
        String urlString = SystemUtility.getSelnevikCloudEventListURL();
        AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
        JSONObject jsonObject = new JSONObject();
        JSONObject Valuesobject = new JSONObject();
        JSONObject jsonValueobject = new JSONObject();


        try {
            jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
            jsonObject.put("cursor", 0);
            jsonObject.put("size", 3);
            jsonObject.put("sortName", "id");
            jsonObject.put("sortOrder", "desc");
            Valuesobject.put("device_id", gid);
            jsonObject.put("values", Valuesobject);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            client.setURLEncodingEnabled(true);
            client.post(MainApplication.mApp, urlString, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // new String(bytes) decodes with the platform default charset.
                    String response = new String(bytes);

                    dealResponse(response);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses with Gson. On status 200 the rows replace history_data_temp and refreshEnd updates
     * the list. Any other status hides the spinner and, outside call mode, shows the no-history
     * text.
     */
    private void dealResponse(String response){
        Gson gson = new Gson();
        DB20HistoryCloudInterfaceBean history = gson.fromJson(response, DB20HistoryCloudInterfaceBean.class);
        int status = history.getStatus();
        if (200 == status) {
            List<DB20HistoryCloudInterfaceBean.RowsBean> list_temp = history.getRows();
            history_data_temp.clear();
            history_data_temp.addAll(list_temp);
            refreshEnd();
        } else {
            history_pb.setVisibility(View.GONE);
            if (!isCallStatus) {
                no_history_tv.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Cancels the history timeout. The newest row's timeStamp is compared as a string with the one
     * cached under gid + "history". The bottom-bar marker shows only when the new one sorts after
     * it, which for digit strings of equal length means a larger number.
     */
    private void refreshEnd() {
        handler.removeMessages(HISTORY_TIME_OUT);
        history_pb.setVisibility(View.GONE);

        int count = history_data_temp.size();
        if (count == 0) {
            hideBottomHistory();
            if (!isCallStatus) {
                no_history_tv.setVisibility(View.VISIBLE);
            }

        } else {
            DB20HistoryCloudInterfaceBean.RowsBean bean = history_data_temp.get(0);
            String currentTimeStamp = bean.getTimeStamp();
            String savedTimeStamp = mApp.getCache().getHistoryRecord(gid + "history");
            if (currentTimeStamp.compareTo(savedTimeStamp) <= 0) {
                hideBottomHistory();
            } else {
                showBottomHistory("");
            }
            history_data.clear();
            // Only the first three rows are kept. Fewer than three are copied as they are.
            if (count < 3) {
                history_data.addAll(history_data_temp);
            } else {
                history_data.add(history_data_temp.get(0));
                history_data.add(history_data_temp.get(1));
                history_data.add(history_data_temp.get(2));
            }
            // The adapter is created and attached only once. Later responses just notify it of the
            // changed data.
            if (adapter == null) {
                adapter = new MyAdapter();
                history_lv.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Blocks the UI thread for 200 ms, then stops playback. The only exception is a call left by
     * the home key, whose stream the floating service keeps showing.
     */
    @Override
    public void onStop() {
        super.onStop();
        SystemClock.sleep(200);
        if (!isCallStatus) {
            onStopView();
        } else {
            if (!onHomeKeyDown) {
                onStopView();
            }
        }
    }

    /**
     * Clears both call flags and the zoom and pan state. It then ends any running recording,
     * deleting clips under 4 ticks as the stop button does, and calls StopVideo.
     */
    public void onStopView() {
        isCallStatus = false;
        onHomeKeyDown = false;
        currentRatio = 1.0f;
        translationX = 0.0f;
        translationY = 0.0f;
        // A recording still running when the view stops is ended. A clip under 4 ticks is
        // deleted here, as it is on the stop button.
        if (isRecode == true) {
            NativeAgent.getInstance().stopSave();
            db20ImageRecode.setImageResource(R.drawable.db20_ic_video_record_default);
            record_CrossScreen.setImageResource(R.drawable.db20_ic_video_record_default);
            if (recordDate != null) {
                if (recordNum < 4) {
                    String file = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                    String fileName = SystemUtility.getPT180RecordPath(gid, file);
                    SystemUtility.deleteFile(new File(fileName));
                    String reordfile = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                    String fileName2 = SystemUtility.getPT180RecordPath(gid, reordfile);
                    SystemUtility.deleteFile(new File(fileName2));
                }
            }
            isRecode = false;
        }
        recordNum = 0;
        StopVideo();
    }

    /**
     * isPlay is set first, so the control listeners accept clicks at once. The player starts muted
     * with the spinner showing. A 30 s PLAY_TIME_OUT stops the view if no buffering-0 event
     * cancels it. In landscape the control bar shows immediately.
     */
    private void play() {
        isPlay = true;
        NativeAgent.getInstance().startPlayer();
        NativeAgent.getInstance().setAudioMute(1);
        fvImagePlay.setVisibility(View.GONE);
        fvbuffing.setVisibility(View.VISIBLE);
        if (isCrossScreen) {
            Cross_screen_rlt.setVisibility(View.VISIBLE);
            isVisible = false;
        }
        handler.sendEmptyMessageDelayed(PLAY_TIME_OUT, 30000);
    }

    /**
     * Closes the microphone and speaker through their own methods so the icons reset as well. It
     * cancels the recording timer, hides the recording and talk overlays, locks portrait if still
     * attached, and stops the native player.
     */
    public void StopVideo() {
        if (isMicTalking) {
            stopAudio();
        }
        if (audioIsClick) {
            stopMute();
        }
        isPlay = false;
        fvImagePlay.setVisibility(View.VISIBLE);
        fvbuffing.setVisibility(View.GONE);
        if(timer!=null){
            timer.cancel();
        }
        rec_rl.setVisibility(View.GONE);
        talk_bg.setVisibility(View.GONE);
        if (getActivity() != null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        NativeAgent.getInstance().stopPlayer();
    }

    /**
     * 视频缓冲状态回调
     *
     * @param e
     */
    public void onEventMainThread(final PlayerEvent e) {
        int buffering = e.getBuffering();
        if (buffering == 0) {
            isPlaying = true;
            handler.removeMessages(SHOW_BUFFERING);
            handler.sendEmptyMessage(HIDE_BUFFERING);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String file = "live.png";
                    String path = SystemUtility.getPT180HSnapshotPath(gid);
                    NativeAgent.getInstance().snapshot(path, file);
                }
            }).start();

        } else if (buffering == 1) {
            isPlaying = false;
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000);
        }
    }

    /**
     * Every tick restarts a 1.2 s REC blink from alpha 1 to 0.3. The time is formatted from
     * recordNum before the increment, so the first tick shows the value for 0.
     */
    public void onEventMainThread(StartRecordEvent e) {
        TextView tim = e.getTimingView();

        ObjectAnimator animator = ObjectAnimator.ofFloat(rec_tv, "alpha", new float[]{1.0f, 0.3f});

        animator.setDuration(1200);
        animator.start();
        if (isRecode) {

            String time = MyUtil.num2time(recordNum);
            tim.setText(time);
            recordNum++;
        }
    }
    /**
     * A response for the current device rereads signal, quality and battery from the memory cache.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String deviceId = event.getDeviceId();
        if (TextUtils.equals(deviceId, gid)) {
            refreshLayout();
        }
    }
    /**
     * Events for other devices are ignored. On reconnect the native agent connects again, and live
     * video restarts if the user was playing.
     */
    public void onEventMainThread(OnConnectCallbackDIB event) {
        String mGid = event.getGid();
        if (mGid.equals(gid)) {
            NativeAgent.getInstance().onConnect(gid);
            if (isPlay) {
                NativeAgent.getInstance().avStartLive();
            }
        }
    }

    /**
     * The AV stream is stopped before disconnecting, and only while playing.
     */
    public void onEventMainThread(OnDisconnectCallbackDIB event) {
        String mGid = event.getGid();
        if (mGid.equals(gid)) {
            if (isPlay) {
                NativeAgent.getInstance().avStop();
            }
            NativeAgent.getInstance().onDisConnect();
        }
    }

    @Override
    public void onEvent(EventMessage msg) {

    }
    private void refreshLayout(){
        setSignal();
        setQuality();
        setBattery();
    }

    /**
     * Cache key is gid + "power_value". A level of 20 or less shows the warning: "15" gives the
     * warning text followed by " 15%". A missing value leaves the row as it was, and a non-numeric
     * one makes parseInt throw.
     */
    private void setBattery() {
        String power_value = mMemoryCache.get(gid +"power_value");
        if (!TextUtils.isEmpty(power_value)) {
            int power = Integer.parseInt(power_value);
            if (power <= 20) {
                battery_rl.setVisibility(View.VISIBLE);
                battery_tv.setText(getString(R.string.db20_battery_below) + " " + power + "%");
            } else {
                battery_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clamps the cached video_mode to 0..2 and uses 0 when it is missing. For example, "5" becomes
     * 2 and shows "1080P".
     */
    private void setQuality() {
        String video_mode = mMemoryCache.get(gid + "video_mode");
        if (!TextUtils.isEmpty(video_mode)){
            int q = Integer.parseInt(video_mode);
            if (q>2){
                q = 2;
            }
            if (q<0){
                q = 0;
            }
            setQuality(q);
        }else{
            setQuality(0);
        }
    }

    /**
     * The index must be 0 to 2. All three options are reset first, then the chosen one is
     * highlighted blue with white text.
     */
    private void setQuality(int q) {
        quality_tv.setText(quality[q]);
        for (TextView tv:quality_arr){
            tv.setBackground(null);
            tv.setTextColor(getResources().getColor(R.color.db20_live_quality));
        }
        quality_arr[q].setBackgroundResource(R.color.db20_button_blue);
        quality_arr[q].setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Cache key is gid + "rssi". The value picks an icon from de20_live_signal05 (0 to 20) down to
     * de20_live_signal01 (above 80). A negative value matches no branch and leaves the icon
     * unchanged.
     */
    private void setSignal() {
        String rssi = mMemoryCache.get(gid + "rssi");
        if (!TextUtils.isEmpty(rssi)) {
            int sign = Integer.parseInt(rssi);
            if (sign >= 0 && sign <= 20) {
                signal_iv.setImageResource(R.drawable.de20_live_signal05);
            } else if (sign > 20 && sign <= 40) {
                signal_iv.setImageResource(R.drawable.de20_live_signal04);
            } else if (sign > 40 && sign <= 60) {
                signal_iv.setImageResource(R.drawable.de20_live_signal03);
            } else if (sign > 60 && sign <= 80) {
                signal_iv.setImageResource(R.drawable.de20_live_signal02);
            } else if (sign > 80) {
                signal_iv.setImageResource(R.drawable.de20_live_signal01);
            }
        }
    }

    /**
     * 屏幕的触摸监听
     * 主要处理单击事件，双击事件
     * 以及屏幕的多点触控
     */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture detector sees the event first. Only if it consumes the event does this
        // method stop here.
        if (detector.onTouchEvent(event)) {
            return true;
        }
        float x = 0f;
        float y = 0f;
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        x = x / pointerCount;
        y = y / pointerCount;
        // With two or more pointers the gesture is a pinch, so the drag flag is cleared and
        // short-tap and pan handling are disabled.
        if (event.getPointerCount() < 2) {
            zoom_picture = false;
        } else {
            zoom_picture = true;
            Translate = false;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (zoom_picture && zoomDis > 0) {
                    int dis = getDistance(event);
                    if (dis > 0) {
                        // Example: zoomDis 200, new distance 300 and ratio 1.0 give a ratio of
                        // 1.5. zoomDis then becomes 300, so the next move scales relative to this
                        // one. The pan limit becomes 0.5, the current translation is pulled inside
                        // it, and the label reads "1.5x".
                        currentRatio = Math.max(SCALE_MID, Math.min(SCALE_MAX, currentRatio * dis / zoomDis));
                        zoomDis = dis;
                        maxTranslationX = currentRatio - 1;
                        maxTranslationY = currentRatio - 1;
                        translationX = Math.max(-maxTranslationX, Math.min(maxTranslationX, translationX));
                        translationY = Math.max(-maxTranslationY, Math.min(maxTranslationY, translationY));
                        GLRenderer.zoom(currentRatio, translationX, translationY);
                        Scale_tv.setText(String.format(Locale.US, "%.1fx", currentRatio));
                        Scale_tv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // A single-pointer down records the pan base that onScroll adds the whole drag to.
            case MotionEvent.ACTION_DOWN:
                t0 = System.currentTimeMillis();
                if (event.getPointerCount() == 1) {
                    downTranslationY = translationY;
                    downTranslationX = translationX;
                }
                break;
            // Two UPs less than 500 ms apart, with no drag between them, reset the zoom to 1x.
            // Example: UPs at 0 and 400 ms reset the zoom. UPs at 0 and 700 ms do not, and the
            // counter starts over, so the third UP becomes a new first.
            case MotionEvent.ACTION_UP:
                count ++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                }
                else if(count == 2){
                    secClick = System.currentTimeMillis();

                    if(secClick-firClick < 500 && !Translate){
                        currentRatio = 1.0f;
                        translationX = 0;
                        translationY = 0;
                        GLRenderer.zoom(currentRatio, translationX, translationY);
                        Scale_tv.setText("1x");
                        Scale_tv.setVisibility(View.GONE);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }

                // In landscape only, a press shorter than 300 ms without a pinch flips the control
                // bar and hides the status bar again.
                long t1 = System.currentTimeMillis();
                if (t1 - t0 < 300 && !zoom_picture) {

                    if(isCrossScreen ) {
                        SystemUtility.hideStatusBar(getActivity());
                        if (isVisible) {
                            Cross_screen_rlt.setVisibility(View.VISIBLE);
                        } else {
                            Cross_screen_rlt.setVisibility(View.GONE);
                        }
                        isVisible = !isVisible;
                    }
                }
                if (event.getPointerCount() == 1) {
                    Translate = false;
                }
                break;
            // A second pointer went down (pointer index 1). This stores the starting pinch
            // distance that ACTION_MOVE scales against.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                zoomDis = getDistance(event);

                break;
            // Lifting a pointer needs no work. The zoom stays where the pinch left it.
            case MotionEvent.ACTION_POINTER_UP:

            case MotionEvent.ACTION_POINTER_2_UP:

                break;
            case MotionEvent.ACTION_CANCEL:

                break;
            // Any other action is only logged.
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
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Panning needs frames arriving, a single pointer and zoom above 1x. A one-finger drag sets
        // Translate, so its lift is not counted as a double tap. At 1x the pan limit would be 0,
        // so there is nothing to move.
        if (!isPlaying) {
            return false;
        }
        if (zoom_picture) {
            return false;
        }
        Translate = true;
        if (currentRatio <= 1.00f){
            return false;
        }




        // The drag runs from the gesture's first event to the current one. Y is inverted, so
        // moving up raises translationY. Dividing by the view size and doubling means a drag
        // across the whole view moves 2 units. Example: at 3x, a 540 px drag right on a 1080 px
        // view adds 1.0 to the base, inside the ±2 limit.
        float mPreViewY = e1.getY();
        float wh_Y = mPreViewY - e2.getY();

        float mPreViewX = e1.getX();
        float wh_X = e2.getX() - mPreViewX;
        translationY = downTranslationY + (wh_Y / mAViewHeight) * 2;
        translationX = downTranslationX + (wh_X / mAViewWidth) * 2;

        // Same limit as in pinch zoom: the pan range on each axis is currentRatio - 1.
        maxTranslationX = currentRatio - 1;
        maxTranslationY = currentRatio - 1;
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

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /*********
     * 按给定尺寸等比缩放图片，原图会被回收
     *********/

    public static Bitmap bigBmp(Bitmap b, float x, float y) {
        if (b == null) {
            return null;
        }
        int w = b.getWidth();
        int h = b.getHeight();
        float sx = x / w;
        float sy = y / h;
        if (w == h) {
            if (x > y) {
                sx = y / h;
                sy = sx;
            } else {
                sx = x / w;
                sy = sx;
            }
        } else {
            sy = sx;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);// 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
        if (b != resizeBmp) {
            b.recycle();
        }
        return resizeBmp;
    }

    /**
     * Distance between pointers 0 and 1, with each difference truncated before squaring: dx 3.9
     * and dy 4.2 become 3 and 4, giving 5. A missing second pointer throws
     * IllegalArgumentException, which is caught and gives 0, and callers skip a distance of 0.
     */
    private int getDistance(MotionEvent event) {
        int dis = 0 ;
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
     * In call mode the back key is consumed. Otherwise the main activity is finished and false is
     * returned.
     */
    @Override
    public boolean onBack() {
        if (isCallStatus) {
            return true;
        }else{
            main.finish();
            return false;
        }
    }
    /**
     * Clears the activity's call flag, finishes the activity, then lets the base class handle
     * back.
     */
    public boolean onBackCall() {
        DB20MainActivity.isCall =false;
        getActivity().finish();
        return super.onBack();
    }

    /**
     * Only during a call: sets onHomeKeyDown so onStop keeps the stream, then starts the floating
     * FxService. From API 23 this needs overlay permission, and without it nothing starts. From
     * API 26 it starts as a foreground service. Below API 23 it always starts.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void onEventMainThread(OnHomeKeyDownEvent e) {
        if (isCallStatus) {
            onHomeKeyDown = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    Intent intent = new Intent(getActivity(), FxService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intent);
                    } else {
                        getActivity().startService(intent);
                    }
                }
            } else {
                Intent intent = new Intent(getActivity(), FxService.class);
                getActivity().startService(intent);
            }
        }
    }

}
