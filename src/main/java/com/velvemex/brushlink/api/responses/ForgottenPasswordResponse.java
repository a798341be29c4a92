/*
 * Response with only a success flag for a forgotten-password request.
 */
package com.velvemex.brushlink.api.responses;

public class ForgottenPasswordResponse extends AbstractResponse {
    public boolean success;
}
