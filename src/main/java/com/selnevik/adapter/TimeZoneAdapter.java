/*
 * Backs a list of time-zone names for an AdapterView and narrows it as the user types. The adapter
 * keeps the full list and the list currently shown, and every count, item and row reads the shown
 * list. The Filter from getFilter swaps in a new shown list and tells the view to redraw. Both
 * lists start as the same list object passed to the constructor.
 */
package com.selnevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.meltazo.h4plus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Time-zone names for the time-zone list. getFilter() narrows the shown names to those that
 * contain the typed text, ignoring case; empty text shows them all.
 */
public class TimeZoneAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<String> allList;
    private List<String> showList;
    private Filter filter;

    public TimeZoneAdapter(Context context, List<String> timeZones) {
        this.context = context;
        this.allList = timeZones;
        this.showList = timeZones;
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public Object getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown list, so the id of a name changes whenever the filter
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused: only a null convertView is inflated, and a recycled row just gets its
        // text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.db20_item_timezone, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.timezone_name_tv);
        name.setText(showList.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // One Filter is made on first use and then reused, so repeated typing goes through the
        // same instance.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<String> result = new ArrayList<String>();
                    // The typed text is trimmed and lower-cased with Locale.US, and so is each
                    // item, so " ber" matches "Europe/Berlin". Null or blank text keeps every
                    // item.
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.US);
                    for (String item : allList) {
                        if (text.length() == 0 || item.toLowerCase(Locale.US).contains(text)) {
                            result.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This runs on the main thread after performFiltering ran on the Filter's
                    // worker thread, so the shown list is swapped only here.
                    showList = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
