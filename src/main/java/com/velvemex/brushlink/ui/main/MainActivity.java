/*
 * Hosts the app's main screen and keeps one fragment in its container that matches app state:
 * region selection, onboarding, child authorization or the main screen. resolveFragmentClass picks
 * the class. replaceFragment installs it only when that class differs from currentFragmentName,
 * which is saved and restored with the instance state. Swaps are driven by user changes observed
 * from UserViewModel, by later onStart calls after the region id is recomputed, and by
 * refreshFragment. onStart also queues logout and device token sync work when the prefs mark them
 * pending.
 */
package com.velvemex.brushlink.ui.main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.User;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.services.DeviceTokenSyncService;
import com.velvemex.brushlink.services.LogoutService;
import com.velvemex.brushlink.ui.BaseBluetoothActivity;
import com.velvemex.brushlink.ui.main.child_authorization.ChildAuthorizationFragment;
import com.velvemex.brushlink.ui.main.main.MainFragment;
import com.velvemex.brushlink.ui.main.onboarding.OnboardingFragment;
import com.velvemex.brushlink.ui.main.region_selector.RegionSelectorFragment;

import java.util.Locale;

public class MainActivity extends BaseBluetoothActivity {

  /**
   * Canonical class name of the fragment last installed, or null before the first swap. It is
   * compared with resolveFragmentClass so the same fragment is not replaced needlessly.
   */
  private String currentFragmentName;
  /**
   * False until the first onStart completes, so the region check and swap in onStart run only on
   * later starts. The first fragment comes from the user observer set in onCreate.
   */
  private boolean wasStarted;

  //<editor-fold desc="Activity overrides">

  @Override protected void onCreate(Bundle savedInstanceState) {
    if (savedInstanceState != null
        && savedInstanceState.containsKey("fragment_class_name")) {
      // Fragment states are only restored if the corresponding UI
      // is actually requested.
      currentFragmentName = savedInstanceState.getString("fragment_class_name");
      // If state now calls for a different fragment, all saved state is dropped before
      // super.onCreate, so the old fragment is not recreated and the observer installs the right
      // one.
      if (!resolveFragmentClass().getCanonicalName().equals(currentFragmentName)) {
        currentFragmentName = null;
        savedInstanceState = null;
      }
    }

    super.onCreate(savedInstanceState);

    // The main theme is set here, and its windowBackground is then read and applied to the window
    // explicitly.
    setTheme(R.style.AppTheme_Main);

    TypedArray styled = obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
    getWindow().setBackgroundDrawable(styled.getDrawable(0));
    styled.recycle();

    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    updateRegionId();

    // Each user update re-runs replaceFragment, which swaps only if the needed class changed. On a
    // fresh start currentFragmentName is null, so the first update installs a fragment; after a
    // matching restore, the restored fragment is kept.
    ViewModelProviders.of(this)
        .get(UserViewModel.class).getUser()
        .observe(this, this::onUserChanged);
  }

  private void onUserChanged(User user) {
    replaceFragment(false, false);
  }

  @Override protected void onStart() {
    if (wasStarted) {
      updateRegionId();

      // This runs before super.onStart, while fragment state is still saved from onStop, so a
      // plain commit would throw. The swap therefore allows state loss.
      if (!resolveFragmentClass().getCanonicalName().equals(currentFragmentName)) {
        replaceFragment(false, true);
      }
    }

    super.onStart();

    wasStarted = true;

    // Both checks repeat on every start, so work is queued again on each start for as long as its
    // pref flag stays set.
    if (ProfilePrefs.getInstance(App.getInstance()).isLogoutPending()) {
      LogoutService.factory.enqueueWork(App.getInstance(), new Intent(App.getInstance(), LogoutService.class));
    }

    if (App.getInstance().isReadyToSync() && !ProfilePrefs.getInstance(App.getInstance()).isDeviceTokenSent()) {
      DeviceTokenSyncService.factory.enqueueWork(App.getInstance(), new Intent(App.getInstance(), DeviceTokenSyncService.class));
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // This stores null if no fragment was installed yet. onCreate then finds the names differ and
    // drops the saved state.
    outState.putString("fragment_class_name", currentFragmentName);
  }

  //</editor-fold>

  private void updateRegionId() {
    // Save or clear the region id.
    final Locale currentLocale = getCurrentLocale();

    // When a region id is set and the current locale string (e.g. "en_GB") equals the stored
    // original, nothing changes.
    if (App.getInstance().hasRegionId()) {
      final String originalLocaleCode
          = ProfilePrefs.getInstance(this).getRegionOriginalLocale();
      final String currentLocaleCode
          = currentLocale.toString();
      if (currentLocaleCode.equals(originalLocaleCode)) {
        return;
      }
    }

    final Locale englishUK = new Locale("en", "GB");
    final Locale englishUS = new Locale("en", "US");

    // en_GB maps to "uk" and en_US to "us". Any other locale clears the region id, including one
    // whose stored locale differs from the current one.
    if (currentLocale.equals(englishUK)) {
      // Example: en_US stores "us" along with the current locale, while fr_FR or en_CA reach
      // clearRegionId.
      App.getInstance().setRegionId("uk", currentLocale);
    } else if (currentLocale.equals(englishUS)) {
      App.getInstance().setRegionId("us", currentLocale);
    } else {
      App.getInstance().clearRegionId();
    }
  }

  /**
   * Forces a new instance even when the needed class has not changed.
   */
  public void refreshFragment() {
    replaceFragment(true, false);
  }

  private Class<? extends Fragment> resolveFragmentClass() {
    // The order sets priority: region first, then isReadyToSync, then child authorization.
    if (!App.getInstance().hasRegionId()) {
      // No region id - redirect to region selection.
      return RegionSelectorFragment.class;
    } else if (!App.getInstance().isReadyToSync()) {
      return OnboardingFragment.class;
    } else if (ProfileManager.INSTANCE.isChildAuthRequired()
        && !ProfileManager.INSTANCE.isInitialized()) {
      return ChildAuthorizationFragment.class;
    } else {
      return MainFragment.class;
    }
  }

  @SuppressWarnings("TryWithIdenticalCatches")
  private void replaceFragment(boolean forceRefresh, boolean allowStateLoss) {
    final Class<? extends Fragment> fragmentClass = resolveFragmentClass();
    // With forceRefresh the fragment is replaced even when the same class is already shown.
    // refreshFragment relies on this.
    if (forceRefresh
        || !fragmentClass.getCanonicalName().equals(currentFragmentName)) {
      try {
        // Every class resolveFragmentClass returns needs a public no-argument constructor.
        // Reflective failures are rethrown as unchecked exceptions.
        Fragment fragment = fragmentClass.newInstance();
        FragmentTransaction transaction
            = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment);
        if (allowStateLoss) {
          transaction.commitAllowingStateLoss();
        } else {
          transaction.commit();
        }
        // The name is recorded only after the commit call, so an exception leaves the previous
        // name in place.
        currentFragmentName = fragmentClass.getCanonicalName();
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
  }


  /**
   * Returns null when the fragment is detached or hosted by another activity, so callers must
   * check before calling refreshFragment.
   */
  public static MainActivity activityOf(Fragment fragment) {
    FragmentActivity activity = fragment.getActivity();
    if (activity instanceof MainActivity) {
      return (MainActivity) activity;
    }
    return null;
  }

}
