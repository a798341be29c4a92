/*
 * Copies PairingFragment's two @State fields into a Bundle and back, so the serial number and the
 * already-notified flag survive recreation. PairingFragment calls save from onSaveInstanceState
 * and restore from onCreate, both through StateSaver.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class PairingFragment$$StateSaver<T extends PairingFragment> extends Injector.Object<T> {
  /**
   * Stays empty because a String and a boolean need no custom Bundler.
   */
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.velvemex.brushlink.ui.setup.pairing.PairingFragment$$StateSaver", BUNDLERS);

  @Override
  public void save(T target, Bundle state) {
    // The keys are the field names, and restore must read back exactly the same keys.
    HELPER.putString(state, "serialNumber", target.serialNumber);
    HELPER.putBoolean(state, "successfullyPairedBroadcasted", target.successfullyPairedBroadcasted);
  }

  @Override
  public void restore(T target, Bundle state) {
    target.serialNumber = HELPER.getString(state, "serialNumber");
    target.successfullyPairedBroadcasted = HELPER.getBoolean(state, "successfullyPairedBroadcasted");
  }
}
