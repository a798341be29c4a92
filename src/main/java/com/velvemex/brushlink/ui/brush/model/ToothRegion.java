package com.velvemex.brushlink.ui.brush.model;

/**
 * Identifies one of the twenty brushable tooth regions.
 */
public enum ToothRegion
{
    /** Outer region of upper left teeth (close to cheek) */
    TOP_LEFT_CHEEK,

    /** Middle region of upper left teeth */
    TOP_LEFT_BITING,

    /** Inner region of upper left teeth (close to tongue) */
    TOP_LEFT_INNER,


    /** Outer region of bottom left teeth (close to cheek) */
    BOTTOM_LEFT_CHEEK,

    /** Middle region of bottom left teeth */
    BOTTOM_LEFT_BITING,

    /** Inner region of bottom left teeth (close to tongue) */
    BOTTOM_LEFT_INNER,


    /** Outer region of upper right teeth (close to cheek) */
    TOP_RIGHT_CHEEK,

    /** Middle region of upper right teeth */
    TOP_RIGHT_BITING,

    /** Inner region of upper right teeth (close to tongue) */
    TOP_RIGHT_INNER,


    /** Outer region of bottom right teeth (close to cheek) */
    BOTTOM_RIGHT_CHEEK,

    /** Middle region of bottom right teeth */
    BOTTOM_RIGHT_BITING,

    /** Inner region of bottom right teeth (close to tongue) */
    BOTTOM_RIGHT_INNER,


    /** Left outer region on upper middle teeth (close to cheek) */
    TOP_CENTER_CHEEK_LEFT,

    /** Right outer region on upper middle teeth (close to cheek) */
    TOP_CENTER_CHEEK_RIGHT,

    /** Left inner region on upper middle teeth (close to tongue) */
    TOP_CENTER_INNER_LEFT,

    /** Right inner region on upper middle teeth (close to tongue) */
    TOP_CENTER_INNER_RIGHT,


    /** Left outer region on bottom middle teeth (close to cheek) */
    BOTTOM_CENTER_CHEEK_LEFT,

    /** Right outer region on bottom middle teeth (close to cheek) */
    BOTTOM_CENTER_CHEEK_RIGHT,

    /** Left inner region on bottom middle teeth (close to tongue) */
    BOTTOM_CENTER_INNER_LEFT,

    /** Right inner region on bottom middle teeth (close to tongue) */
    BOTTOM_CENTER_INNER_RIGHT
}
