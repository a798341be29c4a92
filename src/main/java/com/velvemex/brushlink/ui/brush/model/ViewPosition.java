/*
 * Names ten view positions as plain constants with no fields or methods.
 */
package com.velvemex.brushlink.ui.brush.model;

public enum ViewPosition
{
    LEFT,
    RIGHT,
    CENTER,
    TOP_LEFT,
    BOTTOM_LEFT,
    TOP_CENTER,
    BOTTOM_CENTER,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    PLACEMENT_CALIBRATION
}
