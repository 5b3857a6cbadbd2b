/*
 * Feeds a ListView on the cloud main screen, where each entry's plan type selects the row layout.
 * Types 1 to 3 show a plan card, 4 shows the shared-devices label, 6 shows the master
 * cloud-recording switch, and any other type shows a device row. Toggling the switch posts one
 * state for every plan-type-0 entry to the upload-switch endpoint; turning it off first asks for
 * confirmation in a dialog. The cloud_switch value set through UpdateSwitchStatus decides the
 * switch position when its row is drawn. The ignoreSwitchChange flag lets that drawing move the
 * switch without sending a request.
 */
package com.selnevik.cloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.cloud.bean.SelnevikCloudDeviceListBean;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelnevikCloudMainDeviceListAdapter extends BaseAdapter {
    private List<SelnevikCloudDeviceListBean.DeviceListBean> list = null;
    private Context context;
    /**
     * Last known master switch state: 0 means off and any other value means on. It is read only
     * when a type-6 row is drawn.
     */
    private int cloud_switch;
    /**
     * True only while setSwitchCheckedSilently runs, so the switch listener skips the request for
     * changes made by code.
     */
    private boolean ignoreSwitchChange;

    public SelnevikCloudMainDeviceListAdapter(List<SelnevikCloudDeviceListBean.DeviceListBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Stores the state only; the type-6 row shows it the next time getView draws that row.
     */
    public void UpdateSwitchStatus(int cloud_switch) {
        this.cloud_switch = cloud_switch;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the bean; callers that need the data read the list
        // directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Child views are looked up once per inflated row and cached in a tag holder that recycled
        // rows reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.selnevik_cloud_main_list_item, null);
            holder.ivDeviceImg = (ImageView) view.findViewById(R.id.ivDeviceImg);
            holder.tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
            holder.tvDeviceIsOnline = (TextView) view.findViewById(R.id.tvDeviceIsOnline);
            holder.rlDeviceView = (RelativeLayout) view.findViewById(R.id.rlDeviceView);
            holder.rlPlanView = (RelativeLayout) view.findViewById(R.id.rlPlanView);
            holder.rlSelnevikCloud = (RelativeLayout) view.findViewById(R.id.rlSelnevikCloud);
            holder.tvDueDate = (TextView) view.findViewById(R.id.tvDueDate);
            holder.tvSharedDevicesView = (TextView) view.findViewById(R.id.tvSharedDevicesView);
            holder.llSwitchButton = (LinearLayout) view.findViewById(R.id.llSwitchButton);
            holder.cloudRecordingSwitchBtn = (SwitchButton) view.findViewById(R.id.cloudRecordingSwitchBtn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The listener is set again on every bind so it acts on this holder's switch. It is
        // attached before the silent set in the type-6 case, and the flag keeps that set from
        // sending a request.
        holder.cloudRecordingSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreSwitchChange) {
                    return;
                }
                // Turning on posts at once; turning off goes through the confirmation dialog
                // first.
                if (isChecked) {
                    setSelnevikCloudVideoUploadSwitch(1, holder.cloudRecordingSwitchBtn);
                } else {
                    setVideoUploadSwitchOffDialog(holder.cloudRecordingSwitchBtn);
                }
            }
        });

        SelnevikCloudDeviceListBean.DeviceListBean bean = list.get(i);

        int PlanType = bean.getPlanType();

        switch (PlanType) {
            case 1:
                holder.rlPlanView.setVisibility(View.VISIBLE);
                holder.rlSelnevikCloud.setBackgroundResource(R.drawable.selnevik_free);
                holder.rlDeviceView.setVisibility(View.GONE);
                holder.tvSharedDevicesView.setVisibility(View.GONE);
                // The plan card's due date comes from the plan of the next entry (i + 1), so a
                // plan row expects a following entry that has a plan.
                holder.tvDueDate.setText("Due Date:" + DateUtils.getFormatedDateTime(list.get(i + 1).getPlan().getDue_time(), "yyyy-MM-dd"));
                holder.tvDueDate.setVisibility(View.GONE);
                holder.llSwitchButton.setVisibility(View.GONE);
                break;

            case 2:
                holder.rlPlanView.setVisibility(View.VISIBLE);
                holder.rlSelnevikCloud.setBackgroundResource(R.drawable.selnevik_basic);
                holder.rlDeviceView.setVisibility(View.GONE);
                holder.tvSharedDevicesView.setVisibility(View.GONE);
                holder.tvDueDate.setText("Due Date:" + DateUtils.getFormatedDateTime(list.get(i + 1).getPlan().getDue_time(), "yyyy-MM-dd"));
                holder.llSwitchButton.setVisibility(View.GONE);
                break;

            case 3:
                holder.rlPlanView.setVisibility(View.VISIBLE);
                holder.rlSelnevikCloud.setBackgroundResource(R.drawable.selnevik_premium);
                holder.rlDeviceView.setVisibility(View.GONE);
                holder.tvSharedDevicesView.setVisibility(View.GONE);
                holder.tvDueDate.setText("Due Date:" + DateUtils.getFormatedDateTime(list.get(i + 1).getPlan().getDue_time(), "yyyy-MM-dd"));
                holder.llSwitchButton.setVisibility(View.GONE);
                break;

            case 4:
                holder.rlPlanView.setVisibility(View.GONE);
                holder.rlDeviceView.setVisibility(View.GONE);
                holder.tvSharedDevicesView.setVisibility(View.VISIBLE);
                holder.llSwitchButton.setVisibility(View.GONE);
                break;
            case 6: //云录像总开关
                holder.rlPlanView.setVisibility(View.GONE);
                holder.rlDeviceView.setVisibility(View.GONE);
                holder.tvSharedDevicesView.setVisibility(View.GONE);
                holder.llSwitchButton.setVisibility(View.VISIBLE);
                // cloud_switch 0 unchecks the switch and any other value, such as 1, checks it.
                // This is done silently, so drawing the row sends nothing.
                if (cloud_switch == 0) {
                    setSwitchCheckedSilently(holder.cloudRecordingSwitchBtn, false);
                } else {
                    setSwitchCheckedSilently(holder.cloudRecordingSwitchBtn, true);
                }
                break;
            // Any other plan type, including 0, which marks the devices sent in switch requests,
            // renders as a device row.
            default:
                holder.rlPlanView.setVisibility(View.GONE);
                holder.tvSharedDevicesView.setVisibility(View.GONE);
                holder.rlDeviceView.setVisibility(View.VISIBLE);
                // DB20 devices get a fixed name and icon; a non-empty alias then overrides that
                // name.
                if (SystemUtility.isDB20Device(bean.getDeviceID())) {
                    holder.tvDeviceName.setText(context.getString(R.string.db20_name));
                    holder.ivDeviceImg.setImageResource(R.drawable.selnevik_db20_icon);
                }
                if (bean.getDeviceAlias() != null && bean.getDeviceAlias().length() > 0) {
                    holder.tvDeviceName.setText(list.get(i).getDeviceAlias());
                }
                // Only online values 1 and 0 set the status text; other values leave the text as
                // it was.
                if (list.get(i).getOnline() == 1) {
                    holder.tvDeviceIsOnline.setText("Online");
                } else if (list.get(i).getOnline() == 0) {
                    holder.tvDeviceIsOnline.setText("Offline");
                }
                holder.llSwitchButton.setVisibility(View.GONE);
                break;

        }

        return view;
    }

    /**
     * Posts {"token", "device_ids", "cloud_switch"} with one shared state for all listed devices.
     * The switch is set to the requested state only when the reply's status field is 200.
     */
    private void setSelnevikCloudVideoUploadSwitch(final int SwitchState, final SwitchButton switchButton) {
        // The loading dialog is closed in both the success and failure callbacks.
        SelnevikDialog.showUploading.show();
        int i = 0;
        String switchURL = SystemUtility.getSelnevikCloudVideoUploadSwitchURL();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("token", MainApplication.getInstance().getMemoryCache().getCloud("token"));

            // Only plan-type-0 entries are sent; for example, plan types [3, 0, 4, 0, 6] put just
            // the ids at positions 1 and 3 into device_ids.
            for (; i < list.size(); i++) {
                if (list.get(i).getPlanType() == 0) {
                    jsonArray.put(list.get(i).getDeviceID());
                }
            }

            jsonObject.put("device_ids", jsonArray);
            jsonObject.put("cloud_switch", SwitchState);
            ByteArrayEntity entity = null;
            AsyncHttpClient.log.i("VideoUploadSwitch-----Request", "device_ids=" + jsonArray + ", cloud_switch=" + SwitchState);
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(MainApplication.mApp, switchURL, entity, "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            SelnevikDialog.showUploading.close();
                            AsyncHttpClient.log.i("VideoUploadSwitch-----Response", response.toString());
                            try {
                                // A reply without a status field throws a JSONException, which is
                                // only logged, and no toast is shown.
                                int status = response.getInt("status");
                                if (status == 200) {
                                    // This setChecked is not wrapped in setSwitchCheckedSilently,
                                    // so if it changes the state the listener runs again.
                                    if (SwitchState == 1) {
                                        switchButton.setChecked(true);
                                    } else {
                                        switchButton.setChecked(false);
                                    }
                                    ToastUtil.showToast(context.getString(R.string.cloud_switch_success));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            SelnevikDialog.showUploading.close();
                        }
                    }
            );


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The dialog is made non-cancelable, so only its two buttons close it; each one also decides
     * the switch state.
     */
    private void setVideoUploadSwitchOffDialog(final SwitchButton switchButton) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        // The custom layout replaces the window content after show(); the title, text and buttons
        // are then looked up in it by id.
        alertDialog.getWindow().setContentView(R.layout.sc_customer_service_dialog);
        alertDialog.setCancelable(false);
        TextView tvDialogTitle = (TextView) alertDialog.findViewById(R.id.tvDialogTitle);
        TextView tvDialogContent = (TextView) alertDialog.findViewById(R.id.tvDialogContent);
        TextView btnNo = (TextView) alertDialog.findViewById(R.id.btnNo);
        TextView btnYes = (TextView) alertDialog.findViewById(R.id.btnYes);
        btnNo.setText(context.getResources().getString(R.string.selnevik_cancle));
        btnYes.setText(context.getResources().getString(R.string.selnevik_yes));
        tvDialogTitle.setText(context.getResources().getString(R.string.selnevik_reminder));
        TextPaint paint = tvDialogTitle.getPaint();
        paint.setFakeBoldText(true);
        TextPaint btnYesPaint = btnYes.getPaint();
        btnYesPaint.setFakeBoldText(true);
        tvDialogContent.setText(context.getResources().getString(R.string.cloud_stop_video_upload));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Cancel puts the switch back on without firing the listener, which undoes the
                // user's toggle without a request.
                setSwitchCheckedSilently(switchButton, true);

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes sends cloud_switch 0 for all listed devices, then sets the switch off
                // directly, before the reply arrives.
                setSelnevikCloudVideoUploadSwitch(0, switchButton);
                switchButton.setChecked(false);
                alertDialog.dismiss();
            }
        });
    }


    /**
     * The finally block clears the flag even if setChecked throws, so later user toggles still
     * reach the listener.
     */
    private void setSwitchCheckedSilently(SwitchButton switchButton, boolean checked) {
        ignoreSwitchChange = true;
        try {
            switchButton.setChecked(checked);
        } finally {
            ignoreSwitchChange = false;
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView ivDeviceImg;
        TextView tvDeviceName;
        TextView tvDeviceIsOnline;
        RelativeLayout rlDeviceView;
        RelativeLayout rlPlanView;
        RelativeLayout rlSelnevikCloud;
        TextView tvDueDate;
        TextView tvSharedDevicesView;
        LinearLayout llSwitchButton;
        SwitchButton cloudRecordingSwitchBtn;
    }
}
