package com.velvemex.brushlink.ui.setup.placement_test;

/**
 * Callbacks for the three placement test events: back to onboarding, close and finish.
 */
public interface PlacementTestListener {
    void onBackToOnboarding();
    void onTestClosed();
    void onTestFinished();
}
