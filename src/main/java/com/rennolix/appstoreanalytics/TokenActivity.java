/*
 * Shows a form where the user enters a vendor ID and a token, checks both, and then passes them to
 * ApiClient.TokenRegister. When an interstitial ad has finished loading, the ad is shown first,
 * and registration runs from the ad's close callback, coordinated through goContinueFlag.
 */
package com.rennolix.appstoreanalytics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class TokenActivity extends AppCompatActivity {

    //admob ads
    InterstitialAd mInterstitialAd;
    // set to 1 when saving should continue after the interstitial closes
    int goContinueFlag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The transition is set before super.onCreate, so the grow and shrink animations apply as
        // the activity opens.
        overridePendingTransition(R.anim.grow_from_middle,R.anim.shrink_to_middle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);

        //ads settings
        MobileAds.initialize(this, getString(R.string.admob_appID));

        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // On close a fresh ad is requested for the next save, and registration resumes only if
        // saveClicked set the flag.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                if (goContinueFlag == 1){
                    continueSaveClick();//continue with original function call
                }
            }

        });
    }

    public void saveClicked(View view){

        String vendorID  = Utility.getTextFromTextField(getWindow(),R.id.vendorIDTextField);
        String token     = Utility.getTextFromTextField(getWindow(),R.id.tokenTextField);


        // Length is checked on the untrimmed text and the digit pattern on the trimmed text.
        // "12345678" passes; "1234567a" has eight characters but fails the pattern.
        if(vendorID.length() != 8 || !vendorID.trim().matches("^[0-9]*$")){
            Utility.showToastMessage(this,"Please enter 8 digits Vendor ID (Number Only)");
            return;
        }

        if(token.isEmpty()){
            Utility.showToastMessage(this,"Please enter the token");
            return;
        }

        // The flag records whether registration is deferred to onAdClosed or runs now; it stays at
        // 1 after an ad closes until a later save finds no ad loaded.
        if (mInterstitialAd.isLoaded()) {
            goContinueFlag = 1;
            mInterstitialAd.show();
        }else{
            goContinueFlag = 0;
            continueSaveClick();
        }

    }

    /**
     * Both fields are read again at this point instead of being passed in, so any edit made while
     * the ad was showing is what gets registered.
     */
    public void continueSaveClick(){
        String vendorID    = Utility.getTextFromTextField(getWindow(),R.id.vendorIDTextField);
        String token       = Utility.getTextFromTextField(getWindow(),R.id.tokenTextField);

        ApiClient.TokenRegister(this,vendorID,token);
    }

    public void showVendorHelp(View view){
        Utility.startNewActivity(this,VendorHelpActivity.class);
    }
}
