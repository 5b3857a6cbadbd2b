/*
 * Backs a grid of video album records. Each cell shows a thumbnail loaded from the record's local
 * file path, day and time labels, a selection mark and an overlay view. Selection state lives in
 * static fields shared by every instance. While isShowCheck is set, taps toggle the cell's
 * position in mSelectedImage; otherwise they hand the position and list to the fragment's
 * playVideo. showCheckbox, selectAll, delectAll and hideCheckbox only change that state, so cells
 * already on screen reflect it the next time getView binds them.
 */
package com.selnevik.ip116;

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
import com.selnevik.ip116.fragment.IP116sAlbumVideosFragment;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Ip116sAlbumVideosAdapter extends BaseAdapter{
    private static final Log LOG = Log.getLog();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mWidth;
    /**
     * Static and replaced by every constructor call, so all adapters read the list given to the
     * most recently built one.
     */
    public static ArrayList<AlbumRecord> filesArray = new ArrayList<AlbumRecord>();
    /**
     * When true, a tap selects or deselects the cell instead of starting playback.
     */
    public static boolean isShowCheck = false;
    /**
     * Drives only the view2 overlay; selectAll and delectAll set it, and only hideCheckbox clears
     * it.
     */
    public static boolean isSelect = false;
    private IP116sAlbumVideosFragment AlbumVideosFragment;
    /**
     * Holds selected positions as decimal strings, e.g. "3", so a key follows the index rather
     * than the record if filesArray changes; contains and remove on this LinkedList scan it
     * linearly.
     */
    public static List<String> mSelectedImage = new LinkedList<String>();
    public Ip116sAlbumVideosAdapter(IP116sAlbumVideosFragment albumVideosFragment,ArrayList<AlbumRecord> listMap, Context context, int width) {
        this.AlbumVideosFragment = albumVideosFragment;
        filesArray = listMap;
        this.mContext = context;
        this.mWidth = width;
        this.mLayoutInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // A null list yields an empty grid instead of an exception.
        return filesArray==null?0:filesArray.size();
    }

    @Override
    public AlbumRecord getItem(int position) {        
        // No bounds check here; ArrayList.get throws for a position outside the list.
        return   filesArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Caches decoded thumbnails in memory, decodes at 2 bytes per pixel with RGB_565, and
     * downsamples by a whole-number factor to keep bitmaps small.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGridViewHolder viewHolder = null;
        // Lookups run once per inflated cell and are kept in the tag, so recycled cells skip
        // findViewById.
        if (convertView == null) {
            viewHolder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.ip116s_item_picture_videos, parent,false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            // The time label is found by an id from android.support.v4.R, not the app's R, so the
            // layout must carry that id.
            viewHolder.time = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            viewHolder.view2 = convertView.findViewById(R.id.view_2);
            viewHolder.albumpicItem = (RelativeLayout) convertView.findViewById(R.id.albumpic_item);
            viewHolder.mSelect = (ImageButton) convertView.findViewById(R.id.id_item_select);
            viewHolder.params = (RelativeLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }
        // A recycled cell may still show the last record's mark; it is hidden first and set again
        // from mSelectedImage at the end.
        viewHolder.mSelect.setVisibility(View.GONE);
        AlbumRecord record = getItem(position);
        String mFileUrl = record.getFilePath();//在本机的路径
        viewHolder.view2.setAlpha(0.7f);
        
        String mDay = record.getDay();
        String mTime = record.getTime();
        viewHolder.day.setText(mDay);
        viewHolder.time.setText(mTime);
        if (isSelect) {
            viewHolder.view2.setVisibility(View.VISIBLE);
        }else{
            viewHolder.view2.setVisibility(View.GONE);
        }
        // A record with no local path shows no image.
        if (mFileUrl != null) {
            ImageLoader.getInstance().displayImage("file://" + mFileUrl, viewHolder.imageView, options);
        } else {
            // Cancelling the pending load keeps a recycled cell from later receiving the bitmap of
            // the record it showed before.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
        }
        
        viewHolder.imageView.setColorFilter(null);
        final MyGridViewHolder holder = viewHolder;
        // Listeners are replaced on every bind so each one captures the position currently shown,
        // not the one the recycled view held before.
        holder.mSelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (isShowCheck) {
                    
                    if (mSelectedImage.contains(String.valueOf(position))) {
                        mSelectedImage.remove(String.valueOf(position));
                        holder.mSelect.setVisibility(View.GONE);
                        holder.imageView.setColorFilter(null);
                    }else{
                        
                        mSelectedImage.add(String.valueOf(position));
                        holder.mSelect.setVisibility(View.VISIBLE);
                        // The ARGB colour uses alpha 0x77, about 47 percent black, to dim selected
                        // thumbnails.
                        holder.imageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }else{
                    // Guards against a position that no longer exists if the list shrank after
                    // this cell was bound.
                    if(position < filesArray.size()){
                        if(AlbumVideosFragment != null){
                            AlbumVideosFragment.playVideo(position,filesArray);
                        }
                    }
                }
            }
        });
        
        // Gives the whole cell the same toggle or play behaviour as the mark button, which stays
        // hidden until the cell is selected.
        holder.albumpicItem.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (isShowCheck) {
                    
                    if (mSelectedImage.contains(String.valueOf(position))) {
                        mSelectedImage.remove(String.valueOf(position));
                        holder.mSelect.setVisibility(View.GONE);
                        holder.imageView.setColorFilter(null);
                    }else{
                        
                        mSelectedImage.add(String.valueOf(position));
                        holder.mSelect.setVisibility(View.VISIBLE);
                        holder.imageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }else{
                    if(position < filesArray.size()){
                        if(AlbumVideosFragment != null){
                            AlbumVideosFragment.playVideo(position,filesArray);
                        }
                    }
                }
            }
        });
        // This final step decides the mark and tint from mSelectedImage, overriding the earlier
        // resets.
        if(mSelectedImage.contains(String.valueOf(position))){
            viewHolder.mSelect.setVisibility(View.VISIBLE);
            viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
        }else{
            viewHolder.mSelect.setVisibility(View.GONE);
            viewHolder.imageView.setColorFilter(null);
        }
            return convertView;
    }

    /**
     * Enters selection mode without the overlay, since isSelect is left unchanged.
     */
    public void showCheckbox() {
        isShowCheck = true;
    }
    
    /**
     * Adds keys "0" to "n-1", skipping ones already present: with 3 records and "1" selected, the
     * list becomes "1", "0", "2".
     */
    public void selectAll() {
        isSelect = true;
        isShowCheck = true;
        for (int i = 0; i < filesArray.size(); i++) {
            if (!mSelectedImage.contains("" + i)) {
                mSelectedImage.add("" + i);
            }
        }
    }
    
    /**
     * Clears every selection but keeps selection mode and the overlay on.
     */
    public void delectAll(){
        isSelect = true;
        mSelectedImage.clear();
    }

    /**
     * Leaves selection mode completely: overlay off, taps play again, all keys dropped.
     */
    public void hideCheckbox() {
        isSelect = false;
        isShowCheck = false;
        mSelectedImage.clear();
    }

    public static class MyGridViewHolder {
        ImageView imageView;
        TextView day;
        TextView time; 
        View view2; 
        RelativeLayout albumpicItem;
        RelativeLayout.LayoutParams params;
        ImageButton mSelect;
    }
}
