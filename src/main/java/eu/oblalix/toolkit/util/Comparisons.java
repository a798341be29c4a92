/*
 * Three-way comparisons returning -1, 0 or 1; dates are compared by their millisecond times.
 */
package eu.oblalix.toolkit.util;

import java.util.Date;

public class Comparisons {
    public static int compareDates(Date date1, Date date2) {
        return date1.getTime() < date2.getTime() ? -1 : date1.getTime() == date2.getTime() ? 0 : 1;
    }

    public static int compareInts(int int1, int int2) {
        return int1 < int2 ? -1 : int1 == int2 ? 0 : 1;
    }
}
