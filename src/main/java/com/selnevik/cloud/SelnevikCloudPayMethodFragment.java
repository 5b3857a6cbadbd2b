/*
 * Presents a pay-method picker inside the host activity. onCreateView inflates the layout,
 * restyles the activity's shared action bar, and then binds the three rows and their icons through
 * ButterKnife. Each row tap goes through onViewClicked, which calls setIconStatus to set all three
 * icons at once, so only the tapped row shows the blue tick. The back arrow pops the activity's
 * back stack, and onDestroyView releases the bindings. The choice lives only in the icon images;
 * nothing here stores or sends it.
 */
package com.selnevik.cloud;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;

public class SelnevikCloudPayMethodFragment extends SelnevikBaseFragment {


    @BindView(R.id.ivPayPalIcon)
    ImageView ivPayPalIcon;
    @BindView(R.id.rlPayPal)
    RelativeLayout rlPayPal;
    @BindView(R.id.ivWeChatPayIcon)
    ImageView ivWeChatPayIcon;
    @BindView(R.id.rlWeChatPay)
    RelativeLayout rlWeChatPay;
    @BindView(R.id.ivOtherPayIcon)
    ImageView ivOtherPayIcon;
    @BindView(R.id.rlOtherPay)
    RelativeLayout rlOtherPay;
    Unbinder unbinder;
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
        view = inflater.inflate(R.layout.selnevik_cloud_pay_method_fragment, null);
        // initActionTitle touches only activity views, so it can run before ButterKnife.bind, but
        // it needs getActivity() to be non-null, which holds during onCreateView.
        initActionTitle();
        // The Unbinder is kept so that onDestroyView can clear the bound fields and the row
        // listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Reconfigures the activity-wide action bar for this screen. Because these views belong to the
     * activity, each setting made here stays in effect after this fragment leaves, until something
     * else changes it.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionCenterName =(TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionCenterName.setText(getString(R.string.change_payment));
        TextView actionRightRightText = (TextView) getActivity().findViewById(R.id.action_right_right_text);
        actionRightRightText.setText(R.string.save);
        actionRightRightText.setTextColor(Color.parseColor("#A6a8b3"));
        // The save text gets a label, a colour and later a listener, but it is set to GONE, so it
        // cannot be tapped on this screen.
        actionRightRightText.setVisibility(View.GONE);
        actionCenterName.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Passing this as a click listener relies on SelnevikBaseFragment implementing
        // View.OnClickListener.
        actionRightRightText.setOnClickListener(this);
    }

    @Override
    public boolean onBack() {
        // Pops the top entry off the activity's back stack first, then returns whatever the base
        // class reports.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind may run only once per bind; the binding throws IllegalStateException on a second
        // call.
        unbinder.unbind();
    }


    @OnClick({R.id.rlPayPal, R.id.rlWeChatPay, R.id.rlOtherPay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlPayPal:
                // At most one of the three icons shows the blue tick: PayPal here, WeChat Pay and
                // the other method in the next cases.
                setIconStatus(R.drawable.selnevik_complete_blue, R.drawable.selnevik_);
                break;
            case R.id.rlWeChatPay:
                setIconStatus(R.drawable.selnevik_, R.drawable.selnevik_complete_blue);
                break;
            case R.id.rlOtherPay:
                // setIconStatus always resets the third icon to the plain drawable, so the tick
                // must be applied after it; swapping these two lines would leave every icon plain.
                setIconStatus(R.drawable.selnevik_, R.drawable.selnevik_);
                ivOtherPayIcon.setImageResource(R.drawable.selnevik_complete_blue);
                break;
        }
    }

    /**
     * The icons are set together and the other method's tick is cleared, so the tick on the
     * earlier choice is always replaced.
     */
    private void setIconStatus(int paypalIcon, int WeChatPayIcon) {
        ivPayPalIcon.setImageResource(paypalIcon);
        ivWeChatPayIcon.setImageResource(WeChatPayIcon);
        ivOtherPayIcon.setImageResource(R.drawable.selnevik_);
    }
}
