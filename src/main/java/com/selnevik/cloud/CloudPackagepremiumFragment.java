/*
 * Shows the premium cloud package screen: two descriptions with a colored part, and a purchase
 * button that opens the purchase fragment. onCreateView inflates the layout, binds the fields and
 * then calls initRes, which needs the bound text views. Back handling works on the child fragment
 * manager, while purchase goes through the activity's manager.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;

public class CloudPackagepremiumFragment extends SelnevikBaseFragment {
    @BindView(R.id.tvPremiumCloudUsageTime)
    TextView tvPremiumCloudUsageTime;
    @BindView(R.id.tvPremiumBookmarksNumber)
    TextView tvPremiumBookmarksNumber;
    @BindView(R.id.btnPurchase)
    Button btnPurchase;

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
        // The null root leaves layout attributes of the layout's root element unapplied. The
        // fragment system attaches the returned view.
        view = inflater.inflate(R.layout.sc_cloud_package_premium_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        initRes();
        return view;
    }

    private void initRes() {
        SpannableString spannableString = new SpannableString(getString(R.string.thirty_days_of_cloud_storage));
        // If the highlighted string does not occur in the full string, indexOf gives -1 and
        // setSpan throws. For example, a match at index 0 with length 8 colors characters 0
        // through 7.
        int hoursStart = getString(R.string.thirty_days_of_cloud_storage).indexOf(getString(R.string.thirty_hours));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.selnevik_cloud_main_color)), hoursStart, hoursStart + getString(R.string.thirty_hours).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPremiumCloudUsageTime.setText(spannableString);
        SpannableString spannableString1 = new SpannableString(getString(R.string.bookmarks_video_number));
        int numberStart = getString(R.string.bookmarks_video_number).indexOf(getString(R.string.bookmarks_number));
        spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.selnevik_cloud_main_color)), numberStart, numberStart + getString(R.string.bookmarks_number).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPremiumBookmarksNumber.setText(spannableString1);
    }

    /** 后退
     */
    @Override
    public boolean onBack() {
        // This pops the child fragment manager's stack, not the activity's, and returns false
        // whether or not anything was popped.
        getChildFragmentManager().popBackStack();
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder comes from onCreateView. Unbinding nulls the bound views and removes the
        // purchase button listener.
        unbinder.unbind();
    }

    @OnClick(R.id.btnPurchase)
    public void onViewClicked() {
        SelnevikCloudPurchaseFragment selnevikCloudPurchaseFragment = new SelnevikCloudPurchaseFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, selnevikCloudPurchaseFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The back-stack entry lets a pop of the activity's stack bring this screen back after the
        // purchase screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
