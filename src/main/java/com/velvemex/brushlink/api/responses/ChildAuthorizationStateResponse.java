/*
 * Response holding one flag saying whether the child is authorized.
 */
package com.velvemex.brushlink.api.responses;

public class ChildAuthorizationStateResponse extends AbstractResponse {
    public boolean isChildAuthorized;
}
