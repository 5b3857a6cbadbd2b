/*
 * Implements a general-settings screen for a device: an editable nickname, a prompt-tone picker
 * that plays a short preview, and two unlock switches. onCreateView inflates the layout, sets up
 * the activity's title bar, and calls findViews, which wires click handlers and restores the saved
 * tone index from the memory cache. onClick dispatches on view id. The confirm button sends the
 * new nickname through SystemUtility.deviceNikeName, and its callback closes the shared progress
 * dialog `build`. Tone rows update `prompt_index` and replace the single shared `mediaPlayer`,
 * which onStop and hidePromptList release.
 */
package com.selnevik.db20.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.event.RecvIOCtrlRESP;
import com.selnevik.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20GeneraSharelFragment extends DB20SettingBaseFragment {

	private View view;
	private static final Log LOG = Log.getLog();
	private EditText deviceUsername;
	private TextView actionCenterName;
	private TextView mBatteryShow;
	private ImageView generalImageName;
	private LinearLayout generalLinearResetPassword;
	private SwitchButton remoteUnlock;
	private SwitchButton fingerprintUnlock;
	private String name;
	/**
	 * Tracks whether the nickname field is in edit mode; showEdit is the only method that sets it.
	 */
	private boolean isNameEditable = false;
	private ImageView name_del;
	private FragmentManager ftm;
	/**
	 * Shown and hidden together with the reset-password row by the remote-unlock switch.
	 */
	private View yeyincang;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_general_share, null);
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		findViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the value cached under the key gid + "timezone"; it is null when nothing was
		// cached for this device.
		mtimeZone = getMemoryCache().get(gid + "timezone");
		// Every resume returns the nickname field to read-only, even if the fragment was left
		// while editing.
		showEdit(false);
		getBattery1();
	}

	/**
	 * Reuses the title-bar views owned by the activity, so this fragment's click handler receives
	 * the back and confirm taps.
	 */
	private void initActionTitle() {
        setActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);

        actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        actionCenterName.setText(R.string.db20_general);
        actionCenterName.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);

        ImageButton action_right = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
        action_right.setImageResource(R.drawable.db20_sure);
        action_right.setVisibility(View.VISIBLE);
        action_right.setOnClickListener(this);
    }

	/**
	 * The add order of iv_list must match the order of `values` and `sound`, because one index
	 * selects the checkmark, the label and the audio clip. Index 0 is ringtone, 1 wave, 2 hello, 3
	 * silk, 4 warning and 5 woof.
	 */
	private void findViews() {
		prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);
		prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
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
		ringtone_rl = (RelativeLayout) view.findViewById(R.id.ringtone_rl);
		ringtone_iv = (ImageView) view.findViewById(R.id.ringtone_iv);
		ringtone_set_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
		wave_rl.setOnClickListener(this);
		hello_rl.setOnClickListener(this);
		silk_rl.setOnClickListener(this);
		ringtone_set_rl.setOnClickListener(this);
		warning_rl.setOnClickListener(this);
		woof_rl.setOnClickListener(this);
		ringtone_rl.setOnClickListener(this);
		// The tone list starts hidden, which matches `isTone` starting false; hidePromptList
		// relies on the two staying in step.
		prompt_tone_ly.setVisibility(View.GONE);
		iv_list.add(ringtone_iv);
		iv_list.add(wave_iv);
		iv_list.add(hello_iv);
		iv_list.add(silk_iv);
		iv_list.add(warning_iv);
		iv_list.add(woof_iv);
		String[] values = { getString(R.string.db20_set_notification_ringtone),
												getString(R.string.db20_set_notification_doorbell1),
												getString(R.string.db20_set_notification_doorbell2),
												getString(R.string.db20_set_notification_doorbell3),
												getString(R.string.db20_set_notification_doorbell4),
												getString(R.string.db20_set_notification_doorbell5)};
		prompt_value = values;

		yeyincang = (View) view.findViewById(R.id.yeyincang);
		yeyincang.setVisibility(View.GONE);

		deviceUsername = (EditText) view.findViewById(R.id.device_username);

		generalLinearResetPassword = (LinearLayout) view.findViewById(R.id.generalLinearResetPassword);

		remoteUnlock = (SwitchButton) view.findViewById(R.id.remoteUnlockToggle);
		fingerprintUnlock = (SwitchButton) view.findViewById(R.id.fingerprintUnlockToggle);

		mBatteryShow = (TextView) view.findViewById(R.id.generalBatteryShow);

		generalImageName = (ImageView) view.findViewById(R.id.generalImageName);
		generalImageName.setOnClickListener(this);

		name_del = (ImageView) view.findViewById(R.id.general_delete_name);
		name_del.setOnClickListener(this);

		// Must run after the switches, generalLinearResetPassword and yeyincang are found, because
		// its listeners touch those views.
		setListener();

		Account account = mApp.getmDB20Account();
		// Kept as the baseline that onClick compares against, so an unchanged name sends no
		// request.
		name = account.getNickName();
		if (!TextUtils.isEmpty(name)) {
			deviceUsername.setText(name);
		} else {
			deviceUsername.setHint(R.string.selnevik_main_add_device_db20);
		}
		deviceUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false still lets the default handling run after the keyboard closes.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					showEdit(false);
				}
				return false;
			}
		});
		// The tone index is cached as a string. It must be a decimal from 0 to 5. A non-numeric
		// value makes parseInt throw, and a value outside that range fails in showImageByPosition.
		String ring_index = mMemoryCache.get(gid + "ring_index");
		if (TextUtils.isEmpty(ring_index)) {
			prompt_index = 0;
		} else {
			prompt_index = Integer.parseInt(ring_index);
		}
		showImageByPosition(prompt_index);
		LOG.e("ring_index ============== " + ring_index);
	}

	/**
	 * Handles clicks from the title bar, the name controls and the six tone rows; every case reads
	 * its state from the fields set in findViews.
	 */
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			case R.id.db20_action_right_right_image:
				final String nickName = this.deviceUsername.getText().toString();
				// A request is sent only for a non-empty name that differs from the loaded one.
				// For example, if `name` is "Door" and the field still reads "Door", only the
				// keyboard is hidden.
				if ((!TextUtils.isEmpty(nickName)) && (!TextUtils.equals(nickName, this.name))) {
					Log.e("tag", "start to modify the name");
					final Account ac = mApp.getmDB20Account();
					if (ac != null) {
						try {
							SystemUtility.deviceNikeName(nickName, gid, new OnCallbackListener() {
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									// The progress dialog is closed on both success and failure,
									// so the user never stays behind it.
									if (DB20GeneraSharelFragment.this.build != null) {
										DB20GeneraSharelFragment.this.build.dismiss();
									}
									ac.setNickName(nickName);
									// Leaves the screen only on success; on failure the user stays
									// here with the edited text.
									DB20GeneraSharelFragment.this.ftm.popBackStack();
								}

								public void onFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
									if (DB20GeneraSharelFragment.this.build != null) {
										DB20GeneraSharelFragment.this.build.dismiss();
									}
								}
							});
							// This dialog appears only once a rename request was sent.
							showBuild();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The local account takes the new name only after the server accepts it.
					}
				}
				// The keyboard is hidden on every confirm tap, whether or not a rename was sent.
				imm.hideSoftInputFromWindow(this.deviceUsername.getWindowToken(), 0);
				break;
			case R.id.general_delete_name:
				this.deviceUsername.setText("");
				break;
			case R.id.generalImageName:
				// Shows the keyboard first, then enables and focuses the field so typing goes
				// straight into it.
				imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
				showEdit(true);
				break;
			case R.id.prompt_tone_rl:
				hidePromptList();
				break;
			case R.id.ringtone_rl:
				// Each row passes the index of its entry in iv_list and `sound`. Wave is 1 and
				// hello is 2 even though hello's row case comes first here.
				showImageByPosition(0);
				playMusic();
				break;
			case R.id.hello_rl:
				showImageByPosition(2);
				playMusic();
				break;
			case R.id.wave_rl:
				showImageByPosition(1);
				playMusic();
				break;
			case R.id.silk_rl:
				showImageByPosition(3);
				playMusic();
				break;
			case R.id.warning_rl:
				showImageByPosition(4);
				playMusic();
				break;
			case R.id.woof_rl:
				showImageByPosition(5);
				playMusic();
				break;
			case R.id.db20_action_menuAndback:
				this.ftm.popBackStack();
		}
	}

	@Override
	public void onEventMainThread(RecvIOCtrlRESP e) {

	}

	/**
	 * Sets the shared index, shows the label for it, hides all six checkmarks and then shows the
	 * chosen one. The position must be 0 to 5, or the array and list lookups throw.
	 */
	private int showImageByPosition(int position) {
		prompt_index = position;
		prompt_tone_tv.setText(prompt_value[prompt_index]);
		for (ImageView iv : iv_list) {
			iv.setVisibility(View.INVISIBLE);
		}
		iv_list.get(position).setVisibility(View.VISIBLE);
		return position;
	}

	/**
	 * The old player is released first because initBeepSound builds a new player only when
	 * `mediaPlayer` is null. Otherwise, tapping another row would restart the previous clip.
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
	 * Toggles the tone list. When `isTone` is false the list opens and the label hides; when it is
	 * true the list closes and any playing preview is stopped and freed.
	 */
	private void hidePromptList() {
		if (!isTone) {
			prompt_tone_ly.setVisibility(View.VISIBLE);
			prompt_tone_tv.setVisibility(View.INVISIBLE);
		} else {
			prompt_tone_ly.setVisibility(View.GONE);
			prompt_tone_tv.setVisibility(View.VISIBLE);
			if (mediaPlayer != null) {
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		isTone = !isTone;
	}

	/**
	 * Plays the clip at sound[type]. When the ringer is silent or vibrate, `playBeep` becomes
	 * false and nothing is created or started.
	 */
	private void initBeepSound(int type) {
		this.playBeep = true;
		AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			this.playBeep = false;
		}
		if ((this.playBeep) && (this.mediaPlayer == null)) {
			// Lets the hardware volume keys control the music stream that the preview uses.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setOnCompletionListener(this.beepListener);
			try {
				// The descriptor can be closed right after setDataSource, because the player has
				// already received the file descriptor, offset and length.
				AssetFileDescriptor file = getResources().openRawResourceFd(sound[type]);
				this.mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				this.mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				this.mediaPlayer.setLooping(false);
				this.mediaPlayer.prepare();
			} catch (IOException e) {
				// After a load failure the player is dropped, so the start check below skips
				// playback and the next call builds a fresh one.
				this.mediaPlayer = null;
			}
		}
		if ((this.playBeep) && (this.mediaPlayer != null)) {
			this.mediaPlayer.start();
		}
	}

	/**
	 * Edit mode shows the delete icon and hides the pencil image; leaving edit mode swaps them
	 * back and disables the field.
	 */
	private void showEdit(boolean isEditing) {
		if (isEditing) {
			this.isNameEditable = true;
			deviceUsername.setEnabled(true);
			deviceUsername.requestFocus();
			deviceUsername.findFocus();
			deviceUsername.setSelection(deviceUsername.getText().length());
			name_del.setVisibility(View.VISIBLE);
			generalImageName.setVisibility(View.GONE);
		} else {
			isNameEditable = false;
			deviceUsername.setEnabled(false);
			name_del.setVisibility(View.GONE);
			generalImageName.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		// Turning remote unlock on reveals the reset-password row and yeyincang, and opens a
		// dialog with the change_possword layout. Turning it off hides the row and yeyincang
		// again.
		this.remoteUnlock.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					generalLinearResetPassword.setVisibility(View.VISIBLE);
					yeyincang.setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.change_possword, null);
					final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
					EditText et = new EditText(getActivity());
					dialog.setView(et);// 在这里把写好的这个et放到dialog里面即可
					dialog.show();
					// Replaces the dialog's content with the custom layout, so the buttons and
					// fields below are looked up in `layout` rather than in the dialog.
					dialog.getWindow().setContentView(layout);
					Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
					Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
					final EditText username = (EditText) layout.findViewById(R.id.et_email);
					final EditText password = (EditText) layout.findViewById(R.id.et_password);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							username.getText().toString().trim();
							password.getText().toString().trim();

							InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							// Hides the keyboard before dismissing, so it does not stay open over
							// the settings screen.
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
							}
							dialog.dismiss();
						}
					});
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {
					generalLinearResetPassword.setVisibility(View.GONE);
					yeyincang.setVisibility(View.GONE);
				}
			}
		});
		this.fingerprintUnlock.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
	}

	/**
	 * Stops only while `playBeep` is true. Callers still release and null the player themselves.
	 */
	private void stopSoundAndVibrate() {
		if ((this.playBeep) && (this.mediaPlayer != null)) {
			this.mediaPlayer.stop();
		}
	}

	/**
	 * Leaves edit mode and frees the player so no preview keeps playing after the screen is gone.
	 */
	@Override
	public void onStop() {
		super.onStop();
		showEdit(false);
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void getBattery1() {

	}

	/**
	 * Any earlier dialog is dismissed first, so `build` always refers to the single dialog the
	 * rename callbacks close.
	 */
	private void showBuild() {
		if (build != null) {
			build.dismiss();
			build = null;
		}
		build = new Dialog(this.mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// Fills the screen, and the setCanceledOnTouchOutside call below stops outside taps from
		// closing it; only the cancel button or a callback closes it.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		final TextView view = (TextView) build.findViewById(R.id.login_wifi_others);
		final ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		final ProgressBar buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.VISIBLE);
		// Only the indeterminate step3 bar is visible. The max of 60 is set on the connection bar,
		// which stays hidden.
		buildProgessBer_conn.setVisibility(View.GONE);
		buildProgessBer_conn.setMax(60);
		Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setBackgroundResource(R.drawable.db20_button_blue_selector);
		buildButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes only the dialog; the rename request keeps running, and its callback may
				// still leave the screen on success.
				build.dismiss();
			}
		});
	}

	/**
	 * True while the tone list is open; hidePromptList flips it on each tap of the prompt row.
	 */
	private boolean isTone = false;
	private RelativeLayout wave_rl;
	private ImageView wave_iv;
	private RelativeLayout hello_rl;
	private ImageView hello_iv;
	private RelativeLayout silk_rl;
	private ImageView silk_iv;
	private RelativeLayout warning_rl;
	private ImageView warning_iv;
	private RelativeLayout woof_rl;
	private ImageView woof_iv;
	private RelativeLayout ringtone_rl;
	private RelativeLayout ringtone_set_rl;
	private ImageView ringtone_iv;
	/**
	 * Holds the six checkmark images in tone-index order, filled by findViews.
	 */
	private List<ImageView> iv_list = new ArrayList<ImageView>();
	private LinearLayout prompt_tone_ly;
	private TextView prompt_tone_tv;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * A volume scalar from 0 to 1, applied to both channels, so previews play at a tenth of the
	 * stream's volume.
	 */
	private static final float BEEP_VOLUME = 0.1F;
	/**
	 * Raw clip ids indexed by the same tone index as iv_list and prompt_value.
	 */
	private static Integer[] sound = { Integer.valueOf(R.raw.ringtone1), Integer.valueOf(R.raw.doorbell1), Integer.valueOf(R.raw.doorbell2),
											Integer.valueOf(R.raw.doorbell3), Integer.valueOf(R.raw.doorbell4),
											Integer.valueOf(R.raw.doorbell5) };
	/**
	 * The selected tone, from 0 to 5; it selects the label, the checkmark and the clip.
	 */
	private int prompt_index = 0;
	/**
	 * The progress dialog shared by showBuild and the rename callbacks.
	 */
	private Dialog build;
	private boolean batteryBool;
	private String batteryNum;
	private String mtimeZone;
	private String[] prompt_value;

	/**
	 * Rewinds the player to the start once a clip finishes.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
}
