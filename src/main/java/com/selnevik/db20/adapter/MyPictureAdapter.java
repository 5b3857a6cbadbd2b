/*
 * Shows local picture records as a list in which each day starts with a date title row. The
 * constructor builds a display list where the first record of every day appears twice. getView
 * renders the first copy as the date title and the others as content rows, and touch listeners
 * report title or content touches to an optional callback. A selection flag controls the per-row
 * checkbox, updataView writes a bitmap into an on-screen row, and updateMyAdapterData swaps the
 * display list and refreshes.
 */
package com.selnevik.db20.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

public class MyPictureAdapter extends BaseAdapter {

    /**
     * Display list with the duplicated day-starting records; every position used by getCount,
     * getItem, getView and updataView indexes this list.
     */
    private ArrayList<AlbumRecord> list = new ArrayList<AlbumRecord>();
    /**
     * The constructor's records, held by reference and read only by getNewList.
     */
    private ArrayList<AlbumRecord> list_current = new ArrayList<AlbumRecord>();
    private LayoutInflater inflater = null;
    private boolean isShowCheck = false;
    private Context context;
    /**
     * Placeholder while loading and on failure, RGB_565 decoding with integer subsampling, and
     * memory caching of loaded pictures.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ip116_ic_notificon_pic) // 设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.ip116_ic_notificon_pic) // 设置图片加载失败时显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .build(); // 创建配置过得DisplayImageOption对象

    public MyPictureAdapter(ArrayList<AlbumRecord> list, Context context) {
        this.context = context;
        this.list_current = list;
        getNewList();
        inflater = LayoutInflater.from(context);
    }

    // 每天的第一条记录额外加入一次，用作日期标题行
    private void getNewList() {

        // Appends to list and is called only from the constructor. Trace: pictures P and Q on day
        // 1 and R on day 2 give P, P, Q, R, R, and positions 0 and 3 become title rows in getView.
        for (int i = 0; i < list_current.size(); i++) {
            String mDay = list_current.get(i).getDay();
            if (i == 0) {
                list.add(list_current.get(i));
            } else if (i > 0 && !mDay.equalsIgnoreCase(list_current.get(i - 1).getDay())) {
                list.add(list_current.get(i));
            }
            list.add(list_current.get(i));
        }
    }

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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.db20_fragment_picture_item, null);
            holder.day = ((TextView) convertView.findViewById(R.id.db20_date_tv));
            holder.time = ((TextView) convertView.findViewById(R.id.time_text));
            holder.recordIcon = ((ImageView) convertView.findViewById(R.id.record_icon));
            holder.videosCheckbox = ((CheckBox) convertView.findViewById(R.id.videosCheckbox));
            holder.divider = (View) convertView.findViewById(R.id.db20_divider_v);
            holder.date_rl = (RelativeLayout) convertView.findViewById(R.id.db20_date_rlt);
            holder.content_rl = (RelativeLayout) convertView.findViewById(R.id.db20_content_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String mDay = list.get(position).getDay();
        String mTime = list.get(position).getTime();

        if (mDay != null) {
            holder.day.setText(mDay);
        } else {
            holder.day.setText("");
        }

        // A row is content when its day equals, ignoring case, the day of the row above; otherwise
        // it is a title row with only the date header visible. Position 0 is always a title.
        if (position > 0 && mDay.equalsIgnoreCase(list.get(position - 1).getDay())) {
            holder.date_rl.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.content_rl.setVisibility(View.VISIBLE);
            // Each bind attaches a new listener that returns false, so the touch still reaches the
            // parent list after the callback runs.
            holder.content_rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (onSwipeTouchListener != null) {
                        onSwipeTouchListener.onContentTouch();
                    }
                    return false;
                }
            });
        } else {

            holder.date_rl.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            holder.content_rl.setVisibility(View.GONE);
            holder.date_rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (onSwipeTouchListener != null) {
                        onSwipeTouchListener.onTitleTouch();
                    }
                    return false;
                }
            });
        }

        if (mTime != null) {
            holder.time.setText(mTime);
        } else {
            holder.time.setText("");
        }

        // check box show/hide
        if (isShowCheck) {
            holder.videosCheckbox.setVisibility(View.VISIBLE);
        } else {
            holder.videosCheckbox.setVisibility(View.GONE);
        }
        String filePath = list.get(position).getFilePath();
        if (filePath != null) {
            ImageLoader.getInstance().displayImage("file://" + filePath, holder.recordIcon, options);
        }
        // The checkbox follows the record's flag; unchecked boxes get alpha 0, so only checked
        // rows show a tick while selection mode is on.
        holder.videosCheckbox.setChecked(list.get(position).getFlag());
        if (holder.videosCheckbox.isChecked()) {
            holder.videosCheckbox.setAlpha(1.0f);
        } else {
            holder.videosCheckbox.setAlpha(0f);
        }

        return convertView;
    }

    /**
     * Optional; while it is null, touches pass on without a callback.
     */
    private OnSwipeTouchListener onSwipeTouchListener;

    /**
     * onTitleTouch fires for date title rows, and onContentTouch fires for picture rows.
     */
    public interface OnSwipeTouchListener {
        void onTitleTouch();

        void onContentTouch();
    }

    /**
     * Holds one row's child views; public fields let code holding a row view reach them through
     * its tag.
     */
    public final class ViewHolder {
        public TextView day;
        public TextView time;
        public ImageView recordIcon;
        public CheckBox videosCheckbox;
        RelativeLayout date_rl;
        RelativeLayout content_rl;
        View divider;
    }

    /**
     * Only flips the flag; rows reflect it on their next bind, such as after notifyDataSetChanged.
     */
    public void showCheckbox() {

        isShowCheck = true;
    }

    public void hideCheckbox() {

        isShowCheck = false;
    }

    /**
     * Acts only on a row currently on screen: the child index is p minus the first visible
     * position, so first visible 4 and p 6 give child 2. p counts display-list rows, title rows
     * included. The bitmap bypasses ImageLoader and is replaced on the row's next getView.
     */
    public void updataView(int p, SwipeMenuListView listV, Bitmap bitmap) {
        // 第一个可见的位置
        int visiblePosition = listV.getFirstVisiblePosition();
        int visibleLastPosi = listV.getLastVisiblePosition();
        // 只有在可见区域才更新，因为只有可见区域GetView才会显示图片信息
        if (p >= visiblePosition && p <= visibleLastPosi) {
            // 拿到指定位置的view
            View view = listV.getChildAt(p - visiblePosition);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.recordIcon.setImageBitmap(bitmap);

        }
    }

    /**
     * Plain ListView variant with the same visible-range check and child lookup.
     */
    public void updataView(int p, ListView listV, Bitmap bitmap) {
        // 第一个可见的位置
        int visiblePosition = listV.getFirstVisiblePosition();
        int visibleLastPosi = listV.getLastVisiblePosition();
        // 只有在可见区域才更新，因为只有可见区域GetView才会显示图片信息
        if (p >= visiblePosition && p <= visibleLastPosi) {
            // 拿到指定位置的view
            View view = listV.getChildAt(p - visiblePosition);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.recordIcon.setImageBitmap(bitmap);

        }
    }

    /**
     * The list is taken as given, with no duplication of day-starting records, so each day's first
     * picture in it becomes a title row; notifyDataSetChanged then rebinds the visible rows.
     */
    public void updateMyAdapterData(ArrayList<AlbumRecord> listHash) {
        this.list = listHash;
        notifyDataSetChanged();
    }

    /**
     * 设置标题行和内容行的触摸监听
     *
     * @param onSwipeTouchListener
     */
    public void setOnSwipeTouchListener(OnSwipeTouchListener onSwipeTouchListener) {
        this.onSwipeTouchListener = onSwipeTouchListener;
    }
}
