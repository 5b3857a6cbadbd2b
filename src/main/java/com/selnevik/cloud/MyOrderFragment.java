/*
 * Lists the signed-in user's cloud orders and opens the detail screen for a tapped order.
 * onCreateView binds the views, restyles the activity's title bar, attaches an adapter over the
 * orderList field, shows the shared uploading dialog and posts one list request. The response
 * handler closes the dialog and either shows the empty-state layout for the no-orders status or
 * parses the body with Gson. On a parse it swaps orderList for the parsed list and hands it to the
 * adapter. Item taps read from the orderList field, so they index into whichever list the last
 * response installed.
 */
package com.selnevik.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.cloud.adapter.SCOrderListRecycleViewAdapter;
import com.selnevik.cloud.bean.SelnevikCloudOrderListBean;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends SelnevikBaseFragment {

    @BindView(R.id.OrderRecycler)
    RecyclerView OrderRecycler;

    @BindView(R.id.ll_no_order)
    LinearLayout llNoOrder;
    /**
     * Set in onCreateView; unbind in onDestroyView nulls OrderRecycler and llNoOrder, and the
     * response handler copes with the null llNoOrder.
     */
    Unbinder unbinder;
    private SCOrderListRecycleViewAdapter adapter;
    /**
     * Starts empty so the adapter has a list before the first response, and is later replaced as a
     * whole rather than filled in place.
     */
    private List<SelnevikCloudOrderListBean.OrderListBean> orderList = new ArrayList<>();
    /**
     * Kept so the response handler can look views up again after the bound fields are cleared.
     */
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
        // initRes has to run before the request is sent, because the response handler calls the
        // adapter it creates.
        view = inflater.inflate(R.layout.my_order_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        initActionTitle();
        initRes();
        // Closed in both the success and the failure handler of the list request.
        SelnevikDialog.showUploading.show();
        sendGetOrderList();
        return view;
    }

    private void initRes() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        OrderRecycler.setLayoutManager(layoutManager);
        // The adapter receives the activity's support fragment manager as well as the list and the
        // activity.
        adapter = new SCOrderListRecycleViewAdapter(orderList, getActivity(),
                getActivity().getSupportFragmentManager());
        adapter.setOnItemClickListener(new SCOrderListRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An order with an empty plan list is refused here because the detail screen reads
                // the first plan without checking.
                SelnevikCloudOrderListBean.OrderListBean orderListBean = orderList.get(position);
                if (orderListBean.getPlanList().size()==0) {
                    ToastUtil.showToast("Abnormal data");
                } else {
                    MyOrderDetailFragment orderDetailFragment = new MyOrderDetailFragment();
                    Bundle bundle = new Bundle();
                    // The whole order travels serialized under the key the detail screen reads.
                    bundle.putSerializable("OrderListBean", orderList.get(position));
                    orderDetailFragment.setArguments(bundle);

                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, orderDetailFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        OrderRecycler.setAdapter(adapter);
    }

    /**
     * Restyles the same shared title bar as the detail screen for the list title, and leaves the
     * right-hand image as it is.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionCenterName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionCenterName.setText(R.string.my_order);
        actionCenterName.setTextColor(getResources().getColor(R.color.white));
        actionCenterName.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

    }

    /**
     * Asks for at most 100 orders from cursor 0, sorted by id descending, identifying the user by
     * the cached cloud id nested under "user" and by the cached token; orders past the first 100
     * are not requested.
     */
    private void sendGetOrderList() {
        String url = SystemUtility.getSelnevikCloudOrderListURL();
        JSONObject object = new JSONObject();
        ByteArrayEntity entity = null;
        JSONObject jsonObject = new JSONObject();
        try {
            object.put("token", mApp.getMemoryCache().getCloud("token"));
            object.put("cursor", 0);
            object.put("size", 100);
            object.put("sortName", "id");
            object.put("sortOrder", "desc");
            jsonObject.put("id", mApp.getMemoryCache().getCloud("id"));
            object.put("user", jsonObject);
            // log the request without the session token
            JSONObject logObject = new JSONObject(object.toString());
            logObject.remove("token");
            Log.e("getOrderList-------Request", logObject.toString());
            try {
                entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    SelnevikDialog.showUploading.close();
                    String response = new String(body);
                    Log.e("getOrderList-------Response", response);
                    // After onDestroyView, unbind has set llNoOrder to null, so it is found again
                    // in the kept root view before use.
                    if (llNoOrder == null) {
                        llNoOrder = (LinearLayout) view.findViewById(R.id.ll_no_order);
                    }
                    try {
                        JSONObject object = new JSONObject(response);
                        // status 111105: the user has no orders
                        if (object.has("status")) {
                            if (object.getInt("status") == 111105) {
                                llNoOrder.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON leaves the list as it was.
                        e.printStackTrace();
                        return;
                    }
                    // Any JSON body without the no-orders status reaches this point and hides the
                    // empty state.
                    llNoOrder.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Gson reads the same response text a second time, this time into the typed
                    // bean.
                    SelnevikCloudOrderListBean bean = gson.fromJson(response, SelnevikCloudOrderListBean.class);
                    // orderList now refers to the parsed list, which the item click handler reads
                    // by position.
                    orderList = bean.getOrderList();

                    adapter.updateRecycleView(orderList);
                    adapter.notifyDataSetChanged();
                }

                // Only the dialog is closed; the list and the empty-state layout stay as they
                // were.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                    SelnevikDialog.showUploading.close();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Pops with the activity's support manager, then passes on the base class result.
     */
    @Override
    public boolean onBack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
