/*
 * Shows a bar chart of download totals per app for a date range chosen by tab: yesterday, the last
 * eight days, or the last thirty-one days, all ending yesterday. An optional "appID" argument
 * limits the chart to that one app; without it, all apps are charted. Each refresh reads the
 * totals from SQLiteDatabaseHandler, turns each row into a bar at x = its list index, and keeps a
 * parallel list of titles. The x-axis formatter then maps each index back to a title.
 */
package com.rennolix.appstoreanalytics;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class TrendsFragment extends Fragment{

    public static TrendsFragment newInstance() {
        return new TrendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trends, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // handle arguments
        Bundle arguments = getArguments();

        // No arguments gives null, and arguments without the key give ""; populateChartData treats
        // both as "all apps".
        final String appIDFinal = ((arguments!=null) ? arguments.getString("appID","") : null);

        final ProgressDialog loadingMsg = new ProgressDialog(getContext());
        // Setting Message
        loadingMsg.setMessage("Loading Chart Now!");
        // The chart is filled synchronously on the calling thread between show and dismiss, so the
        // dialog is dismissed as soon as the first chart is drawn.
        loadingMsg.show();

        // Tab
        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
        // Ranges are inclusive and end yesterday: tab 0 spans day 1 back to day 1, tab 1 spans
        // days 8 to 1 (eight dates), and tab 2 spans days 31 to 1 (thirty-one dates).
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //Tab Pressed
                if(tab.getPosition() == 0){//Yesterday
                    populateChartData(Utility.getDateString(1),Utility.getDateString(1),appIDFinal);
                }else if(tab.getPosition() == 1){//1 Week
                    populateChartData(Utility.getDateString(8),Utility.getDateString(1),appIDFinal);
                }else if(tab.getPosition() == 2){//1 Month
                    populateChartData(Utility.getDateString(31),Utility.getDateString(1),appIDFinal);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // tab unselected
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // tab reselected
            }
        });

        // The first fill uses the same range as tab 0, so the chart shows yesterday's figures
        // before any tab is touched.
        populateChartData(Utility.getDateString(1),Utility.getDateString(1),appIDFinal);

        loadingMsg.dismiss();
    }


    public void populateChartData(String startDate,String lastDate,String appID){

        // The app-specific query returns at most one row, so this branch charts a single bar.
        if(appID != null && !appID.isEmpty()){//specific app
            showAppDetailsToChartByAppID(startDate,lastDate,appID);
        }else{ //all apps
            showAllAppDetailsToChart(startDate,lastDate);
        }
    }

    public void showAllAppDetailsToChart(String date1, String date2){
        // check and populate data to build the charts
        List<BarEntry> entries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        SQLiteDatabaseHandler SQLdb = new SQLiteDatabaseHandler(getContext());
        //retrieve all app details from db
        List<IOSAppDownloads> iosAppDownloadsList = SQLdb.getDownloadsBetweenDates(date1,date2);
        // The bar's x value is the list index i, which is the same index the formatter uses to
        // look up the label. The download text is parsed as an int for the bar height.
        for (int i = 0; i < iosAppDownloadsList.size(); i++) {
            entries.add(new BarEntry(i, Integer.parseInt(iosAppDownloadsList.get(i).getDownloads())));
            labels.add(iosAppDownloadsList.get(i).getTitle());
        }

        BarDataSet bardataset = new BarDataSet(entries, "Total Downloads");

        // Can change the bar color
        bardataset.setColor(ContextCompat.getColor(getContext(), R.color.barChart));

        BarData data = new BarData(bardataset);

        BarChart chart = (BarChart) getView().findViewById(R.id.chart1);
        chart.getDescription().setEnabled(false); // disable description
        chart.getAxisRight().setEnabled(false); // disable right y-axis (only want left one)

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 stops the axis placing labels between bars, and up to eight labels are
        // drawn.
        xAxis.setGranularity(1f); // one label per bar
        xAxis.setLabelCount(8);

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Titles longer than 10 characters are cut to their first 9. "Calculator Pro" (14
                // characters) becomes "Calculato", and a title of exactly 10 characters is shown
                // whole.
                if(labels.get((int) value).length() > 10){
                    return labels.get((int) value).substring(0,9);
                }else{
                    return labels.get((int) value);
                }
            }
        };

        xAxis.setValueFormatter(formatter);

        chart.setData(data);
        // At most six bars are visible at once; pinch zoom and scrolling reach the rest of the
        // list.
        chart.setVisibleXRangeMaximum(6);
        chart.setPinchZoom(true);
        chart.invalidate(); // refresh
    }

    public void showAppDetailsToChartByAppID(String date1, String date2,String appID){
        // check and populate data to build the charts
        List<BarEntry> entries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        SQLiteDatabaseHandler SQLdb = new SQLiteDatabaseHandler(getContext());
        //retrieve the app's details from db
        List<IOSAppDownloads> iosAppDownloadsList = SQLdb.getDownloadsBetweenDatesWithAppID(date1,date2,appID);
        // Built the same way as the all-apps chart, but from the single-app query, so the list
        // holds one entry or none.
        for (int i = 0; i < iosAppDownloadsList.size(); i++) {
            entries.add(new BarEntry(i, Integer.parseInt(iosAppDownloadsList.get(i).getDownloads())));
            labels.add(iosAppDownloadsList.get(i).getTitle());
        }

        BarDataSet bardataset = new BarDataSet(entries, "Total Downloads");

        // Custom color
        bardataset.setColor(ContextCompat.getColor(getContext(), R.color.barChart));

        BarData data = new BarData(bardataset);

        BarChart chart = (BarChart) getView().findViewById(R.id.chart1);
        chart.getDescription().setEnabled(false); // disable description
        chart.getAxisRight().setEnabled(false); // disable right y-axis (only want left one)

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // one label per bar
        xAxis.setLabelCount(8);

        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Same label rule as the all-apps chart: more than 10 characters shows the first
                // 9.
                if(labels.get((int) value).length() > 10){
                    return labels.get((int) value).substring(0,9);
                }else{
                    return labels.get((int) value);
                }
            }
        };

        xAxis.setValueFormatter(formatter);

        chart.setData(data);
        chart.setVisibleXRangeMaximum(6);
        chart.setPinchZoom(true);
        chart.invalidate(); // refresh
    }



}
