/*
 * Auth home screen that inflates its layout, hides the main bottom area and restyles the shared
 * activity action bar. It shows one center area and hides another title block, sets the bar and
 * status bar colors, gives the menu icon a white tint and hides both right buttons. The menu icon
 * and the back action both call showToggle before handing over to the base class, and each resume
 * calls setTouchModeAboveNone.
 */
package com.h4s.H4fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h4s.StatusBarUtils;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

public class H4AuthFragment extends SelnevikBaseFragment implements View.OnClickListener{
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_auth_home, null);

         initActionTitle();
        // Called each time the view is built, so the bottom area is hidden whenever this screen is
        // created.
        hideMainBottom();
        return view;

    }



    private void initActionTitle() {

        ((RelativeLayout)getActivity().findViewById(R.id.action_center2)).setVisibility(View.VISIBLE);
        ((LinearLayout)getActivity().findViewById(R.id.title_conent1)).setVisibility(View.GONE);

        ((RelativeLayout)getActivity().findViewById(R.id.h4_actionBar_rlt)).setBackgroundColor(getResources().getColor(R.color.color_2D3762));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);
        ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        menu.setImageResource(R.drawable.aw1_h_menu);
        menu.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        menu.setOnClickListener(this);
        ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        right.setVisibility(View.GONE);
        ImageButton right2 = (ImageButton) getActivity().findViewById(R.id.action_right_left2_image);
        right2.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId(); //获得控件ID
        if (viewId == R.id.action_menuAndback) {
            showToggle();
        }
        // The base onClick runs for every click, after the menu case is handled here.
        super.onClick(v);
    }
    @Override
    public boolean onBack() {

        showToggle();
        return super.onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
    }
}
