/*
 * Response with only a success flag for setting a custom id.
 */
package com.velvemex.brushlink.api.responses;

public class SetCustomIdResponse extends AbstractResponse {
    public boolean success;
}
