/*
 * Downloads one cloud video clip over HTTP into the app cache and plays it with a MediaPlayer on a
 * SurfaceView, keeping a portrait and a landscape set of controls in step, with share and delete
 * actions. onCreateView wires the views with the controls disabled, then initPlay starts the
 * download. Its success handler sets the data source and calls prepareAsync, and onPrepared starts
 * playback and a 200 ms Timer whose task samples the position and posts UPDATE_TIME to the
 * Handler. After onStop, the isStop flag makes the play button and the seek bars rebuild the
 * player (reset, setDataSource, prepareAsync) and resume at currentTime. The setters for url,
 * title, list position and alarm id must be called before the view is created.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.utils.SelnevikDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the surface, prepare, seek and completion callbacks itself, so this one instance
 * receives every player and surface event; views registered with setOnClickListener(this) are
 * handled in onClick below.
 */
public class DB20CloudHistoryPlayFragment extends DB20BaseFragment implements SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private View view;
    //playVideo
    private SurfaceView mSurfaceView;
    private MediaPlayer player;
    private SurfaceHolder holder;
    private Display currDisplay;
    private RelativeLayout play_rl;


    private SeekBar seekBar;

    private SeekBar seekBar_cross;//横屏时seekbar

    /**
     * Clip duration in milliseconds from getDuration; it is also the max of both seek bars, so
     * seek bar progress and player position use the same unit.
     */
    private int maxTime;

    /**
     * Last position in milliseconds sampled by the timer task; after a stop it is also the
     * position onPrepared seeks to, and a seek bar drag overwrites it.
     */
    private int currentTime;
    private ProgressBar pb;
    private TextView current_time_tv;//竖屏情况下
    private TextView max_time_tv;
    private TextView current_time_tv_cross;//横屏情况下
    private TextView max_time_tv_cross;
    private RelativeLayout bottom_rl;//竖屏播放控制rl
    private RelativeLayout bottom_rl_cross;//横屏播放控制rl

    private ImageButton play;
    private ImageView play_cross;
    private ImageButton share_ib;
    private ImageButton del_ib;
    private ImageView buffer_iv;

    private View above_v;
    private View below_v;
    private RelativeLayout shareanddel;
    private String SET_DELETE = "set_rm";
    private int mAViewHeight;//可视界面的宽和高
    private int mAViewWidth;
    private int wmWidth;
    private int wmHeight;
    private FragmentManager ftm;
    private String url;
    /**
     * path and filePath both hold the downloaded file's absolute path; filePath is the data source
     * reused when the player is rebuilt, and path is the file deleted in onDestroy.
     */
    private String path;
    private String title;
    private String filePath;
    /**
     * Index into historyData of the item shown here; it is removed after the server confirms
     * deletion.
     */
    private int mPos;
    private int itemAlarmId;
    private String itemEvent;
    private String timeStamp;
    private Dialog build;

    /**
     * The caller's list, held by reference, so removing mPos here changes what the caller sees
     * after the back stack pops.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> historyData;
    private OnHistoryDeleteListener onHistoryDeleteListener;
    /**
     * 播放时间更新，关闭异常界面
     */
    private static final int UPDATE_TIME = 1;
    private static final int TIME_OUT = 0;
    private static final int PLAY_END = 3;
    private static final int HIDE_BOTTOM = 4;
    private static final int HIDE_IMAGE_BUFFER = 5;
    private static final int CHANGE_LAYOUT = 10;

    /**
     * Must be set before onCreateView, because initPlay downloads from this URL there; it is also
     * the text sent by the share button.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unspecified orientation lets the sensor rotate the screen, which drives the landscape
        // and portrait switch in onConfigurationChanged.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        view = inflater.inflate(R.layout.db20_cloud_history_play, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        initView();
        initPlay();
        // Applied once by hand with the current configuration so the layout and control set match
        // the starting orientation, since initView leaves both control sets as laid out.
        onConfigurationChanged(getResources().getConfiguration());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideMainBottom();
    }

    /**
     * Both control sets get the same listeners. Seek bars and play buttons start disabled and are
     * only enabled in onPrepared, so nothing can seek or start a player that has no prepared
     * source.
     */
    private void initView() {
        above_v = view.findViewById(R.id.db20_history_play_above_v);
        below_v = view.findViewById(R.id.db20_history_play_below_v);

        //设置分享和删除
        shareanddel = (RelativeLayout) view.findViewById(R.id.db20_shareanddel);
        share_ib = (ImageButton) view.findViewById(R.id.db20_share_btn);
        del_ib = (ImageButton) view.findViewById(R.id.db20_del_btn1);
        share_ib.setOnClickListener(this);
        del_ib.setOnClickListener(this);
        //以下为播放控制的控件
        mSurfaceView = (SurfaceView) view.findViewById(R.id.db20_history_play_sv);
        mSurfaceView.setOnClickListener(this);
        play_rl = (RelativeLayout) view.findViewById(R.id.history_play_rl);
        pb = (ProgressBar) view.findViewById(R.id.db20_history_play_pb);
        //竖屏情况下
        seekBar = (SeekBar) view.findViewById(R.id.db20_seekbar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        play = (ImageButton) view.findViewById(R.id.db20_video_start);
        play.setColorFilter(getResources().getColor(R.color.db20_blue));
        current_time_tv = (TextView) view.findViewById(R.id.db20_video_txt_current_time);
        max_time_tv = (TextView) view.findViewById(R.id.db20_video_txt_max_time);
        play.setOnClickListener(this);

        bottom_rl = (RelativeLayout) view.findViewById(R.id.db20_video_relative_buttom);
        buffer_iv = (ImageView) view.findViewById(R.id.db20_his_play_buffer_iv);
        buffer_iv.setVisibility(View.GONE);
        //横屏情况下
        bottom_rl_cross = (RelativeLayout) view.findViewById(R.id.db20_video_relative_buttom_cross);
        seekBar_cross = (SeekBar) view.findViewById(R.id.db20_seekbar_cross);
        play_cross = (ImageButton) view.findViewById(R.id.db20_video_start_cross);
        play_cross.setColorFilter(getResources().getColor(R.color.db20_blue));
        current_time_tv_cross = (TextView) view.findViewById(R.id.db20_video_txt_current_time_cross);
        max_time_tv_cross = (TextView) view.findViewById(R.id.db20_video_txt_max_time_cross);
        play_cross.setOnClickListener(this);

        seekBar_cross.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekBar.setEnabled(false);
        seekBar_cross.setEnabled(false);
        play.setEnabled(false);
        play_cross.setEnabled(false);

    }

    /**
     * Sizes the video area from the window. In portrait (height greater than width) it takes the
     * full width with a 16:9 height; in landscape it fills the whole window.
     */
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        if (wmHeight > wmWidth) {
            // Multiplying before dividing keeps integer precision, e.g. width 1080 gives 1080 *
            // 720 / 1280 = 607 pixels high.
            mAViewHeight = wmWidth * 720 / 1280;
            mAViewWidth = wmWidth;

        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
        }
        setAView(mAViewWidth, mAViewHeight);
    }

    /**
     * 播放界面的大小
     *
     * @param width  宽
     * @param height 高
     */
    private void setAView(int width, int height) {
        // The cast assumes play_rl sits inside a RelativeLayout; changing its parent type would
        // throw here.
        RelativeLayout.LayoutParams mVideoFullView = (RelativeLayout.LayoutParams) play_rl
                .getLayoutParams();
        mVideoFullView.height = height;
        mVideoFullView.width = width;
        play_rl.setLayoutParams(mVideoFullView);
    }

    /**
     * Looks the title views up in the activity, not in this fragment's view, and routes the back
     * arrow through onBack so landscape is left before the fragment is popped.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        TextView nametitle = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        nametitle.setText(title);
        nametitle.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        actionBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void initPlay() {
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // Push-buffer surfaces are needed for MediaPlayer output on old Android versions; later
        // versions set this themselves and ignore the call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        player = new MediaPlayer();
        player.setOnSeekCompleteListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);

        currDisplay = getActivity().getWindowManager().getDefaultDisplay();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        String cachePath = getActivity().getCacheDir().getAbsolutePath();
        // Every download goes to the same file, test.mp4, in the app's private cache directory, and
        // each opened clip overwrites it. Playback always reads this local copy, never the stream.
        File file = new File(cachePath, "test.mp4");
        // Asynchronous download; on failure the spinner hides and the error text is toasted, while
        // the controls stay disabled because onPrepared never runs.
        client.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                pb.setVisibility(View.GONE);
                Toast.makeText(MainApplication.mApp, String.valueOf(throwable), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                try {
                    path = file.getAbsolutePath();
                    // player is nulled in onDestroy, so a download that finishes after the
                    // fragment is destroyed does not touch a released player.
                    if (player != null) {
                        filePath = file.getAbsolutePath();
                        player.setDataSource(filePath);
                        player.prepareAsync();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceCreated and surfaceChanged both attach the current holder, so video renders once
        // the surface exists, whether that happens before or after preparing.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Reattaches the surface after a seek and shows the stop icon, which in this class means
        // "playing"; the play icon means "paused or stopped".
        player.setDisplay(mSurfaceView.getHolder());
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // isStop is set by onStop and onDestroy. A prepare that follows a stop resumes at the saved
        // currentTime. The first prepare starts from 0.
        if (isStop) {//从停止到播放
            player.seekTo(currentTime);
        }
        havePrepare = true;
        isStop = false;
        // Read again on every prepare, since a rebuilt player reports the duration afresh.
        maxTime = player.getDuration();
        String max_time = time2String(maxTime);
        max_time_tv.setText(max_time);
        max_time_tv_cross.setText(max_time);
        seekBar.setMax(maxTime);
        seekBar_cross.setMax(maxTime);
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
        pb.setVisibility(View.GONE);
        player.start();
        // The timer is created only once; later prepares after a stop reuse it, and the task
        // itself skips work while isStop or isSeeking is set.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 200);
        }
        seekBar.setEnabled(true);
        seekBar_cross.setEnabled(true);
        play.setEnabled(true);
        play_cross.setEnabled(true);
    }

    /**
     * Formats milliseconds as mm:ss, e.g. 125400 gives minute 2 and second (125400 - 120000) /
     * 1000 = 5, so "02:05"; minutes are not capped, so 3700000 gives "61:40".
     */
    private String time2String(int time) {
        int minute = time / 1000 / 60;
        int second = (time - minute * 60 * 1000) / 1000;
        return num2String(minute) + ":" + num2String(second);
    }

    /**
     * Pads values below 10 with a leading zero so both fields show two digits.
     */
    private String num2String(int num) {
        String result = num + "";
        if (num < 10) {
            result = "0" + num;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db20_history_play_sv:
                // Tapping the video toggles the landscape controls; in portrait a tap does nothing.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                    if (isCrossBottomVisible) {//底部显示了，则去掉
                        bottom_rl_cross.setVisibility(View.GONE);
                    } else {//底部没有现实出来则
                        bottom_rl_cross.setVisibility(View.VISIBLE);
                    }
                    isCrossBottomVisible = !isCrossBottomVisible;
                }
                break;
            case R.id.db20_video_start:
            case R.id.db20_video_start_cross:
                if (player != null) {
                    play();
                }
                break;
            case R.id.db20_share_btn:
                // Share and delete both pause a playing clip first, then act; share sends the clip
                // URL as text.
                if (player != null && player.isPlaying() && !isStop) {
                    startStopPlay();
                }
                shareMultipleHistory(url);
                break;
            case R.id.db20_del_btn1:
                if (player != null && player.isPlaying() && !isStop) {
                    startStopPlay();
                }
                delVideo();
                break;
        }
    }

    /**
     * After onStop the player has been stopped and cannot simply restart, so it is reset and
     * prepared again from the same file, and onPrepared then seeks to currentTime. If playback had
     * finished, currentTime is zeroed so it starts from the beginning.
     */
    private void play() {
        if (isStop) {
            try {
                player.reset();
                player.setDataSource(filePath);
                if (play_complete) {//播放完毕后重新播放则从头开始播放
                    currentTime = 0;
                }
                player.prepareAsync();
                play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            startStopPlay();
        }
    }

    /**
     * Toggles between pause and start and sets both control sets' icons to match. Calling start
     * after playback completed plays from the beginning, and the timer task then clears
     * play_complete.
     */
    private void startStopPlay() {
        if (player.isPlaying()) {
            player.pause();
            play.setImageResource(R.drawable.pt180_ic_24hour_play);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);
        } else {
            player.start();
            play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
        }
    }

    /**
     * Setting play_complete stops the timer task from updating the bar and labels; 300 ms later
     * PLAY_END shows the play icons and the full duration.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        play_complete = true;
        handler.sendEmptyMessageDelayed(PLAY_END, 300);
    }

    /**
     * In landscape, back forces portrait and, 2.5 s later, CHANGE_LAYOUT releases the orientation
     * lock. In portrait it pops the fragment, locks portrait and drops pending Handler messages so
     * none runs against a detached fragment. It always reports the back press as handled.
     */
    @Override
    public boolean onBack() {
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handler.sendEmptyMessageDelayed(CHANGE_LAYOUT, 2500);
        } else {
            ftm.popBackStack();
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            handler.removeCallbacksAndMessages(null);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title, the status bar and the portrait controls, shows the landscape
        // controls and queues HIDE_BOTTOM to hide them after 3 s; taps on the video then toggle
        // them without queuing a new auto-hide.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            hideActionTitle();
            SystemUtility.hideStatusBar(getActivity());
            bottom_rl_cross.setVisibility(View.VISIBLE);
            isCrossBottomVisible = true;
            handler.sendEmptyMessageDelayed(HIDE_BOTTOM, 3000);
            shareanddel.setVisibility(View.GONE);
            bottom_rl.setVisibility(View.GONE);
            above_v.setVisibility(View.GONE);
            below_v.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            showActionTitle();
            SystemUtility.setStatusBarTransparent(getActivity());
            bottom_rl.setVisibility(View.VISIBLE);
            bottom_rl_cross.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);
            above_v.setVisibility(View.VISIBLE);
            below_v.setVisibility(View.VISIBLE);
        }
        hideMainBottom();
        // Recomputed on every change because the window's width and height swap on rotation.
        initVideoWindowLayout();
    }

    /**
     * 通过指定时间截取视频截图
     *
     * @param path
     * @param videoPosition (微秒)
     * @return
     */
    private Bitmap getViewFrame(MediaPlayer player, String path,
                                long videoPosition) {
        Bitmap bitmap = null;
        if (player != null && player.isPlaying()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds; times 1000 gives microseconds, the unit
            // getFrameAtTime uses.
            long _time = Long.parseLong(timeString) * 1000;
            if (videoPosition > 0) {
                bitmap = retriever.getFrameAtTime(videoPosition,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void onStop() {
        // stop() is only valid on a player that has been prepared, hence the havePrepare check.
        // isStop then makes the timer idle and makes the next play or seek rebuild the player.
        if (player != null && havePrepare) {
            player.stop();
            play.setImageResource(R.drawable.pt180_ic_24hour_play);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);
            isStop = true;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled and the player released while no timer task runs, because its
        // task calls getCurrentPosition on the player; a run already waiting then sees isStop.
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
        // Removes the cached download, so a new fragment must download its clip again.
        if (path != null) {
            new File(path).delete();
        }
        super.onDestroy();
    }

    /**
     * One listener serves both seek bars, so a drag on either one follows the same path.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If stopped, the player is rebuilt and the dragged progress stored in currentTime for
            // onPrepared to seek to. Otherwise it seeks directly, and a paused player is started
            // first, so dragging also resumes playback.
            isSeeking = false;
            if (isStop) {
                try {
                    player.reset();
                    player.setDataSource(filePath);
                    currentTime = seekBar.getProgress();
                    player.prepareAsync();
                    play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (player.isPlaying()) {
                    player.seekTo(seekBar.getProgress());
                } else {
                    player.start();
                    player.seekTo(seekBar.getProgress());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the timer task from writing progress under the user's finger during the drag.
            isSeeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }
    };
    /**
     * The Handler runs on the looper of the thread that builds the fragment, so timer-thread
     * events reach the TextViews through messages rather than directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    // The time labels are refreshed with the current position.
                    current_time_tv.setText(time2String(currentTime));
                    current_time_tv_cross.setText(time2String(currentTime));
                    break;
                // Shows the full duration as the current time, because the timer stopped updating
                // once play_complete was set and its last sample may fall short of the end.
                case PLAY_END:
                    play.setImageResource(R.drawable.pt180_ic_24hour_play);
                    play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);
                    if (player != null) {
                        maxTime = player.getDuration();
                        String max_time = time2String(maxTime);
                        current_time_tv.setText(max_time);
                        current_time_tv_cross.setText(max_time);
                    }
                    break;
                case HIDE_BOTTOM:
                    bottom_rl_cross.setVisibility(View.GONE);
                    isCrossBottomVisible = false;
                    break;
                case HIDE_IMAGE_BUFFER:
                    buffer_iv.setVisibility(View.GONE);
                case CHANGE_LAYOUT:
                    // Returns orientation to sensor control after onBack forced portrait.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private Timer mTimer;
    /**
     * run is synchronized on the task, the same monitor onDestroy takes, so a sample and player
     * release never overlap.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public synchronized void run() {
            if (isStop || isSeeking)
                return;
            currentTime = player.getCurrentPosition();
            // play_complete is cleared only once the player reports playing again, so the finished
            // state holds until playback restarts.
            if (player.isPlaying()) {
                play_complete = false;
            }
            if (!play_complete) {
                handler.sendEmptyMessage(UPDATE_TIME);
                seekBar.setProgress(currentTime);
                seekBar_cross.setProgress(currentTime);
            }
        }
    };
    private boolean isSeeking;//拖动进度条中标志
    private boolean play_complete = false;//播放完毕标志位
    private boolean isCrossBottomVisible = false;//横屏时播放控件显示控制，由于显示控件之后需要延时关闭
    private boolean isStop = false;//播放停止标志
    /**
     * Set only in onPrepared and never cleared, so onStop stops the player only once it has a
     * prepared source.
     */
    private boolean havePrepare = false;//播放器prepare标志

    /**
     * Shows a full-screen confirmation dialog; OK sends the delete request and closes the dialog
     * at once, and the server's answer is handled later in delSelnevikCloudAlarm.
     */
    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);// 为确认框设置内容
        RelativeLayout dialogRL = (RelativeLayout) build.findViewById(R.id.dialog_background);
        TextView dialogTitle = (TextView) build.findViewById(R.id.remind_text);
        dialogTitle.setText(R.string.db20_history_delete_title);
        TextView dialogContentMessage = (TextView) build.findViewById(R.id.content_text);
        dialogContentMessage.setText(R.string.db20_delete_describe);
        dialogRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_replay_dialog));
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel);
        Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delSelnevikCloudAlarm();
                build.dismiss();
            }
        });
    }

    /**
     * 设置listview和list的pos
     *
     * @param mHistoryData
     * @param pos
     */
    public void setHistoryData(List<DB20HistoryCloudInterfaceBean.RowsBean> mHistoryData, int pos) {
        // mHistoryData and pos must refer to the same item as itemAlarmId, because a confirmed
        // delete removes historyData at pos.
        this.historyData = mHistoryData;
        mPos = pos;
    }

    /**
     * 设置删除item的alarmId
     *
     * @param itemAlarmId
     */
    public void setItemAlarmId(int itemAlarmId) {
        // Sent as the only element of alarm_ids in the delete request.
        this.itemAlarmId = itemAlarmId;
    }

    public void setItemEvent(String itemEvent) {
        this.itemEvent = itemEvent;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }


    /**
     * 删除云端报警视频以及信息
     */
    private void delSelnevikCloudAlarm() {
        // 显示上传中的Dialog
        SelnevikDialog.showUploading.show(10000);
        // The body is {"token": ..., "alarm_ids": [itemAlarmId]}, sent as UTF-8 JSON.
        String urlString = SystemUtility.delSelnevikCloudAlarmListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {

            jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
            jsonArray.put(itemAlarmId);
            jsonObject.put("alarm_ids", jsonArray);

            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            client.setURLEncodingEnabled(true);
            client.post(MainApplication.mApp, urlString, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // 关闭上传中的Dialog
                    SelnevikDialog.showUploading.close();
                    String response = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success means the JSON status field equals 200, whatever the HTTP code.
                        // Any other value, or a body that is not JSON, only closes the progress
                        // dialog and keeps this screen open.
                        if (jsonObject.getInt("status") == 200) {
                            // The bounds check skips the removal when pos is past the end of the
                            // list, but the fragment is still popped.
                            if (historyData != null && historyData.size() > mPos) {
                                historyData.remove(mPos);
                            }
                            ftm.popBackStack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    SelnevikDialog.showUploading.close();
                    Toast.makeText(MainApplication.mApp, String.valueOf(throwable), Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts {"amToken", "cmd": type, "id", "param": [{"e": itemEvent, "t": timeStamp}]}. Any HTTP
     * success notifies the listener and pops this fragment; failures only print a stack trace.
     */
    private void sendSetHistory(String type, String itemEvent, String timeStamp) {
        String urlString = SystemUtility.getHistroySetAlarmInfoUrl();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        JSONObject content = new JSONObject();
        StringEntity entity = null;
        try {
            content.put("amToken", SystemUtility.AMToken);
            content.put("cmd", type);
            content.put("id", gid);
            JSONArray data = new JSONArray();
            JSONObject data_content = new JSONObject();
            data_content.put("e", itemEvent);
            data_content.put("t", timeStamp);
            data.put(data_content);
            content.put("param", data);
            String post = content.toString();
            entity = new StringEntity(post);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // entity stays null if building the body threw, and then no request is sent.
        if (entity != null) {
            client.post(mContext, urlString, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (onHistoryDeleteListener != null) {
                        onHistoryDeleteListener.onSuccess();
                    }
                    ftm.popBackStack();
                }

            });
        }
    }

    /**
     * 多选分享接口
     *
     * @param content 分享内容
     */
    public void shareMultipleHistory(String content) {
        // Offers content as plain text through the system chooser, with an empty chooser title;
        // here content is the clip's URL.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    public void setOnHistoryDeleteListener(OnHistoryDeleteListener onHistoryDeleteListener) {
        // Called back only from sendSetHistory after a successful request.
        this.onHistoryDeleteListener = onHistoryDeleteListener;
    }
}
