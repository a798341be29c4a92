/*
 * Saves and restores DeviceOrientationFragment's alreadyAnimated flag, so a fragment recreated
 * from saved state skips its timed rectangle, text and circle sequence.
 */
package com.velvemex.brushlink.ui.setup.placement;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class DeviceOrientationFragment$$StateSaver<T extends DeviceOrientationFragment> extends Injector.Object<T> {
  /**
   * Empty because a boolean needs no custom Bundler.
   */
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.velvemex.brushlink.ui.setup.placement.DeviceOrientationFragment$$StateSaver", BUNDLERS);

  @Override
  public void save(T target, Bundle state) {
    // The key is the field name and must match the key read in restore.
    HELPER.putBoolean(state, "alreadyAnimated", target.alreadyAnimated);
  }

  @Override
  public void restore(T target, Bundle state) {
    target.alreadyAnimated = HELPER.getBoolean(state, "alreadyAnimated");
  }
}
