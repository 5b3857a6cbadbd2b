/*
 * Handles the doorbell's voice message setting. Microphone audio is recorded to a per-device PCM
 * file on a background task, and the same file can be played back. The screen also sends the
 * on/off switch and the "play when" delay, and on resume it reads both back from the memory cache.
 * When the switch is turned off, the recording is read whole into memory and sent in 512-byte
 * packets through NativeAgent. Each RecvIOCtrlRESP either releases the next packet or triggers a
 * resend. The transfer counters are fields shared by transmitFileAction, transmit and
 * onEventMainThread, so they must be reset before a new transfer, as the switch listener does.
 */
package com.selnevik.db20.fragment;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.view.RingWheel;
import com.selnevik.event.RecvIOCtrlRESP;
import com.selnevik.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DB20VoiceMessageFragment extends DB20SettingBaseFragment{
	private FragmentManager ftm;
	private View	view;
	private TextView voiceTextPlay, voiceTextRecord, voiceTextRing;
	private RingWheel menuWindow;
	private RelativeLayout voicePlaywhen;
	private LinearLayout playrecord_linear;
	private SwitchButton voiceSwitchBtn;
	/**
	 * Labels for the wheel positions; voiceIndex indexes into this array.
	 */
	private String[] playWhenNames;
	/** Position on the play-when wheel, as the doorbell holds it. */
	private int voiceIndex = 0;
	private RecordAudio recordTask;
	/**
	 * Loop flags read by the background tasks; clearing one makes its loop stop after the current
	 * buffer.
	 */
	private boolean isRecording = false, isPlaying = false;
	private File recodingFile;
	private PlayAudio playTask;
	/**
	 * Recording and playback share this rate, channel count and 16-bit encoding, so the file plays
	 * back in the format it was written in.
	 */
	private int frequency = 8000;
	private int channelPlay = AudioFormat.CHANNEL_OUT_MONO, channelRecord = AudioFormat.CHANNEL_IN_MONO;
	private int audioEncording = AudioFormat.ENCODING_PCM_16BIT;
	private boolean startThread = true;
	private TextView seekbar_str, seekbar_end;
	private SeekBar voiceSeekBar;
	/**
	 * Set while getVoiceMessage changes the switch from code, so the listener does not treat that
	 * change as a user action and send settings.
	 */
	protected boolean voiceSwitchBtisable = false;
	private static final Log LOG = Log.getLog();

	/**
	 * Null until the first transmitFileAction; onEventMainThread ignores responses while it is
	 * null. byteBuffer holds the whole file being sent.
	 */
	private InputStream fileStream;
	private ByteArrayOutputStream byteBuffer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_voicemessage, null);
		ftm = getActivity().getSupportFragmentManager();
		// Six entries, so a stored or chosen index must be 0 to 5.
		playWhenNames = new String[] { "0 sec", "10 sec", "15 sec", "20 sec", "25 sec",
				"30 sec" };
		initActionTitle();
		hideMainBottom();
		findViews();
		recodingFile = new File(SystemUtility.getPT180RecordPath(gid, "voice_message.pcm"));
		return view;
	}

	private void initActionTitle() {

		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);

		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);

		TextView actionCenterName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_voicemsg);
		actionCenterName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	private void findViews() {
		playrecord_linear = (LinearLayout) view.findViewById(R.id.play_record);
		seekbar_str = (TextView) view.findViewById(R.id.seekbar_str);
		seekbar_end = (TextView) view.findViewById(R.id.seekbar_end);
		voiceTextPlay = (TextView) view.findViewById(R.id.voiceTextPlay);
		voiceTextRecord = (TextView) view.findViewById(R.id.voiceTextRecord);
		voiceTextRing = (TextView) view.findViewById(R.id.voiceTextRing);
		voicePlaywhen = (RelativeLayout) view.findViewById(R.id.voicePlaywhenR);
		voiceSeekBar = (SeekBar) view.findViewById(R.id.voiceSeekBar);
		voiceSwitchBtn = (SwitchButton) view.findViewById(R.id.voiceSwitchBtn);
		// The bar runs 0 to 30, and each change writes the progress as text into seekbar_end.
		voiceSeekBar.setMax(30);

		voiceTextPlay.setOnClickListener(this);
		voiceTextRecord.setOnClickListener(this);
		voicePlaywhen.setOnClickListener(this);
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:
			ftm.popBackStack();
			break;
		case R.id.voiceTextPlay:
			if (isPlaying) {
				stopPlaying();
			} else {
				play();
			}
			break;
		case R.id.voiceTextRecord:
			if (isRecording) {
				stopRecording();
			} else {
				record();
			}
			break;
		case R.id.voicePlaywhenR:
			menuWindow = new RingWheel(getActivity(),
					DB20VoiceMessageFragment.this, 3);
			menuWindow.showAtLocation((View) getActivity().findViewById(
					R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	private void setListener() {

		voiceSwitchBtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!voiceSwitchBtisable) {
							if (isChecked) {
								playrecord_linear.setVisibility(View.VISIBLE);
							} else {
								playrecord_linear.setVisibility(View.GONE);

								// transmit adds to dataBufferLength and transmitCount packet by
								// packet, so both must start from zero, with readSize back at 512,
								// before the file is sent again.
								fileRemainder = 0;
								transmitParts = 0;
								dataBufferLength = 0;
								readSize = 512;
								transmitCount = 0;
								startOffset = 0;
								transmitResult = 0;
								failCount = 0;
								sendVoice();
							}
							// Runs for both switch states and sends the current state together
							// with the stored wheel position.
							setVoiceMessage(voiceIndex);

						}
					}
				});

		voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekbar_end.setText(progress + "");
			}
		});
	}

	public void play() {
		voiceTextPlay.setText("Unplay");
		playTask = new PlayAudio();
		playTask.execute();

	}

	public void stopPlaying() {
		// Only clears the flag; PlayAudio notices it between chunks and then releases the track.
		isPlaying = false;
		voiceTextPlay.setText("Play");

	}

	public void record() {
		voiceTextRecord.setText("Unrecord");
		recordTask = new RecordAudio();
		recordTask.execute();

	}

	public void stopRecording() {
		isRecording = false;
		voiceTextRecord.setText("Record");
	}

	/**
	 * Captures microphone samples into recodingFile until isRecording is cleared. If anything
	 * fails, the file is deleted, so later play or send calls find no file.
	 */
	private class RecordAudio extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			isRecording = true;
			DataOutputStream dos = null;
			AudioRecord audioRecord = null;
			try {

				dos = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(
								recodingFile)));
				int bufferSize = AudioRecord.getMinBufferSize(frequency,
						channelRecord, audioEncording);
				audioRecord = new AudioRecord(MediaRecorder
						.AudioSource.MIC, frequency, channelRecord,
						audioEncording, bufferSize);

				short[] buffer = new short[bufferSize];
				audioRecord.startRecording();
				int r = 0;
				while (isRecording) {
					int bufferReadResult = audioRecord.read(buffer, 0,
							bufferSize);

					// DataOutputStream writes each sample big-endian, and PlayAudio reads it back
					// with readShort in the same order; the bytes sent to the doorbell are in this
					// order too.
					for (int i = 0; i < bufferReadResult; i++)
						dos.writeShort(buffer[i]);
					publishProgress(new Integer(r));
					r++;
				}
				audioRecord.stop();
				dos.close();
			} catch (Throwable t) {
				Log.e("hw", "record failed: " + t);
				isRecording = false;
				if (dos != null) {
					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				recodingFile.delete();
			} finally {
				// Releasing in finally frees the microphone whether the loop ended normally or by
				// an exception.
				if (audioRecord != null)
					audioRecord.release();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			voiceTextRecord.setText("Record");
		}
	}

	private class PlayAudio extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			isPlaying = true;

			int bufferSize = AudioTrack.getMinBufferSize(frequency,
					channelPlay, audioEncording);
			// Each write passes a quarter of the minimum buffer's byte count in samples; for
			// example, a 1280-byte minimum would give 320 samples, or 640 bytes, per write.
			short[] audiodata = new short[bufferSize / 4];

			DataInputStream dis = null;
			AudioTrack audioTrack = null;
			try {
				dis = new DataInputStream(
						new BufferedInputStream(new FileInputStream(recodingFile)));
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						frequency, channelPlay, audioEncording, bufferSize,
						AudioTrack.MODE_STREAM);
				audioTrack.play();
				// available() reaching zero is used as the end of the file; the loop also ends as
				// soon as isPlaying is cleared.
				while (isPlaying && dis.available() > 0) {
					int i = 0;
					while (dis.available() > 0 && i < audiodata.length) {
						audiodata[i] = dis.readShort();
						i++;
					}
					// i counts the samples actually filled, so a short final chunk writes only
					// what was read.
					audioTrack.write(audiodata, 0, i);

				}
				dis.close();
			} catch (Throwable t) {
				Log.e("hw", "play failed: " + t);
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} finally {
				if (audioTrack != null) {
					// AudioTrack.stop throws IllegalStateException on a track that never
					// initialised, hence the state check; release is still called either way.
					if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
						audioTrack.stop();
					audioTrack.release();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs both when the file ends and after stopPlaying, so the flag and label are reset
			// in both cases.
			isPlaying = false;
			voiceTextPlay.setText("Play");
		}
	}

	@Override
	public void onEventMainThread(RecvIOCtrlRESP response) {
		// The doorbell's answer to the last packet: the next one follows, a refused one is sent
		// again (three times at most).
		if (fileStream == null) {
			return;
		}
		transmitResult = response.getResult();
		if (transmitResult == 0) {
			failCount = 0;
			if (transmitCount < transmitParts) {
				// On success, the next packet starts where this one ended.
				startOffset = dataBufferLength;
				transmit();
			}
		} else if (++failCount <= 3) {
			// Rolls the end offset and packet count back one step so transmit rebuilds the same
			// packet. For example, if packet 2 fails with startOffset 512, dataBufferLength
			// returns to 512 and transmit sends bytes 512 to 1024 again. The fourth consecutive
			// failure sends nothing further.
			dataBufferLength = startOffset;
			transmitCount--;
			transmit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getVoiceMessage();
	}

	private void getVoiceMessage() {
		// Cache keys are prefixed with gid. The stored index is used directly into playWhenNames,
		// so it must be 0 to 5.
		String index = mMemoryCache.get(gid + "voice_msg_index");
		if (!TextUtils.isEmpty(index)) {
			voiceIndex = Integer.valueOf(index);
			voiceTextRing.setText(playWhenNames[voiceIndex]);
		}
		String state = mMemoryCache.get(gid + "voice_msg_state");
		if (!TextUtils.isEmpty(state)) {
			voiceSwitchBtisable = true;
			voiceSwitchBtn.setChecked("1".equals(state));
			voiceSwitchBtisable = false;
			playrecord_linear.setVisibility("1".equals(state) ? View.VISIBLE : View.GONE);
		}
	}

	private void setVoiceMessage(int index) {
		voiceIndex = index;
		// Sends the switch as 1 or 0 along with the wheel position.
		sendSetVoiceMessage(voiceSwitchBtn.isChecked() ? 1 : 0, index);
	}

	/**
	 * Receives the wheel position and its label text; the position becomes the stored index and is
	 * sent straight away.
	 */
	public void onBirthCallBack(int mPosition, String time) {
		voiceTextRing.setText(time + " sec");
		setVoiceMessage(mPosition);
	}

	public void sendVoice() {
		InputStream in = null;
		try {
			in = new FileInputStream(recodingFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing file, such as after a failed recording, leaves in null and nothing is sent.
		if (in != null) {
			transmitFileAction(in);
			try {
				// Closing here does not affect later packets: transmitFileAction has already
				// copied the whole file into byteBuffer, and fileStream stays non-null for
				// onEventMainThread.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * fileRemainder is the byte count of a short final packet, or zero; transmitParts is the total
	 * number of packets.
	 */
	private int fileRemainder = 0;
	private int transmitParts = 0;

	public void transmitFileAction(InputStream in) {
		fileStream = in;
		byteBuffer = new ByteArrayOutputStream();
		int fileParts = 0;

		try {
			Log.e("hw", "eeeeeeeleng--->:" + fileStream.available());
			// available() is taken as the file length. For example, 1300 bytes gives 2 full parts
			// and a remainder of 276, so transmitParts becomes 3 below.
			fileParts = fileStream.available() / 512;
			fileRemainder = in.available() % 512;
			byte[] tempByte = new byte[512];
			int len = -1;
			while ((len = fileStream.read(tempByte, 0, tempByte.length)) != -1) {
				byteBuffer.write(tempByte, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		transmitParts = fileParts;
		if (fileRemainder != 0) {
			transmitParts++;
		}
		Log.e("hw", "eeeeeetotal parts:" + transmitParts + " file remainder:"
				+ fileRemainder);
		// An empty file gives zero parts, and nothing is sent.
		if (transmitParts > 0)
			transmit();
	}

	/**
	 * dataBufferLength is the exclusive end of the current packet in byteBuffer and startOffset
	 * its start; both advance by readSize per packet.
	 */
	private int dataBufferLength = 0;
	private int readSize = 512;
	private int transmitCount = 0;
	private int startOffset = 0;

	private void transmit() {
		if (fileStream != null) {
			int finish = 0;
			int checkSum = 0;
			int k = 0;
			byte[] bufferPart = new byte[512];
			// Counts this packet: the first is 1, so the last is transmitParts.
			transmitCount++;
			// For a non-final packet, the end moves 512 bytes on. For the last one with a
			// remainder, the end is pulled back: with 1300 bytes, the third packet runs from 1024
			// to 1024 + 276 = 1300 in a 276-byte array. When the length is an exact multiple of
			// 512, the last packet is a full 512 bytes.
			dataBufferLength += readSize;
			if (transmitCount == transmitParts) {
				if (fileRemainder != 0) {
					dataBufferLength -= readSize;
					dataBufferLength += fileRemainder;
					bufferPart = new byte[fileRemainder];
				}
				finish = 1;// The last packet
			}
			byte[] fileBytes = byteBuffer.toByteArray();
			Log.e("hw", "eeeeeeee.dataBufferLength:" + dataBufferLength);
			for (int i = startOffset; i < dataBufferLength; i++) {
				bufferPart[k] = fileBytes[i];

				int byteValue = (int) bufferPart[k];
				if (byteValue < 0)
					byteValue = 128 + 1 + 127 + byteValue;
				checkSum += byteValue;
				k++;
			}

			Log.e("hw", "eeeeeeeeeee.transmitCount:" + transmitCount
					+ " checkSum:" + checkSum + " bufferPart.length:"
					+ bufferPart.length + " finish:" + finish);
			// Sends the packet's length, checksum, end flag and bytes. finish is 1 only on the
			// packet numbered transmitParts.
			sendVoice(bufferPart.length, checkSum, finish, bufferPart);

		}
	}

	private int transmitResult = 0;
	private int failCount = 0;

	private void sendVoice(int buflen, int checkSum, int finish, byte[] data) { 
		NativeAgent.getInstance().avSendVoice(buflen, checkSum, finish, data);
	}

	
}
