/*
 * Lists logistics options, one row per KeyValueEntity. Each row shows the entity's code as its
 * name and shows an icon only when the entity's remark is "1". Rows are recycled with a holder
 * kept in the view tag.
 */
package com.torritro.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.entity.KeyValueEntity;

import java.util.List;

public final class LogisticsAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    private List<KeyValueEntity> logisticsList;

    class LogisticsViewHolder {
        ImageView iconView;
        TextView nameView;

        LogisticsViewHolder() {
        }
    }

    public LogisticsAdapter(Context context, List<KeyValueEntity> logisticsList) {
        this.context = context;
        this.logisticsList = logisticsList;
    }

    public final int getCount() {
        return this.logisticsList != null ? this.logisticsList.size() : 0;
    }

    public final Object getItem(int position) {
        return this.logisticsList.get(position);
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        LogisticsViewHolder holder;
        // A fresh row gets its child views looked up once. A recycled row takes its holder back
        // from the tag.
        if (convertView == null) {
            holder = new LogisticsViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_logistics_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.logistics_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icons);
            convertView.setTag(holder);
        } else {
            holder = (LogisticsViewHolder) convertView.getTag();
        }
        KeyValueEntity logistics = this.logisticsList.get(position);
        // remark "1" shows the icon. Any other value, including null, hides it, and this also
        // resets the icon on recycled rows.
        if ("1".equals(logistics.remark)) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // The code field is the text that is shown.
        holder.nameView.setText(logistics.code);
        return convertView;
    }
}
