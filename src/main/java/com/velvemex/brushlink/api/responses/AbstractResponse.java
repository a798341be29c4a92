/*
 * Empty base type that most response classes here extend; it declares no members.
 */
package com.velvemex.brushlink.api.responses;

public abstract class AbstractResponse {
}
