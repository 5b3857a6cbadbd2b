/*
 * Shows the three cloud package pages in a swipeable pager and sets up the host activity's shared
 * action bar for this screen. The root view is inflated once and kept; later onCreateView calls
 * reattach and rebind it, while onDestroyView unbinds it. Every onResume rebuilds the page list
 * and a new adapter and restyles the action bar. onBack hides the right-hand text and pops the
 * activity's back stack.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SelnevikCloudPackageFragment extends SelnevikBaseFragment {
/**
 * Filled by ButterKnife.bind in onCreateView and cleared by unbind in onDestroyView, so it is
 * usable only while the view exists.
 */
@BindView(R.id.CloudPackageViewPager)ViewPager CloudPackageViewPager;
Unbinder unbinder;
   
    /**
     * Kept across view destruction, so a later onCreateView returns the same view instead of
     * inflating a new one.
     */
    private View view;
    private TextView actionRightText;
    private String from;
    /**
     * Backs the pager adapter, which reads it in getItem and getCount, so it must be filled before
     * setAdapter.
     */
    private List<Fragment> fragmentList=new ArrayList<>();
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
   
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        
        // A cached view may still be attached to its old container. A View can have only one
        // parent, so it is removed first; adding it again would otherwise throw.
        if (view != null) {
            
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            // Bound again on each reuse because onDestroyView unbound the previous binding.
            unbinder=ButterKnife.bind(this,view);
        } else {
            // Inflated with no parent, so the root element's XML layout params are not applied at
            // this point.
            view = inflater.inflate(R.layout.sc_cloud_package_fragment, null);
            unbinder=ButterKnife.bind(this,view) ;
        }
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
        initRes();
        initActionTitle();
    }
    private void initRes() {
        // Cleared first so repeated resumes keep exactly three pages instead of appending more.
        fragmentList.clear();
        fragmentList.add(new CloudPackageFreeFragment());
        fragmentList.add(new CloudPackageBasicFragment());
        fragmentList.add(new CloudPackagepremiumFragment());
        CloudPackageViewPager.setAdapter(new CloudPurchaseFragmentVPAdapter(getChildFragmentManager()));
        // A limit of 3 on each side covers all three pages, so none of them is destroyed while
        // swiping.
        CloudPackageViewPager.setOffscreenPageLimit(3);
        
    }
    
  
    
    private void initActionTitle() {
        // The From argument is optional; with no arguments, from keeps its earlier value.
        if(getArguments()!=null){
            from=getArguments().getString("From");
        }
        setActionTitle();
        // These lookups go through the activity, so its layout must contain every action bar id
        // used below, or the calls that follow fail with a null reference.
        RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.selnevik_close_line);
        TextView actionCenterName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionCenterName.setText(R.string.cloud_package);
        actionCenterName.setTextColor(getResources().getColor(R.color.white));
        actionCenterName.setVisibility(View.VISIBLE);
        ImageView actionRightImage = (ImageView) getActivity().findViewById(R.id.action_right_right_image);
        actionRightImage.setVisibility(View.GONE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                onBack();
                
            }
        });
        actionRightText = (TextView) getActivity().findViewById(R.id.action_right_right_text);
        actionRightText.setVisibility(View.VISIBLE);
        actionRightText.setText("Card");
        actionRightText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
            }
        });
        
    }
    @Override
    public boolean onBack() {
        actionRightText.setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView; unbind throws if run twice, so each created view
        // must be destroyed only once.
        unbinder.unbind();
    }
  
    private class CloudPurchaseFragmentVPAdapter extends FragmentStatePagerAdapter {
        public CloudPurchaseFragmentVPAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            // Returns the instance held in the list, so the pager shows the fragments built in
            // initRes; position runs from 0 to getCount minus one.
            return fragmentList.get(position);
        }
        
        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
