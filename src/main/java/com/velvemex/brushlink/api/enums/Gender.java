/*
 * Lowercase string values for gender, male and female, held on a source-only annotation.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Gender {
    String MALE = "male";
    String FEMALE = "female";
}
