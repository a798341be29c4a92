/*
 * Brushing-plan update reply with a success flag and a protected constructor.
 */
package com.velvemex.brushlink.api.responses;

public class SetBrushingPlanResponse extends AbstractResponse {
    protected SetBrushingPlanResponse() { }

    public boolean success;
}
