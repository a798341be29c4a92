/*
 * Logout reply made of a single boolean success flag, nothing else.
 */
package com.velvemex.brushlink.api.responses;

public class LogoutResponse extends AbstractResponse {
    public boolean success;
}
