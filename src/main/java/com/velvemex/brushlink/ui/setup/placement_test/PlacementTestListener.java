package com.velvemex.brushlink.ui.setup.placement_test;

/**
 * Callbacks for the three placement test events: start, close and reset.
 */
public interface PlacementTestListener {
    void onTestStarted();
    void onTestClosed();
    void onTestReset();
}
