package com.velvemex.brushlink.ui.brush.model.settings;

import java.util.ArrayList;

/**
 * Describes the object names that belong to each section of the mouth.
 */
public class Sections {

    /**
     * The objects of the top left section.
     */
    public ArrayList<String> topLeft;

    /**
     * The objects of the top center section.
     */
    public ArrayList<String> topCenter;

    /**
     * The objects of the top right section.
     */
    public ArrayList<String> topRight;

    /**
     * The objects of the bottom left section.
     */
    public ArrayList<String> bottomLeft;

    /**
     * The objects of the bottom center section.
     */
    public ArrayList<String> bottomCenter;

    /**
     * The objects of the bottom right section.
     */
    public ArrayList<String> bottomRight;
}
