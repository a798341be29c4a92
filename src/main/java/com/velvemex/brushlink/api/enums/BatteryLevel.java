/*
 * Int codes for battery level, from REPLACE at 1 up to FULL at 5, as a source-only annotation.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BatteryLevel {
    int REPLACE = 1;
    int LOW = 2;
    int MEDIUM = 3;
    int OK = 4;
    int FULL = 5;
}
