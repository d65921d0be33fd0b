/*
 * Backs a ListView with the list it owns and a single row layout, leaving subclasses to name the
 * layout and fill each row. getView inflates a row only when no recycled view is offered, then
 * calls onGetView for every position. Because of this, subclasses must set every view field on
 * each call.
 */
package com.torritro.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 子类给出行布局并填充行; 数据放在getList()中
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> list = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutResId();

    protected abstract void onGetView(int position, View convertView, ViewGroup parent);

    /**
     * Returns the live list, which callers change and then follow with notifyDataSetChanged.
     */
    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent but not attached to it, so the row gets the parent's layout
            // params and the ListView attaches it itself.
            convertView = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
        }
        onGetView(position, convertView, parent);
        return convertView;
    }
}
