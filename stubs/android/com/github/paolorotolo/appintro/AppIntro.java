// Stand-in for the AppIntro library: Maven Central serves only 4.1.0, which lacks SliderPage and
// AppIntroFragment.newInstance(SliderPage). Only the members that the app calls.
// Its own onCreate lays out a slide area above a bar with Skip and Next; slides show in the order
// they are added, Next reads Done on the last slide. Slides are not animated.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    // A fixed id, so that the fragment manager finds the slide area again when the activity is recreated.
    private static final int SLIDE_AREA_ID = 0x00a1b2c3;

    private final List<Fragment> slides = new ArrayList<>();
    private int current;
    private LinearLayout bar;
    private View separator;
    private Button skipButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout slideArea = new FrameLayout(this);
        slideArea.setId(SLIDE_AREA_ID);
        root.addView(slideArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

        bar = new LinearLayout(this);
        skipButton = barButton("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(slides.get(current));
            }
        });
        nextButton = barButton("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current < slides.size() - 1) {
                    showSlide(current + 1);
                } else {
                    onDonePressed(slides.get(current));
                }
            }
        });
        root.addView(bar);
        setContentView(root);
    }

    private Button barButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void showSlide(int index) {
        current = index;
        getSupportFragmentManager().beginTransaction().replace(SLIDE_AREA_ID, slides.get(index)).commit();
        updateNextButton();
    }

    private void updateNextButton() {
        nextButton.setText(current == slides.size() - 1 ? "Done" : "Next");
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (slides.size() == 1) {
            showSlide(0);
        } else {
            updateNextButton();
        }
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        nextButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void setFlowAnimation() {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
