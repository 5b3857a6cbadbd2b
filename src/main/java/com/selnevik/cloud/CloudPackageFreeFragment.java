/*
 * Inflates the free cloud package page and colours part of its retention sentence. The free-hours
 * string is searched for inside the free-days sentence, and only that span is coloured.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;

/**
 * Shows the free cloud package: how long its recordings are kept, the figure highlighted. The
 * free plan is not bought; it is activated from the cloud device list.
 */
public class CloudPackageFreeFragment extends SelnevikBaseFragment {

    @BindView(R.id.tvCloudUsageTime)
    TextView tvCloudUsageTime;

    Unbinder unbinder;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_cloud_package_free_fragment, null);
        // The Unbinder is kept so onDestroyView can release the bindings, which clears the bound
        // view fields.
        unbinder = ButterKnife.bind(this, view);
        initRes();
        return view;
    }

    private void initRes() {
        String text = getString(R.string.free_days_of_cloud_storage);
        String part = getString(R.string.free_hours);
        SpannableString spannableString = new SpannableString(text);
        // indexOf finds the first occurrence. When a translation lacks the free-hours text it
        // returns -1 and the sentence is shown uncoloured. For example, text "Keep 24 hours" with
        // part "24 hours" gives start 5 and end 13.
        int start = text.indexOf(part);
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.selnevik_cloud_main_color)),
                    start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCloudUsageTime.setText(spannableString);
    }

    @Override
    public boolean onBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
