// Stand-in for MPAndroidChart's y axis (com.github.mikephil.charting.components.YAxis): holds the
// settings it is given.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float axisMinValue;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }
}
