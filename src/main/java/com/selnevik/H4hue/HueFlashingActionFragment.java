/*
 * Lets the user pick a Hue light duration or fade effect and stores the choice in the shared
 * mApp.k1HueSettingBean before popping back. The "mode" argument picks the panel: "10" shows the
 * duration list under the flashing title, and any other value shows the fade in and fade out list.
 * onResume marks the stored duration with a check image. Every selection and the back arrow pop
 * the fragment back stack, so the previous screen can read the updated bean.
 */
package com.selnevik.H4hue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;

public class HueFlashingActionFragment extends SelnevikBaseFragment implements OnClickListener{

	private static final Log LOG = Log.getLog();
	
	private View view;
	private FragmentManager ftm;
	private TextView titleName;
	private ImageButton actionBack;
	
	private LinearLayout flashing_rlt,action_rlt;
	
	private RelativeLayout minute_1_rlt,minute_3_rlt,minute_5_rlt,fade_in_rlt,fade_out_rlt;
	
	private ImageView hue_1_minute_sel,hue_3_minute_sel,hue_5_minute_sel;
	
	private int hueID;
	private String hueMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hueID=mApp.K1HueBean.getHueID();
		// Requires a "mode" string argument. itinView calls equals on it, so a missing value
		// throws there.
		hueMode=getArguments().getString("mode");
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.hue_fashing_action_fragment, null);
		ftm =  getActivity().getSupportFragmentManager();
		// Must run before itinView, which sets the text of the titleName found here.
		initActionTitle();
		itinView();
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume. Only 1, 3 and 5 change the check marks, so any other duration
		// leaves them as the layout sets them.
		int duration=mApp.k1HueSettingBean.getHueDuration();
		
		if (duration==1) {
			hue_1_minute_sel.setVisibility(View.VISIBLE);
			hue_3_minute_sel.setVisibility(View.GONE);
			hue_5_minute_sel.setVisibility(View.GONE);
		}else if (duration ==3) {
			hue_1_minute_sel.setVisibility(View.GONE);
			hue_3_minute_sel.setVisibility(View.VISIBLE);
			hue_5_minute_sel.setVisibility(View.GONE);
		}else if (duration ==5) {
			hue_1_minute_sel.setVisibility(View.GONE);
			hue_3_minute_sel.setVisibility(View.GONE);
			hue_5_minute_sel.setVisibility(View.VISIBLE);
		}
	}

	private void initActionTitle() {
		// Looks up the activity's shared title bar rather than this fragment's view and adapts it
		// for this screen. The back arrow is routed to onClick, and the right image is hidden.
		RelativeLayout mainLayout = (RelativeLayout)getActivity().findViewById(R.id.action_title_background);
		actionBack = (ImageButton)getActivity().findViewById(R.id.action_menuAndback);
		titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.k1_actionbar_text));
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.k1_actionbar_text));
		actionBack.setOnClickListener(this);
		ImageButton addDevice = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		addDevice.setVisibility(View.GONE);
	}

	private void itinView(){
		
		action_rlt=(LinearLayout) view.findViewById(R.id.action_rlt);
		flashing_rlt=(LinearLayout) view.findViewById(R.id.flashing_rlt);
		
		minute_1_rlt=(RelativeLayout) view.findViewById(R.id.hue_1_minute_rl);
		hue_1_minute_sel=(ImageView) view.findViewById(R.id.hue_1_minute_sel);
		minute_3_rlt=(RelativeLayout) view.findViewById(R.id.hue_3_minute_rl);
		hue_3_minute_sel=(ImageView) view.findViewById(R.id.hue_3_minute_sel);
		minute_5_rlt=(RelativeLayout) view.findViewById(R.id.hue_5_minute_rl);
		hue_5_minute_sel=(ImageView) view.findViewById(R.id.hue_5_minute_sel);
		fade_in_rlt=(RelativeLayout) view.findViewById(R.id.hue_fade_in_rl);
		fade_out_rlt=(RelativeLayout) view.findViewById(R.id.hue_fade_out_rl);
		
		minute_1_rlt.setOnClickListener(this);
		minute_3_rlt.setOnClickListener(this);
		minute_5_rlt.setOnClickListener(this);
		fade_in_rlt.setOnClickListener(this);
		fade_out_rlt.setOnClickListener(this);
		
		// Mode "10" shows only the duration rows; every other mode shows only the fade rows.
		if (hueMode.equals("10")) {
			action_rlt.setVisibility(View.GONE);
			flashing_rlt.setVisibility(View.VISIBLE);
			titleName.setText(R.string.selnevik_hue_flashint);
		}else {
			action_rlt.setVisibility(View.VISIBLE);
			flashing_rlt.setVisibility(View.GONE);
			titleName.setText(R.string.selnevik_hue_action);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hue_1_minute_rl:
			// A duration is stored only while the effect is 1. For example, with fade in (effect
			// 2) stored, tapping 3 minutes keeps the old duration and just goes back.
			if (mApp.k1HueSettingBean.getHueEffect()==1) {
				mApp.k1HueSettingBean.setHueDuration(1);
			}
			ftm.popBackStack();
			break;
		case R.id.hue_3_minute_rl:
			if (mApp.k1HueSettingBean.getHueEffect()==1) {
				mApp.k1HueSettingBean.setHueDuration(3);
			}
			ftm.popBackStack();
			break;
		case R.id.hue_5_minute_rl:
			if (mApp.k1HueSettingBean.getHueEffect()==1) {
				mApp.k1HueSettingBean.setHueDuration(5);
			}
			ftm.popBackStack();
			
			break;
		case R.id.hue_fade_in_rl:
			// Fade in stores effect 2 and fade out stores effect 3. The duration is left
			// untouched.
			mApp.k1HueSettingBean.setHueEffect(2);
			ftm.popBackStack();
			break;
		case R.id.hue_fade_out_rl:
			mApp.k1HueSettingBean.setHueEffect(3);
			ftm.popBackStack();
			break;

		case R.id.action_menuAndback:
			ftm.popBackStack();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onBack() {
		// Pops the back stack here before the base class handles the back press.
		ftm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

}
