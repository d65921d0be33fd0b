// Stand-in for MPAndroidChart's highlight (com.github.mikephil.charting.highlight.Highlight): the
// type of a selected point's position, which the app's listeners take and do not read.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
