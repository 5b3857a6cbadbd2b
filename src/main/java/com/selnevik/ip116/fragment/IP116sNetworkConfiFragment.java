/*
 * Shows the device network settings screen: two rows plus the host activity's shared title bar.
 * onCreateView inflates the layout, keeps the activity's support FragmentManager, then wires the
 * title bar and rows; initView must run after inflation because it looks the rows up inside the
 * inflated view. Every click goes through onClick. The back button pops the back stack, the
 * reconfiguration row launches IP116sNetConfActivity, and the change-WiFi row swaps
 * IP116sChangeWiFiFragment into content_frame with a back-stack entry.
 */
package com.selnevik.ip116.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.ip116.IP116sNetConfActivity;
import com.selnevik.utils.Log;

/**
 * 设备网络配置
 *
 */
public class IP116sNetworkConfiFragment extends IP116sSettingBaseFragment implements View.OnClickListener {
    private final static Log LOG = Log.getLog();

    private View view;
    private RelativeLayout mReconfigRlt;
    private ImageButton actionBack;
    private TextView actionCenterTitleName;
    private FragmentManager ftm;
    private RelativeLayout ip116s_change_wifi_rl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ip116s_frag_network_configuration, null);
        // The same manager is used by onClick both to pop the back stack and to begin the replace
        // transaction, so it must be set before any click arrives.
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();

        initActionTitle();
        initView();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        // The back button and title belong to the activity's layout rather than this fragment's,
        // so they are found through getActivity(); this screen resets their image, text, listener
        // and visibility each time its view is created.
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.aw1s_others_network);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionBack.setOnClickListener(this);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        mReconfigRlt = (RelativeLayout) view.findViewById(R.id.ip116s_Reconfiguration_rl);
        mReconfigRlt.setOnClickListener(this);
        ip116s_change_wifi_rl = (RelativeLayout) view.findViewById(R.id.ip116s_change_wifi_rl);
        ip116s_change_wifi_rl.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft = ftm.beginTransaction();
        switch (v.getId()) {
            case R.id.ip116s_title_left_imgb:
                // Pops the newest entry on the activity's back stack.
                ftm.popBackStack();
                break;

            case R.id.ip116s_Reconfiguration_rl:
                // 摄像头网络配置
                Intent intent = new Intent(mContext, IP116sNetConfActivity.class);
                startActivity(intent);
                break;
            case R.id.ip116s_change_wifi_rl:
                //摄像头切换热点

                ft.replace(R.id.content_frame, new IP116sChangeWiFiFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The back-stack entry lets popBackStack from the title back button bring this
                // screen back after the WiFi screen replaces it.
                ft.addToBackStack(null);
                ft.commit();
                break;

            default:
                break;
        }
    }

}
