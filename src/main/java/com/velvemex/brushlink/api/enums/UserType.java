/*
 * Int codes 1 to 3 for online, dental and insurance user accounts.
 */
package com.velvemex.brushlink.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UserType {
    int ONLINE = 1;
    int DENTAL = 2;
    int INSURANCE = 3;
}
