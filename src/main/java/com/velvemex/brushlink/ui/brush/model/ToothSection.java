package com.velvemex.brushlink.ui.brush.model;

/**
 * Represents the sections of the top and bottom jaw.
 */
public enum ToothSection {
    /**
     * highlightSection maps each value to one part list in the render settings.
     */
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT
}
