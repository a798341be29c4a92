/*
 * Connection-check response holding a success flag and an email string.
 */
package com.velvemex.brushlink.api.responses;

public class CheckConnectionResponse extends AbstractResponse {
    public boolean success;
    public String email;
}
