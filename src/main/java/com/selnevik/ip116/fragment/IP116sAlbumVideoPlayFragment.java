/*
 * Plays the recording at the current position each time the page resumes and stops it when the
 * page pauses. The previous and next arrows move that position within 0..size-1 and play again.
 * The list, position and size come in through the constructor and are kept for the fragment's
 * whole life. The title bar's back button is routed to onBack.
 */
package com.selnevik.ip116.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltazo.h4plus.R;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

/**
 * Plays one recording of the album. The records are the album's thumbnails (x.png); the video is
 * the file of the same name with the .mp4 extension. Previous/next step through the list.
 */
@SuppressLint("ValidFragment")
public class IP116sAlbumVideoPlayFragment extends IP116sSettingBaseFragment {

	private View view;
	private VideoView videoView;
	private TextView actionCenterTitleName;
	private ImageView prev_imgv, next_imgv;
	private ArrayList<AlbumRecord> list;
	private int position;
	private int size;

	/**
	 * The list, start index and count are stored as given. size bounds the arrows separately from
	 * list.size(), and play checks both limits.
	 */
	public IP116sAlbumVideoPlayFragment(ArrayList<AlbumRecord> list, int position, int size) {
		this.list = list;
		this.position = position;
		this.size = size;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_album_video_play, null);
		showActionTitle();
		initActionTitle();
		videoView = (VideoView) view.findViewById(R.id.ip116s_album_video_vv);
		videoView.setMediaController(new MediaController(getActivity()));
		prev_imgv = (ImageView) view.findViewById(R.id.ip116s_album_video_prev_imgv);
		next_imgv = (ImageView) view.findViewById(R.id.ip116s_album_video_next_imgv);
		prev_imgv.setOnClickListener(this);
		next_imgv.setOnClickListener(this);
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		play();
	}

	private void play() {
		// Nothing plays for an index outside 0..size-1 or past the end of the list. For example,
		// size 5 with a list of 3 skips positions 3 and 4.
		if (list == null || position < 0 || position >= size || position >= list.size()) {
			return;
		}
		AlbumRecord record = list.get(position);
		actionCenterTitleName.setText(record.getDay() + " " + record.getTime());
		String filepath = record.getFilePath();
		// Cuts the last three characters and appends mp4, so "dir/x.png" becomes "dir/x.mp4". The
		// record's path must end in a three-letter extension.
		String videoPath = filepath.substring(0, filepath.length() - 3) + "mp4";
		videoView.setVideoPath(videoPath);
		videoView.start();
		// Each arrow hides at its end of the list; INVISIBLE keeps its space. With size 3,
		// position 0 shows only next and position 2 only prev.
		prev_imgv.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
		next_imgv.setVisibility(position < size - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.ip116s_album_video_prev_imgv:
			// Both guards keep position in range, so a tap on an arrow at an end changes nothing.
			if (position > 0) {
				position--;
				play();
			}
			break;
		case R.id.ip116s_album_video_next_imgv:
			if (position < size - 1) {
				position++;
				play();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback stops when the page leaves the screen. onResume then calls play, which sets the
		// path of the current recording again and starts it.
		videoView.stopPlayback();
	}
}
