/*
 * Copies the activity's retained update fields into a Bundle and back again, after the base
 * activity's own fields through the super calls. Each field is stored under its own name as the
 * key, so save and restore must use the same string for a field. The archive file and the download
 * flag are not stored, so they start fresh after recreation.
 */
package com.velvemex.brushlink.ui.main.firmware_update;

import android.os.Bundle;

import com.velvemex.brushlink.ui.BaseBluetoothActivity$$StateSaver;
import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;

import java.util.HashMap;

public class UserFirmwareUpdateActivity$$StateSaver<T extends UserFirmwareUpdateActivity> extends BaseBluetoothActivity$$StateSaver<T> {

    /**
     * Shared by every instance; no entries are added in this class, so only the helper's built-in
     * put and get methods are used.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.velvemex.brushlink.ui.main.firmware_update.UserFirmwareUpdateActivity$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.putBoolean(state, "almostDoneUpdating", target.almostDoneUpdating);
        HELPER.putParcelable(state, "firmwareUpdate", target.firmwareUpdate);
        HELPER.putBoolean(state, "isDownloadFailed", target.isDownloadFailed);
        // Boxed so that a null build number (none seen yet) comes back as null instead of 0.
        HELPER.putBoxedInt(state, "lastKnownBuildNumber", target.lastKnownBuildNumber);
        HELPER.putBoolean(state, "updateCompleted", target.updateCompleted);
        HELPER.putBoolean(state, "updateFailed", target.updateFailed);
        HELPER.putBoolean(state, "updateIsInProgress", target.updateIsInProgress);
    }

    @Override
    public void restore(T target, Bundle state) {
        super.restore(target, state);
        target.almostDoneUpdating = HELPER.getBoolean(state, "almostDoneUpdating");
        target.firmwareUpdate = HELPER.getParcelable(state, "firmwareUpdate");
        target.isDownloadFailed = HELPER.getBoolean(state, "isDownloadFailed");
        target.lastKnownBuildNumber = HELPER.getBoxedInt(state, "lastKnownBuildNumber");
        target.updateCompleted = HELPER.getBoolean(state, "updateCompleted");
        target.updateFailed = HELPER.getBoolean(state, "updateFailed");
        target.updateIsInProgress = HELPER.getBoolean(state, "updateIsInProgress");
    }

}
