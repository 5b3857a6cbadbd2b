/*
 * Shows the network settings screen with two rows. The Wi-Fi row pushes H4SettingWifiFragment into
 * the activity's content_frame on the back stack. The reconfigure row sets
 * H4sCtrl.isSetWifiFromSetting and starts H4NetConfActivity. initActionTitle gives the activity's
 * title bar and status bar the color StatusBarUtils.H4TitltColor and a back button that pops the
 * back stack.
 */
package com.h4s.H4fragment;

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

import com.h4s.H4sCtrl;
import com.h4s.StatusBarUtils;
import com.h4s.activity.H4NetConfActivity;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

public class H4SettingNetworkFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private FragmentManager fm;
    private FragmentTransaction ft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_network, null);
        initView(view);
        initActionTitle();
        return view;
    }

    private void initActionTitle() {
        RelativeLayout mTitltRlt = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        int bgRes = StatusBarUtils.H4TitltColor;
        // Uses the same color resource for the bar background and the status bar, so the two
        // always match.
        mTitltRlt.setBackgroundColor(this.getResources().getColor(bgRes));
        StatusBarUtils.setWindowStatusBarColor(getActivity(),bgRes);
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        title.setText(R.string.aw1s_others_network);
        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRightEdit.setVisibility(View.GONE);
        actionBack.setOnClickListener(this);
    }

    private void initView(View view) {
        RelativeLayout rl_wifi_sele = (RelativeLayout) view.findViewById(R.id.rl_wifi_sele);
        RelativeLayout rl_reconfig = (RelativeLayout) view.findViewById(R.id.rl_reconfig);
        rl_wifi_sele.setOnClickListener(this);
        rl_reconfig.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.action_menuAndback) {
            fm.popBackStack();
        } else if (id == R.id.rl_wifi_sele) {
            H4SettingWifiFragment mWifiFragment = new H4SettingWifiFragment();
            // Begins a new transaction for each tap because a transaction can be committed only
            // once. This lets repeated taps each push the Wi-Fi screen.
            ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, mWifiFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (id == R.id.rl_reconfig) {
            // Set before startActivity, so the flag is already true when H4NetConfActivity is
            // created.
            H4sCtrl.isSetWifiFromSetting = true;
            Intent intent = new Intent(getActivity(), H4NetConfActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onBack() {
        fm.popBackStack();
        return super.onBack();
    }
}
