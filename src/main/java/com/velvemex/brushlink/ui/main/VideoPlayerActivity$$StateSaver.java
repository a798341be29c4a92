/*
 * Saves the activity's two playback-resume fields into a Bundle under fixed keys and restores them
 * from it, so the player's position survives the activity being recreated.
 */
package com.velvemex.brushlink.ui.main;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class VideoPlayerActivity$$StateSaver<T extends VideoPlayerActivity> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.velvemex.brushlink.ui.main.VideoPlayerActivity$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        // The keys and types written here must match those read in restore, or the restored fields
        // get the wrong values.
        HELPER.putLong(state, "resumePosition", target.resumePosition);
        HELPER.putInt(state, "resumeWindow", target.resumeWindow);
    }

    @Override
    public void restore(T target, Bundle state) {
        target.resumePosition = HELPER.getLong(state, "resumePosition");
        target.resumeWindow = HELPER.getInt(state, "resumeWindow");
    }
}
