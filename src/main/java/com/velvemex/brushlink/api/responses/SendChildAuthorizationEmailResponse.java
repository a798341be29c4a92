/*
 * Response with only a success flag for sending the authorization email.
 */
package com.velvemex.brushlink.api.responses;

public class SendChildAuthorizationEmailResponse extends AbstractResponse {
    public boolean success;
}
