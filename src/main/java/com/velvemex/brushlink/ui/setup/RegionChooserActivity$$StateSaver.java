/*
 * Saves RegionChooserActivity's selected region id into the instance-state bundle under
 * "SelectedRegionId" and puts it back on restore. Both go through the activity's public getter and
 * setter because the field is private. A null id is saved and restored as null.
 */
package com.velvemex.brushlink.ui.setup;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class RegionChooserActivity$$StateSaver<T extends RegionChooserActivity> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.velvemex.brushlink.ui.setup.RegionChooserActivity$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        HELPER.putString(state, "SelectedRegionId", target.getSelectedRegionId());
    }

    @Override
    public void restore(T target, Bundle state) {
        target.setSelectedRegionId(HELPER.getString(state, "SelectedRegionId"));
    }
}
