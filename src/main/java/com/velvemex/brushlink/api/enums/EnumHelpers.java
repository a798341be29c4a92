/*
 * Helpers that step through the six brushing positions in a fixed loop around the mouth and turn
 * position and section codes into display labels. nextBrushingPosition scans a static ordering and
 * returns the entry after the match, wrapping from the last to the first, while the two label
 * methods switch on the codes. Each method throws RuntimeException for a value outside the codes
 * it handles, since the annotations do not stop other ints at runtime.
 */
package com.velvemex.brushlink.api.enums;

public class EnumHelpers {

    int[] sectionsInOrder = {BrushingSection.CHEEK, BrushingSection.BITING, BrushingSection.INNER};
    /**
     * Upper jaw from left to right, then lower jaw from right to left, so stepping forward traces
     * one loop around the mouth.
     */
    private static final int[] positionsInOrder = {
            BrushingPosition.LEFT_UP,
            BrushingPosition.FRONT_UP,
            BrushingPosition.RIGHT_UP,
            BrushingPosition.RIGHT_LOW,
            BrushingPosition.FRONT_LOW,
            BrushingPosition.LEFT_LOW
    };

    //returns the position that follows the provided one in positionsInOrder, wrapping around at the end
    public static int nextBrushingPosition(@BrushingPosition int currentPosition) {
        for (int i = 0; i < positionsInOrder.length; ++i) {
            if (currentPosition == positionsInOrder[i]) {
                // E.g. RIGHT_UP sits at index 2 and yields RIGHT_LOW, while LEFT_LOW at index 5
                // wraps to index 0, LEFT_UP.
                return positionsInOrder[(i + 1) % positionsInOrder.length];
            }
        }
        //this loop should always return as long as positions are defined properly
        //if we reach this point code needs to be edited
        throw new RuntimeException("Unreachable code reached");
    }

    public static String positionToString(@BrushingPosition int position) {
        switch (position) {
            case BrushingPosition.LEFT_LOW:
                return "Lower Left";
            case BrushingPosition.LEFT_UP:
                return "Upper Left";
            case BrushingPosition.FRONT_LOW:
                return "Lower Front";
            case BrushingPosition.FRONT_UP:
                return "Upper Front";
            case BrushingPosition.RIGHT_LOW:
                return "Lower Right";
            case BrushingPosition.RIGHT_UP:
                return "Upper Right";
        }
        throw new RuntimeException("Unreachable code reached");
    }

    public static String sectionToString(@BrushingPosition final int position, @BrushingSection final int section) {
        switch (section) {
            case BrushingSection.INNER:
                return "Inner Side";
            case BrushingSection.CHEEK:
                // Only the cheek section depends on position: the two front positions face the
                // lips instead of the cheeks.
                if (position == BrushingPosition.FRONT_LOW || position == BrushingPosition.FRONT_UP) {
                    return "Lip Side";
                } else {
                    return "Cheek Side";
                }
            case BrushingSection.BITING:
                return "Biting Surface";
        }

        throw new RuntimeException("Unreachable code reached");
    }


}
