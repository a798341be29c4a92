/*
 * Int codes for manual (1) and electric (2) brushes, as a source-only annotation.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BrushType {
    int MANUAL = 1;
    int ELECTRIC = 2;
}
