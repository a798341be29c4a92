/*
 * Int codes 0 to 2 for the brushing hand: left, right or any.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BrushingHand {
    int LEFT = 0;
    int RIGHT = 1;
    int ANY = 2;
}
