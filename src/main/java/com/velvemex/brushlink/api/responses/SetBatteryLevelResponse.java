/*
 * Battery-level update reply; isSuccessful returns the success flag, and construction is
 * protected.
 */
package com.velvemex.brushlink.api.responses;

public class SetBatteryLevelResponse extends AbstractResponse {
    protected SetBatteryLevelResponse() { }

    public boolean success;

    public boolean isSuccessful() { return success; }
}
