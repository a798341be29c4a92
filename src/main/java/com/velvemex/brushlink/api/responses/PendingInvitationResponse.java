/*
 * Response holding the pending invitation, which stays null unless one is set.
 */
package com.velvemex.brushlink.api.responses;

import com.velvemex.brushlink.api.entities.Invitation;

public class PendingInvitationResponse extends AbstractResponse {
    public Invitation pendingInvitation;
}
