package com.velvemex.brushlink.brushing;

public interface PositionListener {
    /**
     * The brush's angle in degrees, 0 to 360, as the device reports it.
     */
    void onPositionChanged(int degrees);
}
