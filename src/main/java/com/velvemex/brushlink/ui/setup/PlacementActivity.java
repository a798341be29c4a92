package com.velvemex.brushlink.ui.setup;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.ui.DensityUtils;
import com.velvemex.brushlink.ui.setup.placement.BandSizesFragment;
import com.velvemex.brushlink.ui.setup.placement.DeviceLocationFragment;
import com.velvemex.brushlink.ui.setup.placement.DeviceOrientationFragment;
import com.velvemex.brushlink.ui.setup.placement.OrientationStepListener;
import com.velvemex.brushlink.ui.setup.placement_test.PlacementTestFragment;
import com.velvemex.brushlink.ui.setup.placement_test.PlacementTestListener;

/**
 * Steps through band sizes, device orientation and device location pages, then, only when
 * available, a placement test page.
 */
public class PlacementActivity extends BaseSetupActivity implements OrientationStepListener, PlacementTestListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Only on a fresh start. After recreation the fragment manager restores the current page.
        if (savedInstanceState == null) {
            showFragment(BandSizesFragment.class, R.string.onboarding_page_1_title);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The Bluetooth service bound for the placement test is released when the activity leaves
        // the foreground.
        unbindBluetoothService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the whole flow rather than stepping back one page.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFirstStep() {
        showFragment(DeviceOrientationFragment.class, R.string.onboarding_page_2_title);
    }

    @Override
    public void onSecondStep() {
        showFragment(DeviceLocationFragment.class, R.string.onboarding_page_3_title);
    }

    @Override
    public void onFinalStep() {
        // The test page needs a paired device and a high-density screen. This check must match
        // the one in showFragment, or the location page's last_page flag will disagree with what
        // follows.
        boolean placementTestAvailable = App.getInstance().hasPairedDeviceAddress() && DensityUtils.isHighDensity(this);
        if (placementTestAvailable) {
            showFragment(PlacementTestFragment.class, R.string.placement_test_title);
        } else {
            finish();
        }
    }

    @Override
    public void onBackToOnboarding() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
            // Needs a public no-argument constructor. Any failure is rethrown unchecked.
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Only the location page gets arguments. last_page is true when no test page will follow
        // it.
        if (fragmentClass == DeviceLocationFragment.class) {
            boolean placementTestAvailable = App.getInstance().hasPairedDeviceAddress() && DensityUtils.isHighDensity(this);
            Bundle bundle = new Bundle();
            bundle.putBoolean("last_page", !placementTestAvailable);
            fragment.setArguments(bundle);
        }

        showFragmentWithTitleRes(fragment, titleRes);
    }
}
