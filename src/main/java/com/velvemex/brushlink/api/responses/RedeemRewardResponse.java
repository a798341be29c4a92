/*
 * Response with only a success flag for redeeming a reward.
 */
package com.velvemex.brushlink.api.responses;

public class RedeemRewardResponse extends AbstractResponse {
    public boolean success;
}
