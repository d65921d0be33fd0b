/*
 * Draws the label an MPAndroidChart chart shows for a highlighted point, reading the ItemSummary
 * stored as the entry's data and placing the label centred above the point.
 */
package com.torritro.shop.view.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.torritro.shop.R;
import com.torritro.shop.entity.ItemSummary;
import com.torritro.shop.util.PriceUtil;

/**
 * 图表值显示
 */
public class ChartMarkerView extends MarkerView {
    private TextView tvContent;

    public ChartMarkerView(Context context) {
        this(context, R.layout.chart_marker_view);
    }

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public int getXOffset(float xpos) {
        // Moving left by half the width centres the label on the point: a 120 px wide label moves
        // 60 px.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        ItemSummary itemSummary = (ItemSummary) e.getData();
        String content = "0";
        int count = itemSummary.count;
        // The count picks the format: 1120 shows weight as money, with 9999 staying in 元 while
        // 10000 and up are divided by 10000 and marked 万; 1110 shows the whole-number part; any
        // other count leaves 0.
        if (count == 1120) {
            if (itemSummary.weight < 10000) {
                content = PriceUtil.formatPrice(itemSummary.weight) + "元";
            } else {
                content = PriceUtil.formatPrice(itemSummary.weight / 10000) + "万";
            }
        } else if (count == 1110) {
            content = String.valueOf((int) itemSummary.weight);
        }

        tvContent.setText(content);
    }
}
