/*
 * Shows the troubleshooting screen for the access-point step and reacts to three tappable views.
 * When its view is created it hides the host's title bar, close icon and title text, then makes an
 * indicator image blink. The "stoply" option moves forward to H4APSuccFragment through a
 * back-stack replace. The "slowly" option switches this same screen to a tips state that reveals
 * the next button. The next button pops the back stack. The fragment manager is stored in
 * onCreateView and used by onClick, so clicks depend on the view having been created first.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.activity.H4NetConfActivity;

public class H4APProblem extends Fragment implements View.OnClickListener {

	private H4NetConfActivity main;
	private View view;
	private Button h4_ap_next_btn;
	private LinearLayout h4_ll_slowly, h4_ap_stoply_llt, h4_ap_slow_tips_llt;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private TextView top_title_1, top_title_2, h4_ap_slow_tv;
	private ImageView h4_ap_slow_imgv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		main = (H4NetConfActivity) getActivity();
		// The inflated root is kept in a field because initView looks up every child from it, so
		// initView must run after this line.
		view = inflater.inflate(R.layout.aw1_frag_ap_problem, null);
		initView();
		ImageView finishImage = (ImageView) getActivity().findViewById(
				R.id.image_aw1_delete_close);
		TextView netconf_title = (TextView) getActivity().findViewById(
				R.id.text_aw1_netconf_title);
		RelativeLayout rl_title = (RelativeLayout) getActivity().findViewById(
				R.id.rl_title);
		rl_title.setVisibility(View.GONE);
		// These host views are hidden here and nothing in this class shows them again.
		finishImage.setVisibility(View.GONE);
		netconf_title.setVisibility(View.GONE);
		return view;
	}

	private void initView() {
		h4_ap_slow_imgv = (ImageView) view.findViewById(R.id.h4_ap_slow_imgv);
		h4_ap_slow_tv = (TextView) view.findViewById(R.id.h4_ap_slow_tv);
		top_title_1 = (TextView) view.findViewById(R.id.aw1_title_main);
		top_title_2 = (TextView) view.findViewById(R.id.aw1_title_main2);
		h4_ap_slow_tips_llt = (LinearLayout) view
				.findViewById(R.id.h4_ap_slow_tips_llt);
		h4_ll_slowly = (LinearLayout) view.findViewById(R.id.h4_ll_slowly);
		h4_ll_slowly.setOnClickListener(this);
		h4_ap_stoply_llt = (LinearLayout) view
				.findViewById(R.id.h4_ap_stoply_llt);
		h4_ap_stoply_llt.setOnClickListener(this);
		h4_ap_next_btn = (Button) view.findViewById(R.id.h4_ap_next_btn);
		h4_ap_next_btn.setOnClickListener(this);
		// Alpha goes from 0 (transparent) to 1 (opaque). With REVERSE and INFINITE repeat it fades
		// in for 1000 ms, fades out for 1000 ms and keeps going, a 2-second blink cycle.
		// setAnimation starts it when the view is first drawn.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
		// 动画持续一秒
		alphaAnimation.setDuration(1000);
		// 动画重复的模式。
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		// 动画重复的次数
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		// 给h4_ap_slow_imgv控件添加动画效果
		h4_ap_slow_imgv.setAnimation(alphaAnimation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.h4_ap_stoply_llt:
			H4APSuccFragment s = new H4APSuccFragment();
			// Each click needs a new transaction because a committed transaction cannot be reused;
			// the ft field is just overwritten.
			ft = fm.beginTransaction();
			ft.replace(R.id.frame_root_net_config, s);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.h4_ap_next_btn:
			// Returns to the screen whose transaction added this fragment.
			fm.popBackStack();
			break;
		case R.id.h4_ll_slowly:
			// Switches the screen to the tips state: the tips block and next button appear, and
			// the slow text and stop option disappear. This state lives only in the views, so a
			// later onCreateView re-inflates the layout and shows the initial state again.
			h4_ap_next_btn.setVisibility(View.VISIBLE);
			h4_ap_slow_tips_llt.setVisibility(View.VISIBLE);
			h4_ap_slow_tv.setVisibility(View.GONE);
			h4_ap_stoply_llt.setVisibility(View.GONE);
			top_title_1.setText(getString(R.string.aw1_process_problem_line1));
			top_title_1.setTextColor(getResources().getColor(
					R.color.aw1_nc_btn_next_def));
			// Only the first title line remains, recoloured, once the second is hidden.
			top_title_2.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
