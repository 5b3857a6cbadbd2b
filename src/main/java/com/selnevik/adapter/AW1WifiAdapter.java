/*
 * Feeds a list widget with one row per wifi entry, showing the SSID name and a signal icon with
 * three levels. The adapter keeps the caller's list itself rather than a copy, so changes the
 * caller makes to it are seen the next time the widget queries the adapter. getView inflates a row
 * only when no recycled view is offered. Otherwise it reuses the ViewHolder stored in that view's
 * tag.
 */
package com.selnevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4.object.H4SSIDInfoSeri;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI LIST适配器
 */
public class AW1WifiAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's list. A null argument makes getCount
     * and getView throw.
     */
    private  List<H4SSIDInfoSeri> wifiList = new ArrayList<>();

    private Context context;

    public AW1WifiAdapter(Context context, List<H4SSIDInfoSeri> wifiList) {
        this.context = context;
        this.wifiList = wifiList;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is nothing to recycle. The row is inflated against parent
        // without attaching, and the widget attaches it. Its two child views are cached in the tag
        // so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.aw1_item_wifi_list, parent, false);
            TextView view = (TextView) convertView.findViewById(R.id.text_wifi_name);
            ImageView image = (ImageView) convertView.findViewById(R.id.image_wifi_signal);
            holder = new ViewHolder(view,image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.getNameText().setText(wifiList.get(position).getSsidName());
        // A recycled row still carries the icon of the item it last showed, so the background is
        // reset to 0 before the thresholds run. Without that reset, a row whose new signal is 0 or
        // less would show a stale icon.
        int signal = wifiList.get(position).getSsidSignal();

        // The checks run in order and each later match overwrites the earlier one, so the highest
        // threshold wins. For example, 100 gives wifi02 and 200 gives wifi01. A signal of 0 or
        // less clears the background.
        holder.getSignalImage().setBackgroundResource(0);
        if (signal > 0) {
            holder.getSignalImage().setBackgroundResource(R.drawable.aw1c_wifi03);
        }

        if (signal > 85) {
            holder.getSignalImage().setBackgroundResource(R.drawable.aw1c_wifi02);
        }

        if (signal > 170) {
            holder.getSignalImage().setBackgroundResource(R.drawable.aw1c_wifi01);
        }

        return convertView;
    }

    /**
     * Holds the two child views of one row. It is stored as the row's tag and read back when the
     * row is recycled.
     */
    class ViewHolder {

        TextView nameText;
        ImageView signalImage;

        public ViewHolder(TextView nameText, ImageView signalImage) {
            this.nameText = nameText;
            this.signalImage = signalImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public ImageView getSignalImage() {
            return signalImage;
        }

        public void setSignalImage(ImageView signalImage) {
            this.signalImage = signalImage;
        }
    }

}
