/*
 * Hosts the signed-in screen. A bottom navigation bar swaps one of three fragments into a single
 * frame, and the trends fragment is shown first. On creation the activity asks ApiClient for the
 * user's app list, which ApiClient skips if Utility reports it already ran for the date string. It
 * also sets up an interstitial ad that may be shown on each tab switch and is reloaded whenever it
 * closes. Two view handlers open the token screen and the privacy policy in a browser.
 */
package com.rennolix.appstoreanalytics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class HomeActivity extends AppCompatActivity {

    private TextView mTextMessage;

    /**
     * Assigned later in onCreate than the navigation listener is registered. The listener only
     * uses it when a tab is tapped, after onCreate has finished.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);



        /*Fetch app names details from database*/
        ApiClient.getAppNames(this, String.valueOf(Utility.getUserID(this)));

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener(){
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The ad is shown only if a load has completed. The tab switch goes ahead either
                // way.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                Fragment selectedFragment = null;

                // Each menu id maps to a new fragment instance, so a tab's fragment is rebuilt
                // each time it is selected.
                switch (item.getItemId()) {
                    case R.id.navigation_dashboard:
                        selectedFragment = ProductsFragment.newInstance();
                        break;
                    case R.id.navigation_home:
                        selectedFragment = TrendsFragment.newInstance();
                        break;
                    case R.id.navigation_notifications:
                        selectedFragment = SettingsFragment.newInstance();
                        break;
                }

                FragmentManager fm= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction=fm.beginTransaction();
                // Uses replace, so only one fragment occupies the frame. No back-stack entry is
                // added, so Back does not step through earlier tabs.
                fragmentTransaction.replace(R.id.frame_layout,selectedFragment);
                fragmentTransaction.commit();
                return true;
            }

        });
        FragmentManager fm= getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        // Shows the trends fragment on first open. This is the same fragment the home tab selects.
        fragmentTransaction.replace(R.id.frame_layout,TrendsFragment.newInstance());
        fragmentTransaction.commit();

        // Initialises the ads SDK with the app id stored in the string resources before the
        // interstitial is created.
        MobileAds.initialize(this,getString(R.string.admob_appID));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }


    public void goToTokenActivity(View view) {
        Utility.startNewActivity(this,TokenActivity.class);
    }

    public void showPrivacyPolicy(View view) {
        String url="http://analytics-backend.example/privacy_policies/apple_store_connect_privacy_policy.html";
        openWebURL(url);
    }

    /**
     * An ACTION_VIEW intent with a web Uri lets the system choose the browser that opens the page.
     */
    public void openWebURL( String inURL ) {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
        startActivity( browse );
    }

}
