/*
 * Shows a menu screen whose rows open sub-pages by replacing the content_frame container. Each
 * replacement is added to the back stack, so the sub-pages' popBackStack returns here.
 * initActionTitle styles the activity's shared action bar and must run after inflate because it
 * finds the rows in view. The back arrow calls showToggle instead of leaving the page.
 */
package com.h4s.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h4s.StatusBarUtils;
import com.module.h4s.R;

public class MoreFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private View view;
    private RelativeLayout more_feedback;
    private String version;
    private String apk_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // setActionTitle is called here and again at the start of initActionTitle.
       setActionTitle();
        view = inflater.inflate(R.layout.selnevik_frag_more, null);
        // Needs view to be inflated first, because it looks up the rows inside it.
        initActionTitle();
        hideMainBottom();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        RelativeLayout reler = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        reler.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);

        ImageButton back = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        back.setImageResource(R.drawable.selnevik_ic_back);
        back.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        back.setOnClickListener(this);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        title.setText(R.string.selnevik_main_left_about);
        ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        right.setVisibility(View.GONE);

        ImageView imageview = (ImageView) view.findViewById(R.id.imageView1);

        RelativeLayout aboutus = (RelativeLayout) view.findViewById(R.id.more_aboutus);
        aboutus.setOnClickListener(this);
        RelativeLayout about_mero_Service_terms = (RelativeLayout) view.findViewById(R.id.more_service_terms);
        about_mero_Service_terms.setOnClickListener(this);
        more_feedback = (RelativeLayout) view.findViewById(R.id.more_feedback);
        more_feedback.setOnClickListener(this);
        RelativeLayout update = (RelativeLayout) view.findViewById(R.id.app_update_rl);
        update.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            // The back arrow opens the toggle menu rather than popping a fragment.
            showToggle();
        } else if (id == R.id.more_aboutus) {
            // Each row shows its own new fragment through startFragment.
            startFragment(new SmanoaHomeFragment());
        } else if (id == R.id.more_service_terms) {
            startFragment(new ServiceTermsFragment());
        } else if (id == R.id.more_feedback) {
            startFragment(new FeedbackFragment());
        } else if (id == R.id.app_update_rl) {

        }
    }

    /**
     * replace() swaps whatever occupies content_frame. addToBackStack(null) keeps this page so the
     * sub-page's popBackStack brings it back. The fade transition applies in both directions.
     */
    private void startFragment(Fragment fragments) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_frame, fragments);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
        showToggle();
        return super.onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
    }

}
