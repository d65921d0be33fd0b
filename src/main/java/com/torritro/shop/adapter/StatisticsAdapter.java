/*
 * Shows one statistics row per ItemSummary: its date, its order count and a formatted sum. Rows
 * come from a list that only grows through addItems. Child views are looked up through
 * ViewHolder.findView, which caches them in the row's tag.
 */
package com.torritro.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.entity.ItemSummary;

import java.util.ArrayList;
import java.util.List;

public final class StatisticsAdapter extends BaseAdapter {
    /**
     * Starts empty and is never reassigned here. addItems only appends, and it does not call
     * notifyDataSetChanged.
     */
    public List<ItemSummary> items = new ArrayList();
    private Context context;

    public StatisticsAdapter(Context context) {
        this.context = context;
    }

    private ItemSummary getItemAt(int position) {
        return this.items.get(position);
    }

    public final void addItems(List<ItemSummary> data) {
        this.items.addAll(data);
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_linechart_listview_item, parent, false);
        }
        TextView dateView = ViewHolder.findView(convertView, R.id.tvDateTime);
        TextView countView = ViewHolder.findView(convertView, R.id.tvOrderCount);
        TextView sumView = ViewHolder.findView(convertView, R.id.tvOrderMoneyCount);
        ItemSummary item = getItemAt(position);
        dateView.setText(item.date);
        // String.valueOf turns the count into text, since setText with an int argument would look
        // up a string resource.
        countView.setText(String.valueOf(item.num));
        // item.sum (yuan) is the only argument of the currency_CNY_format resource.
        sumView.setText(this.context.getString(R.string.currency_CNY_format, item.sum));
        return convertView;
    }
}
