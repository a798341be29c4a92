/*
 * Holds a plain copy of a brushing plan's six per-area times and its overall time, built from a
 * stored BrushingPlan by fromBrushingPlan and passed between Android components as a Parcel. The
 * Parcel constructor and writeToParcel must list the seven ints in the same order, because a
 * Parcel stores no field names.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalBrushingPlan implements Parcelable {

    public int topLeftTime;
    public int bottomLeftTime;
    public int topCenterTime;
    public int bottomCenterTime;
    public int topRightTime;
    public int bottomRightTime;
    public int overallTime;

    public LocalBrushingPlan() {
    }

    /**
     * All seven parameters are ints, so a caller that swaps two of them still compiles but gives
     * times to the wrong area; the order interleaves top and bottom for left, then center, then
     * right.
     */
    public LocalBrushingPlan(int topLeftTime, int bottomLeftTime, int topCenterTime, int bottomCenterTime, int topRightTime, int bottomRightTime, int overallTime) {
        this.topLeftTime = topLeftTime;
        this.bottomLeftTime = bottomLeftTime;
        this.topCenterTime = topCenterTime;
        this.bottomCenterTime = bottomCenterTime;
        this.topRightTime = topRightTime;
        this.bottomRightTime = bottomRightTime;
        this.overallTime = overallTime;
    }

    protected LocalBrushingPlan(Parcel in) {
        topLeftTime = in.readInt();
        bottomLeftTime = in.readInt();
        topCenterTime = in.readInt();
        bottomCenterTime = in.readInt();
        topRightTime = in.readInt();
        bottomRightTime = in.readInt();
        overallTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topLeftTime);
        dest.writeInt(bottomLeftTime);
        dest.writeInt(topCenterTime);
        dest.writeInt(bottomCenterTime);
        dest.writeInt(topRightTime);
        dest.writeInt(bottomRightTime);
        dest.writeInt(overallTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalBrushingPlan> CREATOR = new Creator<LocalBrushingPlan>() {
        @Override
        public LocalBrushingPlan createFromParcel(Parcel in) {
            return new LocalBrushingPlan(in);
        }

        @Override
        public LocalBrushingPlan[] newArray(int size) {
            return new LocalBrushingPlan[size];
        }
    };

    /**
     * Copies each time through the BrushingPlan accessors in the constructor's parameter order. A
     * null plan throws NullPointerException, and later changes to the plan do not reach this copy.
     */
    public static LocalBrushingPlan fromBrushingPlan(BrushingPlan plan) {
        return new LocalBrushingPlan(plan.realmGet$topLeftTime(),
                plan.realmGet$bottomLeftTime(),
                plan.realmGet$topCenterTime(),
                plan.realmGet$bottomCenterTime(),
                plan.realmGet$topRightTime(),
                plan.realmGet$bottomRightTime(),
                plan.realmGet$overallTime());
    }
}
