// Stand-in for the MPAndroidChart bar chart API (3.0 era), which Maven Central does not serve:
// only the members that the app calls.
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet[] dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets.length;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets[index];
    }
}
