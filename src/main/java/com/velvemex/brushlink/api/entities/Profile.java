/*
 * Plain data with public fields and no logic; isInternalTester is a primitive and so is never
 * null.
 */
package com.velvemex.brushlink.api.entities;

/**
 * The server-side profile flags of the signed-in user (users/profile); userType is null when the
 * server sends none.
 */
public class Profile {
    public Integer userType;
    public boolean isInternalTester;
}
