/*
 * Lists cloud orders in a RecyclerView, with each row's views bound through the ButterKnife holder
 * below. The status of each order picks an unfinished block with delete and pay buttons, or a
 * finished block. Delete posts the order id as JSON to the delete endpoint and drops the row on
 * success. Pay fills a Bundle from the order and swaps in SelnevikCloudOrderFragment through the
 * FragmentManager given to the constructor. Binding, counting, deleting and paying all read the
 * same orderList, which updateRecycleView replaces without any notify call.
 */
package com.selnevik.cloud.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.cloud.SelnevikCloudOrderFragment;
import com.selnevik.cloud.bean.SelnevikCloudOrderListBean;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCOrderListRecycleViewAdapter extends RecyclerView.Adapter<SCOrderListRecycleViewAdapter.ViewHolder> {
    /**
     * The constructor stores the caller's list object itself, so removals made by DeleteOrder also
     * change the list that was passed in.
     */
    private List<SelnevikCloudOrderListBean.OrderListBean> orderList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context context;
    /**
     * Used only by startPayOrder to put the order fragment into db20_frame.
     */
    private FragmentManager manager;

    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The listener is checked during binding, so only rows bound after this call get a row click
     * handler.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public SCOrderListRecycleViewAdapter(List<SelnevikCloudOrderListBean.OrderListBean> orderList, Context context, FragmentManager manager) {
        this.orderList = orderList;
        this.context = context;
        this.manager = manager;
    }

    /**
     * Swaps the list reference only; the caller must trigger a refresh for the new list to show.
     */
    public void updateRecycleView(List<SelnevikCloudOrderListBean.OrderListBean> orderList) {
        this.orderList = orderList;
    }

    @Override
    public SCOrderListRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the item's root XML are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.sc_order_list_item, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        View itemView = holder.itemView.getRootView();
        //set listener
        if (mOnItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read from the holder at click time, not from the bind argument,
                    // so it follows the row's current layout slot.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
        // A null status counts as finished. Only "0" shows the unfinished block. "1" and any other
        // value render as finished.
        String status = orderList.get(position).getStatus();
        if (status == null) {
            holder.llOrderUnfinshed.setVisibility(View.GONE);
            holder.rlOrderFinshed.setVisibility(View.VISIBLE);
            holder.tvOrderType.setText("Finished");
            // The bottom background view shows only on the last row; for example, with 3 orders
            // only position 2 shows it.
            holder.view_bg.setVisibility(position == orderList.size() - 1 ? View.VISIBLE : View.GONE);

        } else {
            switch (status) {
                case "0":
                    holder.llOrderUnfinshed.setVisibility(View.VISIBLE);
                    // A plan name of exactly "Premium" shows All Devices instead of the device id
                    // string; getPlan_name must be non-null on this path.
                    if (orderList.get(position).getPlan_name().equals("Premium")) {
                        holder.tvOrderDevice.setText("All Devices");
                    } else {
                        holder.tvOrderDevice.setText(orderList.get(position).getDevice_ids());
                    }

                    holder.rlOrderFinshed.setVisibility(View.GONE);
                    holder.tvOrderType.setText("Unfinished");
                    break;
                case "1":
                    holder.llOrderUnfinshed.setVisibility(View.GONE);
                    holder.rlOrderFinshed.setVisibility(View.VISIBLE);
                    holder.tvOrderType.setText("Finished");
                    break;
                default:
                    holder.llOrderUnfinshed.setVisibility(View.GONE);
                    holder.rlOrderFinshed.setVisibility(View.VISIBLE);
                    holder.tvOrderType.setText("Finished");
                    break;
            }
            if (position == orderList.size() - 1) {
                holder.view_bg.setVisibility(View.VISIBLE);
            } else {
                holder.view_bg.setVisibility(View.GONE);
            }

            holder.btnOrderDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loading dialog opens before the request is built; both DeleteOrder
                    // callbacks close it.
                    SelnevikDialog.showUploading.show(5000);
                    DeleteOrder(position);
                }
            });
            holder.btnOrderPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPayOrder(position);
                }
            });
        }

    }

    /**
     * Sends {"token": ..., "order_ids": [id]} as UTF-8 JSON. The order id string must parse as an
     * int, or parseInt throws a NumberFormatException before any request is made.
     */
    private void DeleteOrder(final int position) {
        final SelnevikCloudOrderListBean.OrderListBean orderListBean = orderList.get(position);
        String deleteOrderURL = SystemUtility.getSelnevikCloudDeleteOrderURL();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("token", MainApplication.getInstance().getMemoryCache().getCloud("token"));
            // order_ids is a one-element array holding the numeric id; for example, id "42" gives
            // [42].
            jsonArray.put(0, Integer.parseInt(orderListBean.getId()));
            jsonObject.put("order_ids", jsonArray);
            Log.e("DeleteOrder-------Request", jsonArray.toString());
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(MainApplication.mApp, deleteOrderURL, entity, "application/json", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            SelnevikDialog.showUploading.close();
                            String response = new String(bytes);
                            // A reply containing msg is parsed so its msg value shows as a toast;
                            // a reply that is not JSON only logs the parse error.
                            if (response.contains("msg")) {
                                try {
                                    ToastUtil.showToast(new JSONObject(response).getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("DeleteOrder-------Response", response);
                            // The row is removed whatever the reply body says, once the request
                            // succeeds at the HTTP level.
                            orderList.remove(position);
                            // The full refresh rebinds the visible rows, which also re-captures
                            // positions in their delete and pay handlers.
                            SCOrderListRecycleViewAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // On failure the order stays in the list; only the dialog is closed.
                            SelnevikDialog.showUploading.close();
                        }
                    }
            );


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Opens SelnevikCloudOrderFragment in db20_frame for this order. Device ids are split on commas,
     * e.g. "a,b" gives ["a","b"].
     */
    private void startPayOrder(int position) {
        ArrayList<String> deviceList = new ArrayList<>();
        String[] split = orderList.get(position).getDevice_ids().split(",");
        for (int i = 0; i < split.length; i++) {
            deviceList.add(split[i]);
        }
        Bundle bundle = new Bundle();
        // Price id and quantity come from the first entry of the order's plan list, so that list
        // must have at least one entry.
        bundle.putString("plan_id", "" + orderList.get(position).getPlan_id());
        bundle.putString("price_id", "" + orderList.get(position).getPlanList().get(0).getPrice_id());
        // price and amount both carry the order amount, and nickName carries the raw comma-joined
        // device id string.
        bundle.putString("price", orderList.get(position).getAmount());
        bundle.putString("amount", orderList.get(position).getAmount());
        bundle.putString("quantity", "" + orderList.get(position).getPlanList().get(0).getQuantity());
        bundle.putStringArrayList("device_ids", deviceList);
        bundle.putString("nickName", orderList.get(position).getDevice_ids());
        SelnevikCloudOrderFragment orderFragment = new SelnevikCloudOrderFragment();
        orderFragment.setArguments(bundle);
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.db20_frame, orderFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Added to the back stack so that Back returns to this list.
        ft.addToBackStack(null);
        ft.commit();
    }


    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Fields are filled by ButterKnife.bind in the constructor through the companion binding
     * class. They are package-visible so that class can assign them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvOrderType)
        TextView tvOrderType;
        @BindView(R.id.rlOrderFinshed)
        RelativeLayout rlOrderFinshed;
        @BindView(R.id.tvPackageType)
        TextView tvPackageType;
        @BindView(R.id.tvOrderDevice)
        TextView tvOrderDevice;
        @BindView(R.id.btnOrderDelete)
        Button btnOrderDelete;
        @BindView(R.id.btnOrderPay)
        Button btnOrderPay;
        @BindView(R.id.llOrderUnfinshed)
        LinearLayout llOrderUnfinshed;
        @BindView(R.id.view_bg)
        View view_bg;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
