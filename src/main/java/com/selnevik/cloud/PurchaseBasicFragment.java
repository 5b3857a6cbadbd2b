/*
 * Shows a basic plan's yearly and monthly prices, lets the user pick a period and a quantity, and
 * passes that choice and the chosen devices to SelnevikCloudOrderFragment. onCreate builds the
 * device list from the account manager. onCreateView binds the views and registers this fragment
 * as the price listener, so a later onBasicPlanPrice call posts the plan id to the price service
 * and dealResponse fills in the prices. Clicks on the period panels and the plus and minus icons
 * update Price, Price_id and Quantity, and setTotalPrice recomputes Total. The purchase button
 * opens a device dialog whose adapter reads the same filtered list and the isDateStatus flag, and
 * Continue builds the order arguments.
 */
package com.selnevik.cloud;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.RotateTextView;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.StringUtils;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic-plan purchase screen. It shows the yearly and monthly price for the plan id handed in
 * through onBasicPlanPrice. The user picks a period and a quantity, then picks devices and moves
 * on to SelnevikCloudOrderFragment.
 */
public class PurchaseBasicFragment extends SelnevikBaseFragment implements SelnevikCloudPurchaseFragment.BasicPlanPriceListener {
    @BindView(R.id.tvAnnuallyCost)
    TextView tvAnnuallyCost;
    @BindView(R.id.rlAnnually)
    RelativeLayout rlAnnually;
    @BindView(R.id.tvMonthlyCost)
    TextView tvMonthlyCost;
    @BindView(R.id.rlMonthly)
    RelativeLayout rlMonthly;
    @BindView(R.id.ivReduce)
    ImageView ivReduce;
    @BindView(R.id.tvQuantity)
    TextView tvQuantity;
    @BindView(R.id.ivPlus)
    ImageView ivPlus;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.btnPurchase)
    Button btnPurchase;
    @BindView(R.id.tvAnnually)
    TextView tvAnnually;
    @BindView(R.id.tvMonthly)
    TextView tvMonthly;
    @BindView(R.id.RotateTextView1)
    RotateTextView RotateTextView1;
    @BindView(R.id.RotateTextView2)
    RotateTextView RotateTextView2;
    Unbinder unbinder;
    private View view;

    /**
     * Plan_id comes from the price response and the two price ids from its monthly and yearly
     * entries. Price_id holds whichever of those the selected period uses, and it starts as the
     * yearly id once the response arrives.
     */
    private String Plan_id, monthly_price_id,yearly_price_id,Price_id;
    /**
     * Copies per device. The minus icon never takes it below 1, and initRes shows this starting
     * value.
     */
    private int Quantity = 1;
    /**
     * Price is the unit price of the selected period and Total is Price times Quantity, recomputed
     * by setTotalPrice. Both stay 0.0 until a yearly price is parsed or a period with a shown
     * price is clicked.
     */
    private double Price, Total;
    private AlertDialog dialog;
    /**
     * Accounts offered in the device dialog, filtered in onCreate. Each entry's select status is
     * the dialog's selection state.
     */
    private List<Account> list = new ArrayList<>();
    private AccountManager acMager = MainApplication.AccountManager;
    private PurchaseBasicDialogAdapter adapter;
    /**
     * Plan id received through onBasicPlanPrice and sent as bs_service_plan_id in the price
     * request.
     */
    private String BasicID;
    /**
     * True for the yearly period and false for monthly. It decides whether dialog rows show a due
     * date one year or one month from now, and it starts true to match the yearly default.
     */
    private Boolean isDateStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list.addAll(acMager.getAccountList());
        // Walks backwards so that removing index i does not shift entries still to be checked. It
        // keeps only accounts whose auth is 0 and whose gid passes isDB20Device.
        for (int i = list.size() - 1; i >= 0; i--) {
            if ((list.get(i).getAuth() != 0) || (!SystemUtility.isDB20Device(list.get(i).getGid()))) {
                list.remove(i);
            }
        }
        isDateStatus=true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_purchase_basic_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        // 方法回调,布局填充时会加载所选的planID
        SelnevikCloudPurchaseFragment.setBasicPlanPriceListener(this);
        // Shows the starting quantity of 1 and tilts both rotated labels by 45 degrees.
        initRes();
        return view;
    }

    private void initRes() {
        tvQuantity.setText("" + Quantity);
        RotateTextView1.setDegrees(45);
        RotateTextView2.setDegrees(45);
    }

    /**
     * Posts JSON of the form {token, data:{bs_service_plan_id}} to the plan price URL, taking the
     * token from the cloud memory cache. A JSON array reply closes the uploading dialog and goes
     * to dealResponse, and the failure handler only calls the superclass.
     */
    private void getSelnevikCloudPlanPrice() {
        String planPriceURL = SystemUtility.getSelnevikCloudPlanPriceURL();
        AsyncHttpClient.log.i("PlanPriceURL", planPriceURL.toString());

        String token = mApp.getMemoryCache().getCloud("token");
        JSONObject object = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            object.put("token", token);
            dataObject.put("bs_service_plan_id", BasicID);
            object.put("data", dataObject);
            AsyncHttpClient.log.i("PlanPriceURL", dataObject.toString());
            ByteArrayEntity entity = null;
            try {
                // The body is the request JSON encoded as UTF-8 bytes and labelled with a JSON
                // content type.
                entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(MainApplication.mApp, planPriceURL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    AsyncHttpClient.log.i("PlanPrice", response.toString());
                    SelnevikDialog.showUploading.close();
                    dealResponse(response);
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
     * Each array entry carries a name, a price, an id and a plan id, and Plan_id ends up as the
     * plan id of the last entry. A monthly entry only fills its label and id. A yearly entry also
     * sets Price and makes its id the selected Price_id, matching the yearly default. An entry is
     * skipped if its cost view is already unbound. For example, a yearly price "59.99" with
     * Quantity 1 gives Total 59.99.
     */
    private void dealResponse(JSONArray response) {
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonObject = (JSONObject) response.get(i);
                String name = jsonObject.getString("name");
                String price = jsonObject.getString("price");
                Plan_id = jsonObject.getString("bs_service_plan_id");
                if ("monthly".equals(name)&&tvMonthlyCost!=null) {
                    tvMonthlyCost.setText("$" + price);
                    monthly_price_id=jsonObject.getString("id");
                } else if ("yearly".equals(name)&&tvAnnuallyCost!=null) {
                    tvAnnuallyCost.setText("$" + price);
                    Price = Double.parseDouble(price);
                    yearly_price_id=jsonObject.getString("id");
                    Price_id=yearly_price_id;
                }
            }
            // Runs after the loop so the total uses the yearly price. If there is no yearly entry,
            // Price keeps its previous value.
            setTotalPrice(Price, Quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why dealResponse and setTotalPrice check them
        // for null when a response arrives late.
        unbinder.unbind();
    }

    @OnClick({R.id.rlAnnually, R.id.rlMonthly, R.id.ivReduce, R.id.ivPlus, R.id.btnPurchase})
    public void onViewClicked(View view) {
        // A period click reads its price back from the cost label by stripping the dollar sign.
        // For example, the label "$5.99" gives Price 5.99, and with Quantity 3 Total becomes 5.99
        // × 3.
        switch (view.getId()) {
            case R.id.rlAnnually:
                isDateStatus=true;
                // isDateStatus is set before the empty check, so the dialog's due dates follow the
                // last tapped period even when no price is shown yet.
                if (tvAnnuallyCost.getText().toString().length()==0) return;
                Price = Double.parseDouble(tvAnnuallyCost.getText().toString().replace("$", ""));
                setType("#3D424D", "#d6d9e1", R.drawable.purchase_frame_checked, R.drawable.purchase_frame_unchecked,yearly_price_id);
                break;
            case R.id.rlMonthly:
                isDateStatus=false;
                if (tvMonthlyCost.getText().toString().length()==0) return;
                Price = Double.parseDouble(tvMonthlyCost.getText().toString().replace("$", ""));
                setType("#d6d9e1", "#3D424D", R.drawable.purchase_frame_unchecked, R.drawable.purchase_frame_checked,monthly_price_id);
                break;
            case R.id.ivReduce:
                // Quantity stays at least 1. At 1, a minus click only redraws the same total.
                if (Quantity > 1) {
                    Quantity--;
                }
                tvQuantity.setText("" + Quantity);
                setTotalPrice(Price, Quantity);
                break;
            case R.id.ivPlus:
                Quantity++;
                tvQuantity.setText("" + Quantity);
                setTotalPrice(Price, Quantity);
                break;
            case R.id.btnPurchase:
                showMultiChoiceDialog();
                break;
            default:
                break;
        }
    }

    /*单选对话框*/
    private void showMultiChoiceDialog() {
        // The custom layout is set on the window after show(), and the list and the buttons are
        // then looked up from that window.
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.sc_purchase_basic_dialog);
        dialog.setCanceledOnTouchOutside(false);

        ListView lvDeviceLists = (ListView) dialog.findViewById(R.id.lvDeviceLists);

        lvDeviceLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: tapping a row selects that account and clears every other one,
                // and the adapter then redraws the check marks.
                for (int i = 0; i < list.size(); i++) {
                    if (position == i) {
                        list.get(i).setSelect_Status(true);
                    } else {
                        list.get(i).setSelect_Status(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new PurchaseBasicDialogAdapter();
        lvDeviceLists.setAdapter(adapter);

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the gids and nicknames of the selected accounts. Each nickname is
                // followed by a separator, and the trailing one is trimmed below.
                ArrayList<String> deviceList = new ArrayList<>();
                String nickName = "";
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect_Status()) {
                        deviceList.add(list.get(i).getGid());
                        nickName = nickName + list.get(i).getNickName() + "、";
                    }
                }
                // With no selection, a toast is shown and the dialog stays open.
                if (deviceList.size() == 0) {
                    ToastUtil.showToast("Please select the device to purchase the package");
                } else {
                    // At least one name was appended here, so the string is never empty when its
                    // last character is dropped.
                    nickName = nickName.substring(0, nickName.length() - 1);
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("plan_id", Plan_id);
                    bundle.putString("price_id", Price_id);
                    bundle.putString("price", StringUtils.formatDouble(Price));
                    // The amount is Total times the number of devices. For example, Price 59.99,
                    // Quantity 2 and 3 devices gives 119.98 × 3 = 359.94.
                    bundle.putString("amount", StringUtils.formatDouble(Total * deviceList.size()));
                    bundle.putString("quantity", "" + Quantity);
                    bundle.putStringArrayList("device_ids", deviceList);
                    bundle.putString("nickName", nickName);
                    SelnevikCloudOrderFragment orderFragment = new SelnevikCloudOrderFragment();
                    orderFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // The order screen replaces content_frame and is added to the back stack, so
                    // Back returns to this screen.
                    ft.replace(R.id.content_frame, orderFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
    }

    /**
     * Total comes from the arguments, but the minus icon's state reads the Quantity field. Every
     * caller passes Quantity, so the two agree. The views are null-checked because a price
     * response may arrive after unbinding.
     */
    private void setTotalPrice(Double price, int quantity) {
        Total = price * quantity;
        if(tvTotal!=null) {
            tvTotal.setText("$" + StringUtils.formatDouble(Total));
        }
        if(ivReduce!=null) {
            // One icon image is used above 1 and another at 1, where a minus click has no effect.
            if (Quantity > 1) {
                ivReduce.setImageResource(R.drawable.selnevik_reduce01);
            } else {
                ivReduce.setImageResource(R.drawable.selnevik_reduce02);
            }
        }
    }

    /**
     * Highlights one period: the selected side gets the dark color and the checked frame, and the
     * other side gets the light color and the unchecked frame. It then records the chosen price id
     * and recomputes the total with the Price the caller already set.
     */
    private void setType(String AnnuallyColor, String MonthlyColor, int annuallyBackground, int monthlyBackground,String price_id) {
        tvAnnually.setTextColor(Color.parseColor(AnnuallyColor));
        tvAnnuallyCost.setTextColor(Color.parseColor(AnnuallyColor));
        tvMonthly.setTextColor(Color.parseColor(MonthlyColor));
        tvMonthlyCost.setTextColor(Color.parseColor(MonthlyColor));
        rlAnnually.setBackgroundResource(annuallyBackground);
        rlMonthly.setBackgroundResource(monthlyBackground);
        Price_id=price_id;
        setTotalPrice(Price, Quantity);
    }

    //回调接口,SelnevikCloudPurchaseFragment调用子界面填充的方法将planID传递过来进行赋值
    @Override
    public void onBasicPlanPrice(String basicID) {
        // Each call requests prices again, so a new plan id replaces the shown prices once its
        // reply arrives.
        BasicID = basicID;
        getSelnevikCloudPlanPrice();
    }


    /**
     * Rows come straight from list, so selection changes appear after notifyDataSetChanged. Item
     * ids are the row positions.
     */
    private class PurchaseBasicDialogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses row views through a ViewHolder kept in the view's tag, so the child views are
            // looked up only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.purchase_basic_dialog_listview_item,null);
                holder.tvDeviceNameItem = (TextView) convertView.findViewById(R.id.tvDeviceNameItem);
                holder.tvDueDateItem = (TextView) convertView.findViewById(R.id.tvDueDateItem);
                holder.ivCheckedState = (ImageView) convertView.findViewById(R.id.ivCheckedState);
                holder.ivDeviceImgItem = (ImageView) convertView.findViewById(R.id.ivDeviceImgItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Account account = list.get(position);
            holder.tvDeviceNameItem.setText(account.getNickName());
            // Every account in list already passed isDB20Device in onCreate, so each row gets this
            // icon.
            if (SystemUtility.isDB20Device(account.getGid())) {
                holder.ivDeviceImgItem.setImageResource(R.drawable.selnevik_db20_icon);
            }
            if (account.isSelect_Status()) {
                holder.ivCheckedState.setImageResource(R.drawable.selnevik_complete_blue);
            } else {
                holder.ivCheckedState.setImageResource(R.drawable.selnevik_);
            }
            // The due date is computed from the current time each time a row is drawn: one year
            // ahead for yearly and one month ahead for monthly.
            if(isDateStatus){
                holder.tvDueDateItem.setText("Due date: " + DateUtils.getYearAfter(new Date(System.currentTimeMillis())));
            }else {
                holder.tvDueDateItem.setText("Due date: " + DateUtils.getMonthAfter(new Date(System.currentTimeMillis())));
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tvDeviceNameItem;
            private TextView tvDueDateItem;
            private ImageView ivCheckedState, ivDeviceImgItem;
        }
    }

}
