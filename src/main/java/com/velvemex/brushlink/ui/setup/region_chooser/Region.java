/*
 * Immutable value for one selectable region: a string id plus two int resource ids, one for the
 * icon and one for the display name. Equality and hashing cover all three fields, so two instances
 * built from the same values compare equal and hash alike.
 */
package com.velvemex.brushlink.ui.setup.region_chooser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a selectable region.
 */
public final class Region {

    private final String id;

    private final int iconRes;

    private final int nameRes;

    public Region(String id, int iconRes, int nameRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public String getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Region) {
                Region other = (Region) o;
                // Intrinsics.areEqual treats two null ids as equal, which matches hashCode mapping
                // a null id to 0.
                if (Intrinsics.areEqual(id, other.id) && iconRes == other.iconRes && nameRes == other.nameRes) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ((id != null ? id.hashCode() : 0) * 31 + iconRes) * 31 + nameRes;
    }

    @Override
    public String toString() {
        return "Region(id=" + id + ", iconRes=" + iconRes + ", nameRes=" + nameRes + ")";
    }
}
