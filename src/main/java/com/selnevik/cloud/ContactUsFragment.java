/*
 * Shows the contact-us layout and restyles the activity's shared action bar for it. After
 * inflating, initActionTitle finds the action bar views in the activity and sets the background,
 * back icon and title. It also makes the back icon call onBack, which pops the activity's back
 * stack and then defers to the base class.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;

public class ContactUsFragment extends SelnevikBaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.contact_us_fragment, null);
        initActionTitle();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        // The action bar lives in the activity layout, not this fragment's. If the activity lacks
        // these ids, findViewById returns null and the next call throws.
        RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));

        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionCenterName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionCenterName.setText(R.string.contact_us);
        actionCenterName.setTextColor(getResources().getColor(R.color.white));
        actionCenterName.setVisibility(View.VISIBLE);
        // This replaces any earlier listener on the shared back button, so the last fragment to
        // set it decides what it does.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public boolean onBack() {
        // Pops first, then returns whatever the base class's onBack returns.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }
}
