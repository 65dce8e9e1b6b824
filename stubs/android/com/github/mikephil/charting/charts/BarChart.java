// Stand-in for the MPAndroidChart bar chart API (3.0 era), which Maven Central does not serve:
// only the members that the app calls.
// A View that keeps the data it is given and draws one bar per entry in the set's colour, scaled
// to the largest, with the x axis formatter's label under each bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

public class BarChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final AxisBase axisRight = new AxisBase();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    // Every bar stays in view and the chart does not zoom.
    public void setVisibleXRangeMaximum(float maxXRange) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, unlike MPAndroidChart, which shows its no-data
        // text.
        if (data == null || data.getDataSetCount() == 0 || data.getDataSetByIndex(0).getEntryCount() == 0) {
            return;
        }
        BarDataSet set = data.getDataSetByIndex(0);
        float max = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            max = Math.max(max, set.getEntryForIndex(i).getY());
        }
        float slot = (float) getWidth() / set.getEntryCount();
        float barBottom = getHeight() - paint.getTextSize() * 1.5f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getY();
            float top = barBottom - (max > 0 ? barBottom * value / max : 0);
            paint.setColor(set.getColor());
            canvas.drawRect(slot * (i + 0.15f), top, slot * (i + 0.85f), barBottom, paint);

            float x = set.getEntryForIndex(i).getX();
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getFormattedValue(x, xAxis) : String.valueOf((int) x);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, slot * (i + 0.5f), getHeight() - paint.getTextSize() * 0.4f, paint);
        }
    }
}
