/*
 * Int codes 1 to 3 grading an angle as green, yellow or red, as a source-only annotation.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AngleQuality {
    int GREEN = 1;
    int YELLOW = 2;
    int RED = 3;
}
