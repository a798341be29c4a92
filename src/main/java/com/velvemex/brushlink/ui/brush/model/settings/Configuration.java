package com.velvemex.brushlink.ui.brush.model.settings;

import java.util.ArrayList;

/**
 * Contains settings that configure speeds and other characteristics of the brushing animation. The values are loaded with
 * {@link TeethModelRenderSettings#defaultSettings}.
 */
public class Configuration {

    /**
     * Specifies the base brushing motion speed.
     */
    public double baseBrushingMotionSpeed;

    /**
     * Specifies the speed for the circular motion. See {@link #getAdjustedCircularBrushingMotionSpeedInMillis()}.
     */
    public double circularBrushingMotionSpeed;

    /**
     * Specifies the width of the brushing animation.
     */
    public double brushingAnimationWidth;

    /**
     * Specifies the relative rotation value of the brushing animation.
     */
    public double relativeRotationValue;

    /**
     * Specifies a list of names for which the circular motion is disabled.
     */
    public ArrayList<String> disableCircularMotion;

    /**
     * Computes the circular brushing motion speed in milliseconds by scaling {@link #circularBrushingMotionSpeed} by 1300.
     *
     * @return The circular motion speed in milliseconds.
     */
    public int getAdjustedCircularBrushingMotionSpeedInMillis() {
        // Rounds to the nearest millisecond before the int cast instead of truncating, so a speed
        // of 0.5 gives 650 milliseconds, 1.25 gives 1625 and zero gives 0.
        return (int) Math.round(circularBrushingMotionSpeed * 1300);
    }
}
