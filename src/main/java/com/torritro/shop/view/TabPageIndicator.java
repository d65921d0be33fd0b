/*
 * Horizontal row of equal-width text tabs, one per page of a ViewPager's adapter. A tab click
 * moves the pager, and the pager's page-selected callback then calls setCurrentItem. That marks
 * only the matching tab as selected, and the selected state picks the tab's text color. Call
 * setViewPager before notifyDataSetChanged, and call notifyDataSetChanged again whenever the
 * adapter's pages change.
 */
package com.torritro.shop.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个标签(适配器的页标题), 点击切换页面, 选中标签跟随页面.
 * 只添加自己的页面监听, 不替换宿主已经加在ViewPager上的监听.
 */
public class TabPageIndicator extends LinearLayout {
    /**
     * Two color states: selected, and the empty state set as the fallback for every other state.
     */
    private static final ColorStateList TAB_TEXT_COLORS = new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
            new int[]{0xFFFF6600, 0xFF666666});

    private ViewPager viewPager;

    /**
     * A single instance is kept in a field so the same object can later be removed from a pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaches from the previous pager so its page changes stop updating these tabs.
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch; with no adapter the bar stays empty.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(TAB_TEXT_COLORS);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the tab selection follows through the page listener.
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the width evenly, so three tabs each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The new tabs start unselected, so the pager's current page is marked again.
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            // An item outside 0 to count-1 leaves every tab unselected.
            getChildAt(i).setSelected(i == item);
        }
    }
}
