package com.velvemex.brushlink.ui.setup.placement_test;

/**
 * Callbacks for the three placement test events: start, close and finish.
 */
public interface PlacementTestListener {
    void onTestStarted();
    void onTestClosed();
    void onTestFinished();
}
