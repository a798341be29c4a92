/*
 * Device-token update reply with a success flag and a protected constructor.
 */
package com.velvemex.brushlink.api.responses;

public class UpdateDeviceTokenResponse extends AbstractResponse {
    protected UpdateDeviceTokenResponse() { }
    public boolean success;
}
