/*
 * Orders rewards by points ascending, so the cheapest rewards come first.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import com.velvemex.brushlink.api.entities.DentalReward

internal class PointsComparator : Comparator<DentalReward> {
    override fun compare(o1: DentalReward, o2: DentalReward): Int {
        return compareValues(o1.points, o2.points)
    }
}
