/*
 * Response with only a success flag for declining an invitation.
 */
package com.velvemex.brushlink.api.responses;

public class DeclineInvitationResponse extends AbstractResponse {
    public boolean success;
}
