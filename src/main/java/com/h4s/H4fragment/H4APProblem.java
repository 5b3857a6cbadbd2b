/*
 * Troubleshooting screen for the AP setup step that offers two answers. One answer reveals tips
 * and a Next button that pops back to the previous screen; the other goes straight to the success
 * screen. The fragment itself is the single click listener for both answer rows and the Next
 * button, telling them apart by view id. An image blinks while the screen is shown.
 */
package com.h4s.H4fragment;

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

import com.h4s.activity.H4NetConfActivity;
import com.module.h4s.R;

public class H4APProblem extends Fragment implements View.OnClickListener {

    private H4NetConfActivity main;
    /**
     * The activity's support FragmentManager, set in onCreateView. onClick uses it both for
     * popBackStack and for the success transition.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;
    private View view;
    private LinearLayout h4_ll_slowly,h4_ap_stoply_llt;
    private TextView top_title_1,top_title_2;
    private Button h4_ap_next_btn;
    private ImageView h4_ap_slow_imgv;
    private TextView h4_ap_slow_tv;
    private LinearLayout h4_ap_slow_tips_llt;

    public H4APProblem () {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fm = getActivity().getSupportFragmentManager();
        main = (H4NetConfActivity) getActivity();

        // view is stored before initView runs, because initView finds every child through it.
        view = inflater.inflate(R.layout.aw1_frag_ap_problem, null);

        initView();
        // These title views belong to the host activity and are hidden so only this layout's
        // titles show.
        ImageView delete_colse=(ImageView) getActivity().findViewById(R.id.image_aw1_delete_close);
        TextView netconf_title=(TextView)getActivity().findViewById(R.id.text_aw1_netconf_title);
        RelativeLayout rl_title =(RelativeLayout) getActivity().findViewById(R.id.rl_title);
        rl_title.setVisibility(View.GONE);
        delete_colse.setVisibility(View.GONE);
        netconf_title.setVisibility(View.GONE);

        return view;
    }

    private void initView() {
        h4_ap_slow_imgv = (ImageView) view.findViewById(R.id.h4_ap_slow_imgv);

        h4_ap_slow_tv = (TextView) view.findViewById(R.id.h4_ap_slow_tv);

        top_title_1=(TextView) view.findViewById(R.id.aw1_title_main);
        top_title_2=(TextView) view.findViewById(R.id.aw1_title_main2);
        h4_ap_stoply_llt=(LinearLayout) view.findViewById(R.id.h4_ap_stoply_llt);

         h4_ap_slow_tips_llt =(LinearLayout) view.findViewById(R.id.h4_ap_slow_tips_llt);

        h4_ll_slowly = (LinearLayout) view.findViewById(R.id.h4_ll_slowly);
        h4_ll_slowly.setOnClickListener(this);
        h4_ap_stoply_llt.setOnClickListener(this);

        h4_ap_next_btn = (Button) view.findViewById(R.id.h4_ap_next_btn);
        h4_ap_next_btn.setOnClickListener(this);
        // Fades the image from transparent to opaque over 1000 ms and then back, forever, so one
        // full blink takes 2000 ms.
        AlphaAnimation animation =new AlphaAnimation(0.0f,1f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        h4_ap_slow_imgv.setAnimation(animation);

    }

    @Override
    public void onClick(View v) {
        // library module ids are not constants, so no switch here
        int id = v.getId();
        // The "slowly" answer switches to the tips state. Next and the tips appear, while the slow
        // text and the other answer are hidden. The first title gets new text and color, and the
        // second title disappears.
        if (id == R.id.h4_ll_slowly) {
                h4_ap_next_btn.setVisibility(View.VISIBLE);
                h4_ap_slow_tips_llt.setVisibility(View.VISIBLE);
                h4_ap_slow_tv.setVisibility(View.GONE);
                h4_ap_stoply_llt.setVisibility(View.GONE);

                top_title_1.setText(getString(R.string.aw1_process_problem_line1));
                top_title_1.setTextColor(getResources().getColor(R.color.color_36A6EB));
                top_title_2.setVisibility(View.GONE);

        } else if (id == R.id.h4_ap_next_btn) {
                // Next just returns to whatever screen sits below on the back stack.
                fm.popBackStack();

        } else if (id == R.id.h4_ap_stoply_llt) {
                // The other answer skips the tips and shows the success screen, keeping this one
                // on the back stack.
                H4APSuccFragment h4ApSuccFragment=new H4APSuccFragment();
                ft = fm.beginTransaction();
                ft.replace(R.id.frame_root_net_config, h4ApSuccFragment);
                ft.addToBackStack(null);
                ft.commit();
        }
    }
}
