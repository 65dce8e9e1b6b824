// Stand-in for the MPAndroidChart bar chart API (3.0 era), which Maven Central does not serve:
// only the members that the app calls.
package com.github.mikephil.charting.components;

public class ComponentBase {
    // The chart's description and right axis, the components the app disables, are never drawn here.
    public void setEnabled(boolean enabled) {
    }
}
