package com.velvemex.brushlink.ui.brush.model.settings;

/**
 * Represents a vector in 3-dimensional space. Each coordinate axis is defined by a standard {@code x}, {@code y} or {@code z} variable.
 */
public class Vector3 {

    /**
     * The x-axis value of the vector.
     */
    public double x;

    /**
     * The y-axis value of the vector.
     */
    public double y;

    /**
     * The z-axis value of the vector.
     */
    public double z;
}
