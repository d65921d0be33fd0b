/*
 * Caches a row's child views in a SparseArray kept as the row's tag. Later lookups of an id that
 * was found skip findViewById.
 */
package com.torritro.shop.adapter;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolder {
    public static <T extends View> T findView(View parentView, int id) {
        // The row's tag must hold nothing else, because it is cast to SparseArray here.
        SparseArray<View> childViews = (SparseArray<View>) parentView.getTag();
        if (childViews == null) {
            childViews = new SparseArray<>();
            parentView.setTag(childViews);
        }

        T childView = (T)childViews.get(id);
        if (childView == null) {
            childView = (T)parentView.findViewById(id);
            childViews.put(id, childView);
        }
        return childView;
    }
}
