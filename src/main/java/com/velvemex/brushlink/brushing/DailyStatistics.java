/*
 * Holds brushing sessions grouped by day, one average score per day slot and a points total. The
 * averages are indexed backwards from anchorDay. withSessionsForDay turns a date into a slot,
 * sorts that day's sessions by creation time and passes both to a callback. The equality, hash and
 * string members follow the usual value-class pattern over all five fields.
 */
package com.velvemex.brushlink.brushing;

import com.velvemex.brushlink.api.entities.BrushingSession;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Class to organize brushing sessions per day to compute averages
 */
public final class DailyStatistics {
    private final LocalDate today;
    private final LocalDate anchorDay;
    /**
     * A day with no entry in this map is handled as having no sessions.
     */
    private final Map<LocalDate, List<BrushingSession>> sessionsForDay;
    /**
     * The last slot belongs to anchorDay, and each earlier slot is one day further back.
     */
    private final int[] averagesForDay;
    private final int totalPoints;

    public DailyStatistics(LocalDate today, LocalDate anchorDay, Map<LocalDate, List<BrushingSession>> sessionsForDay, int[] averagesForDay, int totalPoints) {
        this.today = today;
        this.anchorDay = anchorDay;
        this.sessionsForDay = sessionsForDay;
        this.averagesForDay = averagesForDay;
        this.totalPoints = totalPoints;
    }

    public final LocalDate getToday() {
        return this.today;
    }

    public final LocalDate getAnchorDay() {
        return this.anchorDay;
    }

    public final int[] getAveragesForDay() {
        return this.averagesForDay;
    }

    public final int getTotalPoints() {
        return this.totalPoints;
    }

    public final void withSessionsForDay(LocalDate day, Function2<? super Integer, ? super List<? extends BrushingSession>, Unit> block) {
        // The day count is positive when day lies before anchorDay.
        int distDays = (int) ChronoUnit.DAYS.between(day, anchorDay);
        // With 7 slots, anchorDay maps to slot 6 and the day six days earlier maps to slot 0. A
        // day after anchorDay, or more than length-1 days before it, gives an index outside the
        // array, which throws.
        int slot = averagesForDay.length - 1 - distDays;
        int avgPoints = this.averagesForDay[slot];
        // A missing day gets a fresh empty list, so the callback never receives null.
        List sessions = this.sessionsForDay.get(day);
        if(sessions == null) {
            sessions = new ArrayList<>();
        }

        // The list is sorted in place, so the list stored in the map is reordered too.
        CollectionsKt.sortWith(sessions, SessionComparator.INSTANCE);
        ((Function2) block).invoke(Integer.valueOf(avgPoints), sessions);
    }

    @Override
    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof DailyStatistics) {
                DailyStatistics that = (DailyStatistics)other;
                // Intrinsics.areEqual calls equals, and on arrays that compares references. Two
                // instances are therefore equal only when they share the same averages array
                // object.
                if(Intrinsics.areEqual(this.today, that.today) && Intrinsics.areEqual(this.anchorDay, that.anchorDay) && Intrinsics.areEqual(this.sessionsForDay, that.sessionsForDay) && Intrinsics.areEqual(this.averagesForDay, that.averagesForDay) && this.totalPoints == that.totalPoints) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        LocalDate todayValue = this.today;
        int todayHash = (todayValue != null?todayValue.hashCode():0) * 31;
        LocalDate anchorValue = this.anchorDay;
        int hash = (todayHash + (anchorValue != null?anchorValue.hashCode():0)) * 31;
        Map sessionsValue = this.sessionsForDay;
        hash = (hash + (sessionsValue != null?sessionsValue.hashCode():0)) * 31;
        int[] averagesValue = this.averagesForDay;
        // The array is hashed by content, so instances that are equal under equals also get equal
        // hashes.
        return (hash + (averagesValue != null?Arrays.hashCode(averagesValue):0)) * 31 + Integer.valueOf(this.totalPoints).hashCode();
    }

    @Override
    public String toString() {
        return "DailyStatistics(today=" + this.today + ", anchorDay=" + this.anchorDay + ", sessionsForDay=" + this.sessionsForDay + ", averagesForDay=" + Arrays.toString(this.averagesForDay) + ", totalPoints=" + this.totalPoints + ")";
    }
}
