/*
 * Shows the cloud payment method page with a themed action bar whose back arrow calls onBack. The
 * logo is chosen in onCreateView by a substring test on the app language. onBack pops the
 * activity's support fragment back stack before deferring to the base class.
 */
package com.h4s.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.FCI;
import com.module.h4s.R;

/**
 * Cloud payment method page; shows the PayPal or Alipay logo depending on the language
 */
public class SelnevikCloudPayMethodFragment extends AccountBaseFragment {
    private View view;
    RelativeLayout rlPayPal;
    ImageView ivPayPalIcon;
    RelativeLayout rlWeChatPay;
    ImageView ivWeChatPayIcon;
    RelativeLayout rlOtherPay;
    ImageView ivOtherPayIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initActionTitle does not read view, so it does not depend on this inflate, but the logo
        // lookup below does.
        view = inflater.inflate(R.layout.selnevik_cloud_pay_method_fragment, null);
        initActionTitle();
        ImageView view1 = (ImageView) view.findViewById(R.id.ivPayPal);
        String language = FCI.getLanguage(getActivity());
        // Substring match: any language value containing "zh" or "cn", such as "zh_TW", gets the
        // Alipay logo; others, such as "en", get PayPal.
        if (language.contains("zh") || language.contains("cn")) {
            view1.setImageResource(R.drawable.alipay_logo);
        } else {
            view1.setImageResource(R.drawable.paypal);
        }
        return view;
    }


    private void initActionTitle() {
        setActionTitle();
        // This page colors the action_title_background container with h4_main_live_bg and leaves
        // the status bar color unchanged, unlike the pages that use h4_actionBar_rlt.
        RelativeLayout reler = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        reler.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));

        ImageButton back = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        back.setImageResource(R.drawable.selnevik_ic_back);

        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setText(getString(R.string.cloud_payment_method));
        title.setVisibility(View.VISIBLE);

        // An anonymous listener calls onBack directly instead of routing the back arrow through
        // this fragment's onClick.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        title.setVisibility(View.VISIBLE);
        ImageView  right = (ImageView) getActivity().findViewById(R.id.action_right_right_image);
        right.setVisibility(View.GONE);
    }

    @Override
    public boolean onBack() {
        // Uses the activity's support fragment manager rather than getFragmentManager(), so it
        // pops the activity-level back stack.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    //set pay icon status
    private void setIconStatus(int select, int unselect){
        ivPayPalIcon.setImageResource(select);
        ivWeChatPayIcon.setImageResource(unselect);
    }
}
