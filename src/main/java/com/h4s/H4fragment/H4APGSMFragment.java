/*
 * Shows the GSM add-device entry screen inside the net-config activity and hides that activity's
 * title bar. It offers a back arrow and a scan icon. The scan icon swaps CaptureFragment into the
 * shared container and keeps this screen on the back stack, so Back returns here.
 */
package com.h4s.H4fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.base.utils.AccountMger;
import com.h4s.H4sCtrl;
import com.h4s.activity.H4NetConfActivity;
import com.h4s.fragment.CaptureFragment;
import com.module.h4s.R;

public class H4APGSMFragment extends Fragment {
    private AccountMger acMger;
    private H4NetConfActivity main;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.h4_ap_gsm_add_device, null);
        // The cast requires the host to be H4NetConfActivity; any other activity throws
        // ClassCastException.
        main = (H4NetConfActivity) getActivity();
        acMger = H4sCtrl.getAcMger();
        // rl_title lives in the activity layout and is hidden so that only this fragment's header
        // shows.
        RelativeLayout rl_title =(RelativeLayout) getActivity().findViewById(R.id.rl_title);
        rl_title.setVisibility(View.GONE);
        ImageView title_back = (ImageView) view.findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ImageView add_gsm_scan = (ImageView) view.findViewById(R.id.add_gsm_scan);
        add_gsm_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                CaptureFragment captureFragment = new CaptureFragment();
                transaction.replace(R.id.frame_root_net_config, captureFragment);
                // Fade transition for the switch to the scanner. addToBackStack lets Back return
                // to this screen.
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return view;
    }
}
