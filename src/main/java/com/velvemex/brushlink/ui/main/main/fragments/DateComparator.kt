/*
 * Orders rewards by someDate descending, newest first; with compareValues, null dates sort last.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import com.velvemex.brushlink.api.entities.DentalReward

internal class DateComparator : Comparator<DentalReward> {
    override fun compare(o1: DentalReward, o2: DentalReward): Int {
        return compareValues(o2.someDate, o1.someDate)
    }
}
