// Stand-in for the MPAndroidChart bar chart API (3.0 era), which Maven Central does not serve:
// only the members that the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> values;
    private int color = 0xFF8CEAFF;

    // The label names the set in a legend, which this stand-in does not draw.
    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getEntryCount() {
        return values.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }
}
