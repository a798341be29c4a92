/*
 * Response wrapping a single user profile object in a public field.
 */
package com.velvemex.brushlink.api.responses;

import com.velvemex.brushlink.api.entities.Profile;

public class ProfileResponse extends AbstractResponse {
    public Profile profile;
}
