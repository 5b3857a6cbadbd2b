/*
 * Plays bundled help videos from raw resources in a full-screen video view, and hides the action
 * bar while they play. When a clip finishes, an overlay appears with replay and skills options.
 * Replay restarts whatever videoPath currently holds. The skills option switches videoPath to a
 * second clip, plays it and reveals a finish button, which calls startDevicesListFragment.
 * onActivityCreated runs after onCreateView, so the first playback builds its own URI because
 * videoPath is still unset at that point. Back shows the action title again and pops the back
 * stack.
 */
package com.h4s.fragment;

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

import com.module.h4s.R;
import com.selnevik.custom.fullvideoview.FullVideoView;

/**
 * ClassName: AlexaHelpFragment
 * Function: Help description
 */
public class AlexaHelpFragment extends SelnevikBaseFragment{

	private View view;
	private FragmentManager ftm;
	private Button alexaHelp;
	private TextView cloudTime,selnevik_alexa_skills;
	private TextView cloudExpDay;
	private FrameLayout contentframe;
	private RelativeLayout selnevik_play_end_rlt;
	private Button selnevik_alexa_finish;
	private FullVideoView videoView;
	private String videoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ftm = getActivity().getSupportFragmentManager();
		videoPath = Uri.parse("android.resource://" + getActivity().getPackageName()+ "/"+ R.raw.alexa_skill_control).toString();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_amazonalexa_help, null);
		initActionTitle();
		// The bar is hidden right after styling; onBack shows it again.
		hideActionTitle();
		hideMainBottom();
		initView();
		videoView = (FullVideoView) view.findViewById(R.id.alexa_videoView);

		// videoPath is still null at this point, because onActivityCreated has not run yet.
		String uri = Uri.parse("android.resource://" + getActivity().getPackageName()+ "/"+ R.raw.alexa_skill_control).toString();
		videoView.setVideoPath(uri);
		// When a clip ends, the overlay with the replay and skills controls is revealed.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				selnevik_play_end_rlt.setVisibility(View.VISIBLE);
			}
		});
		// Starts from the beginning and takes focus so the video view gets input.
		videoView.seekTo(0);
		videoView.requestFocus();
		videoView.start();
		
		return view;
	}
	
	/**
	 * content_frame is a host activity view, so its new background persists after this fragment
	 * leaves unless another screen resets it.
	 */
	private void initActionTitle(){
		ImageButton  menuAndback=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		menuAndback.setImageResource(R.drawable.pt180h_icback);
		RelativeLayout actionbar=(RelativeLayout)getActivity().findViewById(R.id.h4_actionBar_rlt);
		menuAndback.setOnClickListener(this);
		contentframe=(FrameLayout)getActivity().findViewById(R.id.content_frame);
		contentframe.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_main_background));
	}
	
	/**
	 * Wires every tappable control on the page to this fragment's onClick.
	 */
	private void initView(){
		ImageView alexaback=(ImageView) view.findViewById(R.id.selnevik_alexa_back);
		ImageView alexaback2=(ImageView) view.findViewById(R.id.selnevik_alexa_back2);
		ImageView replatimg = (ImageView) view.findViewById(R.id.selnevik_replay_imgv);
		selnevik_play_end_rlt = (RelativeLayout)view.findViewById(R.id.selnevik_play_end_rlt);
		selnevik_alexa_skills = (TextView) view.findViewById(R.id.selnevik_alexa_skills);
		selnevik_alexa_finish = (Button) view.findViewById(R.id.selnevik_alexa_finish);
		selnevik_alexa_finish.setOnClickListener(this);
		alexaback.setOnClickListener(this);
		selnevik_alexa_skills.setOnClickListener(this);
		alexaback2.setOnClickListener(this);
		replatimg.setOnClickListener(this);
		selnevik_play_end_rlt.setOnClickListener(this);
		TextView user_licence=(TextView) view.findViewById(R.id.selnevik_alexa_skills);

		
	}
	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
	
	

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.selnevik_alexa_back) {
			onBack();
		} else if (vId == R.id.selnevik_alexa_back2) {
			onBack();
		} else if (vId == R.id.selnevik_replay_imgv) {
			// Reloads the current videoPath, which holds the first clip until skills has been
			// tapped and the skills clip after that.
			videoView.setVideoPath(videoPath);
			videoView.seekTo(0);
			videoView.requestFocus();
			videoView.start();
			selnevik_play_end_rlt.setVisibility(View.GONE);
		} else if (vId == R.id.selnevik_alexa_skills) {
			// Overwrites videoPath, so any later replay plays the skills clip rather than the
			// first one.
			videoPath = Uri.parse("android.resource://" + getActivity().getPackageName()+ "/"+ R.raw.alexa_skills_enable).toString();	
			videoView.setVideoPath(videoPath);
			videoView.seekTo(0);
			videoView.requestFocus();
			videoView.start();
			// The finish button becomes visible only once the skills clip has started.
			selnevik_alexa_finish.setVisibility(View.VISIBLE);
			selnevik_play_end_rlt.setVisibility(View.GONE);
		} else if (vId == R.id.selnevik_alexa_finish) {
			startDevicesListFragment();
		}
	}
	
	@Override
	public boolean onBack() {
		showActionTitle();
		ftm.popBackStack();
		return true;
	}

}
