/*
 * Renders each IOSApp as a list row that shows its title and an icon loaded by Picasso from the
 * app's icon URL.
 */
package com.rennolix.appstoreanalytics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ProductsRow extends ArrayAdapter{

    private final Activity context;
    /**
     * The same array given to the superclass. getView indexes it by row position.
     */
    private final IOSApp[] iosApps;

    public ProductsRow(Activity context, IOSApp[] list){
        super(context, R.layout.listview_activity,list);
        this.context = context;
        this.iosApps = list;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflates a new row view for each call from the same layout the superclass was given.
        View rowView = inflater.inflate(R.layout.listview_activity,null,true);

        TextView appName = (TextView) rowView.findViewById(R.id.listview_item_title);
        appName.setText(iosApps[position].getTitle() );

        ImageView appLogo = (ImageView) rowView.findViewById(R.id.listview_image);
        // Picasso fetches the image asynchronously and fills the ImageView when it arrives, so the
        // row is returned before its icon appears.
        Picasso.get().load(iosApps[position].getAppIconURL()).into(appLogo);

        return rowView;
    }
}
