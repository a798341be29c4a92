package com.velvemex.brushlink.brushing;

import a.f.a.m;
import a.f.b.h;
import a.r;

import com.velvemex.brushlink.api.entities.BrushingSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Class to organize brushing sessions per day to compute averages
 */
public final class DailyStatistics {
    private final org.b.a.f today;
    private final org.b.a.f anchorDay;
    private final Map<org.b.a.f, List<BrushingSession>> sessionsForDay;
    /**
     * One average per slot; withSessionsForDay counts slots back from the last element.
     */
    private final int[] averagesForDay;
    private final int totalPoints;

    public DailyStatistics(org.b.a.f today, org.b.a.f anchorDay, Map<org.b.a.f, List<BrushingSession>> sessionsForDay, int[] averagesForDay, int totalPoints) {
        this.today = today;
        this.anchorDay = anchorDay;
        this.sessionsForDay = sessionsForDay;
        this.averagesForDay = averagesForDay;
        this.totalPoints = totalPoints;
    }

    public final org.b.a.f getToday() {
        return this.today;
    }

    public final org.b.a.f getAnchorDay() {
        return this.anchorDay;
    }

    /**
     * Returns the internal array, not a copy.
     */
    public final int[] getAveragesForDay() {
        return this.averagesForDay;
    }

    public final int getTotalPoints() {
        return this.totalPoints;
    }

    /**
     * Passes the day's average and its sessions, ordered with SessionComparator, to block.
     */
    public final void withSessionsForDay(org.b.a.f day, m<? super Integer, ? super List<? extends BrushingSession>, r> block) {
        int distDays = (int) org.b.a.d.b_2.DAYS.a((org.b.a.d.d) day, (org.b.a.d.d) anchorDay);
        // Slots count back from the end: with 7 entries, a distance of 0 gives index 6 and 6 gives
        // index 0. A distance outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
        int dayOfWeek = averagesForDay.length - 1 - distDays;
        int avgPoints = this.averagesForDay[dayOfWeek];
        List sessions = this.sessionsForDay.get(day);
        // A day with no stored sessions yields an empty list rather than null.
        if(sessions == null) {
            sessions = new ArrayList<>();
        }

        a.a.g.a(sessions, (Comparator) SessionComparator.INSTANCE);
        ((m) block).a(Integer.valueOf(avgPoints), sessions);
    }

    @Override
    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof DailyStatistics) {
                DailyStatistics that = (DailyStatistics)other;
                if(h.a(this.today, that.today) && h.a(this.anchorDay, that.anchorDay) && h.a(this.sessionsForDay, that.sessionsForDay) && h.a(this.averagesForDay, that.averagesForDay) && this.totalPoints == that.totalPoints) {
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
        org.b.a.f todayValue = this.today;
        int todayHash = (todayValue != null?todayValue.hashCode():0) * 31;
        org.b.a.f anchorValue = this.anchorDay;
        int hash = (todayHash + (anchorValue != null?anchorValue.hashCode():0)) * 31;
        Map sessionsValue = this.sessionsForDay;
        hash = (hash + (sessionsValue != null?sessionsValue.hashCode():0)) * 31;
        int[] averagesValue = this.averagesForDay;
        // Null fields add 0. The array is hashed by its contents, not by identity.
        int result = (hash + (averagesValue != null?Arrays.hashCode(averagesValue):0)) * 31 + Integer.valueOf(this.totalPoints).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DailyStatistics(today=" + this.today + ", anchorDay=" + this.anchorDay + ", sessionsForDay=" + this.sessionsForDay + ", averagesForDay=" + Arrays.toString(this.averagesForDay) + ", totalPoints=" + this.totalPoints + ")";
    }
}
