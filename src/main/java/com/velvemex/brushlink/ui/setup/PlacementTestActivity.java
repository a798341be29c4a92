package com.velvemex.brushlink.ui.setup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.ui.setup.placement_test.PlacementTestFragment;
import com.velvemex.brushlink.ui.setup.placement_test.PlacementTestListener;

/**
 * Runs the placement test on its own, without the earlier placement pages.
 */
public class PlacementTestActivity extends BaseSetupActivity implements PlacementTestListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            showFragment(PlacementTestFragment.class, R.string.placement_test_title);
        }
        // Transitions are switched off after the test page has been shown.
        setAnimateTransitions(false);
    }

    @Override
    public void onBackToOnboarding() {
        // Going back to the onboarding closes this activity without setting the placement-shown
        // flag. Only close and finish set it.
        finish();
    }

    @Override
    public void onTestClosed() {
        // Closing or finishing the test both mark the placement screens as shown before closing.
        ProfilePrefs.getInstance(this).setPlacementScreensShown(true);
        finish();
    }

    @Override
    public void onTestFinished() {
        ProfilePrefs.getInstance(this).setPlacementScreensShown(true);
        finish();
    }

    private void showFragment(Class<? extends Fragment> fragmentClass, int titleRes) {
        Fragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        showFragmentWithTitleRes(fragment, titleRes);
    }
}
