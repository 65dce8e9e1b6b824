// Stand-in for the MPAndroidChart bar chart API (3.0 era), which Maven Central does not serve:
// only the members that the app calls.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
