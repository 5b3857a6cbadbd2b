/*
 * Shows one cloud order passed in through the fragment arguments and offers delete and pay actions
 * for it. onCreateView inflates the layout, binds the views and restyles the activity's shared
 * title bar. It then fills the fields from the serialized order in initRes, which also keeps the
 * order and its first plan in fields for the later clicks. A delete click posts the order id with
 * the cached session token and pops back once the server answers. A pay click opens the order form
 * with this order's plan, price, quantity and devices, and the back arrow and onBack pop the
 * fragment back stack.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.cloud.bean.SelnevikCloudOrderListBean;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailFragment extends SelnevikBaseFragment {

    @BindView(R.id.ivOrderStatus)
    ImageView ivOrderStatus;
    @BindView(R.id.tvOrderStatus)
    TextView tvOrderStatus;
    @BindView(R.id.tvOrderPlayType)
    TextView tvOrderPlayType;
    @BindView(R.id.tvOrderPlayNumber)
    TextView tvOrderPlayNumber;
    @BindView(R.id.tvOrderNumber)
    TextView tvOrderNumber;
    @BindView(R.id.tvOrderTime)
    TextView tvOrderTime;
    @BindView(R.id.tvOrderOfDevice)
    TextView tvOrderOfDevice;
    @BindView(R.id.tvOrderAmount)
    TextView tvOrderAmount;
    @BindView(R.id.tvPayMethod)
    TextView tvPayMethod;
    @BindView(R.id.tvAutomaticRenewalStatus)
    TextView tvAutomaticRenewalStatus;
    @BindView(R.id.llAutomaticRenewalStatus)
    LinearLayout llAutomaticRenewalStatus;
    @BindView(R.id.btnOrderDelete)
    Button btnOrderDelete;
    @BindView(R.id.btnOrderPay)
    Button btnOrderPay;
    /**
     * Set in onCreateView and released in onDestroyView; after unbind every bound view field is
     * null, so view code must not run once the view is destroyed.
     */
    Unbinder unbinder;
    @BindView(R.id.llOrderProcessing)
    LinearLayout llOrderProcessing;
    private View view;

    /**
     * Filled by initRes from the arguments and read again by both click actions, so delete and pay
     * act on the order as it was passed in, not on a refreshed copy.
     */
    SelnevikCloudOrderListBean.OrderListBean orderListBean;
    /**
     * The first entry of the order's plan list; only this plan is shown and sent on pay, and any
     * further plans are ignored.
     */
    SelnevikCloudOrderListBean.OrderListBean.PlanListBean planListBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_order_detail_fragment, null);
        // Binding has to come before initRes, which writes into the bound text and image views.
        unbinder = ButterKnife.bind(this, view);
        initActionTitle();
        hideMainBottom();
        initRes();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The title bar views belong to the hosting activity, not this fragment's layout; each call
     * sets the back icon, title, colours and back handler afresh and hides the right-hand image.
     */
    private void initActionTitle() {
        setActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionTitleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionTitleName.setText(getResources().getString(R.string.cloud_order_detail));
        actionTitleName.setTextColor(getResources().getColor(R.color.white));
        actionTitleName.setVisibility(View.VISIBLE);
        RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundResource(R.color.h4_main_live_bg);
        // Replaces whatever click listener the shared back button had, so a back tap runs this
        // fragment's onBack.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        ImageView actionRight = (ImageView) getActivity().findViewById(R.id.action_right_right_image);
        actionRight.setVisibility(View.GONE);
    }

    /**
     * With no arguments or no "OrderListBean" entry nothing is filled, the views keep their layout
     * defaults, and orderListBean stays null for the click actions.
     */
    private void initRes() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderListBean = (SelnevikCloudOrderListBean.OrderListBean)
                    bundle.getSerializable("OrderListBean");
            if (orderListBean != null) {
                String status;
                // A null status is treated as "2", which leaves the status text, icon and
                // processing area as laid out; any other unknown string ends the same way by
                // matching no case.
                if (orderListBean.getStatus() == null) {
                    status = "2";
                } else {
                    status = orderListBean.getStatus();
                }
                switch (status) {
                    // Status "0" shows the processing area with the unfinished label, and "1"
                    // hides it with the finished label.
                    case "0":
                        tvOrderStatus.setText("Unfinished Order");
                        ivOrderStatus.setImageResource(R.drawable.selnevik_close_gray);
                        llOrderProcessing.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        tvOrderStatus.setText("Finished Order");
                        ivOrderStatus.setImageResource(R.drawable.selnevik_complete_gray);
                        llOrderProcessing.setVisibility(View.GONE);
                        break;
                    case "2":
                        break;
                }
                // Needs at least one plan; MyOrderFragment shows a toast instead of opening this
                // screen when the plan list is empty.
                planListBean = orderListBean.getPlanList().get(0);
                tvOrderPlayType.setText(planListBean.getPlan_name() + " " + planListBean.getPrice_name());
                // Quantity is shown after a multiplication sign, e.g. quantity 3 reads "×3".
                tvOrderPlayNumber.setText("×" + planListBean.getQuantity());
                tvOrderNumber.setText(orderListBean.getId() + "");
                // create_time is formatted by DateUtils to minute precision with the given
                // pattern.
                tvOrderTime.setText(DateUtils.getFormatedDateTime(orderListBean.getCreate_time(), "yyyy-MM-dd HH:mm"));
                // Only a plan named exactly "Premium" shows "All Devices"; any other plan shows
                // the raw device_ids text, which may hold several comma-separated ids.
                if (planListBean.getPlan_name().equals("Premium")) {
                    tvOrderOfDevice.setText("All Devices");
                } else {
                    tvOrderOfDevice.setText(orderListBean.getDevice_ids());
                }

                tvOrderAmount.setText("$" + orderListBean.getAmount());
                // Payment code 2 is shown as PayPal; any other code leaves the field empty.
                tvPayMethod.setText(orderListBean.getPayment()==2?"PayPal":"");
            }
        }
    }

    /**
     * Pops the back stack of this fragment's own manager first, then passes on the base class
     * result.
     */
    @Override
    public boolean onBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and removes the button listeners; unbinding a second time throws,
        // so each unbind needs a fresh bind from onCreateView.
        unbinder.unbind();
    }

    /**
     * Taps on the renewal row arrive here but take no action.
     */
    @OnClick({R.id.llAutomaticRenewalStatus, R.id.btnOrderDelete, R.id.btnOrderPay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llAutomaticRenewalStatus:
                break;
            case R.id.btnOrderDelete:
                DeleteOrder();
                break;
            case R.id.btnOrderPay:
                startPayOrder();
                break;
        }
    }

    /**
     * Posts a JSON body holding the cached cloud token and a one-element order_ids array, e.g.
     * order id "42" is sent as "order_ids":[42].
     */
    private void DeleteOrder() {
        String url = SystemUtility.getSelnevikCloudDeleteOrderURL();
        JSONObject object = new JSONObject();
        ByteArrayEntity entity = null;
        JSONArray jsonArray = new JSONArray();
        try {
            object.put("token", mApp.getMemoryCache().getCloud("token"));
            // The order id string goes out as a JSON number, so it must parse as an int.
            jsonArray.put(0, Integer.parseInt(orderListBean.getId()));
            object.put("order_ids", jsonArray);
            // log the request without the session token
            JSONObject logObject = new JSONObject(object.toString());
            logObject.remove("token");
            Log.e("DeleteOrder-------Request", logObject.toString());
            try {
                // The body is encoded as UTF-8 bytes with a JSON content type, and the same
                // content type is also passed to post.
                entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    // The response bytes are decoded with the platform default charset.
                    String response = new String(body);
                    Log.e("DeleteOrder-------Response", response);
                    // A plain substring test on the raw text; if the text contains "msg" but has
                    // no top-level "msg" string, the JSONException is printed, no toast appears,
                    // and the pop below still runs.
                    if (response.contains("msg")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ToastUtil.showToast(jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Pops whether or not a message was shown, unless the user has already left.
                    if (isAdded()) {
                        getFragmentManager().popBackStack();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens SelnevikCloudOrderFragment prefilled from this order and adds it to the back stack, so
     * back returns here. "price" and "amount" both carry the order amount.
     */
    private void startPayOrder() {
        // device_ids is split on commas for the order form, e.g. "a1,b2" gives ["a1","b2"], and
        // text with no comma gives a single entry.
        ArrayList<String> ds = new ArrayList<>();
        String[] deviceName = orderListBean.getDevice_ids().split(",");

        for (int i=0; i < deviceName.length; i++) {
            ds.add(deviceName[i]);
        }
        Bundle bid = new Bundle();
        // Ids and quantity become strings by concatenation, e.g. quantity 2 becomes "2".
        bid.putString("plan_id", planListBean.getPlan_id()+"");
        bid.putString("price_id", planListBean.getPrice_id()+"");
        bid.putString("price", orderListBean.getAmount());
        bid.putString("amount", orderListBean.getAmount());
        bid.putString("quantity", planListBean.getQuantity()+"");
        bid.putStringArrayList("device_ids", ds);
        // nickName receives the unsplit device_ids text.
        bid.putString("nickName", orderListBean.getDevice_ids());
        SelnevikCloudOrderFragment orderFragment = new SelnevikCloudOrderFragment();
        orderFragment.setArguments(bid);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The order form takes over content_frame in the hosting activity, using the activity's
        // support manager.
        ft.replace(R.id.content_frame, orderFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }
}
