// Stand-in for MPAndroidChart's x axis (com.github.mikephil.charting.components.XAxis): holds the
// settings it is given; getValueFormatter() returns the label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private int axisLineColor;
    private int textColor;
    private int gridColor;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean avoidFirstLastClipping;
    private float granularity = 1f;
    private AxisValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(AxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Returns null until a formatter is set, where MPAndroidChart's getter supplies a default
     * formatter instead.
     */
    public AxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
