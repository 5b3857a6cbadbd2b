/*
 * Hosts a two-page purchase screen. onCreateView binds a ViewPager, shows a loading dialog, and
 * fills the pager with a basic plan page and a premium plan page. It then restyles the activity's
 * action bar and posts a JSON request for the plan list. When the response arrives, each row named
 * "Basic" or "Premium" has its id passed to the matching static listener registered through the
 * setters. The info icon opens SelnevikCloudPackageFragment, the back arrow pops the back stack,
 * and onDestroyView releases the bindings and empties the page list.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.SelnevikDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelnevikCloudPurchaseFragment extends SelnevikBaseFragment {


    /**
     * Holds the pager's pages in position order. The adapter reads this list directly, so it must
     * be filled before setAdapter.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    private String tag = null;

    @BindView(R.id.ViewPagerPurchase)
    ViewPager ViewPagerPurchase;
    Unbinder unbinder;


    private View view;
    /**
     * Plan ids taken from the response. Each stays null until a row with the matching name
     * arrives.
     */
    private String BasicID;
    private String PremiunID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            tag = getArguments().getString("Tag");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_purchase_fragment, null);
        unbinder = ButterKnife.bind(this, view);

        SelnevikDialog.showUploading.show(60000);

        // initRes uses the ViewPager set by ButterKnife.bind above, so it must run after the bind.
        initRes();
        initActionTitle();
        // Only starts the request; the result comes back later in the handler, after this view has
        // been returned.
        getSelnevikCloudPlanList();

        return view;
    }

    private void getSelnevikCloudPlanList() {
        String planListURL = SystemUtility.getSelnevikCloudPlanListURL();
        JSONObject object = new JSONObject();
        try {
            // Requests page 1 with at most 10 rows, both sent as JSON strings; plans beyond that
            // first page are never fetched.
            object.put("pageNumber", "1");
            object.put("pageSize", "10");

            ByteArrayEntity entity = null;
            try {
                // UTF-8 is a standard charset on every Java platform, so this catch is not
                // expected to run.
                entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, RequestParams.APPLICATION_JSON));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // HTTPS connections use the socket factory from SystemUtility instead of the client's
            // default.
            MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
            client.setSSLSocketFactory(sf);
            client.post(MainApplication.mApp,planListURL, entity, RequestParams.APPLICATION_JSON, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    AsyncHttpClient.log.i("PlanList", response.toString());
                    try {
                        // If "rows" is missing, or a row lacks "name" or "id", a JSONException
                        // ends the loop and the remaining rows are skipped. For example, rows
                        // [{"name":"Basic","id":3},{"name":"Premium","id":7}] give BasicID "3" and
                        // PremiunID "7", and each id goes to its listener.
                        JSONArray rows = response.getJSONArray("rows");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject jsonObject = rows.getJSONObject(i);
                            if ("Basic".equals(jsonObject.getString("name"))) {
                                BasicID = "" + jsonObject.getString("id");
                                // The listener must be registered before the response arrives. A
                                // second "Basic" row calls it again with the later id.
                                basicPlanPriceListener.onBasicPlanPrice(BasicID);
                            } else if ("Premium".equals(jsonObject.getString("name"))) {
                                PremiunID = "" + jsonObject.getString("id");
                                premiumPlanPriceListener.onPremiumPlanPrice(PremiunID);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * These listeners are static, so each setter call replaces the listener for every instance of
     * this class, and the reference outlives this fragment.
     */
    static BasicPlanPriceListener basicPlanPriceListener;

    public  interface  BasicPlanPriceListener{
        void onBasicPlanPrice(String planId);
    }
    public static void setBasicPlanPriceListener(BasicPlanPriceListener listener) {
        basicPlanPriceListener=listener;
    }
    static PremiumPlanPriceListener premiumPlanPriceListener;

    public  interface  PremiumPlanPriceListener{
        void onPremiumPlanPrice(String planId);
    }
    public static void setPremiumPlanPriceListener(PremiumPlanPriceListener listener) {
        premiumPlanPriceListener=listener;
    }

    private void initRes() {
        // Basic is page 0 and Premium is page 1.
        list.add(new PurchaseBasicFragment());
        list.add(new PurchasePremiumFragment());
        ViewPagerPurchase.setAdapter(new PurchaseFragmentVPAdapter(getChildFragmentManager()));
        // With only two pages, a limit of 2 keeps the page that is not showing alive, so neither
        // page is torn down when the user swipes.
        ViewPagerPurchase.setOffscreenPageLimit(2);
    }

    private void initActionTitle() {
        setActionTitle();
        RelativeLayout mTitlt_rl =(RelativeLayout)getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionCenterName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionCenterName.setText(R.string.purchase);
        actionCenterName.setTextColor(getResources().getColor(R.color.white));
        actionCenterName.setVisibility(View.VISIBLE);
        ImageView actionRightImage = (ImageView)getActivity().findViewById(R.id.action_right_right_image);
        actionRightImage.setImageResource(R.drawable.selnevik_prompt);
        // Replaces this fragment in content_frame with the package screen and adds a back stack
        // entry, so back returns here.
        actionRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SelnevikCloudPackageFragment packageFragment = new SelnevikCloudPackageFragment();

                FragmentTransaction ft =getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, packageFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public boolean onBack() {
        // Pops from the manager that holds this fragment, then returns whatever the base class
        // reports.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // onCreateView adds two new pages every time it runs, so without this clear a recreated
        // view would see four entries.
        list.clear();
    }

    /**
     * Runs under the child fragment manager, so the pages are owned by this fragment. getItem
     * hands back the existing list entry rather than building a new one.
     */
    private class PurchaseFragmentVPAdapter extends FragmentStatePagerAdapter {


        public PurchaseFragmentVPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

}
