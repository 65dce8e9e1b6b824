// Stand-in for the MPAndroidChart bar chart API (3.0 era), which Maven Central does not serve:
// only the members that the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    // Labels are always drawn under the bars.
    public void setPosition(XAxisPosition position) {
    }
}
