/*
 * Request body holding a single local brushing plan, supplied through the constructor and kept in
 * a public field.
 */
package com.velvemex.brushlink.api.requests;

import com.velvemex.brushlink.api.entities.LocalBrushingPlan;

/**
 * @see LocalBrushingPlan
 */
public class SetBrushingPlanRequest {
    public LocalBrushingPlan brushingPlan;

    public SetBrushingPlanRequest(LocalBrushingPlan brushingPlan) {
        this.brushingPlan = brushingPlan;
    }
}
