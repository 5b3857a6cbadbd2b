/*
 * Shows the device settings menu and opens a sub-screen for each row tapped. onCreateView builds
 * the layout, sets up the shared title bar and bottom bar through the base class, and makes this
 * fragment the click listener of all eight rows. Each click replaces the content of db20_frame
 * with a new fragment and adds the change to the back stack, so pressing back returns to this
 * menu.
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

public class DB20SettingFragment extends DB20BaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * Each of these rows opens one settings sub-screen from onClick.
     */
    private LinearLayout settingLinearGeneral, settingLinearVoiceMessage, settingLinearNetwork, settingLinearRingtone , settingLinearPIR, settingLinearTimesyn, settingLinearOthers, setting_notification;
    private FragmentManager ftm;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's onCreateView runs first, but its result is not used; this fragment
        // returns its own inflated view.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.db20_frag_setting, container, false);
        ftm = getActivity().getSupportFragmentManager();
        // The title bar and bottom bar belong to the activity and are shared, so each fragment
        // sets them again when its view is created.
        showActionTitle();
        initActionTitle();
        showMainBottom();
        settingLinearGeneral = (LinearLayout) view.findViewById(R.id.settingLinearGeneral);
        settingLinearVoiceMessage = (LinearLayout)view.findViewById(R.id.settingLinearVoiceMessage);
        settingLinearRingtone = (LinearLayout)view.findViewById(R.id.settingLinearRingtone);
        settingLinearPIR = (LinearLayout) view.findViewById(R.id.settingLinearPIR);
        settingLinearNetwork = (LinearLayout)view.findViewById(R.id.settingLinearNetwork);
        settingLinearTimesyn = (LinearLayout)view.findViewById(R.id.settingLinearTimesyn);
        settingLinearOthers = (LinearLayout)view.findViewById(R.id.settingLinearOthers);
        setting_notification = (LinearLayout) view.findViewById(R.id.setting_notification);
        settingLinearGeneral.setOnClickListener(this);
        settingLinearVoiceMessage.setOnClickListener(this);
        settingLinearNetwork.setOnClickListener(this);
        settingLinearRingtone.setOnClickListener(this);
        settingLinearPIR.setOnClickListener(this);
        settingLinearTimesyn.setOnClickListener(this);
        settingLinearOthers.setOnClickListener(this);
        setting_notification.setOnClickListener(this);
        return view;
    }

    /**
     * Sets the activity's title text to the settings label and turns the activity's back button
     * into a left arrow.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout layout = (RelativeLayout) getActivity()
                .findViewById(R.id.db20_action_title_background);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        actionCenterTitleName.setText(R.string.db20_setting);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        actionBack.setVisibility(View.VISIBLE);
        // This back button does not pop the back stack; it calls the main activity's
        // PPCamRadioButtonLiveVideo instead.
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
        // A new transaction is started on every click; if the view id matches no case, the
        // transaction is never committed.
        FragmentTransaction ft = ftm.beginTransaction();
        switch (v.getId()) {
            case R.id.settingLinearGeneral:
                // replace removes whatever fragment is in db20_frame and puts in a new instance
                // each time, so a sub-screen does not keep state between visits.
                ft.replace(R.id.db20_frame, new DB20GeneralFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Adding to the back stack lets popBackStack or the system back key bring this
                // menu back.
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.settingLinearVoiceMessage:
                ft.replace(R.id.db20_frame, new DB20VoiceMessageFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.settingLinearRingtone:
                // Each case below repeats the same replace, fade, back stack and commit steps with
                // a different target fragment.
                ft.replace(R.id.db20_frame, new DB20RingtongFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.setting_notification:
                ft.replace(R.id.db20_frame, new DB20NotificationFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.settingLinearPIR:
                ft.replace(R.id.db20_frame, new DB20MotionSensorFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.settingLinearNetwork:
                ft.replace(R.id.db20_frame, new DB20NetWorkFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.settingLinearTimesyn:
                ft.replace(R.id.db20_frame, new DB20TimeFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.settingLinearOthers:
                ft.replace(R.id.db20_frame, new DB20OtherFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }

    View.OnClickListener onclick1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

}
