/*
 * Paired-device update reply; isSuccessful returns the success flag, and construction is
 * protected.
 */
package com.velvemex.brushlink.api.responses;

public class SetPairedDeviceResponse extends AbstractResponse {
    protected SetPairedDeviceResponse() { }

    public boolean success;

    public boolean isSuccessful() { return success; }
}
