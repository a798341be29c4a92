/*
 * Callbacks for moving through three ordered steps: first, second and final.
 */
package com.velvemex.brushlink.ui.setup.placement;

public interface OrientationStepListener {

    void onFirstStep();

    void onSecondStep();

    void onFinalStep();

}
