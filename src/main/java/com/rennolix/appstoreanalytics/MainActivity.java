/*
 * Login screen and entry point. On creation it forwards an already signed-in user to the home or
 * token screen; otherwise it collects an email and password for ApiClient.SignIn. The clicked
 * field records which action started an ad, so the ad's close listener can carry that action out:
 * sign in, open registration or open the privacy policy. Sign-in shows the interstitial if one is
 * loaded and otherwise calls SignIn directly.
 */
package com.rennolix.appstoreanalytics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    /**
     * Set by each button handler and read in onAdClosed to pick the follow-up action. Values used:
     * "sign", "register" and "privacy".
     */
    private String clicked;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Skip the login screen if the user is already signed in
        if(Utility.getUserLoggedIn(this).equals("true")) {
            // Starting the next screen does not return from onCreate, so the ad setup below still
            // runs.
            if(Utility.checkIfTokenAndVendorExists(this)){
                //Go to home
                Utility.startNewActivity(this,HomeActivity.class);
            }else{
                Utility.startNewActivity(this,TokenActivity.class);
            }
        }
        MobileAds.initialize(this,getString(R.string.admob_appID));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad first, then performs the action that was waiting for the ad to
                // close.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                if(clicked.equals("sign")){
                // Reads the fields again when the ad closes, so their current text is what gets
                // sent.
                String email = Utility.getTextFromTextField(getWindow(),R.id.emailTextField);
                String password = Utility.getTextFromTextField(getWindow(),R.id.passwordTextField);
                ApiClient.SignIn(MainActivity.this,email,password);
                    }else if(clicked.equals("register")){
                    Utility.startNewActivity(MainActivity.this,RegisterActivity.class);
                }else if(clicked.equals("privacy")){
                    String url="http://analytics-backend.example/privacy_policies/itunes_connect_privacy_policy.html";
                    openWebURL(url);
                }

            }
        });
    }

    /**
     * Checks only that each field is non-empty, email first. The first empty field stops the
     * method with a toast.
     */
    public void SignInClicked(View view) {
        String email;
        String password;

        clicked = "sign";

        email = Utility.getTextFromTextField(this.getWindow(),R.id.emailTextField);
        password = Utility.getTextFromTextField(this.getWindow(),R.id.passwordTextField);

        if(email.isEmpty()){
            Utility.showToastMessage(this,"Email cannot be empty!");
            return;
        }
        if(password.isEmpty()){
            Utility.showToastMessage(this,"Password cannot be empty!");
            return;
        }

        // If an ad is loaded, sign-in is deferred to onAdClosed. Otherwise the request goes out
        // immediately.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            ApiClient.SignIn(MainActivity.this,email,password);
        }

    }

    /**
     * Opens the registration screen straight away.
     */
    public void RegisterClicked(View view) {
        clicked = "register";

        mInterstitialAd.isLoaded();
        Utility.startNewActivity(this,RegisterActivity.class);
    }


    /**
     * Opens the policy page straight away in a browser.
     */
    public void showPrivacyPolicy(View view) {
        clicked ="privacy";
        mInterstitialAd.isLoaded();
        String url="http://analytics-backend.example/privacy_policies/apple_store_connect_privacy_policy.html";
        openWebURL(url);

    }

    public void openWebURL( String inURL ) {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
        startActivity( browse );
    }

}
