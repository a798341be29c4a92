package com.velvemex.brushlink.ui.brush.model.settings;

/**
 * Defines a named camera position.
 */
public class CameraPosition {

    /**
     * The center of the camera view.
     */
    public Vector3 center;

    /**
     * The pitch of the camera.
     */
    public double pitch;

    /**
     * The yaw of the camera.
     */
    public double yaw;
}
