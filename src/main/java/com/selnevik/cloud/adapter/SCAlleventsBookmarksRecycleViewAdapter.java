/*
 * Shows a list of cloud alarm entries, each with a time, thumbnail, event label and colour,
 * comment count, bookmark icon and selection checkbox. A tap on a row goes to the adapter's own
 * onClick, which reads the row position stored in the view's tag and passes it to
 * OnItemClickListener. A checkbox change writes the selected flag back to the entry and reports it
 * to OnCheckBoxChangeListener. A tap on the bookmark icon posts a JSON toggle request. On status
 * 200 the entry and icon are updated, and the row may be removed. Any other status shows a dialog
 * that can open the purchase fragment through the FragmentManager. showCheckbox and hideCheckbox
 * only change a flag that is read at bind time, so the caller must refresh the rows to see the
 * change.
 */
package com.selnevik.cloud.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.cloud.SelnevikCloudPurchaseFragment;
import com.selnevik.cloud.bean.SelnevikCloudAlarmVideoListBean;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class SCAlleventsBookmarksRecycleViewAdapter extends RecyclerView.Adapter<SCAlleventsBookmarksRecycleViewAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The caller's list is used directly, and the adapter changes it: selected flags, bookmark
     * values and removed entries.
     */
    private List<SelnevikCloudAlarmVideoListBean> list;
    private Context context;
    /**
     * Used only to swap in the purchase fragment from the bookmark failure dialog.
     */
    private FragmentManager manager;
    /**
     * When this equals "admin", the bookmark icon is hidden on every video row.
     */
    private final String mAuth;

    public SCAlleventsBookmarksRecycleViewAdapter(List<SelnevikCloudAlarmVideoListBean> list, Context context, FragmentManager manager, String auth) {
        this.list = list;
        this.context = context;
        this.manager = manager;
        this.mAuth = auth;
    }

    //2.定义接口
    public interface OnItemClickListener {
        /**
         * The position passed here is the one stored as the item view's tag during the last bind.
         */
        public void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    //3.写一个公共的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private OnCheckBoxChangeListener mOnCheckBoxChangeListener;

    public void setOnCheckBoxChangeListener(OnCheckBoxChangeListener listener) {
        mOnCheckBoxChangeListener = listener;
    }

    public interface OnCheckBoxChangeListener {
        /**
         * The Boolean passed here is the checkbox's new checked state.
         */
        public void onCheckBoxChange(int position, Boolean ischeckend);
    }

    /**
     * Read in onBindViewHolder to show or hide each row's checkbox container.
     */
    private Boolean isShowCheck = false;

    @Override
    public void onClick(View view) {
        //4.判断监听器是否为空,回调方法并把值传递过去
        if (mOnItemClickListener != null) {
            Log.e("view.getTag()=="+"", view.getTag() + "");
            // The tag is set during onBindViewHolder, so a view that has never been bound is
            // ignored here.
            if (view.getTag() != null) {
                mOnItemClickListener.onItemClick(view, (int) view.getTag());
            }
        }
    }

    @Override
    public SCAlleventsBookmarksRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_allevents_bookmarks_item, null);
        //然后将创建的布局传递的ViewHolder的构造函数中，创建一个ViewHolder实例，并将布局进行缓存
        SCAlleventsBookmarksRecycleViewAdapter.ViewHolder viewHolder = new ViewHolder(view);
        // Every item view shares this one listener, the adapter itself; onClick tells rows apart
        // only by their tag.
        view.setOnClickListener(this);
        return viewHolder; //ViewHolder是RecyclerView类里面的一个抽象类，所以我们需要创建一个内部类继承ViewHolder。
    }

    @Override
    public void onBindViewHolder(final SCAlleventsBookmarksRecycleViewAdapter.ViewHolder holder, final int position) {
        // The listeners created below capture this position and use it later to index list.
        final SelnevikCloudAlarmVideoListBean dataBean = list.get(position);
        holder.tvDetectionDate.setText(dataBean.getmTime());
        holder.ivMarksStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The uploading dialog is shown before the request starts; the success and failure
                // handlers each close it.
                SelnevikDialog.showUploading.show(5000);
                voideBookMark(holder.ivMarksStatus,position);
            }
        });
        holder.cloudMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // onClick reads this position back to report which row was tapped.
        holder.itemView.setTag(position);
        // Entries with isVideo 0 only get the bookmark icon hidden, and the rest of the binding
        // below is skipped.
        if(dataBean.getIsVideo()==0){
            holder.ivMarksStatus.setVisibility(View.GONE);
        }else{
            // Bookmark 0 shows collect01 and any other value shows collect02, the same mapping the
            // response handler uses when it flips the state.
            if (dataBean.getVideo().getBookmark() == 0) {
                holder.ivMarksStatus.setImageResource(R.drawable.selnevik_collect01);
            } else {
                holder.ivMarksStatus.setImageResource(R.drawable.selnevik_collect02);
            }
            holder.ivMarksStatus.setVisibility(View.VISIBLE);
            // This comes after the VISIBLE call, so for the admin value it overrides it and the
            // icon stays hidden.
            if (mAuth != null && mAuth.equals("admin")) {
                holder.ivMarksStatus.setVisibility(View.GONE);
            }
            Glide.with(context).load(dataBean.getVideo().getImgPath()).into(holder.cloudPicImagv);
            // The comment-count badge appears only when the count is non-zero; for example, 3
            // shows the badge with the text "3".
            if (dataBean.getComments_count() != 0) {
                holder.cloudMsgCountRlt.setVisibility(View.VISIBLE);
                holder.cloudMsgCountTv.setText(dataBean.getComments_count() + "");
            } else {
                holder.cloudMsgCountRlt.setVisibility(View.GONE);
            }
            // Event codes "36", "35" and "15" each pick a colour and label; any other code gets a
            // transparent marker and empty text.
            if (dataBean.getItemEvent().equals("36")) {
                holder.alarmType.setBackgroundColor(Color.parseColor("#FFC000"));
                holder.tvDetectionAlarm.setText(R.string.selnevik_cloud_alarm_sensor);
            }else if (dataBean.getItemEvent().equals("35")) {
                holder.alarmType.setBackgroundColor(Color.parseColor("#2c8fda"));
                holder.tvDetectionAlarm.setText(R.string.selnevik_cloud_alarm_pressed);
            } else if (dataBean.getItemEvent().equals("15")) {
                holder.alarmType.setBackgroundColor(Color.parseColor("#eb3636"));
                holder.tvDetectionAlarm.setText(R.string.k1_itemevent_tamper);
            } else {
                holder.alarmType.setBackgroundColor(Color.TRANSPARENT);
                holder.tvDetectionAlarm.setText("");
            }
            // The old listener is removed first, because a recycled holder still carries the
            // previous row's listener. Without this, setChecked could report a change and write
            // the selected flag into the wrong entry.
            holder.cbAlarmVideoItem.setOnCheckedChangeListener(null);
            holder.cbAlarmVideoItem.setChecked(dataBean.getSelected());
            holder.cbAlarmVideoItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The listener is notified before the entry's selected flag is updated.
                    mOnCheckBoxChangeListener.onCheckBoxChange(position, b);
                    list.get(position).setSelected(b);
                }
            });
            if (isShowCheck) {
                holder.llCheckboxItem.setVisibility(View.VISIBLE);
            } else {
                holder.llCheckboxItem.setVisibility(View.GONE);
            }
        }
    }

    public void showCheckbox() {
        isShowCheck = true;
    }

    public void hideCheckbox() {
        isShowCheck = false;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Sends a request that flips the entry's bookmark, then updates the icon and the entry from
     * the response. For example, with bookmark 0 it sends bookmark true. On status 200 the icon
     * becomes collect02, bookmark becomes 1 and the server's msg is shown as a toast. With
     * bookmark 1 on an entry whose getAllAlarmorMarkbook is true, a 200 removes the entry from the
     * list instead, and no toast is shown.
     */
    private void voideBookMark(final ImageView ivMarksStatus, final int position) {
        String videoBookmarkURL = SystemUtility.getSelnevikCloudVideoBookmarkURL();

        JSONObject object = new JSONObject();
        try {
            // The cloud session token is read from the application's memory cache.
            object.put("token", MainApplication.getInstance().getMemoryCache().getCloud("token"));

            // The requested value is always the opposite of the entry's current bookmark state.
            if (list.get(position).getVideo().getBookmark() == 0) {
                object.put("bookmark", true);
            } else {
                object.put("bookmark", false);
            }

            object.put("alarm_id", list.get(position).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request carries the session token, so only the non-secret fields are logged
        Log.e("videoBookmark---Request", "alarm_id: " + object.optString("alarm_id") + ", bookmark: " + object.optBoolean("bookmark"));
        ByteArrayEntity entity = null;
        // UTF-8 is a charset every Java platform must support, so this catch is not reached in
        // practice.
        try {
            entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);

        client.post(MainApplication.mApp, videoBookmarkURL, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                SelnevikDialog.showUploading.close();
                // Result_Code starts at 0, so a body whose status can't be parsed is handled as a
                // non-200 response and opens the upgrade dialog.
                int Result_Code = 0;
                String message = "";
                String result = new String(bytes);

                Log.e("videoBookmark---Response", result.toString());

                try {
                    Result_Code = new JSONObject(result).getInt("status");
                    message = new JSONObject(result).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(Result_Code==200){
                    // The bookmark state is checked again here, when the response arrives, rather
                    // than reused from when the request was built.
                    if(list.get(position).getVideo().getBookmark()==0){
                        ivMarksStatus.setImageResource(R.drawable.selnevik_collect02);
                        list.get(position).getVideo().setBookmark(1);
                    }else{
                        // After list.remove, every later entry moves up one place.
                        // notifyDataSetChanged rebinds all rows so their tags and captured
                        // positions match the shorter list again.
                        if (list.get(position).getAllAlarmorMarkbook()) {
                            list.remove(position);
                            notifyDataSetChanged();
                            return;
                        }
                        ivMarksStatus.setImageResource(R.drawable.selnevik_collect01);
                        list.get(position).getVideo().setBookmark(0);
                    }
                    ToastUtil.showToast(message);
                }else{
                    // For any status other than 200, the icon is reset to collect01 but the
                    // entry's bookmark value is left as it was.
                    ivMarksStatus.setImageResource(R.drawable.selnevik_collect01);
                    BookmarkOnFailure();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport or HTTP failure only closes the dialog and shows a toast; the icon
                // and the entry are unchanged.
                SelnevikDialog.showUploading.close();
                ToastUtil.showToast("Bookmarking failed");
            }
        });
    }

    /**
     * Closes the uploading dialog and shows a full-screen dialog. OK swaps content_frame for
     * SelnevikCloudPurchaseFragment on the back stack, so Back returns here.
     */
    private void BookmarkOnFailure() {
        SelnevikDialog.showUploading.close();
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        // The dialog window is made to fill the screen in both width and height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.sc_bookmark_failed_dialog);
        // Touching outside the dialog doesn't close it; Cancel closes it without doing anything
        // else.
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(context.getString(R.string.cloud_bookmark_failure));
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(context.getString(R.string.db20_set_cancel));
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(context.getString(R.string.cloud_upgrade));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelnevikCloudPurchaseFragment purchaseFragment = new SelnevikCloudPurchaseFragment();
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.content_frame, purchaseFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                // The dialog is dismissed only after the fragment transaction has been committed.
                dialog.dismiss();
            }
        });
    }
    /**
     * The fields are package-visible because the binding class assigns them directly, from the
     * same package.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cloud_pic_imagv)
        ImageView cloudPicImagv;
        @BindView(R.id.ivMarksStatus)
        ImageView ivMarksStatus;
        @BindView(R.id.tvDetectionAlarm)
        TextView tvDetectionAlarm;
        @BindView(R.id.tvDetectionDate)
        TextView tvDetectionDate;
        @BindView(R.id.cloud_msg)
        ImageView cloudMsg;
        @BindView(R.id.cloud_msg_count_tv)
        TextView cloudMsgCountTv;
        @BindView(R.id.cloud_msg_count_rlt)
        RelativeLayout cloudMsgCountRlt;
        @BindView(R.id.cloud_msg_rlt)
        RelativeLayout cloudMsgRlt;
        @BindView(R.id.ip116_item_rlt)
        LinearLayout ip116ItemRlt;
        @BindView(R.id.alarm_type)
        View alarmType;
        @BindView(R.id.cb_alarm_video_item)
        CheckBox cbAlarmVideoItem;
        @BindView(R.id.ll_checkbox_item)
        LinearLayout llCheckboxItem;

        ViewHolder(View view) {
            super(view);
            // Binding runs in the constructor, so every field is set before onBindViewHolder uses
            // it; a missing view ID throws at this point.
            ButterKnife.bind(this, view);
        }
    }

}
