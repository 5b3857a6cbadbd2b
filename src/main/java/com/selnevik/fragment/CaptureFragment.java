/*
 * Starting the camera needs both onResume and a ready surface: hasSurface records whether
 * surfaceCreated has fired, so initCamera runs either straight from onResume or later from the
 * surface callback. onPause stops and drops the decode handler and closes the CameraManager
 * driver. onStop shuts the inactivity timer and releases the beep player, which onResume rebuilds
 * when the ringer is in normal mode. After either dialog, restartPreviewAfterDelay posts
 * restart_preview to the handler so scanning resumes.
 */
package com.selnevik.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meltazo.h4plus.R;
import com.selnevik.H4fragment.H4APGSMAddFragment;
import com.selnevik.SystemUtility;
import com.selnevik.utils.CalendarUtil;
import com.selnevik.utils.Log;
import com.selnevik.zxing.CameraManager;
import com.selnevik.zxing.CaptureFragmentHandler;
import com.selnevik.zxing.InactivityTimer;
import com.selnevik.zxing.ViewfinderView;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Scanner screen: shows the camera preview on a SurfaceView and lets CaptureFragmentHandler do the
 * decoding. A result that passes SystemUtility.isH4Device replaces this fragment with H4APGSMAddFragment.
 * Any other result shows a reminder dialog and resumes scanning.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback,View.OnClickListener {
	/**
	 * Null while the camera is closed; built in initCamera and cleared in onPause, so getHandler
	 * can return null.
	 */
	private CaptureFragmentHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	/**
	 * Both are reset to null in onResume and passed unchanged to the handler constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * Applied to both the left and right channels of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private View rootView;
	private final static Log LOG=Log.getLog();
    private FragmentManager ftm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity's support manager; the close button pops its back stack.
		ftm=getActivity().getSupportFragmentManager();
		rootView = inflater.inflate(R.layout.selnevik_fragment_capture, null);
		// Must run before any CameraManager.get call in this fragment.
		CameraManager.init(getActivity().getApplication());
		initView();
		return rootView;
	}

	private void initView() {
		viewfinderView =  rootView.findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(getActivity());
		ImageView close=getActivity().findViewById(R.id.image_aw1_delete_close);
		TextView tittle=getActivity().findViewById(R.id.text_aw1_netconf_title);
		RelativeLayout rlt=getActivity().findViewById(R.id.rl_title);
		rlt.setVisibility(View.GONE);
		tittle.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		// This is the close image inside the fragment's own layout, distinct from the activity's
		// same-id view hidden above; only this one gets the click listener.
		ImageView image_aw1_delete_close=rootView.findViewById(R.id.image_aw1_delete_close);
		image_aw1_delete_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.image_aw1_delete_close) {
			ftm.popBackStack();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SurfaceView surfaceView =  rootView.findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
		// it once the callback fires.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
		// Silent and vibrate modes turn the beep off for this resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Builds a player only when beeping is on and none exists yet.
		initBeepSound();

	}

	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			// Without a handler, such as after a failed camera open, nothing restarts.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		resetStatusView();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is stopped and dropped first, so the next initCamera builds a fresh one.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// On failure a dialog is shown and no handler is created, so its OK button's restart
			// request does nothing.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			android.util.Log.e("CaptureFragment", "Camera could not be opened", ioe);
			ScanningError("Camera could not be opened");
			return;
		} catch (RuntimeException e) {
			android.util.Log.e("CaptureFragment", "Camera could not be opened", e);
			ScanningError("Camera could not be opened");
			return;
		}
		if (handler == null) {
			handler = new CaptureFragmentHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps the camera from being opened twice when onResume has already done it.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then registers the callback and waits for a new surface.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void handleDecode(Result obj, Bitmap barcode) {
		// The beep plays for every decode, whether or not the result is accepted.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String decode=null;
		String result = obj.getText();
		// Only texts of 20 or more characters go to DecodeSN. Shorter texts, a null decode, or a
		// value rejected by isH4Device all lead to the dialog.
		if(result.length()>=20){
			decode=CalendarUtil.DecodeSN(result);
		}
		if(decode!=null && SystemUtility.isH4Device(decode)){
			FragmentManager ftm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = ftm.beginTransaction();
			H4APGSMAddFragment h4addFragment = new H4APGSMAddFragment();
			Bundle bundle = new Bundle();
			// The decoded value goes to H4APGSMAddFragment under "GSMUID"; the replace is added to
			// the back stack, so back returns to the scanner.
			bundle.putString("GSMUID", decode);
			h4addFragment.setArguments(bundle);
			ft.replace(R.id.frame_root_net_config,h4addFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		}else{
			showBuild();
		}
	}

	private void showBuild() {
		// A full-screen dialog that ignores outside touches; scanning resumes only after OK
		// dismisses it and restarts the preview after 500 ms.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_pushmsg_dialog);
		dialog.setCanceledOnTouchOutside(false);
		TextView dialog_title = dialog.findViewById(R.id.user_login_name);
		TextView dialog_content = dialog.findViewById(R.id.pushmsg_name);
		TextView dialog_time = dialog.findViewById(R.id.pushmsg_time);
		dialog_content.setText(R.string.selnevik_reminder);
		dialog_content.setVisibility(View.VISIBLE);
		dialog_time.setVisibility(View.VISIBLE);
		dialog_time.setText(R.string.h4_ap_gsm_uid_code);
		dialog_title.setVisibility(View.GONE);

		Button cancel = dialog.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		cancel.setText(R.string.selnevik_ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();;
				restartPreviewAfterDelay(500);
			}
		});
	}

	private void resetStatusView() {
	}

	private void initBeepSound() {
		// The player is reused across resumes until onStop releases it.
		if (playBeep && mediaPlayer == null) {
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed load leaves mediaPlayer null, so playBeepSoundAndVibrate stays silent.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * True only when the whole string is one or more ASCII digits: "0427" gives true, while "12a"
	 * and "" give false. The pattern is compiled on every call.
	 */
	public static boolean isInteger(String str) {
		Pattern pattern = Pattern.compile("^[0-9]+$");
		return pattern.matcher(str).find();
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding to 0 lets the next start play the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Non-cancelable; its only button restarts the preview after 500 ms.
	 */
	public void ScanningError(String error){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(error);
		builder.setCancelable(false);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				restartPreviewAfterDelay(500);
			}
		});

		AlertDialog user_dialog = builder.create();
		user_dialog.show();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Releases the player here, so onResume must rebuild it through initBeepSound.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
