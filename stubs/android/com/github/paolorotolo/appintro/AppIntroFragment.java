// Stand-in for the AppIntro library: Maven Central serves only 4.1.0, which lacks SliderPage and
// AppIntroFragment.newInstance(SliderPage). Only the members that the app calls.
// One slide: the page's title, image and description in the page's colours, on its background.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(SliderPage page) {
        Bundle args = new Bundle();
        args.putCharSequence("title", page.getTitle());
        args.putCharSequence("desc", page.getDescription());
        args.putInt("drawable", page.getImageDrawable());
        args.putInt("bg_color", page.getBgColor());
        args.putInt("title_color", page.getTitleColor());
        args.putInt("desc_color", page.getDescColor());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(32, 32, 32, 32);
        layout.setBackgroundColor(args.getInt("bg_color"));

        TextView title = new TextView(getContext());
        title.setText(args.getCharSequence("title"));
        title.setTextColor(args.getInt("title_color"));
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("drawable"));
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView description = new TextView(getContext());
        description.setText(args.getCharSequence("desc"));
        description.setTextColor(args.getInt("desc_color"));
        description.setTextSize(16);
        layout.addView(description);
        return layout;
    }
}
