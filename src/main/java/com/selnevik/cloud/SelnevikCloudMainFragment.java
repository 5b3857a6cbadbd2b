/*
 * Shows the user's cloud devices grouped by plan and lets devices without a plan be put on a free
 * plan. When the activity is created, plan names are fetched into the memory cache, then the
 * device list is fetched; dealResponse filters that list and regroups it into Free, Basic, Premium
 * and shared sections with header rows for the shared list adapter. If some devices lack a plan, a
 * prompt dialog leads to a multi-select dialog. The chosen devices then go through a price
 * request, a zero-amount order and a schedule-activation call, whose success re-fetches the list.
 * The section lists are shared state that isListShowHide reads to pick the list or empty layout
 * and to set the Renew button.
 */
package com.selnevik.cloud;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.cloud.adapter.SelnevikCloudMainDeviceListAdapter;
import com.selnevik.cloud.bean.SelnevikCloudDeviceListBean;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.SelnevikCloudMainDeviceListUpdate;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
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

public class SelnevikCloudMainFragment extends SelnevikBaseFragment {
    /**
     * Root view from onCreateView, kept so dealResponse can look up btnRenew again after
     * ButterKnife has cleared the bound fields.
     */
    private View view;
    @BindView(R.id.lvDeviceList)
    ListView lvDeviceList;
    @BindView(R.id.llYesEquipment)
    LinearLayout llYesEquipment;
    @BindView(R.id.llNoEquipment)
    LinearLayout llNoEquipment;
    @BindView(R.id.tvSCNoEquipmentNavigation)
    TextView tvSCNoEquipmentNavigation;
    @BindView(R.id.btnRenew)
    Button btnRenew;
    private ImageView actionRightImage;
    /**
     * Set in onCreateView and released in onDestroyView; the bound view fields above are only
     * valid in between.
     */
    Unbinder unbinder;
    private AlertDialog alertDialog;

    /**
     * Holds the raw server list first, and after dealResponse the display list of header rows and
     * devices. The adapter gets this same list object, so changes show up after
     * notifyDataSetChanged.
     */
    private List<SelnevikCloudDeviceListBean.DeviceListBean> DeviceList = new ArrayList<>();
    private List<SelnevikCloudDeviceListBean.DeviceListBean> FreeDeviceList = new ArrayList<>();
    private List<SelnevikCloudDeviceListBean.DeviceListBean> BasicDeviceList = new ArrayList<>();
    private List<SelnevikCloudDeviceListBean.DeviceListBean> PremiumDeviceList = new ArrayList<>();
    private List<SelnevikCloudDeviceListBean.DeviceListBean> SharedDeviceList = new ArrayList<>();
    /**
     * Devices with no plan whose auth is not "advance". The purchase dialog adapter reads this
     * list and the selection loop changes its entries' select status.
     */
    private List<SelnevikCloudDeviceListBean.DeviceListBean> NoPlanList = new ArrayList<>();
    private SelnevikCloudMainDeviceListAdapter DeviceListAdapter;
    private AlertDialog dialog;
    private PurchaseBasicDialogAdapter SelectAdapter;
    /**
     * Plan ids collected from the order response and sent to the schedule-activation request.
     */
    private ArrayList<Integer> active_plan = new ArrayList<>();

    private static MainApplication mApp;
    private AccountManager acMger;
    private List<Account> AccountDeviceList;
    private String Plan_id;
    private String price;
    private String token;
    private String price_id;
    /**
     * Value of "cloud_switch" from the last device-list response, passed to the adapter before the
     * list is rebuilt.
     */
    private int cloud_switch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so update events reach the fragment for
        // its whole lifetime, not only while its view exists.
        EventBusFactory.getInstance().register(this);
        acMger = MainApplication.AccountManager;
        // Local account records; dealResponse copies each one's online flag onto the cloud device
        // whose ID equals the account gid.
        AccountDeviceList = acMger.getAccountList();
        mApp = MainApplication.getInstance();
        // Cloud token read once per fragment instance; every request below sends this value.
        token = mApp.getMemoryCache()
                .getCloud("token");

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading indicator shown here is closed in the device-list success handler, which
        // runs only after the plan list request has succeeded.
        SelnevikDialog.showUploading.selnevik_cloud_show();
        getSelnevikCloudPlanList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters from a container are not applied to the
        // root view.
        view = inflater.inflate(R.layout.selnevik_cloud_main_fragment, null);
        unbinder = ButterKnife.bind(this, view);

        initActionTitle();
        hideMainBottom();
        // Must run after the bind call, because it sets the adapter on the bound lvDeviceList.
        initAdapter();

        return view;
    }

    private void initAdapter() {
        // The adapter gets the DeviceList field itself, so rebuilding that list in dealResponse
        // needs no new adapter.
        DeviceListAdapter = new SelnevikCloudMainDeviceListAdapter(DeviceList, getActivity());
        lvDeviceList.setAdapter(DeviceListAdapter);

        lvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转
                int planType = DeviceList.get(position).getPlanType();
                // Types 1–4 are section headers and 6 is the footer row built in dealResponse, so
                // a click on them does nothing. Type 5 (shared devices) and plan-owning devices
                // take the else branch.
                if (planType == 1 || planType == 2 || planType == 3 || planType == 4 || planType == 6) {

                } else {
                    // Possible for a shared device: a device with no plan but auth "advance" skips
                    // NoPlanList and ends up in the shared section.
                    if (DeviceList.get(position).getPlan() == null) {
                        ToastUtil.showToast("This device doesn't have a plan");
                    } else {
                        // Turns the plan's service-plan id into a name from the cache filled by
                        // getSelnevikCloudPlanList, for the detail screen.
                        String planName = mApp.getMemoryCache().getPlanInfo(DeviceList.get(position).getPlan().getBs_service_plan_id());
                        mApp.getMemoryCache()
                                .set("DeviceId", DeviceList.get(position).getDeviceID());
                        SelnevikCloudDeviceDetailFragment deviceDetailFragment = new SelnevikCloudDeviceDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceName", DeviceList.get(position).getDeviceAlias());
                        bundle.putInt("PlanType", DeviceList.get(position).getPlanType());
                        bundle.putString("Auth", DeviceList.get(position).getAuth());
                        bundle.putString("devicePlan", planName);
                        bundle.putString("deviceID", DeviceList.get(position).getDeviceID());
                        // Due time of the plan, formatted as year-month-day and prefixed with a
                        // label, e.g. "Due Date:2020-01-31".
                        String DueDate = "Due Date:" + DateUtils.getFormatedDateTime(DeviceList.get(position).getPlan().getDue_time(), "yyyy-MM-dd");
                        bundle.putString("DueDate", DueDate);
                        deviceDetailFragment.setArguments(bundle);
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, deviceDetailFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        // Put on the back stack so Back returns to this list instead of leaving
                        // the screen.
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // isListShowHide runs on each resume to restore the list or empty layout. Before any
        // response DeviceList is empty, so the empty layout shows.
        setTouchModeAboveNone();
        isListShowHide();
        hideMainBottom();
    }

    private void initActionTitle() {
        setActionTitle();
        // These toolbar views belong to the host activity, not to this fragment's layout.
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        // Replaced by the anonymous listener set below, since a view holds only one click
        // listener.
        actionBack.setOnClickListener(this);
        TextView actionTitleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionTitleName.setText(this.getResources().getString(R.string.selnevik_cloud));
        actionTitleName.setTextColor(getResources().getColor(R.color.white));
        actionTitleName.setVisibility(View.VISIBLE);
        RelativeLayout rltToolBar = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        rltToolBar.setBackgroundResource(R.color.h4_main_live_bg);

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Shown here and hidden again in onBack.
        actionRightImage = (ImageView) getActivity().findViewById(R.id.action_right_right_image);
        actionRightImage.setImageResource(R.drawable.selnevik_prompt);
        actionRightImage.setVisibility(View.VISIBLE);
        actionRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelnevikCloudPackageFragment packageFragment = new SelnevikCloudPackageFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                // Tells the package screen it was opened from this main screen.
                bundle.putString("From", "SCMain");
                packageFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, packageFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    /**
     * Lists NoPlanList in the multi-select purchase dialog. Rows are recycled through ViewHolder
     * tags, and each row's check icon follows the device's select status.
     */
    private class PurchaseBasicDialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return NoPlanList.size();
        }

        @Override
        public Object getItem(int position) {
            return NoPlanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.purchase_basic_dialog_listview_item, null);
                holder.tvDeviceNameItem = (TextView) convertView.findViewById(R.id.tvDeviceNameItem);
                holder.tvDueDateItem = (TextView) convertView.findViewById(R.id.tvDueDateItem);
                holder.ivCheckedState = (ImageView) convertView.findViewById(R.id.ivCheckedState);
                holder.ivDeviceImgItem = (ImageView) convertView.findViewById(R.id.ivDeviceImgItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SelnevikCloudDeviceListBean.DeviceListBean deviceListBean = NoPlanList.get(position);
            // The name is set only when the alias is non-empty or the device is a DB20 device.
            // dealResponse already removed every non-DB20 device, so entries here pass the DB20
            // check.
            if (deviceListBean.getDeviceAlias().length() == 0 || deviceListBean.getDeviceAlias().equals("")) {
                if (SystemUtility.isDB20Device(deviceListBean.getDeviceID())) {
                    holder.tvDeviceNameItem.setText(getResources().getString(R.string.db20_name));
                }
            } else {
                holder.tvDeviceNameItem.setText(deviceListBean.getDeviceAlias());
            }

            // 设置设备图标
            if (SystemUtility.isDB20Device(deviceListBean.getDeviceID())) {
                holder.ivDeviceImgItem.setImageResource(R.drawable.selnevik_db20_icon);
            }

            // 设备已（多）选中的图标 设置为选中状态
            if (deviceListBean.isSelect_Status()) {
                holder.ivCheckedState.setImageResource(R.drawable.selnevik_complete_blue);
            } else {
                holder.ivCheckedState.setImageResource(R.drawable.selnevik_);
            }

            // The due-date text is hidden because these devices have no plan.
            holder.tvDueDateItem.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            private TextView tvDeviceNameItem;
            private TextView tvDueDateItem;
            private ImageView ivCheckedState;
            private ImageView ivDeviceImgItem;
        }
    }

    /**
     * Any SelnevikCloudMainDeviceListUpdate triggers a full re-fetch and regroup, even while this
     * fragment's view is gone.
     */
    public void onEventMainThread(SelnevikCloudMainDeviceListUpdate e) {
        getSelnevikCloudDeviceList();
    }

    private void getSelnevikCloudDeviceList() {
        // Requests one page from cursor 0 with up to 1000 devices, newest id first, filtered by
        // the cached user email.
        String url = SystemUtility.getCloudDeviceList();
        String email = mApp.getMemoryCache()
                .getCloud("email");
        JSONObject jsonObject = new JSONObject();
        JSONObject Jsonvalues = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("cursor", 0);
            jsonObject.put("pageSize", 1000);
            jsonObject.put("sortNumber", "id");
            jsonObject.put("sortOrder", "DESC");
            Jsonvalues.put("userEmail", email);
            jsonObject.put("values", Jsonvalues);

            // Only the inner values object is logged, not the token.
            AsyncHttpClient.log.i("RequestDeviceList", Jsonvalues.toString());
            ByteArrayEntity entity = null;
            try {
                // UTF-8 is always supported, so the catch does not fire in practice and the entity
                // is set.
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    SelnevikDialog.showUploading.close();
                    try {
                        // If the response has no "cloud_switch", the exception is caught and the
                        // list is still parsed and grouped.
                        cloud_switch = response.getInt("cloud_switch");
                        DeviceListAdapter.UpdateSwitchStatus(cloud_switch);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Cleared before parsing so the new server list fully replaces the previous
                    // display rows, including old header beans.
                    DeviceList.clear();
                    Gson gson = new Gson();
                    SelnevikCloudDeviceListBean selnevikCloudDeviceListBean = gson.fromJson(response.toString(), SelnevikCloudDeviceListBean.class);
                    DeviceList.addAll(selnevikCloudDeviceListBean.getDeviceList());
                    dealResponse();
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
     * Rebuilds DeviceList into display rows. Steps run in this order: drop non-DB20 devices, copy
     * online flags, move no-plan devices, move non-admin (shared) devices, then bucket the rest by
     * plan name. Example: 2 Free, 1 Basic and 1 shared device give [header 1, Free, Free, header
     * 2, Basic, header 4, shared(type 5), footer 6], 8 rows.
     */
    private void dealResponse() {
        NoPlanList.clear();
        FreeDeviceList.clear();
        BasicDeviceList.clear();
        PremiumDeviceList.clear();
        SharedDeviceList.clear();

        // Walks backwards so that removing index i does not shift the indices still to be visited.
        for (int i = DeviceList.size() - 1; i >= 0; i--) {
            if (!SystemUtility.isDB20Device(DeviceList.get(i).getDeviceID())) {
                DeviceList.remove(i);
            }
        }

        //add online status
        for (int i = 0; i < DeviceList.size(); i++) {
            // Inner loop stops at the first account whose gid matches. Devices with no matching
            // account keep their parsed online value.
            for (int j = 0; j < AccountDeviceList.size(); j++) {
                if (DeviceList.get(i).getDeviceID().equals(AccountDeviceList.get(j).getGid())) {
                    DeviceList.get(i).setOnline(AccountDeviceList.get(j).getOnline());
                    break;
                }
            }
        }

        //1.获取没有计划和时间的设备
        for (int i = DeviceList.size() - 1; i >= 0; i--) {
            // A device with no plan and auth "advance" stays in the list here; the next step then
            // moves it to the shared list, as its auth is not "admin".
            if (DeviceList.get(i).getPlan() == null && !DeviceList.get(i).getAuth().equals("advance")) {
                NoPlanList.add(DeviceList.get(i));
                DeviceList.remove(i);
            }
        }

        //2.获取共享设备
        for (int i = DeviceList.size() - 1; i >= 0; i--) {
            // After this step only "admin" devices remain. Each of them has a plan, because a
            // null-plan device was either moved in step 1 or had auth "advance" and was moved
            // here, so getPlan() below is non-null.
            if (!DeviceList.get(i).getAuth().equals("admin")) {
                SharedDeviceList.add(DeviceList.get(i));
                DeviceList.remove(i);
            }
        }

        //3.获取自己的设备
        for (int i = 0; i < DeviceList.size(); i++) {
            String planName = mApp.getMemoryCache().getPlanInfo(DeviceList.get(i).getPlan().getBs_service_plan_id());
            // Admin devices whose plan name is none of the three cases go into no bucket, and the
            // clear below drops them from the display.
            switch (planName) {
                case "Free":
                    FreeDeviceList.add(DeviceList.get(i));
                    break;
                case "Basic":
                    BasicDeviceList.add(DeviceList.get(i));
                    break;
                case "Premium":
                    PremiumDeviceList.add(DeviceList.get(i));
                    break;
            }
        }

        DeviceList.clear();
        //整理最终DeviceList 列表
        if (FreeDeviceList.size() > 0) {
            // Runs size + 1 times: index 0 adds a header bean of type 1, and index i adds bucket
            // item i - 1. The blocks below use the same pattern with types 2, 3 and 4.
            for (int i = 0; i < FreeDeviceList.size() + 1; i++) {
                if (i == 0) {
                    SelnevikCloudDeviceListBean.DeviceListBean bean = new SelnevikCloudDeviceListBean.DeviceListBean();
                    bean.setPlanType(1);
                    DeviceList.add(bean);
                } else {
                    DeviceList.add(FreeDeviceList.get(i - 1));
                }
            }
        }
        if (BasicDeviceList.size() > 0) {
            for (int i = 0; i < BasicDeviceList.size() + 1; i++) {
                if (i == 0) {
                    SelnevikCloudDeviceListBean.DeviceListBean bean = new SelnevikCloudDeviceListBean.DeviceListBean();
                    bean.setPlanType(2);
                    DeviceList.add(bean);
                } else {
                    DeviceList.add(BasicDeviceList.get(i - 1));
                }
            }
        }
        if (PremiumDeviceList.size() > 0) {
            for (int i = 0; i < PremiumDeviceList.size() + 1; i++) {
                if (i == 0) {
                    SelnevikCloudDeviceListBean.DeviceListBean bean = new SelnevikCloudDeviceListBean.DeviceListBean();
                    bean.setPlanType(3);
                    DeviceList.add(bean);
                } else {
                    DeviceList.add(PremiumDeviceList.get(i - 1));
                }
            }
        }
        if (SharedDeviceList.size() > 0) {
            for (int i = 0; i < SharedDeviceList.size() + 1; i++) {
                if (i == 0) {
                    SelnevikCloudDeviceListBean.DeviceListBean bean = new SelnevikCloudDeviceListBean.DeviceListBean();
                    bean.setPlanType(4);
                    DeviceList.add(bean);
                } else {
                    // Shared devices are re-typed to 5 so the click handler opens their details
                    // and the adapter can tell them apart from the header types.
                    SharedDeviceList.get(i - 1).setPlanType(5);
                    DeviceList.add(SharedDeviceList.get(i - 1));
                }
            }
        }
        // A type-6 row is always added last, so DeviceList is never empty after this method, even
        // when the server returned no devices.
        SelnevikCloudDeviceListBean.DeviceListBean bean = new SelnevikCloudDeviceListBean.DeviceListBean();
        bean.setPlanType(6);
        DeviceList.add(bean);

        // After onDestroyView unbinds, ButterKnife has nulled the field; an event can still
        // trigger this method then, so the button is looked up again in the retained root view.
        if (btnRenew == null) {
            btnRenew = (Button) view.findViewById(R.id.btnRenew);
        }

        // Same visibility rule as isListShowHide: the button shows when the user owns at least one
        // device in a Free, Basic or Premium bucket.
        if (FreeDeviceList.size() == 0 && BasicDeviceList.size() == 0 && PremiumDeviceList.size() == 0) {
            btnRenew.setVisibility(View.GONE);
        } else {
            btnRenew.setVisibility(View.VISIBLE);
        }

        //4.判断是否弹出 查看未购买计划的设备
        if (NoPlanList.size() != 0) {
            llYesEquipment.setVisibility(View.GONE);
            llNoEquipment.setVisibility(View.VISIBLE);
            ShowCallCustomerService();
        } else {
            isListShowHide();
        }

    }

    /**
     * First prompt about devices without a plan. "Later" restores the list layout, and "Now" opens
     * the multi-select dialog. Touching outside does not close it, so one of the two buttons must
     * be used.
     */
    private void ShowCallCustomerService() {
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        // The custom layout is set on the window after show(), so it replaces the dialog's default
        // content, and the view lookups below search that layout.
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.sc_customer_service_dialog);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView tvDialogTitle = (TextView) alertDialog.findViewById(R.id.tvDialogTitle);
        TextView tvDialogContent = (TextView) alertDialog.findViewById(R.id.tvDialogContent);
        TextView btnNo = (TextView) alertDialog.findViewById(R.id.btnNo);
        TextView btnYes = (TextView) alertDialog.findViewById(R.id.btnYes);
        btnNo.setText(getResources().getString(R.string.later));
        btnYes.setText(getResources().getString(R.string.now));
        tvDialogTitle.setText(getResources().getString(R.string.important_note));
        TextPaint paint = tvDialogTitle.getPaint();
        paint.setFakeBoldText(true);
        TextPaint btnYesPaint = btnYes.getPaint();
        btnYesPaint.setFakeBoldText(true);
        tvDialogContent.setText(getResources().getString(R.string.note_content));

        alertDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                isListShowHide();
            }
        });

        alertDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The multi-select dialog is opened before this prompt is dismissed. Both are
                // stored in separate fields, so neither reference is overwritten.
                showMultiChoiceDialog();
                alertDialog.dismiss();

            }
        });
    }

    /**
     * Lets the user pick devices from NoPlanList. Continue sends the selected device IDs to the
     * price request, and Later closes the dialog and restores the list layout.
     */
    private void showMultiChoiceDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.sc_purchase_basic_dialog);
        dialog.setCanceledOnTouchOutside(false);

        ListView lvDeviceLists = (ListView) dialog.findViewById(R.id.lvDeviceLists);
        TextView tvSelectDeviceTextName = (TextView) dialog.findViewById(R.id.tvSelectDeviceTextName);
        tvSelectDeviceTextName.setText(getResources().getString(R.string.select_device_s));
        tvSelectDeviceTextName.getPaint().setFakeBoldText(true);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.later));

        lvDeviceLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a row toggles the device's select status, and the adapter refresh
                // redraws its check icon.
                if (NoPlanList.get(position).isSelect_Status()) {
                    NoPlanList.get(position).setSelect_Status(false);
                } else {
                    NoPlanList.get(position).setSelect_Status(true);
                }

                SelectAdapter.notifyDataSetChanged();
            }
        });

        // Created after the click listener is attached but before any row can be clicked, so the
        // listener's reference to SelectAdapter is set when it runs.
        SelectAdapter = new PurchaseBasicDialogAdapter();
        lvDeviceLists.setAdapter(SelectAdapter);

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isListShowHide();
            }
        });

        dialog.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> deviceList = new ArrayList<>();
                String nickName = "";
                // Collects the IDs of every selected device in NoPlanList order. These IDs go into
                // the order's device_ids.
                for (int i = 0; i < NoPlanList.size(); i++) {
                    if (NoPlanList.get(i).isSelect_Status()) {
                        deviceList.add(NoPlanList.get(i).getDeviceID());
                        nickName = nickName + NoPlanList.get(i).getDeviceAlias() + "、";
                    }
                }
                // With nothing selected the dialog stays open and a toast asks for a choice.
                if (deviceList.size() == 0) {
                    ToastUtil.showToast("Please select the device to purchase the package");
                } else {
                    nickName.substring(0, nickName.length() - 1);
                    dialog.dismiss();
                    getSelnevikCloudPlanPrice(deviceList);
                }
            }
        });
    }

    /**
     * Fetches plan prices and then calls buyFreePlay with the selected device IDs. A failed
     * request ends the flow there.
     */
    private void getSelnevikCloudPlanPrice(final ArrayList deviceList) {
        String PlanPriceURL = SystemUtility.getSelnevikCloudPlanPriceURL();
        AsyncHttpClient.log.i("PlanPriceURL", PlanPriceURL.toString());
        JSONObject jsonObject = new JSONObject();
        JSONObject Jsonvalues = new JSONObject();

        try {
            jsonObject.put("token", token);
            Jsonvalues.put("bs_service_plan_id", 15);
            jsonObject.put("data", Jsonvalues);

            AsyncHttpClient.log.i("PlanPriceURL", Jsonvalues.toString());
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(MainApplication.mApp, PlanPriceURL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    AsyncHttpClient.log.i("PlanPrice", response.toString());
                    // price and Plan_id are overwritten on each element, so they hold the last
                    // element's values. price_id is taken only from the element named "Free".
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = (JSONObject) response.get(i);
                            String name = jsonObject.getString("name");
                            price = jsonObject.getString("price");
                            Plan_id = jsonObject.getString("bs_service_plan_id");
                            if ("Free".equals(name)) {
                                price_id = jsonObject.getString("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Called after the loop even if every element failed to parse. Plan_id and
                    // price_id then keep whatever values they already had.
                    buyFreePlay(deviceList);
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
     * Places an order with amount "0" and quantity "0" for the given device IDs, using the cached
     * user id and payment method. The plan ids returned in the response are then sent to schedule
     * activation.
     */
    private void buyFreePlay(ArrayList deviceList) {
        SelnevikDialog.showUploading.selnevik_cloud_show();
        String payURL = SystemUtility.getSelnevikCloudPayURL();
        String id = mApp.getMemoryCache()
                .getCloud("id");
        String payment_method = mApp.getMemoryCache()
                .getCloud("payment_method");
        JSONObject jsonObject = new JSONObject();
        JSONObject Jsonvalues = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("token", token);
            jsonObject.put("order", Jsonvalues);
            // The cached "id" value must be numeric for parseInt to succeed.
            Jsonvalues.put("user_id", Integer.parseInt(id));
            Jsonvalues.put("plan_id", Plan_id);
            Jsonvalues.put("amount", "0");
            for (int i = 0; i < deviceList.size(); i++) {
                // Each selected device ID becomes one element of the device_ids array.
                jsonArray.put(deviceList.get(i));
            }
            Jsonvalues.put("device_ids", jsonArray);
            Jsonvalues.put("price_id", price_id);
            Jsonvalues.put("quantity", "0");
            Jsonvalues.put("payment", payment_method);
            Jsonvalues.put("type", 2);
            ByteArrayEntity entity = null;
            AsyncHttpClient.log.i("SelnevikCloudPay-----Request", Jsonvalues.toString());
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(MainApplication.mApp, payURL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The loading indicator is closed on both success and failure of the order
                    // request.
                    SelnevikDialog.showUploading.close();
                    AsyncHttpClient.log.i("SelnevikCloudPay-----Response", response.toString());
                    try {
                        // Without a "data" object nothing is activated and the list is not
                        // refreshed.
                        if (!response.has("data")) {
                            return;
                        }
                        JSONObject data = response.getJSONObject("data");

                        if (data.has("planList")) {
                            JSONArray newPlanList = data.getJSONArray("planList");

                            for (int i = 0; i < newPlanList.length(); i++) {
                                JSONObject object = (JSONObject) newPlanList.get(i);
                                // Each planList entry's "id" is added to active_plan and later
                                // sent as one of the active_plan_ids.
                                int id = object.getInt("id");
                                active_plan.add(id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Activation is requested only when at least one plan id has been collected.
                    if (active_plan.size() > 0) {
                        getSelnevikCloudScheduleActive(active_plan);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SelnevikDialog.showUploading.close();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the parameter name, the list holds plan ids, which are sent as active_plan_ids. A
     * response with status 200 re-fetches and regroups the device list so the newly activated
     * devices move out of NoPlanList.
     */
    private void getSelnevikCloudScheduleActive(ArrayList deviceList) {
        String ScheduleActiveURL = SystemUtility.getSelnevikCloudScheduleActiveURL();
        AsyncHttpClient.log.i("ScheduleActiveURL", ScheduleActiveURL.toString());
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("token", token);
            for (int i = 0; i < deviceList.size(); i++) {
                jsonArray.put(deviceList.get(i));
            }
            jsonObject.put("active_plan_ids", jsonArray);
            AsyncHttpClient.log.i("ScheduleActive", jsonArray.toString());
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(MainApplication.mApp, ScheduleActiveURL, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // The raw body is parsed by hand, because this handler gets bytes instead of a
                    // parsed JSON object.
                    String response = new String(bytes);
                    AsyncHttpClient.log.i("ScheduleActive", response.toString());
                    try {
                        JSONObject object = new JSONObject(response);
                        // A body without "status", or with another status value, gives no refresh
                        // and no toast.
                        if (object.has("status") && object.getInt("status") == 200) {
                            getSelnevikCloudDeviceList();
                            ToastUtil.showToast("Activate the package successfully");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to the logout URL and only logs the response; no local account or cache state is
     * changed here.
     */
    private void SelnevikCloudLogOut() {
        String url = SystemUtility.getSelnevikCloudLogoutURL();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                AsyncHttpClient.log.i("SelnevikCloud", response.toString());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Sets the Renew button and chooses between the list and empty layouts from the current
     * buckets and DeviceList. Example: with only Free devices the button reads "Upgrade"; with any
     * Basic or Premium device it reads "Renew".
     */
    private void isListShowHide() {
        if (FreeDeviceList.size() == 0 && BasicDeviceList.size() == 0 && PremiumDeviceList.size() == 0) {
            btnRenew.setVisibility(View.GONE);
        } else {
            btnRenew.setVisibility(View.VISIBLE);
        }

        if (BasicDeviceList.size() == 0 && PremiumDeviceList.size() == 0) {
            btnRenew.setText("Upgrade");
        } else {
            btnRenew.setText("Renew");
        }

        // Checked after the button calls, so the button is updated even when the layout fields are
        // null after unbinding. The layout switch is skipped in that case.
        if (llYesEquipment == null || llNoEquipment == null) {
            return;
        }

        // After any dealResponse, DeviceList holds at least the footer row, so the empty layout
        // shows only before the first successful device response.
        if (DeviceList.size() > 0) {
            llYesEquipment.setVisibility(View.VISIBLE);
            llNoEquipment.setVisibility(View.GONE);
            DeviceListAdapter.notifyDataSetChanged();
        } else {
            llYesEquipment.setVisibility(View.GONE);
            llNoEquipment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBack() {
        showToggle();
        actionRightImage.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. dealResponse and isListShowHide can still run from events after
        // this point, which is why they look up or null-check views.
        unbinder.unbind();
    }

    /**
     * First request in the load chain. It caches the plan names and then starts the device-list
     * request, so the names are in the cache before dealResponse looks them up.
     */
    private void getSelnevikCloudPlanList() {
        String planListURL = SystemUtility.getSelnevikCloudPlanListURL();
        JSONObject jsonObject = new JSONObject();
        try {
            // Asks for page 1 with 10 rows.
            jsonObject.put("pageNumber", "1");
            jsonObject.put("pageSize", "10");
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(MainApplication.mApp, planListURL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    AsyncHttpClient.log.i("PlanList", response.toString());

                    try {
                        JSONArray rows = response.getJSONArray("rows");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            String name = row.getString("name");
                            int id = row.getInt("id");
                            // Only the names Free, Basic and Premium are cached, under "PlanInfo"
                            // + id. For example, row id 3 named Basic stores "Basic" under
                            // "PlanInfo3"; rows with other names are not stored.
                            if ("Free".equals(name)) {
                                mApp.getMemoryCache().set("PlanInfo" + id, name);
                            } else if ("Basic".equals(name)) {
                                mApp.getMemoryCache().set("PlanInfo" + id, name);
                            } else if ("Premium".equals(name)) {
                                mApp.getMemoryCache().set("PlanInfo" + id, name);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called even when "rows" is missing or fails to parse, so the device list
                    // still loads.
                    getSelnevikCloudDeviceList();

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

    @OnClick(R.id.btnRenew)
    public void onViewClicked() {
        SelnevikCloudPurchaseFragment purchaseFragment = new SelnevikCloudPurchaseFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, purchaseFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }
}
