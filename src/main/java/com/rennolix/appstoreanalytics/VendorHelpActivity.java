/*
 * Shows a five-slide walkthrough that explains where to find a vendor ID and how to generate a
 * reporter token, then moves the user on to TokenActivity. onCreate builds each slide from a
 * SliderPage with black text on a white background and a screenshot drawable, adds the slides in
 * order, and then sets up the bar, the separator and the buttons. Skip and Done both lead to the
 * same next screen, so the walkthrough ends the same way whichever button is tapped.
 */
package com.rennolix.appstoreanalytics;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

public class VendorHelpActivity extends AppIntro {


//this is for help activity when user ask for help for Vendor Id and Token
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs first so that AppIntro can set up its own screen before any slide is
        // added.
        super.onCreate(savedInstanceState);

        // Slides show in the order addSlide is called, so the step numbers written in the
        // descriptions depend on the order of these blocks; moving a block without renumbering its
        // text would show the steps out of sequence.
        SliderPage sliderPage1 = new SliderPage();
        sliderPage1.setTitle("Login to iTunesConnect");
        sliderPage1.setTitleColor(Color.parseColor("#000000"));
        sliderPage1.setDescColor(Color.parseColor("#000000"));
        sliderPage1.setDescription("1) Login to appstoreanalytics (https://appstoreanalytics.apple.com) and click on \"Sales and Trends\".");
        sliderPage1.setImageDrawable(R.drawable.vendor_help_login);
        sliderPage1.setBgColor(Color.parseColor("#ffffff"));
        addSlide(AppIntroFragment.newInstance(sliderPage1));
        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle("Go Sales and Trends Reports");
        sliderPage2.setTitleColor(Color.parseColor("#000000"));
        sliderPage2.setDescColor(Color.parseColor("#000000"));
        sliderPage2.setDescription("2) Click on \"Sales and Trends Reports\" on left bottom.");
        sliderPage2.setImageDrawable(R.drawable.vendor_help_sales_and_trends);
        sliderPage2.setBgColor(Color.parseColor("#ffffff"));
        addSlide(AppIntroFragment.newInstance(sliderPage2));

        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle("Summary Sales Report");
        sliderPage3.setTitleColor(Color.parseColor("#000000"));
        sliderPage3.setDescColor(Color.parseColor("#000000"));
        sliderPage3.setDescription("3) You will see the vendor ID with your name in Summary Sales Report.");
        sliderPage3.setImageDrawable(R.drawable.vendor_help_summary_report);
        sliderPage3.setBgColor(Color.parseColor("#ffffff"));
        addSlide(AppIntroFragment.newInstance(sliderPage3));

        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle("Generate Reporter Token");
        sliderPage4.setTitleColor(Color.parseColor("#000000"));
        sliderPage4.setDescColor(Color.parseColor("#000000"));
        sliderPage4.setDescription("4) Click on the Question mark (?) on top right corner with About Reports. Click on \"Generate Reporter Token\"");
        sliderPage4.setImageDrawable(R.drawable.vendor_help_generate_token);
        sliderPage4.setBgColor(Color.parseColor("#ffffff"));
        addSlide(AppIntroFragment.newInstance(sliderPage4));

        SliderPage sliderPage5 = new SliderPage();
        sliderPage5.setTitle("Get the Vendor ID and Access Token");
        sliderPage5.setTitleColor(Color.parseColor("#000000"));
        sliderPage5.setDescColor(Color.parseColor("#000000"));
        // The last slide carries two steps, 5 and 6, split by a newline, so five slides cover six
        // steps.
        sliderPage5.setDescription("5) Now you can see your access token.\n6) Copy your Vendor ID and Access Token to the application to get your reports.");
        sliderPage5.setImageDrawable(R.drawable.vendor_help_access_token);
        sliderPage5.setBgColor(Color.parseColor("#ffffff"));
        addSlide(AppIntroFragment.newInstance(sliderPage5));

        // OPTIONAL METHODS
        // Override bar/separator color.
        setBarColor(Color.parseColor("#3F51B5"));
        setSeparatorColor(Color.parseColor("#2196F3"));

        // Show Skip/Done button.
        showSkipButton(true);
        // Enabling the progress button together with the Skip button makes both onSkipPressed and
        // onDonePressed reachable.
        setProgressButtonEnabled(true);
        setFlowAnimation();
    }

    //these two methods are for normal screen workflow and get to the appropriate activity
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // AppIntro's default Skip handling runs before the TokenActivity launch.
        super.onSkipPressed(currentFragment);
        // Go to the token screen when users tap on Skip button.
        Utility.startNewActivity(this, TokenActivity.class);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // The same destination as Skip, so changing where the walkthrough leads means editing both
        // handlers.
        super.onDonePressed(currentFragment);
        // Go to the token screen when users tap on Done button.
        Utility.startNewActivity(this, TokenActivity.class);
    }
}
