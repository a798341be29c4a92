package com.velvemex.brushlink.ui.setup.region_chooser;

/**
 * The listener interface for receiving region selection events.
 */
public interface RegionSelectionListener {
    /**
     * region is the row's bound item. It is null if the row was clicked before any bind.
     */
    void onRegionSelected(Region region);
}
