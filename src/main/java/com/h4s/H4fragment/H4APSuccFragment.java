/*
 * Final success screen of the net-config flow. It hides the host activity's title views and has a
 * single button that finishes the host activity and opens MainActivity.
 */
package com.h4s.H4fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.AccountMger;
import com.h4s.H4sCtrl;
import com.h4s.activity.H4NetConfActivity;
import com.h4s.activity.MainActivity;
import com.module.h4s.R;

public class H4APSuccFragment extends Fragment {

    private H4NetConfActivity main;

    private AccountMger acMger;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.aw1_frag_ap_succ, null);
        // The cast requires the host to be H4NetConfActivity.
        main = (H4NetConfActivity) getActivity();
        acMger = H4sCtrl.getAcMger();

        // These views are in the activity layout and are hidden so that only this fragment's
        // content shows.
        ImageView delete_colse=(ImageView) getActivity().findViewById(R.id.image_aw1_delete_close);
        TextView netconf_title=(TextView)getActivity().findViewById(R.id.text_aw1_netconf_title);
        RelativeLayout rl_title =(RelativeLayout) getActivity().findViewById(R.id.rl_title);
        rl_title.setVisibility(View.GONE);
        netconf_title.setVisibility(View.GONE);
        delete_colse.setVisibility(View.GONE);

        Button btn_succ_go = (Button) view.findViewById(R.id.btn_aw1_succ_go);
        btn_succ_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the net-config activity, then starts MainActivity with
                // FLAG_ACTIVITY_CLEAR_TOP. The flag removes any activities above an existing
                // MainActivity in the task, so it ends up on top.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        return view;
    }
}
