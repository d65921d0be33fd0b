/*
 * Base class for wheel adapters: subclasses supply the item count and the text for each index, and
 * getItem binds that text into an inflated item view. Each text view it binds is recorded once in
 * a list that getTestViews exposes. The font size is chosen by comparing against currentItem,
 * which is set only in the constructor.
 */
package com.torritro.shop.view.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮的文字适配器: 每项由布局itemLayout生成, 文字放在itemTextId的TextView中(为0时整项就是TextView).
 * 当前项用大字号, 其余用小字号; getTestViews返回已生成的文字控件.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    private int itemResourceId;
    private int itemTextResourceId;
    private int currentItem;
    private int maxTextSize;
    private int minTextSize;
    /**
     * Each distinct TextView is added once, in the order it was first bound, and entries are never
     * removed.
     */
    private ArrayList<View> textViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    /**
     * Affects only views bound after this call.
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public ArrayList<View> getTestViews() {
        return textViews;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        // Returns null for an index outside 0 to count-1.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // A null convertView inflates a fresh item. With a null parent, the layout root's
            // params are not applied.
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        // With id 0 the item's root must itself be a TextView, or the cast fails.
        TextView textView = (TextView) (itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId));
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        // TextView.setTextSize(float) takes sp units.
        textView.setTextSize(index == currentItem ? maxTextSize : minTextSize);
        return convertView;
    }
}
