/*
 * Response carrying brushing plans and a control-group flag; hasBrushingPlan is false for a null
 * or empty list.
 */
package com.velvemex.brushlink.api.responses;

import com.velvemex.brushlink.api.entities.BrushingPlan;

import java.util.List;

public class BrushingPlanResponse extends AbstractResponse {
    public List<BrushingPlan> plans;
    public boolean isMemberOfControlGroup;

    public boolean hasBrushingPlan() {
        return plans != null && !plans.isEmpty();
    }
}
