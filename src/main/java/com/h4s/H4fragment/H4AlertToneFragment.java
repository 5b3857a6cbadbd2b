/*
 * Alert-tone picker with six rows: tapping a row moves the single check image to it, stores the
 * matching value from H4sCtrl.prompt_value in tone, saves the row index in the cache and plays a
 * preview. Row 0 previews the system default notification sound, and rows 1 to 5 play bundled raw
 * sounds. Each new preview releases the previous MediaPlayer, and onStop releases it too. On back,
 * a push-settings request is sent only if the chosen tone differs from the one held in
 * H4sCtrl.pBean.
 */
package com.h4s.H4fragment;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.utils.CGI;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class H4AlertToneFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private View view;
    private String tone;
    /**
     * Tone values indexed 0 to 5 in the same order as the rows and check images; at least six
     * entries are needed.
     */
    private String[] prompt_value;
    private RelativeLayout star_rl, wave_rl, hello_rl, silk_rl, warning_rl, woof_rl;
    private ImageView star_iv, wave_iv, hello_iv, silk_iv, warning_iv, woof_iv;
    /**
     * Check images in row order (star, wave, hello, silk, warning, woof), so list positions match
     * prompt_value indices.
     */
    private List<ImageView> iv_list = new ArrayList<>();
    private List<String> email_list = new ArrayList<>();
    /**
     * Index of the row last marked; playMusic reads it to choose the sound.
     */
    private int prompt_index;
    /**
     * Cleared when the ringer is not in normal mode, which skips building, starting and stopping
     * the player.
     */
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Raw sounds for rows 1 to 5; row n uses sound[n - 1], so row 5 plays the last entry and row 1
     * the first.
     */
    private static Integer[] sound = {R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof};
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_fragment_set_alerttone, null);
        initView();
        initActionTitle();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initActionTitle() {
        RelativeLayout title_conent = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        right.setOnClickListener(this);
        TextView name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        name.setVisibility(View.VISIBLE);
        name.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        name.setText(R.string.aw1_ip116_set_prompt);
        menu.setImageResource(R.drawable.aw1s_back);
        menu.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        right.setImageResource(R.drawable.aw1s_sure);
        right.setVisibility(View.GONE);
        menu.setOnClickListener(this);
    }

    private void initView() {
        star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
        star_iv = (ImageView) view.findViewById(R.id.star_iv);
        wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
        wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
        hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
        hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
        silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
        silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
        warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
        warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
        woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
        woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
        star_rl.setOnClickListener(this);
        wave_rl.setOnClickListener(this);
        hello_rl.setOnClickListener(this);
        silk_rl.setOnClickListener(this);
        warning_rl.setOnClickListener(this);
        woof_rl.setOnClickListener(this);
        iv_list.add(star_iv);
        iv_list.add(wave_iv);
        iv_list.add(hello_iv);
        iv_list.add(silk_iv);
        iv_list.add(warning_iv);
        iv_list.add(woof_iv);

        // tone starts as the stored value and changes only when a row is tapped; onBack compares
        // it with the stored value.
        prompt_value = H4sCtrl.prompt_value;

        tone = H4sCtrl.pBean.getTone();
        // A missing or empty stored tone falls back to the first value and row. A non-empty value
        // that matches none of the six leaves the check images as the layout sets them and
        // prompt_index at 0.
        if (tone == null || tone.length() == 0) {
            tone = prompt_value[0];
            showImageByPosition(0);
        } else {
            if (tone.equals(prompt_value[0])) {
                showImageByPosition(0);
            } else if (tone.equals(prompt_value[1])) {
                showImageByPosition(1);
            } else if (tone.equals(prompt_value[2])) {
                showImageByPosition(2);
            } else if (tone.equals(prompt_value[3])) {
                showImageByPosition(3);
            } else if (tone.equals(prompt_value[4])) {
                showImageByPosition(4);
            } else if (tone.equals(prompt_value[5])) {
                showImageByPosition(5);
            }
        }
    }

    @Override
    public boolean onBack() {

        String email_msg = H4sCtrl.pBean.getTone();
        String gid = H4sCtrl.pBean.getGid();
        String smsh_en = H4sCtrl.pBean.getEmailEn();
        String email_en = H4sCtrl.pBean.getSmshEn();
        String wx_en = H4sCtrl.pBean.getWxEn();
        String app_en = H4sCtrl.pBean.getNotifyEn();

        // The request goes out only on a change, and a null stored tone always counts as one.
        // Example: stored value prompt_value[2] with row 4 tapped sends prompt_value[4].
        if (email_msg == null || !email_msg.equals(tone)) {
            String username = H4sCtrl.getCache().getUsername();
            // The other settings are passed exactly as read from pBean, and an empty string fills
            // one slot.
            AMpubReq.INSTANCE.sendPushEmailInfo(CGI.getPsbIp(), username, CGI.getUacToken(),
                    CGI.appID, app_en, email_en, gid, tone, smsh_en, "", wx_en);
        }
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The gid is looked up on every click and used as the cache key for the ringtone index.
        String gid = getCache().getH4Gid();
        if (viewId == R.id.action_menuAndback) {
            onBack();
        } else if (viewId == R.id.star_rl) {
            showImageByPosition(0);
            tone = prompt_value[0];
            // The cache gets the row index as a string, while tone holds the value from
            // prompt_value.
            H4sCtrl.getCache().setPusMsgRingtone(gid, "0");
            playMusic();
        } else if (viewId == R.id.wave_rl) {
            showImageByPosition(1);
            tone = prompt_value[1];
            H4sCtrl.getCache().setPusMsgRingtone(gid, "1");
            playMusic();
        } else if (viewId == R.id.hello_rl) {
            showImageByPosition(2);
            tone = prompt_value[2];
            H4sCtrl.getCache().setPusMsgRingtone(gid, "2");
            playMusic();
        } else if (viewId == R.id.silk_rl) {
            showImageByPosition(3);
            tone = prompt_value[3];
            H4sCtrl.getCache().setPusMsgRingtone(gid, "3");
            playMusic();
        } else if (viewId == R.id.warning_rl) {
            showImageByPosition(4);
            tone = prompt_value[4];
            H4sCtrl.getCache().setPusMsgRingtone(gid, "4");
            playMusic();
        } else if (viewId == R.id.woof_rl) {
            showImageByPosition(5);
            tone = prompt_value[5];
            H4sCtrl.getCache().setPusMsgRingtone(gid, "5");
            playMusic();
        }
    }

    /**
     * The old player must be stopped, released and nulled, because initBeepSound builds a player
     * only when mediaPlayer is null; otherwise it would restart the previous sound.
     */
    private void playMusic() {
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initBeepSound(prompt_index);

    }

    /**
     * Marks exactly one row by hiding every check image and showing the one at position; position
     * must be 0 to 5. The return value is not used by any caller here.
     */
    private int showImageByPosition(int position) {
        prompt_index = position;
        for (ImageView iv : iv_list) {
            iv.setVisibility(View.INVISIBLE);
        }
        iv_list.get(position).setVisibility(View.VISIBLE);
        return position;
    }

    /**
     * Releases any preview player so no sound keeps playing and the native player is freed once
     * the screen is hidden.
     */
    @Override
    public void onStop() {
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    /**
     * Rewinds a finished preview to the start; the player stays allocated until the next selection
     * or onStop.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {  //播放完毕后调用此方法
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);  //seekTo(0)：回到开头
        }
    };

    private void initBeepSound(int n) {
        playBeep = true;

        AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);

        // In silent or vibrate mode no player is built or started.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        if (playBeep && mediaPlayer == null) {
            // While this activity is in front, the volume keys adjust the music stream that the
            // preview uses.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = null;
            try {
                if (n == 0) {
                    // Row 0 uses the device's default notification sound URI instead of a raw
                    // resource.
                    mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } else {

                    file = getResources().openRawResourceFd(sound[n - 1]);  //openRawResourceFd(int id)：获取应用程序资源中的非压缩文件的文件描述符（AssetFileDescriptor）。

                    // Offset and length are needed because raw resources share one package file;
                    // the descriptor is closed right after the data source is set.
                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    file.close();

                }
                // Plays at a fixed 0.10 volume on both channels, once without looping.
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                // Synchronous prepare; if it or setDataSource throws IOException, the player is
                // released and nulled, so the start check below skips playback.
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void stopSoundAndVibrate() {
        // Stops only when a player exists and playBeep allowed it; callers release and null the
        // player afterwards.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

}
