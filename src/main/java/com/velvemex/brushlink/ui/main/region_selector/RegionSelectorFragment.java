/*
 * Shows two region buttons that slide into place together with the title and description, then
 * stores the chosen region and hands control back to MainActivity. onCreateView inflates the
 * layout, binds the four view fields and starts the entry animation. Each click handler looks up
 * the hosting MainActivity and writes the region id together with that activity's current locale.
 * It then asks the activity to refresh its fragment.
 */
package com.velvemex.brushlink.ui.main.region_selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.MainActivity;

/**
 * Region picker on the main screen. Picking a region stores its region id and then has
 * the activity replace this screen with the one the new state calls for.
 */
public class RegionSelectorFragment extends Fragment {
    /**
     * Filled by ButterKnife.bind in onCreateView; null until then.
     */
    @BindView(R.id.region_chooser_title) TextView regionTitleView;
    @BindView(R.id.region_chooser_description) TextView regionDescriptionView;
    @BindView(R.id.btn_region_uk) Button ukButton;
    @BindView(R.id.btn_region_us) Button usButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_region_selector, container, false);
        // Must run before the fields below are touched, or they are still null.
        ButterKnife.bind(this, view);

        // Prepare animation
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // Uses integer division on the screen height in pixels: with 1920 px the buttons start 480
        // px below their place and the texts 640 px above it.
        ukButton.setTranslationY(height / 4);
        usButton.setTranslationY(height / 4);
        regionTitleView.setTranslationY(-height / 3);
        regionDescriptionView.setTranslationY(-height / 3);

        // Start animation
        ukButton.animate()
                .setDuration(750)
                .setInterpolator(new DecelerateInterpolator())
                .translationY(0)
                .start();
        // All four animations share the same duration and interpolator and start together, so the
        // views settle at the same moment.
        usButton.animate()
                .setDuration(750)
                .setInterpolator(new DecelerateInterpolator())
                .translationY(0)
                .start();
        regionTitleView.animate()
                .setDuration(750)
                .setInterpolator(new DecelerateInterpolator())
                .translationY(0)
                .start();
        regionDescriptionView.animate()
                .setDuration(750)
                .setInterpolator(new DecelerateInterpolator())
                .translationY(0)
                .start();

        return view;
    }

    @OnClick(R.id.btn_region_uk) public void onUkRegionClick(View v) {
        MainActivity activity = MainActivity.activityOf(this);
        // With no MainActivity to act on, the tap is ignored and nothing is stored.
        if (activity == null) {
            return;
        }

        // The preference is stored before the refresh, so the activity already sees it when it
        // picks the next screen.
        App.getInstance().setRegionId("uk", activity.getCurrentLocale());
        activity.refreshFragment();
    }

    @OnClick(R.id.btn_region_us) public void onUsRegionClick(View v) {
        MainActivity activity = MainActivity.activityOf(this);
        if (activity == null) {
            return;
        }

        // Same order as the UK handler, with "us" as the id.
        App.getInstance().setRegionId("us", activity.getCurrentLocale());
        activity.refreshFragment();
    }
}
