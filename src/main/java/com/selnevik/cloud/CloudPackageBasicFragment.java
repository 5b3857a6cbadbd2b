/*
 * Shows the basic cloud package screen: two labels rotated 45 degrees, two descriptions with a
 * colored part, and a purchase button. onCreateView inflates the layout, binds the fields and then
 * styles the text, so initRes depends on binding having run first. Tapping purchase swaps in the
 * purchase fragment on the activity's back stack. onBack pops that same stack through the manager
 * captured in onActivityCreated.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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
import com.selnevik.custom.view.RotateTextView;
import com.selnevik.fragment.SelnevikBaseFragment;

public class CloudPackageBasicFragment extends SelnevikBaseFragment {

    @BindView(R.id.RotateTextView1)
    RotateTextView RotateTextView1;
    @BindView(R.id.RotateTextView2)
    RotateTextView RotateTextView2;
    @BindView(R.id.tvBasicCloudUsageTime)
    TextView tvBasicCloudUsageTime;
    @BindView(R.id.tvBookmarksNumber)
    TextView tvBookmarksNumber;
    @BindView(R.id.btnPurchase)
    Button btnPurchase;

    private View view;
    /**
     * This is set in onActivityCreated and used by onBack, so calling onBack before then would
     * throw NullPointerException.
     */
    private FragmentManager ftm;
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ftm = getActivity().getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means layout attributes on the layout's root element are not
        // applied. The fragment system attaches the returned view itself.
        view = inflater.inflate(R.layout.sc_cloud_package_basic_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        initRes();
        return view;
    }

    private void initRes() {
        RotateTextView1.setDegrees(45);
        RotateTextView2.setDegrees(45);
        SpannableString spannableString = new SpannableString(getString(R.string.N_days_of_cloud_storage));
        // indexOf returns -1 when the highlighted text does not occur in the full string, and
        // setSpan then throws, so the two strings must stay consistent in every translation. For
        // example, a match at index 4 with length 6 colors characters 4 through 9, because the end
        // index 10 is exclusive.
        int hoursStart = getString(R.string.N_days_of_cloud_storage).indexOf(getString(R.string.n_hours));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.selnevik_cloud_main_color)), hoursStart, hoursStart + getString(R.string.n_hours).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvBasicCloudUsageTime.setText(spannableString);
        SpannableString spannableString1 = new SpannableString(getString(R.string.n_video_number));
        int numberStart = getString(R.string.n_video_number).indexOf(getString(R.string.n_number));
        spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.selnevik_cloud_main_color)), numberStart, numberStart + getString(R.string.n_number).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvBookmarksNumber.setText(spannableString1);
    }

    @Override
    public boolean onBack() {
        // Pops the activity's back stack, returning to whichever screen added this one with
        // addToBackStack.
        ftm.popBackStack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the bound fields and the button listener. unbinder is set only in
        // onCreateView, so this assumes that method ran.
        unbinder.unbind();
    }

    @OnClick(R.id.btnPurchase)
    public void onViewClicked() {
        SelnevikCloudPurchaseFragment selnevikCloudPurchaseFragment = new SelnevikCloudPurchaseFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replacing content_frame removes this fragment's view, and the back-stack entry lets a
        // later pop restore it.
        fragmentTransaction.replace(R.id.content_frame, selnevikCloudPurchaseFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
