// Stand-in for MPAndroidChart's axis base (com.github.mikephil.charting.components.AxisBase):
// holds the settings it is given.
package com.github.mikephil.charting.components;

public class AxisBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
