/*
 * Response carrying a token; hasToken reports only whether it is non-null.
 */
package com.velvemex.brushlink.api.responses;

public class ChangeDentistResponse extends AbstractResponse {
    public String token;

    public boolean hasToken() {
        return token != null;
    }
}
