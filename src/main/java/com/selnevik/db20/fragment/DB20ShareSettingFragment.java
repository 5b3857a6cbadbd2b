/*
 * Shows the settings menu for a shared device, which offers only the General row. It sets up the
 * shared title and bottom bars, and opens the general screen with an "isFromShare" flag so that
 * screen can tell it was reached from here. The title back button and the back key both call the
 * main activity's PPCamRadioButtonLiveVideo.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.utils.Log;

public class DB20ShareSettingFragment extends DB20BaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private LinearLayout settingLinearGeneral;
    private FragmentManager ftm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike DB20SettingFragment, the base class's onCreateView is not called here.
        View view = inflater.inflate(R.layout.db20_frag_share_setting, container, false);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        showMainBottom();
        settingLinearGeneral = (LinearLayout) view.findViewById(R.id.settingLinearGeneral);



        settingLinearGeneral.setOnClickListener(this);
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        // Title
        RelativeLayout layout = (RelativeLayout) getActivity()
                .findViewById(R.id.db20_action_title_background);
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        actionCenterTitleName.setText(R.string.db20_setting);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        // Unlike DB20SettingFragment, the back button's visibility is not changed here.
        actionBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.PPCamRadioButtonLiveVideo();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft = ftm.beginTransaction();
        switch (v.getId()) {
            case R.id.settingLinearGeneral:
                // The general screen receives "isFromShare" = true in its arguments;
                // DB20SettingFragment opens it with no arguments.
                DB20GeneralFragment generalFragment = new DB20GeneralFragment();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isFromShare", true);
                generalFragment.setArguments(mBundle);
                ft.replace(R.id.db20_frame, generalFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // On the back stack, so going back from the general screen returns to this menu.
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                break;
        }
    }

    View.OnClickListener onclick1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Handles the back key the same way as the title back button and returns true.
     */
    @Override
    public boolean onBack() {
        main.PPCamRadioButtonLiveVideo();
        return true;
    }

}
