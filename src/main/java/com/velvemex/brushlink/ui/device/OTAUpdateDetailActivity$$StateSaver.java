/*
 * Saves and restores the activity's two @State fields, firmwareUpdate and updateIsInprogress, in a
 * Bundle under fixed string keys. The superclass saver handles the parent activity's fields first.
 * save and restore must use the same keys for the values to come back.
 */
package com.velvemex.brushlink.ui.device;

import android.os.Bundle;

public class OTAUpdateDetailActivity$$StateSaver<T extends com.velvemex.brushlink.ui.device.OTAUpdateDetailActivity> extends com.velvemex.brushlink.ui.BaseBluetoothActivity$$StateSaver<T> {
  private static final java.util.HashMap<java.lang.String, com.evernote.android.state.Bundler<?>> BUNDLERS = new java.util.HashMap<java.lang.String, com.evernote.android.state.Bundler<?>>();
  private static final com.evernote.android.state.InjectionHelper HELPER = new com.evernote.android.state.InjectionHelper("com.velvemex.brushlink.ui.device.OTAUpdateDetailActivity$$StateSaver", BUNDLERS);


  @Override
  public void save(final T t, final Bundle outState) {
    // The super call comes first in both save and restore, so parent and child fields share one
    // bundle in the same order.
    super.save(t, outState);
    HELPER.putParcelable(outState, "firmwareUpdate", t.firmwareUpdate);
    HELPER.putBoolean(outState, "updateIsInprogress", t.updateIsInprogress);
  }

  @Override
  public void restore(final T t, final Bundle inState) {
    super.restore(t, inState);
    t.firmwareUpdate = HELPER.getParcelable(inState, "firmwareUpdate");
    t.updateIsInprogress = HELPER.getBoolean(inState, "updateIsInprogress");
  }

}
