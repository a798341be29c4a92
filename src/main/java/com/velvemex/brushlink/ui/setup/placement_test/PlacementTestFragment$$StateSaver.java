/*
 * Copies the three boolean flags gotGreen, gotGreenOrYellow and isCloseIconVisible of a
 * PlacementTestFragment into a Bundle and back, under keys equal to the field names. save and
 * restore must use the same keys, so renaming a field means changing the key strings in both
 * methods together.
 */
package com.velvemex.brushlink.ui.setup.placement_test;

import android.os.Bundle;

public class PlacementTestFragment$$StateSaver<T extends com.velvemex.brushlink.ui.setup.placement_test.PlacementTestFragment> extends com.evernote.android.state.Injector.Object<T>{

  /**
   * Stays empty because every saved value is a plain boolean that needs no custom bundler.
   */
  private static final java.util.HashMap<String, com.evernote.android.state.Bundler<?>> BUNDLERS = new java.util.HashMap<String, com.evernote.android.state.Bundler<?>>();
  private static final com.evernote.android.state.InjectionHelper HELPER = new com.evernote.android.state.InjectionHelper("com.velvemex.brushlink.ui.setup.placement_test.PlacementTestFragment$$StateSaver", BUNDLERS);

  @Override
  public void save(T t, Bundle bundle) {
    HELPER.putBoolean(bundle, "gotGreen", t.gotGreen);
    HELPER.putBoolean(bundle, "gotGreenOrYellow", t.gotGreenOrYellow);
    HELPER.putBoolean(bundle, "isCloseIconVisible", t.isCloseIconVisible);
  }

  @Override
  public void restore(T t, Bundle bundle) {
    t.gotGreen = HELPER.getBoolean(bundle, "gotGreen");
    t.gotGreenOrYellow = HELPER.getBoolean(bundle, "gotGreenOrYellow");
    t.isCloseIconVisible = HELPER.getBoolean(bundle, "isCloseIconVisible");
  }
}
