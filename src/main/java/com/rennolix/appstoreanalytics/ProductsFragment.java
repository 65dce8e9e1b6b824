/*
 * Lists every app saved in the local SQLite database. A tap replaces the fragment in
 * R.id.frame_layout with a TrendsFragment whose arguments carry that app's ID under "appID". The
 * same iosApps list feeds both the adapter and the click handler, so a row's position indexes
 * both.
 */
package com.rennolix.appstoreanalytics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class ProductsFragment extends Fragment {

    public static ProductsFragment newInstance() {
        return new ProductsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_products, container, false);

        //list all apps stored in db
        SQLiteDatabaseHandler SQLdb = new SQLiteDatabaseHandler(getContext());
        // Final so the click listener can read it. The list is read once per view creation, so
        // apps stored later only appear after the view is rebuilt.
        final List<IOSApp> iosApps = SQLdb.allIOSApps();

        ListView listView = (ListView) view.findViewById(R.id.productsList);
        // toArray gives the adapter a new array in the same order as iosApps.
        listView.setAdapter(new ProductsRow(getActivity(), iosApps.toArray(new IOSApp[0])));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //show the trends of the tapped app alone
                Bundle arguments = new Bundle();
                // The position matches iosApps because the adapter was built from this list in
                // this order.
                arguments.putString("appID", iosApps.get(position).getAppID());
                TrendsFragment trendsFragment = TrendsFragment.newInstance();
                trendsFragment.setArguments(arguments);

                getFragmentManager().beginTransaction().replace(R.id.frame_layout, trendsFragment).commit();
            }
        });
        return view;
    }
}
