// Stand-in for MPAndroidChart's line data set type (com.github.mikephil.charting.interfaces.datasets).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
