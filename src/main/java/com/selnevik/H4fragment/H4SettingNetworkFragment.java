/*
 * Network settings screen with two rows: one opens the Wi-Fi selection fragment inside the
 * activity's content frame, and the other starts H4NetConfActivity to reconfigure the network.
 * onCreateView takes the activity's fragment manager, wires both rows, then recolours the shared
 * action bar and status bar. Before starting the activity it sets the application-wide
 * isSetWifiFromSetting flag to true.
 */
package com.selnevik.H4fragment;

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
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.StatusBarUtils;

public class H4SettingNetworkFragment extends SelnevikBaseFragment implements
        View.OnClickListener{
    private FragmentManager fm;
    private FragmentTransaction ft;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fm must be set before any click, since the Wi-Fi row and the back button both use it.
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_network,null);
        initView(view);
        initActionTitle();
        return view;
    }

    private void initActionTitle() {
        // Unlike the feedback screen, this one also colours the action bar background and the
        // status bar.
        RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);

        final ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.aw1s_others_network);
        actionBack.setImageResource(R.drawable.smanso_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        // The right image button is hidden because this screen has no right-hand action.
        actionRightEdit.setVisibility(View.GONE);
        actionBack.setOnClickListener(this);
    }

    private void initView(View view) {
        RelativeLayout wifiSeleRl = (RelativeLayout) view.findViewById(R.id.rl_wifi_sele);
        wifiSeleRl.setOnClickListener(this);
        RelativeLayout reConfRl = (RelativeLayout) view.findViewById(R.id.rl_reconfig);
        reConfRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wifi_sele: {
                H4SettingWifiFragment myWifiFragment = new H4SettingWifiFragment();
                // A new transaction is begun for each tap, and adding it to the back stack lets
                // back return to this screen.
                ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, myWifiFragment);
                ft.addToBackStack(null);
                ft.commit();

            }
            break;
            case R.id.rl_reconfig: {
                // The flag is set before the activity starts, and this fragment does not reset it.
                mApp.isSetWifiFromSetting = true;
                Intent intent = new Intent(getActivity(), H4NetConfActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.action_menuAndback:
                fm.popBackStack();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onBack() {
        fm.popBackStack();
        return super.onBack();
    }
}
