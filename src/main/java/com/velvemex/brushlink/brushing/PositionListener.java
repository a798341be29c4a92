package com.velvemex.brushlink.brushing;

public interface PositionListener {
    /**
     * Position values elsewhere index six-slot arrays, so 0 to 5.
     */
    void onPositionChanged(int position);
}
