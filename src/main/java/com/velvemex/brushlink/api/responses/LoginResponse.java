/*
 * Login reply holding a success flag, an access token and the user.
 */
package com.velvemex.brushlink.api.responses;

import com.velvemex.brushlink.api.entities.User;

public class LoginResponse extends AbstractResponse {
    public boolean success;
    public String accessToken;
    public User user;
}
