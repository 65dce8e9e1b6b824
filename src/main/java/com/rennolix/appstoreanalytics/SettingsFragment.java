/*
 * Shows the signed-in account's email and vendor ID, read from Utility's stored preferences each
 * time the view is built.
 */
package com.rennolix.appstoreanalytics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// Its buttons call HomeActivity.goToTokenActivity and showPrivacyPolicy through android:onClick.
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        ((TextView) view.findViewById(R.id.settingsEmail)).setText("Email: " + Utility.getEmailAddress(getContext()));
        ((TextView) view.findViewById(R.id.settingsVendorID)).setText("Vendor ID: " + Utility.getTokenAndVendorID(getContext())[0]);
        return view;
    }
}
