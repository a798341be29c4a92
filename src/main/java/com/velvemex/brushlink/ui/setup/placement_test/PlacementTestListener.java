package com.velvemex.brushlink.ui.setup.placement_test;

/**
 * Callbacks for the three placement test events: start, finish and reset.
 */
public interface PlacementTestListener {
    void onTestStarted();
    void onTestFinished();
    void onTestReset();
}
