/*
 * onCreate reads the record list and start position, wires the buttons and calls play. play clamps
 * the position, sets the title and restarts the VideoView on the clip. Previous and next change
 * the position only within the list. Delete pauses the video and asks for confirmation; on OK the
 * record is removed from this activity's list and both files are deleted. The static listener is
 * then told, and the neighbouring record plays, or the screen closes if none are left.
 */
package com.selnevik.db20.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltazo.h4plus.R;
import com.selnevik.db20.bean.AlbumRecord;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays one recording of the doorbell album (extras: listHash = the album's records, position =
 * the one to play). Each record points at the .png thumbnail; the video is the .mp4 of the same
 * name. Previous/next move through the list; share sends the video; delete removes both files and
 * tells the album through the IPictureChangeListener.
 */
public class DB20AlbumRecordPlayActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so the album can register before starting this activity; it stays set after this
	 * activity ends.
	 */
	private static IPictureChangeListener onPictureChangeListener;
	private ArrayList<AlbumRecord> list;
	private int position;
	private VideoView videoView;
	private TextView titleText;
	private Dialog build;

	public static void setOnPictureChangeListener(IPictureChangeListener listener) {
		onPictureChangeListener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db20_album_record_play);
		list = (ArrayList<AlbumRecord>) getIntent().getSerializableExtra("listHash");
		position = getIntent().getIntExtra("position", 0);
		// With nothing to play the screen closes at once, so later methods can rely on a non-empty
		// list.
		if (list == null || list.isEmpty()) {
			finish();
			return;
		}
		titleText = (TextView) findViewById(R.id.db20_record_play_title);
		videoView = (VideoView) findViewById(R.id.db20_record_play_vv);
		videoView.setMediaController(new MediaController(this));
		findViewById(R.id.db20_record_play_back).setOnClickListener(this);
		findViewById(R.id.db20_record_play_prev).setOnClickListener(this);
		findViewById(R.id.db20_record_play_next).setOnClickListener(this);
		findViewById(R.id.db20_share_btn).setOnClickListener(this);
		findViewById(R.id.db20_del_btn1).setOnClickListener(this);
		play();
	}

	private static String videoPath(AlbumRecord record) {
		String png = record.getFilePath();
		// Replaces the last three characters, so "clip.png" becomes "clip.mp4"; it assumes a
		// three-letter extension.
		return png.substring(0, png.length() - 3) + "mp4";
	}

	private void play() {
		// An out-of-range position extra falls back to the first record.
		if (position < 0 || position >= list.size()) {
			position = 0;
		}
		AlbumRecord record = list.get(position);
		// For the third of five records the title ends in "(3/5)".
		titleText.setText(record.getDay() + " " + record.getTime() + "  (" + (position + 1) + "/" + list.size() + ")");
		// Stops the previous clip before the new path is set.
		videoView.stopPlayback();
		videoView.setVideoPath(videoPath(record));
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_record_play_back:
			finish();
			break;
		case R.id.db20_record_play_prev:
			if (position > 0) {
				position--;
				play();
			}
			break;
		case R.id.db20_record_play_next:
			if (position < list.size() - 1) {
				position++;
				play();
			}
			break;
		case R.id.db20_share_btn:
			share();
			break;
		case R.id.db20_del_btn1:
			videoView.pause();
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	private void share() {
		File file = new File(videoPath(list.get(position)));
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, "com.meltazo.h4plus.fileprovider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the receiving app read the content URI.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("video/*");
		startActivity(Intent.createChooser(shareIntent, ""));
	}

	private void showDeleteDialog() {
		build = new Dialog(this, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		TextView title = (TextView) build.findViewById(R.id.remind_text);
		title.setText(R.string.db20_video_delete_this);
		TextView content = (TextView) build.findViewById(R.id.content_text);
		content.setText(R.string.db20_delete_describe);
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
				build.dismiss();
				deleteCurrent();
			}
		});
	}

	private void deleteCurrent() {
		// This removes the record from the copy deserialized from the intent; the album refreshes
		// its own list through the listener.
		AlbumRecord record = list.remove(position);
		videoView.stopPlayback();
		new File(videoPath(record)).delete();
		new File(record.getFilePath()).delete();
		if (onPictureChangeListener != null) {
			onPictureChangeListener.onPictureChange();
		}
		if (list.isEmpty()) {
			finish();
			return;
		}
		// Deleting the last record moves to the new last one; otherwise the same index now shows
		// the following record.
		if (position >= list.size()) {
			position = list.size() - 1;
		}
		play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window.
		if (build != null && build.isShowing()) {
			build.dismiss();
		}
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
