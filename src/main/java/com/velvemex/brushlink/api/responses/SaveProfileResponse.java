/*
 * Response with only a success flag for saving the profile.
 */
package com.velvemex.brushlink.api.responses;

public class SaveProfileResponse extends AbstractResponse {
    public boolean success;
}
