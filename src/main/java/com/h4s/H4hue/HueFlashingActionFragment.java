/*
 * Screen for picking a duration or an effect, stored in the shared H4sCtrl.k1HueSettingBean. The
 * "mode" argument chooses the panel: "10" shows the flashing panel with 1, 3 and 5 minute rows,
 * and any other value shows the action panel with fade in and fade out rows. onResume marks the
 * stored duration with a check image. Each row tap writes to the setting bean and pops the back
 * stack, so the previous screen reads the new value from the bean. The back button and title are
 * activity views, not part of this fragment's layout.
 */
package com.h4s.H4hue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

public class HueFlashingActionFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private final static Log LOG = Log.getLog();

    private View view;

    private FragmentManager ftm;


    private ImageButton actionBack;
    private TextView titleName;
    //Animated Interface
    private LinearLayout action_rlt,flashing_rlt;
    private RelativeLayout minute_1_rlt,minute_3_rlt,minute_5_rlt,fade_in_rlt,fade_out_rlt;
    private ImageView hue_1_minute_sel,hue_3_minute_sel,hue_5_minute_sel;
    /**
     * Read from the "mode" argument in onCreate. It must be present, because itinView calls equals
     * on it.
     */
    private String hueMode ;
    private int hueID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hueID = H4sCtrl.K1HueBean.getHueID();
        hueMode = getArguments().getString("mode");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hue_fashing_action_fragment, null);

        // Set in onCreateView, so the click handlers rely on the view having been created.
        ftm = getActivity().getSupportFragmentManager();
        // Must run before itinView, which sets the text of titleName found here.
        initActionTitle();
        itinView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the check mark for the stored duration. A value other than 1, 3 or 5 changes no
        // visibility, so the marks stay as the layout defines them.
        int time = H4sCtrl.k1HueSettingBean.getHueDuration();
        if(time == 1) {
            hue_1_minute_sel.setVisibility(View.VISIBLE);
            hue_3_minute_sel.setVisibility(View.GONE);
            hue_5_minute_sel.setVisibility(View.GONE);
        }else if(time ==3) {
            hue_1_minute_sel.setVisibility(View.GONE);
            hue_3_minute_sel.setVisibility(View.VISIBLE);
            hue_5_minute_sel.setVisibility(View.GONE);
        }else if(time ==5) {
            hue_1_minute_sel.setVisibility(View.GONE);
            hue_3_minute_sel.setVisibility(View.GONE);
            hue_5_minute_sel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the shared title views on the activity. Registering this as the back button's listener
     * routes its taps to onClick with the id action_menuAndback.
     */
    private void initActionTitle() {
        RelativeLayout titleLayout = (RelativeLayout) getActivity()
                .findViewById(R.id.action_title_background);
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.color_B4B9CC));
        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.color_B4B9CC));
        actionBack.setOnClickListener(this);
        ImageButton rightRight = (ImageButton) getActivity()
                .findViewById(R.id.action_right_right_image);
        rightRight.setVisibility(View.GONE);
    }

    private void itinView() {
        action_rlt = (LinearLayout)view.findViewById(R.id.action_rlt);
        flashing_rlt = (LinearLayout)view.findViewById(R.id.flashing_rlt);
        minute_1_rlt = (RelativeLayout)view.findViewById(R.id.hue_1_minute_rl);
        hue_1_minute_sel = (ImageView)view.findViewById(R.id.hue_1_minute_sel);
        minute_3_rlt = (RelativeLayout)view.findViewById(R.id.hue_3_minute_rl);
        hue_3_minute_sel = (ImageView)view.findViewById(R.id.hue_3_minute_sel);
        minute_5_rlt = (RelativeLayout)view.findViewById(R.id.hue_5_minute_rl);
        hue_5_minute_sel = (ImageView)view.findViewById(R.id.hue_5_minute_sel);
        fade_in_rlt = (RelativeLayout)view.findViewById(R.id.hue_fade_in_rl);
        fade_out_rlt = (RelativeLayout)view.findViewById(R.id.hue_fade_out_rl);
        minute_1_rlt.setOnClickListener(this);
        minute_3_rlt.setOnClickListener(this);
        minute_5_rlt.setOnClickListener(this);
        fade_in_rlt.setOnClickListener(this);
        fade_out_rlt.setOnClickListener(this);
        // Only the visibility of the two panels depends on the mode; every row's listener is
        // registered either way.
        if (hueMode.equals("10")){
            action_rlt.setVisibility(View.GONE);
            flashing_rlt.setVisibility(View.VISIBLE);
            titleName.setText(R.string.selnevik_hue_flashint);
        }else {
            action_rlt.setVisibility(View.VISIBLE);
            flashing_rlt.setVisibility(View.GONE);
            titleName.setText(R.string.selnevik_hue_action);
        }
    }


    /**
     * Duration rows write the duration only when the stored effect is 1, but they always go back.
     * For example, with effect 2, tapping the 3-minute row leaves the duration unchanged and just
     * pops the screen. Fade in and fade out set the effect to 2 or 3 unconditionally.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {//titleBack
            ftm.popBackStack();
        } else if (id == R.id.hue_1_minute_rl) {
            if (H4sCtrl.k1HueSettingBean.getHueEffect()==1){
                H4sCtrl.k1HueSettingBean.setHueDuration(1);
            }

            ftm.popBackStack();
        }
        // This starts a separate if chain, but the ids are distinct, so each tap matches exactly
        // one branch.
        if (id == R.id.hue_3_minute_rl) {
            if (H4sCtrl.k1HueSettingBean.getHueEffect()==1){
                H4sCtrl.k1HueSettingBean.setHueDuration(3);
            }
            ftm.popBackStack();
        } else if (id == R.id.hue_5_minute_rl) {
            if (H4sCtrl.k1HueSettingBean.getHueEffect()==1){
                H4sCtrl.k1HueSettingBean.setHueDuration(5);
            }
            ftm.popBackStack();
        } else if (id == R.id.hue_fade_in_rl) {
            H4sCtrl.k1HueSettingBean.setHueEffect(2);
            ftm.popBackStack();
        } else if (id == R.id.hue_fade_out_rl) {
            H4sCtrl.k1HueSettingBean.setHueEffect(3);
            ftm.popBackStack();
        }

    }

    @Override
    public boolean onBack() {
        // Pops the back stack itself, then returns whatever the base class decides.
        ftm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
