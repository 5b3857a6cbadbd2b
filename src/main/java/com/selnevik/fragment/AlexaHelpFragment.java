/*
 * Plays a video bundled in the app's raw resources inside this fragment's layout, with the shared
 * action bar and bottom bar hidden. When a video finishes, the completion listener shows an
 * overlay with replay and navigation controls. The replay image restarts whatever videoPath
 * currently holds. The skills text points videoPath at a second bundled video, plays it, and swaps
 * itself for a finish button that calls startDevicesListFragment. Both back controls restore the
 * action title and pop the fragment back stack.
 */
package com.selnevik.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.fullvideoview.FullVideoView;

public class AlexaHelpFragment extends SelnevikBaseFragment {
	private View view;
	private FragmentManager ftm;
	private Button alexaHelp;
	private TextView cloudExpDay;
	private TextView cloudTime;
	private FrameLayout contentframe;
    private FullVideoView videoView;  
    private RelativeLayout selnevik_play_end_rlt;
    private String videoPath;
    private Button selnevik_alexa_finish;
    private TextView selnevik_alexa_skills;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ftm = getActivity().getSupportFragmentManager();
		videoPath = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.alexa_device_binding_video).toString();  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_amazonalexa_help, null);
		initActionTitle();
		hideActionTitle();
		hideMainBottom();
		// Must run before the completion listener is set, because the listener uses
		// selnevik_play_end_rlt, which this call assigns.
		initView();
		videoView = (FullVideoView) view.findViewById(R.id.alexa_videoView);  
		String videoPath = Uri.parse("android.resource://" + getActivity().getPackageName()
				+ "/" + R.raw.alexa_device_binding_video).toString();
		videoView.setVideoPath(videoPath);
		// The overlay stays hidden until playback ends. The replay and skills handlers hide it
		// again.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
            @Override  
            public void onCompletion(MediaPlayer mp) {  
            	selnevik_play_end_rlt.setVisibility(View.VISIBLE);
            }  
        });
		// Restarts from position 0 so each showing plays the full video.
		videoView.seekTo(0);
		videoView.requestFocus();
        videoView.start();  
		
		return view;
	}

	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.pt180h_icback);
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		actionBack.setOnClickListener(this);
		contentframe = (FrameLayout) getActivity().findViewById(R.id.content_frame);
		contentframe.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_main_background));
	}

	private void initView() {
		ImageView	alexa_back = (ImageView)view.findViewById(R.id.selnevik_alexa_back);
		ImageView	selnevik_alexa_back2 = (ImageView)view.findViewById(R.id.selnevik_alexa_back2);
		ImageView	selnevik_replay_imgv = (ImageView)view.findViewById(R.id.selnevik_replay_imgv);
		selnevik_play_end_rlt = (RelativeLayout)view.findViewById(R.id.selnevik_play_end_rlt);
		selnevik_alexa_skills = (TextView)view.findViewById(R.id.selnevik_alexa_skills);
		selnevik_alexa_finish = (Button)view.findViewById(R.id.selnevik_alexa_finish);
		selnevik_alexa_finish.setOnClickListener(this);
		alexa_back.setOnClickListener(this);
		selnevik_alexa_skills.setOnClickListener(this);
		selnevik_alexa_back2.setOnClickListener(this);
		selnevik_replay_imgv.setOnClickListener(this);
		selnevik_play_end_rlt.setOnClickListener(this);
		TextView selnevik_alexa_skills = (TextView)view.findViewById(R.id.selnevik_alexa_skills);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	@Override
	public void onClick(View v) {
		// The overlay layout is also registered here, but its id has no case, so taps on it reach
		// default and do nothing.
		switch (v.getId()) {
		case R.id.selnevik_alexa_back:
			onBack();
			break;
		case R.id.selnevik_alexa_back2:
			onBack();
			break;
		case R.id.selnevik_replay_imgv:
				// The path is set again before seeking, so a finished player is reloaded before it
				// restarts.
				videoView.setVideoPath(videoPath);
				videoView.seekTo(0);
				videoView.requestFocus();
		        videoView.start();  
		        selnevik_play_end_rlt.setVisibility(View.GONE);
			break;
		case R.id.selnevik_alexa_finish:
				startDevicesListFragment();
			break;
		case R.id.selnevik_alexa_skills:
			// From here on, replays use this video instead of the binding video.
			videoPath = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.alexa_skill_enabled_video).toString();
				videoView.setVideoPath(videoPath);
				videoView.seekTo(0);
				videoView.requestFocus();
				videoView.start();
				// The skills text hides itself, so this branch runs at most once per view. The
				// finish button then takes its place.
				selnevik_alexa_finish.setVisibility(View.VISIBLE);
				selnevik_alexa_skills.setVisibility(View.GONE);
				selnevik_play_end_rlt.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		// The title is shown again here because onCreateView hid it.
		showActionTitle();
		ftm.popBackStack();
		return true;
	}
}
