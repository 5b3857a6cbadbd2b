/*
 * Lets the user pick the alert tone for the camera's push messages. Six rows are wired from three
 * parallel id arrays, and the index of a row is also the index of its text in prompt_value, its
 * tick in ticks and its sound. initView maps the tone text stored in mApp.pBean to a position;
 * each tap moves the tick, changes tone and plays a preview through one MediaPlayer. onBack sends
 * the text to the server only when it differs and always caches the index; the player is released
 * before each preview and on stop.
 */
package com.selnevik.ip116.fragment;

import android.content.Context;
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

import java.io.IOException;

/**
 * Alert tone of the camera's push messages: one of six tones, the chosen one ticked and played
 * as a preview. On back the choice goes to the push server (only if it changed) and its index is
 * cached for the notification sound.
 */
public class IP116AlertToneFragment extends IP116sSettingBaseFragment {

	/**
	 * Scalar passed to MediaPlayer.setVolume for both channels, a tenth of the stream's full
	 * volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/** Tone 0 is the system notification sound; tones 1 to 5 are sound[type - 1]. */
	private static final int[] sound = { R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof };
	/**
	 * rowIds, nameIds, tickIds, prompt_value and ticks all hold six entries by the same index;
	 * adding a tone means extending each of them and sound.
	 */
	private static final int[] rowIds = { R.id.ip116s_tone_default_rl, R.id.ip116s_tone_classic_rl,
			R.id.ip116s_tone_bleep_rl, R.id.ip116s_tone_flow_rl, R.id.ip116s_tone_warning_rl, R.id.ip116s_tone_woof_rl };
	private static final int[] nameIds = { R.id.ip116s_tone_default_tv, R.id.ip116s_tone_classic_tv,
			R.id.ip116s_tone_bleep_tv, R.id.ip116s_tone_flow_tv, R.id.ip116s_tone_warning_tv, R.id.ip116s_tone_woof_tv };
	private static final int[] tickIds = { R.id.ip116s_tone_default_iv, R.id.ip116s_tone_classic_iv,
			R.id.ip116s_tone_bleep_iv, R.id.ip116s_tone_flow_iv, R.id.ip116s_tone_warning_iv, R.id.ip116s_tone_woof_iv };

	private View view;
	private ImageView[] ticks = new ImageView[6];
	private String[] prompt_value;
	/**
	 * Index of the ticked row; picks the sound in playMusic and is what onBack caches.
	 */
	private int prompt_index;
	/**
	 * The chosen tone as its display text, which is the form compared with and sent to the server.
	 */
	private String tone;
	private String deviceId;
	private MediaPlayer mediaPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_alert_tone, null);
		deviceId = getCache().getIP116DeviceId();
		showActionTitle();
		initActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.aw1_ip116_set_prompt);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	private void initView() {
		prompt_value = new String[] {
				getString(R.string.aw1_ip116_set_Default),
				getString(R.string.aw1_ip116_set_classic),
				getString(R.string.aw1_ip116_set_bleep),
				getString(R.string.aw1_ip116_set_flow),
				getString(R.string.aw1_ip116_set_warning),
				getString(R.string.aw1_ip116_set_woof) };
		for (int i = 0; i < 6; i++) {
			RelativeLayout row = (RelativeLayout) view.findViewById(rowIds[i]);
			TextView name = (TextView) view.findViewById(nameIds[i]);
			name.setText(prompt_value[i]);
			row.setOnClickListener(this);
			ticks[i] = (ImageView) view.findViewById(tickIds[i]);
		}
		// The server keeps the tone as its display text; no text or an unknown one means Default.
		tone = mApp.pBean.getTone();
		// No break, so if two texts were equal the last match would win. A null or unknown server
		// value matches nothing and leaves position 0.
		int position = 0;
		for (int i = 0; i < prompt_value.length; i++) {
			if (prompt_value[i].equals(tone)) {
				position = i;
			}
		}
		// Normalises tone to a known text. Example: server text "X" becomes the Default text here,
		// so on back it differs from "X" and Default is sent.
		tone = prompt_value[position];
		showImageByPosition(position);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
			return;
		}
		// Only one id matches; the title button was handled above and returns before this loop.
		for (int i = 0; i < rowIds.length; i++) {
			if (v.getId() == rowIds[i]) {
				showImageByPosition(i);
				tone = prompt_value[i];
				playMusic();
			}
		}
	}

	@Override
	public boolean onBack() {
		String mTone = mApp.pBean.getTone();
		// A null server value also counts as a change and is sent.
		if (mTone == null || !mTone.equals(tone)) {
			sendPushEmailTone(deviceId, tone, mApp.pBean.getEmailEn(), mApp.pBean.getSmshEn());
			mApp.pBean.setTone(tone);
		}
		// Written on every back, changed or not, as the index in text form, e.g. "3" for the
		// fourth row.
		mApp.getCache().setPusMsgAW1Ringtone(deviceId, prompt_index + "");
		return super.onBack();
	}

	private void showImageByPosition(int position) {
		// Kept here so initView and onClick both update the index with the tick.
		prompt_index = position;
		for (ImageView tick : ticks) {
			tick.setVisibility(View.INVISIBLE);
		}
		ticks[position].setVisibility(View.VISIBLE);
	}

	/**
	 * Plays the chosen tone once, unless the phone is in silent or vibrate mode.
	 */
	private void playMusic() {
		// Stops any preview still playing, so quick taps never overlap.
		releasePlayer();
		AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// In silent or vibrate mode no player is made and mediaPlayer stays null after the release
		// above.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		AssetFileDescriptor file = null;
		try {
			// Example: index 3 reads sound[2]; index 0 never touches the array.
			if (prompt_index == 0) {
				mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			} else {
				file = getResources().openRawResourceFd(sound[prompt_index - 1]);
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// Closed right after setDataSource, since MediaPlayer has taken the descriptor by
				// the time the call returns.
				file.close();
			}
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			// The descriptor is still open only if setDataSource threw before the close above.
			if (file != null) {
				try {
					file.close();
				} catch (IOException ignored) {
				}
			}
			// Dropped here so releasePlayer later does not stop a player that never started.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onStop() {
		// Stops a preview still playing when the page leaves the screen.
		releasePlayer();
		super.onStop();
	}
}
