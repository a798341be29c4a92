/*
 * Orders BrushingSession objects by their creation dates using Comparisons.compareDates, through
 * one shared instance.
 */
package com.velvemex.brushlink.brushing;

import com.velvemex.brushlink.api.entities.BrushingSession;

import java.util.Comparator;

/**
 * Every element is cast to BrushingSession, so a list holding any other type throws
 * ClassCastException.
 */
final class SessionComparator<T> implements Comparator<T> {
    public static final SessionComparator INSTANCE;

    @Override
    public int compare(T first, T second) {
        return this.compareByCreatedAt((BrushingSession)first, (BrushingSession)second);
    }

    public final int compareByCreatedAt(BrushingSession first, BrushingSession second) {
        return eu.oblalix.toolkit.util.Comparisons.compareDates(first.realmGet$createdAt(), second.realmGet$createdAt());
    }

    static {
        // DailyStatistics uses this shared instance to sort each day's sessions.
        INSTANCE = new SessionComparator();
    }
}
