/*
 * Lets the user pick one of six alert tones for the current device and plays a short preview of
 * each choice. A row click first calls showImageByPosition, which marks the row and sets
 * prompt_index. It then stores the matching localized name in tone, caches the index as text for
 * the device, and calls playMusic, which rebuilds the MediaPlayer for prompt_index. The tone read
 * from mApp.pBean at setup decides the first mark, and onBack compares it with tone to decide
 * whether to call sendPushEmailTone before leaving. playMusic and onStop release the old player,
 * so at most one player is held.
 */
package com.selnevik.H4fragment;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class H4AlertToneFragment extends SelnevikBaseFragment implements View.OnClickListener{
	private View view;

	// 铃音图片
	private RelativeLayout  star_rl, wave_rl, hello_rl, silk_rl,
			warning_rl, woof_rl;
	private ImageView star_iv, wave_iv, hello_iv, silk_iv,
			warning_iv, woof_iv;
	/**
	 * Index of the marked row, 0 to 5; set only by showImageByPosition and read by playMusic to
	 * choose the preview sound.
	 */
	private int prompt_index;
	/**
	 * Localized tone names in row order; index 0 is the default tone, and the same index picks the
	 * row, the check image and the sound.
	 */
	private String prompt_value[];
	/**
	 * Name of the tone currently picked on this screen, compared in onBack against the stored
	 * tone.
	 */
	private String tone;
	private boolean playBeep;
	
	/**
	 * Check images in the same order as prompt_value, filled by initView; showImageByPosition
	 * indexes into it.
	 */
	private List<ImageView> iv_list = new ArrayList<ImageView>();
	private MediaPlayer mediaPlayer;
	/**
	 * Preview volume applied to both channels, on the 0.0 to 1.0 scale that MediaPlayer.setVolume
	 * uses.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Raw sounds for rows 1 to 5, read as sound[index - 1]; row 0 has no entry because it plays
	 * the system default notification sound, so index 3 plays sound[2], R.raw.flow.
	 */
	private static Integer[] sound = { R.raw.classic, R.raw.bleep, R.raw.flow , R.raw.warningalarm, R.raw.woof};
	
	private List<String> email_list = new ArrayList<String>();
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
		// 初始化标题栏
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);

		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionRightEdit.setOnClickListener(this);
		TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(R.string.aw1_ip116_set_prompt);
		actionBack.setImageResource(R.drawable.aw1s_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1s_sure);
		actionRightEdit.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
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
		
		// Must be built before the stored tone is matched below, since the match compares against
		// these names by position.
		prompt_value = new String[] { 
				getString(R.string.aw1_ip116_set_Default), 
				getString(R.string.aw1_ip116_set_classic), 
				getString(R.string.aw1_ip116_set_bleep), 
				getString(R.string.aw1_ip116_set_flow), 
				getString(R.string.aw1_ip116_set_warning),
				getString(R.string.aw1_ip116_set_woof) };
		
		// A stored tone that is non-empty but equals none of the six names skips
		// showImageByPosition, and tone keeps that stored name.
		tone = mApp.pBean.getTone();
		if (tone != null && tone.length()!= 0 ){
			// 将当前选中铃声生效
			if(tone.equals(prompt_value[0])) showImageByPosition(0);
			else if(tone.equals(prompt_value[1])) showImageByPosition(1);
			else if(tone.equals(prompt_value[2])) showImageByPosition(2);
			else if(tone.equals(prompt_value[3])) showImageByPosition(3);
			else if(tone.equals(prompt_value[4])) showImageByPosition(4);
			else if(tone.equals(prompt_value[5])) showImageByPosition(5);
		}else{
			// With a null or empty stored tone the default row is taken as the choice, so leaving
			// without a click still finds tone different from the stored value and calls
			// sendPushEmailTone in onBack.
			tone = prompt_value[0];
			showImageByPosition(0);
		}
	}

	@Override
	public boolean onBack() {
			// Reads the device id and the four enable flags that sendPushEmailTone takes along
			// with the new tone.
			String mTone = mApp.pBean.getTone();
			String deviceId = mApp.pBean.getGid();
			String emailEn = mApp.pBean.getEmailEn();
			String smsEn = mApp.pBean.getSmshEn();
			String wxEn = mApp.pBean.getWxEn();
			String notyEn = mApp.pBean.getNotifyEn();
			// The update call is made only when the picked tone differs from the stored one or
			// nothing is stored; the back stack is popped either way.
			if (mTone == null || !mTone.equals(tone) ){
				sendPushEmailTone(deviceId,tone,emailEn,smsEn,wxEn,notyEn);
			}
        getFragmentManager().popBackStack();
		return super.onBack();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case marks the row first because playMusic reads prompt_index, which
		// showImageByPosition sets; the cached value is the row index as text under the device id,
		// e.g. "3" for silk_rl.
		case R.id.star_rl:
			showImageByPosition(0);
			tone = prompt_value[0];
			mApp.getCache().setPusMsgAW1Ringtone(getCache().getH4Gid(), "0");
			playMusic();
			break;
		case R.id.wave_rl:
			showImageByPosition(1);
			tone = prompt_value[1];
			mApp.getCache().setPusMsgAW1Ringtone(getCache().getH4Gid(), "1");
			playMusic();
			break;
		case R.id.hello_rl:
			showImageByPosition(2);
			tone = prompt_value[2];
			mApp.getCache().setPusMsgAW1Ringtone(getCache().getH4Gid(), "2");
			playMusic();
			break;
		case R.id.silk_rl:
			showImageByPosition(3);
			tone = prompt_value[3];
			mApp.getCache().setPusMsgAW1Ringtone(getCache().getH4Gid(), "3");
			playMusic();
			break;
		case R.id.warning_rl:
			showImageByPosition(4);
			tone = prompt_value[4];
			mApp.getCache().setPusMsgAW1Ringtone(getCache().getH4Gid(), "4");
			playMusic();
			break;
			
		case R.id.woof_rl:
			showImageByPosition(5);
			tone = prompt_value[5];
			mApp.getCache().setPusMsgAW1Ringtone(getCache().getH4Gid(), "5");
			playMusic();
			break;
			
		// The back button takes the same path as the system back key, including the tone update
		// check.
		case R.id.action_menuAndback:
			onBack();
			break;
		}
		
	}
	
	/**
	 * Stops and frees any earlier preview before building a new one, since initBeepSound only
	 * creates a player when mediaPlayer is null.
	 */
	private void playMusic(){
		if (mediaPlayer != null){
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		initBeepSound(prompt_index);
	}

	/**
	 * Hides every check image, then shows the one at position; position must be 0 to 5 or
	 * iv_list.get throws.
	 */
	private int showImageByPosition(int position) {
		prompt_index = position;
		for (ImageView view : iv_list) {
			view.setVisibility(View.INVISIBLE);
		}
		iv_list.get(position).setVisibility(View.VISIBLE);
		return position;
	}
	
	/**
	 * Stops and frees the player when the fragment stops, so the next click starts from a fresh
	 * player.
	 */
	@Override
	public void onStop() {
		if (mediaPlayer != null){
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onStop();
	}
	
	/**
	 * Builds, prepares and starts a one-shot preview for row type; in any ringer mode other than
	 * normal, playBeep is false and nothing is created or played.
	 */
	private void initBeepSound(int type) {
		playBeep = true;
		AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = null;
			try {
				// Row 0 uses the system default notification sound URI; rows 1 to 5 open the
				// packaged raw file, e.g. type 5 opens sound[4], R.raw.woof.
				if (type == 0){
					mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));	
				}else{
					file = getResources()
							.openRawResourceFd(sound[type-1]);
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					// MediaPlayer allows the descriptor to be closed once setDataSource has
					// returned, before prepare.
					file.close();	
				}
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a failed load the player is released and set to null so the start below is
				// skipped, and a still-open descriptor is closed.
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
	/**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Stops playback only when playBeep is set and a player exists; callers release the player
     * afterwards.
     */
    private void stopSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

}
