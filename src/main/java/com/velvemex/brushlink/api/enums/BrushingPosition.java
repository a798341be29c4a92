/*
 * Int codes 0 to 5 for six mouth positions, declared out of numeric order, with the front pair
 * holding 0 and 1.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BrushingPosition {
    int LEFT_LOW = 2;
    int LEFT_UP = 3;
    int FRONT_LOW = 0;
    int FRONT_UP = 1;
    int RIGHT_LOW = 4;
    int RIGHT_UP = 5;
}
