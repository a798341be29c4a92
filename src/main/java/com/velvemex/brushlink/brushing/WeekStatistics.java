/*
 * Holds a list of brushing sessions with a day count in final fields, with equality, hashing and
 * text built from both.
 */
package com.velvemex.brushlink.brushing;

import com.velvemex.brushlink.api.entities.BrushingSession;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class WeekStatistics {
    private final List<BrushingSession> brushingSessions;
    private final int numberOfDays;

    public WeekStatistics(List<? extends BrushingSession> brushingSessions, int numberOfDays) {
        // The unchecked cast keeps the caller's list object itself, so later changes to that list
        // show through getBrushingSessions.
        this.brushingSessions = (List<BrushingSession>) brushingSessions;
        this.numberOfDays = numberOfDays;
    }

    public final List<BrushingSession> getBrushingSessions() {
        return this.brushingSessions;
    }

    public final int getNumberOfDays() {
        return this.numberOfDays;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof WeekStatistics) {
                WeekStatistics other = (WeekStatistics) o;
                // Intrinsics.areEqual is null-safe, so two instances with null lists and the same
                // day count are equal.
                if (Intrinsics.areEqual(this.brushingSessions, other.brushingSessions) && this.numberOfDays == other.numberOfDays) {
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
        List<BrushingSession> sessions = this.brushingSessions;
        // A null list hashes as 0, so a null list with 7 days gives 7; otherwise the result is the
        // list hash * 31 + days.
        return ((sessions != null ? sessions.hashCode() : 0) * 31 + this.numberOfDays);
    }

    @Override
    public String toString() {
        return "WeekStatistics(brushingSessions=" + this.brushingSessions + ", numberOfDays=" + this.numberOfDays + ")";
    }
}
