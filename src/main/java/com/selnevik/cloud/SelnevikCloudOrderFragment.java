/*
 * Shows an order summary built from the fragment arguments and, once the terms box is checked,
 * posts the order as JSON to the cloud pay URL. onCreateView binds the views, sets the activity's
 * title bar and fills the summary. Pay Now then runs placeOrder, whose asynchronous reply fills
 * the order number and time. For a paid order, showSuccess swaps the pay panel for the success
 * panel. The plan fields read from the arguments stay strings and are sent to the cloud as
 * received.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.HelpFragment;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms a cloud plan order (arguments plan_id, price_id, price, amount, quantity, device_ids,
 * nickName) and places it with the cloud. The success panel shows only when the cloud reports the
 * order paid (status "1"); an unpaid order stays in My Orders as unfinished.
 */
public class SelnevikCloudOrderFragment extends SelnevikBaseFragment {
    /** payment 2 = PayPal, as My Orders reads it */
    private static final int PAYMENT_PAYPAL = 2;
    /** type 1 = a bought plan (the free plan is ordered with type 2) */
    private static final int TYPE_PURCHASE = 1;

    @BindView(R.id.tvMonthlys)
    TextView tvMonthlys;
    @BindView(R.id.tvMonthlyInformation)
    TextView tvMonthlyInformation;
    @BindView(R.id.tvDeviceArray)
    TextView tvDeviceArray;
    @BindView(R.id.tvOrderNumber)
    TextView tvOrderNumber;
    @BindView(R.id.tvOrderTime)
    TextView tvOrderTime;
    @BindView(R.id.rlSelectPayMethod)
    RelativeLayout rlSelectPayMethod;
    @BindView(R.id.rlSelectRecript)
    RelativeLayout rlSelectRecript;
    @BindView(R.id.tvOrderTotal)
    TextView tvOrderTotal;
    @BindView(R.id.cbTermsAndConditions)
    CheckBox cbTermsAndConditions;
    @BindView(R.id.cbAutomaticRenewal)
    CheckBox cbAutomaticRenewal;
    @BindView(R.id.btnPayNow)
    Button btnPayNow;
    @BindView(R.id.btnFAQ)
    Button btnFAQ;
    @BindView(R.id.btnCallCustomerService)
    Button btnCallCustomerService;
    @BindView(R.id.tvOrderPayMethod)
    TextView tvOrderPayMethod;
    @BindView(R.id.llPayOrder)
    LinearLayout llPayOrder;
    @BindView(R.id.tvSuccessAmount)
    TextView tvSuccessAmount;
    @BindView(R.id.tvSuccessSubscription)
    TextView tvSuccessSubscription;
    @BindView(R.id.tvSuccessDevice)
    TextView tvSuccessDevice;
    @BindView(R.id.tvSuccessPaymentTime)
    TextView tvSuccessPaymentTime;
    @BindView(R.id.tvSuccessOrder_number)
    TextView tvSuccessOrderNumber;
    @BindView(R.id.btnSuccessClose)
    Button btnSuccessClose;
    @BindView(R.id.llSuccess)
    LinearLayout llSuccess;

    Unbinder unbinder;
    private View view;
    /**
     * These are filled once in initRes from the arguments; placeOrder and showSuccess read them
     * later.
     */
    private String planId, priceId, price, amount, quantity, nickName;
    /**
     * Never null after initRes: a missing list becomes empty, which placeOrder sends as an empty
     * device array.
     */
    private ArrayList<String> deviceIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_cloud_order_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        initActionTitle();
        initRes();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        // The back button and title belong to the hosting activity's layout, not to this
        // fragment's view, so they are looked up through getActivity().
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionTitleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionTitleName.setText(R.string.cloud_order_detail);
        actionTitleName.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void initRes() {
        Bundle args = getArguments();
        if (args != null) {
            planId = args.getString("plan_id");
            priceId = args.getString("price_id");
            price = args.getString("price");
            amount = args.getString("amount");
            quantity = args.getString("quantity");
            deviceIds = args.getStringArrayList("device_ids");
            nickName = args.getString("nickName");
        }
        // Without arguments or without a device list, deviceIds would stay null and the device
        // loop in placeOrder would throw.
        if (deviceIds == null) {
            deviceIds = new ArrayList<>();
        }
        tvMonthlys.setText("×" + quantity);
        tvMonthlyInformation.setText("$" + price);
        tvDeviceArray.setText(nickName);
        tvOrderTotal.setText("$" + amount);
        tvOrderPayMethod.setText("PayPal");
        // Number and time stay blank until the cloud answers with them in placeOrder.
        tvOrderNumber.setText("");
        tvOrderTime.setText("");
        // The pay panel starts visible and the success panel hidden; showSuccess swaps them.
        llPayOrder.setVisibility(View.VISIBLE);
        llSuccess.setVisibility(View.GONE);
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

    @OnClick({R.id.rlSelectPayMethod, R.id.rlSelectRecript, R.id.btnPayNow, R.id.btnFAQ,
            R.id.btnCallCustomerService, R.id.tvOrderPayMethod, R.id.btnSuccessClose})
    public void onViewClicked(View view) {
        // The pay method row and its label both open the pay method page. Close on the success
        // panel leaves the page the same way Back does.
        switch (view.getId()) {
            case R.id.rlSelectPayMethod:
            case R.id.tvOrderPayMethod:
                open(new SelnevikCloudPayMethodFragment());
                break;
            case R.id.rlSelectRecript:
                // 收据发到账号邮箱, 没有可选项
                break;
            case R.id.btnPayNow:
                // An unchecked terms box stops here with a toast, before any request is built.
                if (!cbTermsAndConditions.isChecked()) {
                    ToastUtil.showToast("Please agree to the terms and conditions");
                    return;
                }
                placeOrder();
                break;
            case R.id.btnFAQ:
                open(new HelpFragment());
                break;
            case R.id.btnCallCustomerService:
                open(new ContactUsFragment());
                break;
            case R.id.btnSuccessClose:
                onBack();
                break;
        }
    }

    /** Opens a page in the container this fragment lives in; back returns here. */
    private void open(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(getId(), fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * POST {token, order{user_id, plan_id, amount, device_ids, price_id, quantity, payment, type,
     * auto_renewal}} → {data{id, status, create_time}}.
     */
    private void placeOrder() {
        String payURL = SystemUtility.getSelnevikCloudPayURL();
        JSONObject jsonObject = new JSONObject();
        JSONObject order = new JSONObject();
        JSONArray devices = new JSONArray();
        ByteArrayEntity entity;
        // The whole body is built before anything is shown. A JSON error, an encoding error, or a
        // missing or non-numeric cached user id (Integer.parseInt throws NumberFormatException for
        // both) returns before the uploading dialog opens.
        try {
            jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
            // The cloud user id is cached as a string but sent as a number, so a cached "42"
            // becomes 42 in the JSON.
            order.put("user_id", Integer.parseInt(mApp.getMemoryCache().getCloud("id")));
            order.put("plan_id", planId);
            order.put("amount", amount);
            // Each device id becomes a JSON string, so two devices give ["a","b"].
            for (String id : deviceIds) {
                devices.put(id);
            }
            order.put("device_ids", devices);
            order.put("price_id", priceId);
            order.put("quantity", quantity);
            order.put("payment", PAYMENT_PAYPAL);
            order.put("type", TYPE_PURCHASE);
            order.put("auto_renewal", cbAutomaticRenewal.isChecked() ? 1 : 0);
            jsonObject.put("order", order);
            // The body goes out as UTF-8 bytes with a JSON content type, so non-ASCII text keeps
            // its encoding.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (JSONException | UnsupportedEncodingException | NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // The dialog opens only once the body is ready, and both onSuccess and onFailure close it.
        SelnevikDialog.showUploading.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(MainApplication.mApp, payURL, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                SelnevikDialog.showUploading.close();
                // After onDestroyView, unbind has set the bound views to null, so a late reply
                // only closes the dialog and touches no view.
                if (tvOrderNumber == null) {
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                // A reply without a data object counts as a failed order. The cloud's msg is shown
                // when present, and "Order failed" otherwise.
                if (data == null) {
                    ToastUtil.showToast(response.optString("msg", "Order failed"));
                    return;
                }
                String orderId = data.optString("id");
                String time = data.optString("create_time");
                tvOrderNumber.setText(orderId);
                // Order number and time are filled for paid and unpaid orders alike; create_time
                // goes through DateUtils with the pattern yyyy-MM-dd HH:mm.
                tvOrderTime.setText(DateUtils.getFormatedDateTime(time, "yyyy-MM-dd HH:mm"));
                // Only status "1" means paid. Any other value, or a missing status (optString
                // gives ""), leaves the pay panel in place.
                if ("1".equals(data.optString("status"))) {
                    showSuccess(orderId, time);
                } else {
                    // 未付款: 订单留在"我的订单"里, 状态为未完成
                    ToastUtil.showToast("The payment was not completed");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only the dialog is closed and a toast shown; the summary stays, so Pay Now can
                // be tapped again.
                SelnevikDialog.showUploading.close();
                ToastUtil.showToast("Order failed");
            }
        });
    }

    private void showSuccess(String orderId, String time) {
        // Hides the pay panel and repeats the summary values, so the success panel shows what was
        // ordered together with the cloud's order id and time.
        llPayOrder.setVisibility(View.GONE);
        llSuccess.setVisibility(View.VISIBLE);
        tvSuccessAmount.setText("$" + amount);
        tvSuccessSubscription.setText("×" + quantity);
        tvSuccessDevice.setText(nickName);
        tvSuccessPaymentTime.setText(DateUtils.getFormatedDateTime(time, "yyyy-MM-dd HH:mm"));
        tvSuccessOrderNumber.setText(orderId);
    }
}
