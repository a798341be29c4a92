package com.velvemex.brushlink.ui.brush.model.settings;

/**
 * Defines a keyframe for an animation.
 */
public class Keyframe {

    /**
     * The position for this portion of the animation.
     */
    public Vector3 position;

    /**
     * The rotation for this portion of the animation.
     */
    public Vector3 rotation;

    /**
     * The length of this portion of the animation.
     */
    public double length;
}
