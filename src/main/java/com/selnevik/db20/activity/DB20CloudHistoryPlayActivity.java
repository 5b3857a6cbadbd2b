/*
 * Downloads a recorded clip from a URL passed in the launching intent into the app cache, then
 * plays it on a SurfaceView through a MediaPlayer, with a portrait control bar and a landscape
 * control bar that share one seek listener and mirror each other's icons and time labels. onCreate
 * reads the extras, builds the views and starts the download; on success the file becomes the data
 * source and is prepared asynchronously, and onPrepared starts playback, enables the controls and
 * starts a 200 ms timer that feeds position to the seek bars and posts label updates to the
 * handler. The flags isStop, play_complete and isSeeking carry shared state: after onStop has
 * stopped the player, any resume must reset, set the file again and re-prepare, with onPrepared
 * seeking back to the saved currentTime. Delete posts a JSON command to a server and closes the
 * screen once the server replies with success; share sends the clip URL as plain text.
 */
package com.selnevik.db20.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DB20CloudHistoryPlayActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener
        , MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {
    /**
     * Message codes for the handler below; each handled case matches one of these values.
     */
    private static final int TIME_OUT = 0;
    private static final int UPDATE_TIME = 1;
    private static final int PLAY_END = 3;
    private static final int HIDE_BOTTOM = 4;
    private static final int HIDE_IMAGE_BUFFER = 5;
    private static final int CHANGE_LAYOUT = 10;
    private SurfaceView mSurfaceView;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private RelativeLayout bottom_rl,shareanddel,play_rl,bottom_rl_cross;
    private View above_v,below_v;
    private SeekBar seekBar,seekBar_cross;
    private ProgressBar pb;
    private ImageView buffer_iv,play_cross;
    private TextView actionTitle,current_time_tv,max_time_tv,current_time_tv_cross,max_time_tv_cross;
    private ImageButton play,share_ib,del_ib;
    /**
     * Size of the play area, derived from the window size in initVideoWindowLayout.
     */
    private int mAViewHeight, mAViewWidth, wmHeight, wmWidth;
    private Timer mTimer;
    private Display currDisplay;
    /**
     * True while the user drags either seek bar, so the timer task does not pull the thumb back to
     * the player position.
     */
    private boolean isSeeking;
    /**
     * Playback position in milliseconds, written by the timer task and the seek listener, and set
     * to 0 by play() after completion; onPrepared seeks to it when resuming after a stop.
     */
    private int currentTime;
    /**
     * Clip duration in milliseconds; it is also the seek bars' maximum, so seek bar progress is in
     * milliseconds too.
     */
    private int maxTime;
    private String path;
    private String timeStamp;
    private String title;
    private String itemEvent;
    private String gid;
    private String url;
    /**
     * Held statically, so a listener set before launch stays in place for every instance until it
     * is replaced.
     */
    private static OnHistoryDeleteListener onHistoryDeleteListener;
    private Dialog build;
    /**
     * Set by onCompletion and cleared by the timer once the player is playing again; while set,
     * the timer stops refreshing the labels so the end time shown by PLAY_END stays.
     */
    private boolean play_complete = false;
    private boolean isCrossBottomVisible = false;
    /**
     * True after onStop stopped the player or onDestroy ran; a stopped MediaPlayer cannot start
     * again without a new prepare, so play() and the seek listener re-prepare from filePath in
     * this state.
     */
    private boolean isStop = false;
    /**
     * Path of the downloaded clip; stays null until the download succeeds.
     */
    private String filePath;
    /**
     * Ensures onStop only calls stop() on a player that has been prepared at least once.
     */
    private boolean havePrepare = false;
    /**
     * Value sent as "cmd" in the delete request.
     */
    private String SET_DELETE = "set_rm";

    /**
     * Shared by the portrait and landscape seek bars, so dragging either one moves the same
     * player.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            // When the player was stopped, progress is saved into currentTime before preparing, so
            // onPrepared can seek there; for example, dropping the thumb at 30000 re-prepares the
            // file and then seeks to 30 s.
            if (isStop){
                try {
                    player.reset();
                    player.setDataSource(filePath);
                    currentTime = seekBar.getProgress();
                    player.prepareAsync();
                    play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                if (player.isPlaying()){
                    player.seekTo(seekBar.getProgress());
                }else {
                    player.start();
                    player.seekTo(seekBar.getProgress());
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unspecified orientation lets the device rotate the screen freely.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.db20_cloud_history_play);
        initView();
        initPlay();
        // Applies the orientation-specific layout once for the starting configuration.
        onConfigurationChanged(getResources().getConfiguration());
    }

    private void initView() {
        // url is both the download source and the shared text; itemEvent and timeStamp identify
        // the record in the delete request, and gid is sent as its "id".
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        timeStamp = intent.getStringExtra("timeStamp");
        itemEvent = intent.getStringExtra("itemEvent");
        actionTitle = (TextView) findViewById(R.id.ip116s_title_center_tv);
        actionTitle.setText(title);
        findViewById(R.id.ip116s_title_left_imgb).setOnClickListener(this);
        above_v = findViewById(R.id.db20_history_play_above_v);
        below_v = findViewById(R.id.db20_history_play_below_v);
        shareanddel = (RelativeLayout) findViewById(R.id.db20_shareanddel);
        share_ib = (ImageButton) findViewById(R.id.db20_share_btn);
        del_ib = (ImageButton) findViewById(R.id.db20_del_btn1);
        share_ib.setOnClickListener(this);
        del_ib.setOnClickListener(this);
        mSurfaceView = (SurfaceView) findViewById(R.id.db20_history_play_sv);
        mSurfaceView.setOnClickListener(this);
        play_rl = (RelativeLayout) findViewById(R.id.history_play_rl);
        pb = (ProgressBar) findViewById(R.id.db20_history_play_pb);
        seekBar = (SeekBar) findViewById(R.id.db20_seekbar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        play = (ImageButton) findViewById(R.id.db20_video_start);
        play.setColorFilter(getResources().getColor(R.color.db20_blue));
        current_time_tv = (TextView) findViewById(R.id.db20_video_txt_current_time);
        max_time_tv = (TextView) findViewById(R.id.db20_video_txt_max_time);
        play.setOnClickListener(this);
        bottom_rl = (RelativeLayout) findViewById(R.id.db20_video_relative_buttom);
        buffer_iv = (ImageView) findViewById(R.id.db20_his_play_buffer_iv);
        buffer_iv.setVisibility(View.GONE);
        bottom_rl_cross = (RelativeLayout) findViewById(R.id.db20_video_relative_buttom_cross);
        seekBar_cross = (SeekBar) findViewById(R.id.db20_seekbar_cross);
        play_cross = (ImageButton) findViewById(R.id.db20_video_start_cross);
        play_cross.setColorFilter(getResources().getColor(R.color.db20_blue));
        current_time_tv_cross = (TextView) findViewById(R.id.db20_video_txt_current_time_cross);
        max_time_tv_cross = (TextView) findViewById(R.id.db20_video_txt_max_time_cross);
        play_cross.setOnClickListener(this);
        seekBar_cross.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // Controls stay disabled until onPrepared, because no duration or playable data exists
        // before then.
        seekBar.setEnabled(false);
        seekBar_cross.setEnabled(false);
        play.setEnabled(false);
        play_cross.setEnabled(false);

    }

    /**
     * 横竖屏切换播放控件布局
     */
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        // In portrait the area takes a 16:9 shape from the width, e.g. width 1080 gives height
        // 1080 * 720 / 1280 = 607; in landscape it fills the whole window.
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth * 720 / 1280;
            mAViewWidth = wmWidth;
        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
        }
        setAView(mAViewWidth, mAViewHeight);
    }

    private void setAView(int width, int height) {
        // Resizes the play container by changing its existing layout params.
        RelativeLayout.LayoutParams mVideoFullView = (RelativeLayout.LayoutParams) play_rl.getLayoutParams();
        mVideoFullView.height = height;
        mVideoFullView.width = width;
        play_rl.setLayoutParams(mVideoFullView);
    }

    private void initPlay() {
        holder = mSurfaceView.getHolder();
        // The surface callbacks attach the player to the surface once it exists.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        player = new MediaPlayer();
        player.setOnSeekCompleteListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        currDisplay = getWindowManager().getDefaultDisplay();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        // The clip is always written to the same cache file name, which onDestroy deletes.
        String cachePath = getCacheDir().getAbsolutePath();
        File file = new File(cachePath, "test.mp4");

        client.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (throwable != null)
                    Log.e("tag", "OnFail........................." + throwable.getMessage());
                // On failure only the spinner is hidden; the controls stay disabled, since
                // onPrepared never runs.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    path = file.getAbsolutePath();
                    // player is null if onDestroy already ran before the download finished, and
                    // then nothing is prepared.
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
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Re-attaches the display after a seek and shows the icon used while playing on both bars.
        player.setDisplay(mSurfaceView.getHolder());
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Restores the position saved before re-preparing; a fresh prepare after download leaves
        // isStop false and starts from 0.
        if (isStop){
            player.seekTo(currentTime);
        }
        havePrepare = true;
        isStop = false;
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
        // The timer is created only on the first prepare; later re-prepares reuse the same timer.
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
     * Runs on the timer thread; label text goes through the handler, while the seek bars get their
     * progress directly.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public synchronized void run() {
            if (!isStop){
                if (!isSeeking) {
                    currentTime = player.getCurrentPosition();
                    if (player.isPlaying()) {
                        // Playing again clears the completion flag, so updates resume after a
                        // replay.
                        play_complete = false;
                    }
                    if (!play_complete) {
                        handler.sendEmptyMessage(UPDATE_TIME);
                        seekBar.setProgress(currentTime);
                        seekBar_cross.setProgress(currentTime);
                    }
                }
            }

        }
    };

    /**
     * Converts milliseconds to "mm:ss" without wrapping minutes into hours: 125500 gives minute 2
     * and second (125500 - 120000) / 1000 = 5, so "02:05"; 3725000 gives "62:05".
     */
    private String time2String(int maxTime) {
        int minute = maxTime / 1000 / 60;
        int second = (maxTime - minute * 60 * 1000) / 1000;
        return num2String(minute) + ":" + num2String(second);
    }

    /**
     * Pads values below 10 with a leading zero, e.g. 5 becomes "05" and 12 stays "12".
     */
    private String num2String(int num) {
        String result = "" + num;
        if (num < 10) {
            result = "0" + num;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip116s_title_left_imgb:// 标题左侧返回图片按钮,同back
                onBackPressed();
                break;
            // A tap on the video toggles the landscape control bar only; in portrait the tap has
            // no effect.
            case R.id.db20_history_play_sv:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isCrossBottomVisible) {
                        bottom_rl_cross.setVisibility(View.GONE);
                    } else {
                        bottom_rl_cross.setVisibility(View.VISIBLE);
                    }
                    isCrossBottomVisible = !isCrossBottomVisible;
                }
                break;
            case R.id.db20_video_start_cross:
            case R.id.db20_video_start:// 暂停---播放按钮
                if (player != null) {
                    play();
                }
                break;
            case R.id.db20_share_btn:// 分享按钮
                // An active playback is paused first, so the chooser opens over a paused video.
                if (player != null)
                    if (player.isPlaying() && !isStop)
                        startStopPlay();
                shareMultipleHistory(url);
                break;
            case R.id.db20_del_btn1:// 删除按钮
                // Same pause step as for sharing, so the confirm dialog opens over a paused video.
                if (player != null)
                    if (player.isPlaying() && !isStop)
                        startStopPlay();
                delVideo();
                break;

        }
    }

    /**
     * From the stopped state the file is prepared again, and onPrepared starts playback; after
     * completion currentTime is zeroed so it restarts from the beginning, otherwise it resumes at
     * the saved position.
     */
    private void play() {
        if (isStop){
            try {
                player.reset();
                player.setDataSource(filePath);
                if (play_complete){
                    currentTime = 0;
                }
                player.prepareAsync();
                play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            startStopPlay();
        }
    }

    /**
     * Toggles between pause and start, swapping the icons on both bars to match.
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

    @Override
    public void onCompletion(MediaPlayer mp) {
        play_complete = true;
        // PLAY_END runs 300 ms later; it shows the play icon and sets the current-time labels to
        // the full duration.
        handler.sendEmptyMessageDelayed(PLAY_END,300);
    }

    @Override
    public void onBackPressed() {
        // Back in landscape rotates to portrait instead of leaving; 2.5 s later CHANGE_LAYOUT
        // makes the orientation unspecified again so the sensor can rotate the screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handler.sendEmptyMessageDelayed(CHANGE_LAYOUT, 2500);
        } else {
            this.finish();
            // Drops pending messages so none of them run after finishing.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape shows the overlay bar for 3 s, after which HIDE_BOTTOM hides it, and hides the
        // portrait bar, the share and delete row, and the spacer views.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUtility.hideStatusBar(this);
            bottom_rl_cross.setVisibility(View.VISIBLE);
            isCrossBottomVisible = true;
            handler.sendEmptyMessageDelayed(HIDE_BOTTOM, 3 * 1000);
            // 隐藏下方布局
            shareanddel.setVisibility(View.GONE);
            bottom_rl.setVisibility(View.GONE);
            above_v.setVisibility(View.GONE);
            below_v.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            SystemUtility.setStatusBarTransparent(this);
            bottom_rl.setVisibility(View.VISIBLE);
            bottom_rl_cross.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);
            above_v.setVisibility(View.VISIBLE);
            below_v.setVisibility(View.VISIBLE);
        }
        // Recomputes the play area after visibility changes, using the window size of the new
        // orientation.
        initVideoWindowLayout();
    }

    /**
     * Returns a frame only while the player is playing and videoPosition is above 0, otherwise
     * null; getFrameAtTime takes its position in microseconds.
     */
    private Bitmap getViewFrame(MediaPlayer player, String path, long videoPosition) {
        Bitmap bitmap = null;
        if (player != null) {
            if (player.isPlaying()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long duration = Long.parseLong(timeString) * 1000;
                if (videoPosition > 0)
                    bitmap = retriever.getFrameAtTime(videoPosition, MediaMetadataRetriever.OPTION_CLOSEST);
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Created on the main thread, so its cases update views on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:

                    break;
                case UPDATE_TIME:
                    // Labels change only while the position is within the duration.
                    if (currentTime <= maxTime) {
                        current_time_tv.setText(time2String(currentTime));
                        current_time_tv_cross.setText(time2String(currentTime));
                    }
                    break;
                case PLAY_END:
                    play.setImageResource(R.drawable.pt180_ic_24hour_play);
                    play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);
                    if (player != null) {
                        // Shows the full duration as the current time, so both labels read the
                        // clip length at the end.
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
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;

            }
        }
    };

    @Override
    public void onStop() {
        // The player is stopped only once it has been prepared; isStop makes the next play or seek
        // re-prepare it from filePath.
        if (player != null && havePrepare){
            player.stop();
            play.setImageResource(R.drawable.pt180_ic_24hour_play);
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
        // Removes the cached download when the screen is destroyed.
        new File(getCacheDir(), "test.mp4").delete();
        super.onDestroy();
    }

    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        // Full-screen confirm dialog; cancel only dismisses it, while confirm sends the delete
        // command and then dismisses it.
        build = new Dialog(this, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        // 布局
        RelativeLayout dialogRL = (RelativeLayout) build.findViewById(R.id.dialog_background);
        TextView title = (TextView) build.findViewById(R.id.remind_text);
        TextView content = (TextView) build.findViewById(R.id.content_text);
        title.setText(R.string.db20_history_delete_title);
        content.setText(R.string.db20_delete_describe);
        dialogRL.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pt180_replay_dialog));
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel);
        Button send = (Button) build.findViewById(R.id.custom_dialog_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetHistory(SET_DELETE, itemEvent, timeStamp);
                build.dismiss();
            }
        });
    }

    /**
     * Overwrites the value read from the intent that the delete request sends as "e".
     */
    public void setItemEvent(String itemEvent) {
        this.itemEvent = itemEvent;
    }

    /**
     * Overwrites the value read from the intent that the delete request sends as "t".
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Builds {"amToken", "cmd": type, "id": gid, "param": [{"e": itemEvent, "t": timeStamp}]} and
     * posts it as JSON; if building the body throws, entity stays null and nothing is sent.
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
            entity = new StringEntity(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (entity != null) {
            client.post(this, urlString, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // On success the listener is told first, then the screen closes 1 s later; no
                    // failure handler is set, so a failed request changes nothing on screen.
                    if (onHistoryDeleteListener != null)
                        onHistoryDeleteListener.onSuccess();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DB20CloudHistoryPlayActivity.this.finish();
                        }
                    },1000);
                }
            });
        }
    }

    // 分享
    public void shareMultipleHistory(String content) {
        // Shares the clip URL as plain text through the system chooser, with an empty title.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Sets the static listener that every instance notifies after a successful delete.
     */
    public static void setOnHistoryDeleteListener(OnHistoryDeleteListener listener) {
        onHistoryDeleteListener = listener;
    }


}
