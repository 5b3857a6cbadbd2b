/*
 * Fills a list view with the camera's scanned networks: each row shows the network name, a signal
 * icon picked from the level, and a lock icon unless the auth mode is exactly "OPEN". Row views
 * are recycled through a ViewHolder kept in the view's tag, so every branch in getView sets each
 * icon's visibility again. The "Others" row shows its name only.
 */
package com.selnevik.ip116.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.ip116.IP116sSSIDInfoSeri;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI LIST适配器 for the networks the camera scanned. The signal is the camera's 0-100 level;
 * open networks show no lock, and the "Others" row (manual entry) shows neither icon.
 */
public class IP116sWifiAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list; getCount reads it directly, so a null list would throw
	 * on the first layout.
	 */
	private List<IP116sSSIDInfoSeri> wifiList = new ArrayList<IP116sSSIDInfoSeri>();
	private Context context;

	/**
	 * The list is kept as passed, not copied.
	 */
	public IP116sWifiAdapter(Context context, List<IP116sSSIDInfoSeri> wifiList) {
		this.context = context;
		this.wifiList = wifiList;
	}

	/**
	 * Only swaps the reference; the list view shows the new data only after notifyDataSetChanged
	 * is called.
	 */
	public void setData(List<IP116sSSIDInfoSeri> wifiList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// First use of a row: inflate it and keep its three child views in a holder so later rows
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ip116s_item_wifi_list, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.ip116s_wifi_name_tv);
			holder.signalImage = (ImageView) convertView.findViewById(R.id.ip116s_wifi_signal_iv);
			holder.lockImage = (ImageView) convertView.findViewById(R.id.ip116s_wifi_lock_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IP116sSSIDInfoSeri wBean = wifiList.get(position);
		holder.nameText.setText(wBean.getWifiSsid());
		if ("Others".equals(wBean.getWifiSsid())) {
			holder.signalImage.setVisibility(View.GONE);
			holder.lockImage.setVisibility(View.GONE);
			return convertView;
		}
		// Needed because a recycled row may come from the "Others" row, where this icon was set to
		// GONE.
		holder.signalImage.setVisibility(View.VISIBLE);
		// 0-33 weak, 34-66 middle, above 66 strong
		int level = wBean.getWifiSingnal();
		// Example: level 50 fails the first check and passes the second, giving the middle icon;
		// 33 still counts as weak and 67 reaches the last branch.
		if (level <= 33) {
			holder.signalImage.setImageResource(R.drawable.aw1c_wifi03);
		} else if (level <= 66) {
			holder.signalImage.setImageResource(R.drawable.aw1c_wifi02);
		} else {
			holder.signalImage.setImageResource(R.drawable.aw1c_wifi01);
		}
		String mode = wBean.getWifiAuthMode();
		// A null mode, or any text other than "OPEN", shows the lock.
		if (mode != null && mode.equals("OPEN")) {
			holder.lockImage.setVisibility(View.GONE);
		} else {
			holder.lockImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		ImageView signalImage;
		ImageView lockImage;
	}
}
