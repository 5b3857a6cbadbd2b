/*
 * Binds a list of cloud history rows to list items, and a holder caches each inflated item's child
 * views. getView reads each row's day, time, event code, answered status and image URL. It shows a
 * date header only where the day changes from the row above, and picks icon, titles, background
 * and unread badge from the event code. The checkbox flag and the index are adapter state that
 * callers set; rows pick them up the next time they are bound. update swaps the backing list and
 * leaves the refresh to the caller.
 */
package com.selnevik.db20.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Tag values stored on a row's date header: the first row of the list, a row whose day differs
     * from the row above, and a row that continues the previous day.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;
    /**
     * Overwritten at the start of every getView call, so it only ever refers to the row currently
     * being bound.
     */
    private ViewHolder vh = null;
    /**
     * Backing rows in display order; the constructor and update replace this reference with the
     * caller's list rather than copying it.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList = new ArrayList<>();
    private Context context;
    /**
     * Handed to every item through setIndex as it is bound, so a new value reaches rows only when
     * they are next bound.
     */
    private int index = 0;
    /**
     * Shared image options: the placeholder shows while loading and on failure, pictures decode as
     * RGB_565 with integer subsampling, and loaded pictures are kept in the memory cache.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ip116_ic_notificon_pic) // 设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.ip116_ic_notificon_pic) // 设置图片加载失败时显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .build(); // 创建配置过得DisplayImageOption对象
    private boolean isShowCheck = false;

    public HistoryAdapter(Context context, List<DB20HistoryCloudInterfaceBean.RowsBean> alarmInfoList) {
        alarmList = alarmInfoList;
        this.context = context;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views reuse the holder stored in their tag; new views are inflated and their
        // children looked up once.
        vh = null;
        if (convertView == null) {

            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.db20_adapter_item_history, null);
            vh.time = (TextView) convertView.findViewById(R.id.db20_time_text);
            vh.date_rl = (RelativeLayout) convertView.findViewById(R.id.db20_date_rlt);
            vh.date_tv = (TextView) convertView.findViewById(R.id.db20_date_tv);
            vh.type_icon = (ImageView) convertView.findViewById(R.id.db20_history_icon);
            vh.hasRead = (ImageView) convertView.findViewById(R.id.db20_hasRead);
            vh.icon = (ImageView) convertView.findViewById(R.id.db20_history_photo);
            vh.videosCheckbox = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
            vh.other_title = (TextView) convertView.findViewById(R.id.db20_history_other_title);
            vh.other_time = (TextView) convertView.findViewById(R.id.db20_history_other_time);
            vh.his_rl = (RelativeLayout) convertView.findViewById(R.id.db20_history_rl);
            convertView.setTag(vh);

        } else {

            vh = (ViewHolder) convertView.getTag();
        }
        DB20HistoryCloudInterfaceBean.RowsBean alarmItem = alarmList.get(position);
        // The index is set and updateTime is called before the day and time are read, so the
        // strings below come from the item as it stands after both calls.
        alarmItem.setIndex(index);
        alarmItem.updateTime();
        String day = alarmItem.getAlarmDay();
        String mtime = alarmItem.getAlarmTime();
        String type = alarmItem.getItemEvent();
        vh.date_tv.setText(day);
        vh.time.setText(mtime);
        // Row 0 always shows the date; later rows show it only when their day differs, ignoring
        // case, from the row above. For example, days Mon, Mon, Tue give FIRST (shown), NONE
        // (hidden), HAS (shown).
        if (position == 0) {
            vh.date_rl.setVisibility(View.VISIBLE);
            vh.date_rl.setTag(FIRST_STICKY_VIEW);
        } else {
            if (!day.equalsIgnoreCase(alarmList.get(position - 1).getAlarmDay())) {

                vh.date_rl.setVisibility(View.VISIBLE);
                vh.date_rl.setTag(HAS_STICKY_VIEW);
            } else {
                vh.date_rl.setVisibility(View.GONE);
                vh.date_rl.setTag(NONE_STICKY_VIEW);
            }
        }
        // The checkbox mirrors the item's flag; an unchecked box is made fully transparent, so
        // even in selection mode only checked rows display a visible tick.
        vh.videosCheckbox.setChecked(alarmItem.getFlag());
        Log.e("tag", "isShowCheck = " + isShowCheck + ",,,,flag = " + alarmItem.getFlag());
        if (isShowCheck) {

            vh.videosCheckbox.setVisibility(View.VISIBLE);
        } else {
            vh.videosCheckbox.setVisibility(View.GONE);
        }
        if (vh.videosCheckbox.isChecked()) {
            vh.videosCheckbox.setAlpha(1.0f);
        } else {
            vh.videosCheckbox.setAlpha(0f);
        }

        int status = alarmItem.getIs_answer();
        // The unread badge is hidden first because a recycled view may still show it; only the
        // "35" branch can turn it back on.
        vh.hasRead.setVisibility(View.GONE);
        // Every branch sets the type icon, both title views, the time, the photo visibility and
        // the background, so nothing carries over from a recycled row. Codes A0 and 36 share the
        // motion icon and the white photo layout.
        if ("A0".equals(type) || "36".equals(type)) {
            vh.type_icon.setImageResource(R.drawable.de20_live_motion);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.his_rl.setBackgroundColor(Color.WHITE);
        } else if ("35".equals(type)) {
            vh.type_icon.setImageResource(R.drawable.de20_live_man);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.his_rl.setBackgroundColor(Color.WHITE);
            // For "35" the badge shows only when status is not 1 and the row is not a checked row
            // in selection mode. For example, status 0 with the checkbox hidden shows it, while
            // status 0 on a checked row hides it.
            if (isShowCheck) {

                if (vh.videosCheckbox.isChecked()) {
                    vh.hasRead.setVisibility(View.GONE);
                } else {
                    if (status == 1) {
                        vh.hasRead.setVisibility(View.GONE);
                    } else {
                        vh.hasRead.setVisibility(View.VISIBLE);
                    }
                }
            } else {

                if (status == 1) {
                    vh.hasRead.setVisibility(View.GONE);
                } else {
                    vh.hasRead.setVisibility(View.VISIBLE);
                }
            }
        } else if ("15".equals(type)) {
            vh.type_icon.setImageResource(R.drawable.de20_history_tempering);
            vh.other_time.setText(mtime);
            vh.other_title.setText(R.string.db20_history_title_temp);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("16".equals(type)) {
            vh.type_icon.setImageResource(R.drawable.de20_history_lowbattery);
            vh.other_time.setText(mtime);
            vh.other_title.setText(R.string.db20_history_title_low);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("20".equals(type)) {
            vh.type_icon.setImageResource(R.drawable.de20_history_poweroff);
            vh.other_time.setText(mtime);
            vh.other_title.setText(R.string.db20_itemevent_power_disconnect);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("21".equals(type)) {
            vh.type_icon.setImageResource(R.drawable.de20_history_poweron);
            vh.other_time.setText(mtime);
            vh.other_title.setText(R.string.db20_itemevent_power_connect);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            vh.hasRead.setVisibility(View.GONE);
        } else {
            // Any other code clears the type icon and falls back to the white photo layout.
            vh.type_icon.setImageDrawable(null);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.his_rl.setBackgroundColor(Color.WHITE);
        }

        // A null URL sets the placeholder directly; otherwise ImageLoader shows the placeholder
        // until the picture loads or fails. The photo is still loaded for banner rows even though
        // it is hidden there.
        String image_url = alarmItem.getImgUrl();
        if (image_url != null) {
            ImageLoader.getInstance().displayImage(image_url, vh.icon, options);
        } else {
            vh.icon.setImageResource(R.drawable.ip116_ic_notificon_pic);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return alarmList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return alarmList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the position itself, so ids change whenever rows are inserted or removed.
        return arg0;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged; the caller must call it
     * before the list view shows the new rows.
     */
    public void update(List<DB20HistoryCloudInterfaceBean.RowsBean> alarmInfoList) {
        alarmList = alarmInfoList;
    }

    /**
     * Only sets the flag; visible rows change when they are next bound, for example after
     * notifyDataSetChanged.
     */
    public void showCheckbox() {

        isShowCheck = true;
    }

    public void hideCheckbox() {

        isShowCheck = false;
    }

    /**
     * Caches the child views of one inflated row so that binding avoids repeated findViewById
     * calls.
     */
    public class ViewHolder {
        TextView date_tv;
        TextView time;
        ImageView icon;
        TextView other_title;
        TextView other_time;
        ImageView hasRead;
        public CheckBox videosCheckbox;
        RelativeLayout date_rl;
        RelativeLayout his_rl;
        ImageView type_icon;
    }
}
