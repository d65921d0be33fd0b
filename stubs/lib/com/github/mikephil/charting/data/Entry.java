// Stand-in for MPAndroidChart's data point (com.github.mikephil.charting.data.Entry): x, y and
// the caller's object, of which the app reads the object back.
package com.github.mikephil.charting.data;

public class Entry {
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
