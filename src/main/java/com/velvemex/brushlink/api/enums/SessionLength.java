/*
 * Session lengths coded by their minute count, so each value equals its minutes: 2, 3 or 4.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SessionLength {
    int TWO_MINUTES = 2;
    int THREE_MINUTES = 3;
    int FOUR_MINUTES = 4;
}
