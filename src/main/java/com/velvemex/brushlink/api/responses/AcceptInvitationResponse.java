/*
 * Response carrying only a boolean success flag for accepting an invitation.
 */
package com.velvemex.brushlink.api.responses;

public class AcceptInvitationResponse extends AbstractResponse {
    public boolean success;
}
