package com.selnevik.custom.gridimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.ip116.fragment.IP116sAlbumPictureFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Grid adapter of the camera's album pictures, the picture twin of Ip116sAlbumVideosAdapter. The
 * list and the selection are static, shared with the fragment: mSelectedImage holds the selected
 * grid positions as decimal strings. In check mode a tap toggles a picture's selection (tick and
 * dimmed image); otherwise it opens the picture viewer at that picture. The adapter keeps its own
 * copy of the list it is given: the fragment's reload clears and refills its list on a background
 * thread while the grid still shows this one.
 */
public class Ip116sAlbumAdapter extends BaseAdapter {
    public static ArrayList<AlbumRecord> filesArray = new ArrayList<AlbumRecord>();
    public static List<String> mSelectedImage = new LinkedList<String>();
    private static boolean isShowCheck = false;
    private static boolean isSelect = false;

    private final IP116sAlbumPictureFragment mFragment;
    private final LayoutInflater mLayoutInflater;

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /** width is the screen width; the cells take their size from the item layout. */
    public Ip116sAlbumAdapter(IP116sAlbumPictureFragment fragment, ArrayList<AlbumRecord> list, Context context, int width) {
        mFragment = fragment;
        filesArray = new ArrayList<AlbumRecord>(list);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filesArray == null ? 0 : filesArray.size();
    }

    @Override
    public AlbumRecord getItem(int position) {
        return filesArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.ip116s_item_picture_videos, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.time = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            holder.view2 = convertView.findViewById(R.id.view_2);
            holder.albumpicItem = (RelativeLayout) convertView.findViewById(R.id.albumpic_item);
            holder.mSelect = (ImageButton) convertView.findViewById(R.id.id_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumRecord record = getItem(position);
        holder.day.setText(record.getDay());
        holder.time.setText(record.getTime());
        holder.view2.setAlpha(0.7f);
        holder.view2.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        if (record.getFilePath() != null) {
            ImageLoader.getInstance().displayImage("file://" + record.getFilePath(), holder.imageView, options);
        }
        showSelected(holder, mSelectedImage.contains(String.valueOf(position)));

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = String.valueOf(position);
                if (isShowCheck) {
                    if (mSelectedImage.contains(key)) {
                        mSelectedImage.remove(key);
                        showSelected(holder, false);
                    } else {
                        mSelectedImage.add(key);
                        showSelected(holder, true);
                    }
                } else if (position < filesArray.size() && mFragment != null) {
                    mFragment.imageBrower(position, filesArray);
                }
            }
        };
        holder.mSelect.setOnClickListener(click);
        holder.albumpicItem.setOnClickListener(click);
        return convertView;
    }

    private static void showSelected(ViewHolder holder, boolean selected) {
        holder.mSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected) {
            holder.imageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            holder.imageView.setColorFilter(null);
        }
    }

    /** Enters check mode: taps select instead of opening. */
    public void showCheckbox() {
        isShowCheck = true;
    }

    /** Leaves check mode and forgets the selection. */
    public void hideCheckbox() {
        isSelect = false;
        isShowCheck = false;
        mSelectedImage.clear();
    }

    /** Selects every picture (check mode on). */
    public void selectAll() {
        isSelect = true;
        isShowCheck = true;
        for (int i = 0; i < filesArray.size(); i++) {
            if (!mSelectedImage.contains("" + i)) {
                mSelectedImage.add("" + i);
            }
        }
    }

    /** Clears the selection, staying in check mode. */
    public void delectAll() {
        isSelect = true;
        mSelectedImage.clear();
    }

    static class ViewHolder {
        ImageView imageView;
        TextView day;
        TextView time;
        View view2;
        RelativeLayout albumpicItem;
        ImageButton mSelect;
    }
}
