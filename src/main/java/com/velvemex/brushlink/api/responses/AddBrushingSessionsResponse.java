/*
 * Response with a single success flag for adding brushing sessions.
 */
package com.velvemex.brushlink.api.responses;

public class AddBrushingSessionsResponse extends AbstractResponse {
    public boolean success;
}
