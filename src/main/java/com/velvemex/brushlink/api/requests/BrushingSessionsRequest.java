/*
 * Request body that carries a list of brushing sessions in one field.
 */
package com.velvemex.brushlink.api.requests;

import com.velvemex.brushlink.api.entities.BrushingSession;

import java.util.List;

public class BrushingSessionsRequest {
    public List<BrushingSession> brushingSessions;
}
