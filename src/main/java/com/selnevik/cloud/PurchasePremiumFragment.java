/*
 * Lets the user choose a premium cloud plan period and a quantity for the account's eligible
 * devices, then hands the choice to an order screen. onCreate keeps only accounts with auth 0
 * whose gid is a DB20 device. onCreateView binds the views and registers this fragment as the
 * premium plan listener, so a later onPremiumPlanPrice call posts the plan id to the price URL and
 * dealResponse fills the three price labels. Price, Quantity, Total and Price_id are shared by the
 * click handler, setTotalPrice and the device dialog, whose Continue button packs them into a
 * Bundle for SelnevikCloudOrderFragment.
 */
package com.selnevik.cloud;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.StringUtils;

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
 * Selnevik 购买高级云存储套餐 直接进入购买套餐界面
 */
public class PurchasePremiumFragment extends SelnevikBaseFragment implements SelnevikCloudPurchaseFragment.PremiumPlanPriceListener{

    /**
     * Set by PurchasePremiumFragment_ViewBinding when onCreateView calls ButterKnife.bind, and set
     * back to null by unbind in onDestroyView. That is why dealResponse and setTotalPrice, which
     * can run after an asynchronous reply, check them for null first.
     */
    @BindView(R.id.tvPAnnuallyCost) TextView tvAnnuallyCost;
    @BindView(R.id.rlAnnually) RelativeLayout rlAnnually;
    @BindView(R.id.tvPMonthlyCost) TextView tvMonthlyCost;
    @BindView(R.id.rlMonthly) RelativeLayout rlMonthly;
    @BindView(R.id.ivReduce) ImageView ivReduce;
    @BindView(R.id.tvQuantity) TextView tvQuantity;
    @BindView(R.id.ivPlus) ImageView ivPlus;
    @BindView(R.id.tvPTotal) TextView tvTotal;
    @BindView(R.id.btnPurchase) Button btnPurchase;
    @BindView(R.id.tvAnnually) TextView tvAnnually;
    @BindView(R.id.tvMonthly) TextView tvMonthly;
    @BindView(R.id.tvQuarterly) TextView tvQuarterly;
    @BindView(R.id.tvQuarterlyCost) TextView tvQuarterlyCost;
    @BindView(R.id.rlQuarterly) RelativeLayout rlQuarterly;

    //商品编号
    //单价
    private String Plan_id,Price_id;
    /**
     * Price is the unit price of the chosen period and Total is Price times Quantity, recomputed
     * by setTotalPrice. Price starts at 0, so Total stays 0 until a 1year price arrives or a
     * period row is tapped.
     */
    private double Price,Total;
    //数量
    private int Quantity = 1;
    /**
     * Devices offered in the purchase dialog, filled once in onCreate; the dialog flips each
     * Account's select status in place rather than keeping a separate selection.
     */
    private List<Account> list=new ArrayList<Account>();

    Unbinder unbinder;
    private AccountManager acMager = MainApplication.AccountManager;
    private PurchaseBasicDialogAdapter adapter;
    private AlertDialog dialog;
    /**
     * True means the yearly period and false the monthly one; the dialog adapter reads it to show
     * a due date one year or one month from now. It starts true to match the yearly price that
     * dealResponse selects by default.
     */
    private Boolean isDateStatus;
    /**
     * The three price ids come from the last price response and PremiumID from onPremiumPlanPrice;
     * setType copies one of the three into Price_id when a period row is tapped.
     */
    private String monthly_price_id,quarterly_price_id,yearly_price_id,PremiumID;
    private View view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //把当前用户下的所有DB20设备放置在list中
        list.addAll(acMager.getAccountList());
        // Walks the list backwards so that removing index i never shifts an entry still waiting to
        // be checked. An account stays only when its auth is 0 and its gid passes the DB20 check.
        for (int i=list.size()-1;i>=0;i--){
            if (list.get(i).getAuth()!=0 || !SystemUtility.isDB20Device(list.get(i).getGid())){
                list.remove(i);
            }
        }
        isDateStatus = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_purchase_premium_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        // The price request starts only from this listener's callback, so registration must happen
        // before the purchase fragment reports a plan id.
        SelnevikCloudPurchaseFragment.setPremiumPlanPriceListener(this);
        initRes();
        return view;
    }

    private void initRes() {
        // Shows the starting quantity of 1; Total is not drawn until a price is known.
        tvQuantity.setText(Quantity+"");
    }

    /**
     * Builds the body {"token": cached cloud token, "data": {"bs_service_plan_id": PremiumID}} and
     * posts it as JSON through a client using the app's SSL socket factory. A JSON array reply
     * goes to dealResponse; a failure only reaches the default handler, so the labels keep their
     * previous text.
     */
    private void getSelnevikCloudPlanPrice() {
        String PlanPriceURL = SystemUtility.getSelnevikCloudPlanPriceURL();
        AsyncHttpClient.log.i("PlanPriceURL",PlanPriceURL.toString());
        String token = mApp.getMemoryCache().getCloud("token");
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            object.put("token",token);
            data.put("bs_service_plan_id",PremiumID);
            object.put("data",data);
            AsyncHttpClient.log.i("PlanPriceURL",object.toString());
            ByteArrayEntity object_entity = null;
            try {
                // The JSON text is sent as UTF-8 bytes with an application/json content type.
                object_entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
                object_entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
            client.setSSLSocketFactory(sf);
            // The reply arrives later on a callback, after which the view may already have been
            // destroyed.
            client.post(MainApplication.mApp,PlanPriceURL, object_entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    AsyncHttpClient.log.i("PlanPrice",response.toString());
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
     * Matches each element by its name: 1month fills the monthly label, 1year fills the annual
     * label and also becomes the current Price and Price_id, 7days fills the quarterly label.
     * Plan_id ends up as the bs_service_plan_id of the last element. Example: a 1year entry with
     * price 10 and Quantity 3 gives Price 10.0 and Total 30.0.
     */
    private void dealResponse(JSONArray response) {
        try {
            for (int i=0;i<response.length();i++){
                // getString throws JSONException when a key is missing, which leaves the loop and
                // also skips the setTotalPrice call below.
                JSONObject jsonObject = (JSONObject) response.get(i);
                String name = jsonObject.getString("name");
                String price = jsonObject.getString("price");
                Plan_id = jsonObject.getString("bs_service_plan_id");
                if ("1month".equals(name)&& tvMonthlyCost !=null){
                    tvMonthlyCost.setText("$"+price);
                    monthly_price_id = jsonObject.getString("id");
                }else if ("1year".equals(name)&& tvAnnuallyCost !=null){
                    tvAnnuallyCost.setText("$"+price);
                    Price = Double.parseDouble(price);
                    yearly_price_id = jsonObject.getString("id");
                    Price_id = yearly_price_id;
                }else if ("7days".equals(name)&& tvMonthlyCost !=null){
                    tvQuarterlyCost.setText("$"+price);
                    quarterly_price_id = jsonObject.getString("id");
                }
            }
            // Runs once after all elements so Total reflects the yearly price together with the
            // current quantity.
            setTotalPrice(Price,Quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound field and listener; later asynchronous callbacks see null views.
        unbinder.unbind();
    }

    /**
     * Period rows re-read Price from their own label by removing the dollar sign, so "$10" gives
     * 10.0, then setType restyles the rows and recomputes Total. The minus button stops at 1 and
     * the plus button has no upper limit.
     */
    @OnClick({R.id.rlAnnually, R.id.rlMonthly, R.id.ivReduce, R.id.ivPlus, R.id.btnPurchase,R.id.rlQuarterly})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnPurchase:
                showMultiChoiceDialog();
                break;
            case R.id.rlAnnually:
                isDateStatus = true;
                // Double.parseDouble throws on text that is not a number, so this relies on
                // dealResponse having already filled the label.
                Price = Double.parseDouble(tvAnnuallyCost.getText().toString().replace("$",""));
                // setType takes colors in annual, quarterly, monthly order but backgrounds in
                // annual, monthly, quarterly order; #3D424D marks the chosen row and #d6d9e1 the
                // others.
                setType("#3D424D", "#d6d9e1", "#d6d9e1", R.drawable.purchase_frame_checked, R.drawable.purchase_frame_unchecked, R.drawable.purchase_frame_unchecked,yearly_price_id);
                break;
            case R.id.rlMonthly:
                isDateStatus = false;
                Price = Double.parseDouble(tvMonthlyCost.getText().toString().replace("$",""));
                setType("#d6d9e1", "#d6d9e1", "#3D424D", R.drawable.purchase_frame_unchecked, R.drawable.purchase_frame_checked, R.drawable.purchase_frame_unchecked,monthly_price_id);
                break;
            case R.id.ivReduce:
                // Quantity never drops below 1, so Total can't reach zero or go negative through
                // this button.
                if (Quantity > 1) {
                    Quantity--;
                }
                tvQuantity.setText(Quantity + "");
                setTotalPrice(Price, Quantity);
                break;
            case R.id.ivPlus:
                Quantity++;
                tvQuantity.setText(Quantity + "");
                setTotalPrice(Price, Quantity);
                break;
            case R.id.rlQuarterly:
                Price = Double.parseDouble(tvQuarterlyCost.getText().toString().replace("$",""));
                setType("#d6d9e1", "#3D424D", "#d6d9e1", R.drawable.purchase_frame_unchecked, R.drawable.purchase_frame_unchecked, R.drawable.purchase_frame_checked,quarterly_price_id);
                break;
        }
    }

    /**
     * Shows a modal device list in which tapping a row toggles its select status and redraws it.
     * Continue closes the dialog and opens SelnevikCloudOrderFragment with the plan, price, total,
     * quantity, every gid in list and the joined nick names.
     */
    private void showMultiChoiceDialog() {
        // The dialog is shown first and only then given its custom layout through its window, so
        // every findViewById below runs after setContentView has put those views in place.
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.sc_purchase_basic_dialog);
        dialog.setCanceledOnTouchOutside(false);//模态窗
        TextView tvSelectDeviceTextName = (TextView) dialog.findViewById(R.id.tvSelectDeviceTextName);
        tvSelectDeviceTextName.setText(R.string.select_device_dialog_text);
        ListView lvDeviceLists = (ListView) dialog.findViewById(R.id.lvDeviceLists);
        lvDeviceLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row flips that Account's select status and redraws the list through
                // the adapter.
                if (list.get(position).isSelect_Status()) {
                    list.get(position).setSelect_Status(false);
                } else {
                    list.get(position).setSelect_Status(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The adapter reads list directly, so the toggles above show up once notifyDataSetChanged
        // is called.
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
                // Adds each device's gid and joins the nick names with 、, then cuts the trailing
                // separator. Nick names A and B give A、B; an empty list gives an empty string.
                ArrayList<String> deviceList = new ArrayList<String>();
                String nickName = "";
                for (int i=0;i<list.size();i++) {
                    deviceList.add(list.get(i).getGid());
                    nickName += list.get(i).getNickName()+"、";
                }
                if (nickName.length() > 0) {
                    nickName = nickName.substring(0,nickName.length()-1);
                }
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("plan_id",Plan_id);
                bundle.putString("price_id",Price_id);
                // price goes through StringUtils.formatDouble, while amount and quantity use plain
                // string conversion of Total and Quantity.
                bundle.putString("price",StringUtils.formatDouble(Price));
                bundle.putString("amount",Total+"");
                bundle.putString("quantity",Quantity+"");
                bundle.putStringArrayList("device_ids",deviceList);
                bundle.putString("nickName",nickName);
                SelnevikCloudOrderFragment orderFragment = new SelnevikCloudOrderFragment();
                orderFragment.setArguments(bundle);
                // Replaces content_frame with the order screen and puts this transaction on the
                // back stack, so Back returns to this screen.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame,orderFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

    }

    /**
     * Recomputes Total and, only if the view is bound, shows it and swaps the minus icon:
     * selnevik_reduce01 above 1, selnevik_reduce02 at 1, where it cannot go lower.
     */
    private void setTotalPrice(Double Price,int Quantity) {
        // Example: Price 10.0 and Quantity 3 give Total 30.0. The text and icon are updated only
        // while the views are bound; the icon is selnevik_reduce01 above 1 and selnevik_reduce02
        // at 1.
        Total = Price * Quantity;
        if (tvTotal !=null && ivReduce !=null){
            tvTotal.setText("$" + StringUtils.formatDouble(Total));
            if (Quantity > 1) {
                ivReduce.setImageResource(R.drawable.selnevik_reduce01);
            } else {
                ivReduce.setImageResource(R.drawable.selnevik_reduce02);
            }
        }
    }

    /**
     * Restyles all three rows, stores the given id as Price_id and recomputes Total with the Price
     * the caller already set, so callers must update Price before calling.
     */
    private void setType(String AnnuallyColor, String QuarterlyColor, String MonthlyColor, int annuallyBackground, int monthlyBackground, int quarterlyBackground, String price_id) {
        tvAnnually.setTextColor(Color.parseColor(AnnuallyColor));
        tvAnnuallyCost.setTextColor(Color.parseColor(AnnuallyColor));
        tvMonthly.setTextColor(Color.parseColor(MonthlyColor));
        tvMonthlyCost.setTextColor(Color.parseColor(MonthlyColor));
        tvQuarterly.setTextColor(Color.parseColor(QuarterlyColor));
        tvQuarterlyCost.setTextColor(Color.parseColor(QuarterlyColor));
        rlAnnually.setBackgroundResource(annuallyBackground);
        rlMonthly.setBackgroundResource(monthlyBackground);
        rlQuarterly.setBackgroundResource(quarterlyBackground);
        Price_id = price_id;
        setTotalPrice(Price,Quantity);
    }

    @Override
    public void onPremiumPlanPrice(String premiunID) {
        PremiumID = premiunID;
        getSelnevikCloudPlanPrice();
    }

    /**
     * Draws one row per entry in list; the row id is just the position.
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
            // Reuses a recycled row and its cached child views when one is passed in, inflating
            // and tagging a new row only when convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.purchase_premium_dialog_listview_item, null);
                holder.tvDeviceNameItem = (TextView) convertView.findViewById(R.id.tvDeviceNameItem);
                holder.tvDueDateItem = (TextView) convertView.findViewById(R.id.tvDueDateItem);
                holder.ivDeviceImgItem = (ImageView) convertView.findViewById(R.id.ivDeviceImgItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Account account = list.get(position);
            holder.tvDeviceNameItem.setText(account.getNickName());
            // Every entry in list passed the DB20 check in onCreate, so each row gets this icon.
            if (SystemUtility.isDB20Device(account.getGid())){//DB20图标
                holder.ivDeviceImgItem.setImageResource(R.drawable.selnevik_db20_icon);
            }
            // The due date is computed from the current time each time a row is bound, one year
            // ahead for the yearly period and one month ahead otherwise.
            if (isDateStatus){//VIP时长：当前应该显示1年
                holder.tvDueDateItem.setText("Due date: " + DateUtils.getYearAfter(new Date(System.currentTimeMillis())));
            }else {//VIP时长：当前显示1月数据
                holder.tvDueDateItem.setText("Due date: " + DateUtils.getMonthAfter(new Date(System.currentTimeMillis())));
            }
            return convertView;
        }

        /**
         * Caches a row's three child views in its tag so getView does not look them up again.
         */
        class ViewHolder {
            private TextView tvDeviceNameItem;
            private TextView tvDueDateItem;
            private ImageView ivDeviceImgItem;
        }
    }
}
