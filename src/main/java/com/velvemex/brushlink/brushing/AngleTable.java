/*
 * Holds a fixed table of Angle entries, each built from six numeric values, and hands the same
 * list to every caller of getAngles. A list like this can be given to LiveBrushHandler.create,
 * whose findAngle searches it for green and then yellow matches.
 */
package com.velvemex.brushlink.brushing;

import com.velvemex.brushlink.api.entities.Angle;

import java.util.Arrays;
import java.util.List;

public class AngleTable {

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so callers may replace entries
     * but adding or removing throws UnsupportedOperationException.
     */
    private static List<Angle> angles = Arrays.asList(new Angle[]{
            new Angle(2,4,1,170f,240f,1),
            new Angle(2,4,1,150f,260f,2),
            new Angle(2,4,2,230f,290f,1),
            new Angle(2,4,0,260f,330f,1),
            new Angle(2,4,0,240f,350f,2),
            new Angle(2,2,1,300f,10f,1),
            new Angle(2,2,1,280f,30f,2),
            new Angle(2,2,2,230f,310f,1),
            new Angle(2,2,0,180f,250f,1),
            new Angle(2,2,0,160f,270f,2),
            new Angle(2,5,1,120f,180f,1),
            new Angle(2,5,1,100f,200f,2),
            new Angle(2,5,2,50f,110f,1),
            new Angle(2,5,0,10f,75f,1),
            new Angle(2,5,0,355f,80f,2),
            new Angle(2,3,1,0f,60f,1),
            new Angle(2,3,1,340f,80f,2),
            new Angle(2,3,2,65f,125f,1),
            new Angle(2,3,0,105f,170f,1),
            new Angle(2,3,0,85f,190f,2),
            new Angle(1,1,1,0f,65f,1),
            new Angle(1,1,1,345f,65f,2),
            new Angle(0,1,1,125f,200f,1),
            new Angle(0,1,1,105f,220f,2),
            new Angle(1,1,0,100f,160f,1),
            new Angle(0,1,0,20f,90f,1),
            new Angle(1,0,1,300f,30f,1),
            new Angle(1,0,1,280f,50f,2),
            new Angle(0,0,1,160f,230f,1),
            new Angle(0,0,1,140f,250f,2),
            new Angle(1,0,0,200f,270f,1),
            new Angle(0,0,0,230f,300f,1)
    });

    /**
     * Returns the shared instance itself, so a change made through one caller's reference is seen
     * by every later caller.
     */
    public static List<Angle> getAngles() {
        return angles;
    }
}
