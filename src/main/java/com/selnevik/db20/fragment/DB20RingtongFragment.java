/*
 * Shows the DB20 ringtone setting, lets the user pick one of four tones in a RingtongWheel, and
 * plays each tone as the wheel moves. The current ring index is read from the cache on resume and
 * shown by name. While the user scrolls, onPositionBirthCallBack stops the last preview and loads
 * and plays the tone for the new position. Confirming a choice in onBirthCallBack sets the label
 * and passes the index to sendSetRingIndex. The SoundPool is created in onCreateView and released
 * in onDestroy.
 */
package com.selnevik.db20.fragment;

import android.text.TextUtils;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.view.RingtongWheel;
import com.selnevik.event.RecvIOCtrlRESP;
import com.selnevik.utils.Log;

public class DB20RingtongFragment extends DB20SettingBaseFragment {
	private static final Log LOG = Log.getLog();
	private View view;
	private RelativeLayout ringingRelat;
    private  FragmentManager  ftm ;
	private TextView ringingshow;
	private SwitchButton remoteUnlockBtn;
	private RingtongWheel  menuWindow;	
	/**
	 * The last index shown, used as the wheel's starting position.
	 */
	private int index = 0;
	/**
	 * Static, so the last preview stream id is shared by all instances of this fragment.
	 */
	public static int previewStreamId = 1;
	private SoundPool soundPool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_ringtone, null);
		ftm = getActivity()
		.getSupportFragmentManager();
		initActionTitle();
		hideMainBottom();
		findViews();
		// Only one stream is allowed at a time, so previews do not overlap.
		soundPool  = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);			
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The label is refreshed from the cache on every resume.
		getBellIndel();
	}
	
	private void initActionTitle(){
        setActionTitle();
        ImageButton actionBack = (ImageButton) getActivity()
                .findViewById(R.id.db20_action_menuAndback);
        RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.db20_action_title_background);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionCenterName = (TextView) getActivity().findViewById(
                R.id.db20_action_center_title_name);
        actionCenterName.setText(R.string.db20_ringtone);
        actionCenterName.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);		
	}

	private void findViews(){
		ringingRelat = (RelativeLayout) view.findViewById(R.id.ringingRelat);
		ringingshow = (TextView) view.findViewById(R.id.ringingshow);
		remoteUnlockBtn = (SwitchButton) view.findViewById(R.id.remoteUnlockBtn);
	    ringingRelat.setOnClickListener(this);
		remoteUnlockBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:
			// Back sends nothing, because the ring index was already sent when the wheel choice
			// was confirmed.
			ftm.popBackStack();
			break;
        case R.id.ringingRelat:		
			menuWindow = new RingtongWheel(getActivity(), this, index);
		    menuWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,  0); 						
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onEventMainThread(RecvIOCtrlRESP event) {
		
		
	}
	
    private void getBellIndel(){
		// The key is gid plus "ring_index". An empty or missing value leaves both the label and
		// index unchanged.
		String ring = mMemoryCache.get(gid + "ring_index");
		if (!TextUtils.isEmpty(ring)) showImage(Integer.valueOf(ring));
    }
    
	/**
	 * Values 0 to 3 map to four fixed names in the same order as doorbell1 to doorbell4. Any other
	 * value still updates index but leaves the text unchanged.
	 */
	protected void showImage(int value) {
		index = value;
		switch (value) {
		case 0:
			ringingshow.setText("Seasons");
			break;
		case 1:
			ringingshow.setText("The Mapmaker");
			break;
		case 2:
			ringingshow.setText("Vision in sleep");
			break;
		case 3:
			ringingshow.setText("Wolves");
			break;
		default:
			break;
		}

	}
   
    private void setBellIndel(int idx){
		sendSetRingIndex(idx);
    }
    
    int  toneResId = 0;
    /**
     * Positions 0 to 3 select doorbell1 to doorbell4. Any other id keeps the previous toneResId.
     */
    public void getBoFangNum(int id) {
	   
    	switch (id) {
		case 0:
			toneResId = R.raw.doorbell1;
			break;
		case 1:
			toneResId = R.raw.doorbell2;
			break;
		case 2:
			toneResId = R.raw.doorbell3;
			break;
		case 3:
			toneResId = R.raw.doorbell4;
			break;

		default:
			break;
		}
		// Loading is asynchronous: play happens in the completion listener, which is set again on
		// every call, and each call loads another sample.
		soundPool.load(getActivity(), toneResId, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool,  int sampleId, int status) {
				// The stream id is kept so getStop can act on the last preview.
				if (status == 0) {
					// Both channels play at volume 0.8, with priority 16, loop 0 (play once) and
					// normal rate 1.0. Status 0 means the load succeeded.
					previewStreamId = soundPool.play(sampleId, 0.8f,
							0.8f, 16, 0, 1.0f);
				}
			}
		});			
	}
    public void getStop(){
		// If no preview has played yet, this uses the initial value 1.
		soundPool.stop(previewStreamId);  
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	public void onBirthCallBack(int mPosition, String name) {
		ringingshow.setText(name);
		setBellIndel(mPosition);
	}
	
	/**
	 * The running preview is stopped before the next tone loads, so scrolling the wheel plays only
	 * the latest position.
	 */
	public void onPositionBirthCallBack(int mPosition) {
		getStop();
		getBoFangNum(mPosition);
	}
}
