/*
 * Response holding a list of angles; hasAngles is false when the list is null or empty.
 */
package com.velvemex.brushlink.api.responses;

import com.velvemex.brushlink.api.entities.Angle;

import java.util.ArrayList;

public class AnglesResponse extends AbstractResponse {
    public ArrayList<Angle> angles;

    public boolean hasAngles() {
        return angles != null && !angles.isEmpty();
    }
}
