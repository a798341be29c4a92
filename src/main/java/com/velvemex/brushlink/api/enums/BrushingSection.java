/*
 * Int codes for the tooth surface being brushed: inner 0, cheek 1, biting 2.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BrushingSection {
    int INNER = 0;
    int CHEEK = 1;
    int BITING = 2;
}
