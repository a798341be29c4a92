/*
 * Holds how many seconds a brushing session should spend on each of six mouth positions, plus the
 * recommended overall length, and carries that plan through Realm and Parcels. Callers pick a plan
 * with the static factories, then ask for a position's time by its BrushingPosition constant. The
 * millis and adjusted lookups both go through getDurationForPositionInSeconds, so an unknown
 * position throws there. The adjusted lookup compares overallTime with calculateTotalTimeSeconds
 * and stretches each position when the parts fall short.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvemex.brushlink.api.enums.BrushingPosition;
import com.velvemex.brushlink.api.enums.SessionLength;

import eu.oblalix.toolkit.util.ParcelUtils;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class BrushingPlan implements Parcelable, RealmModel {
    public int id;

    public int topLeftTime;
    public int bottomLeftTime;

    public int topCenterTime;
    public int bottomCenterTime;

    public int topRightTime;
    public int bottomRightTime;

    public int overallTime; // in seconds

    /**
     * Boxed, so unlike the int times it may be null; the factory plans leave it and both dates
     * null.
     */
    public Integer userId;
    public Date createdAt;
    public Date updatedAt;

    public BrushingPlan() {

    }

    /**
     * The read order must mirror writeToParcel field for field, including the three ParcelUtils
     * values at the end.
     */
    protected BrushingPlan(Parcel in) {
        id = in.readInt();
        topLeftTime = in.readInt();
        bottomLeftTime = in.readInt();
        topCenterTime = in.readInt();
        bottomCenterTime = in.readInt();
        topRightTime = in.readInt();
        bottomRightTime = in.readInt();
        overallTime = in.readInt();
        userId = ParcelUtils.readInteger(in);
        createdAt = ParcelUtils.readDate(in);
        updatedAt = ParcelUtils.readDate(in);
    }

    /**
     * Arguments run top then bottom for left, center and right. This is not the order in which the
     * switch in getDurationForPositionInSeconds lists them.
     */
    protected BrushingPlan(int id, int topLeftTime, int bottomLeftTime, int topCenterTime,
                           int bottomCenterTime, int topRightTime, int bottomRightTime,
                           int overallTime, Integer userId, Date createdAt, Date updatedAt) {
        this.id = id;
        this.topLeftTime = topLeftTime;
        this.bottomLeftTime = bottomLeftTime;
        this.topCenterTime = topCenterTime;
        this.bottomCenterTime = bottomCenterTime;
        this.topRightTime = topRightTime;
        this.bottomRightTime = bottomRightTime;
        this.overallTime = overallTime;
        this.userId = userId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(topLeftTime);
        dest.writeInt(bottomLeftTime);
        dest.writeInt(topCenterTime);
        dest.writeInt(bottomCenterTime);
        dest.writeInt(topRightTime);
        dest.writeInt(bottomRightTime);
        dest.writeInt(overallTime);
        ParcelUtils.writeInteger(dest, userId);
        ParcelUtils.writeDate(dest, createdAt);
        ParcelUtils.writeDate(dest, updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BrushingPlan> CREATOR = new Creator<BrushingPlan>() {
        @Override
        public BrushingPlan createFromParcel(Parcel in) {
            return new BrushingPlan(in);
        }

        @Override
        public BrushingPlan[] newArray(int size) {
            return new BrushingPlan[size];
        }
    };

    // Helper methods
    public int getDurationForPositionInSeconds(int position) {
        // Maps each of the six position constants to its field. Any other value, including a
        // constant from another enum, throws.
        switch (position) {
            case BrushingPosition.LEFT_LOW:
                return bottomLeftTime;

            case BrushingPosition.FRONT_LOW:
                return bottomCenterTime;

            case BrushingPosition.RIGHT_LOW:
                return bottomRightTime;

            case BrushingPosition.LEFT_UP:
                return topLeftTime;

            case BrushingPosition.FRONT_UP:
                return topCenterTime;

            case BrushingPosition.RIGHT_UP:
                return topRightTime;

            default:
                throw new RuntimeException("Unreachable code reached");
        }
    }

    public int getDurationForPositionInMillis(int position) {
        // For example, 22 seconds becomes 22000.
        return getDurationForPositionInSeconds(position) * 1000;
    }

    /**
     * Returns a position's duration in milliseconds. When the position times add up to less than
     * the overall time, the missing time is spread over the position in proportion to its share
     * of the overall time.
     */
    public int calculateAdjustedTimeForPosition(int position) {
        // For example, times 20, 20, 15, 15, 20, 20 give a practical total of 110. With
        // overallTime 120 the missing time is 10, so a 20-second position gets 20000 + round(10 ×
        // 20/120 × 1000) = 21667 ms and a 15-second position gets 15000 + 1250 = 16250 ms.
        int practicalOverallTime = calculateTotalTimeSeconds();
        int recommendedOverallTime = overallTime;
        int referenceTime = getDurationForPositionInSeconds(position);
        int missingTime = recommendedOverallTime - practicalOverallTime;

        // Covers plans whose parts already reach or exceed the overall time, such as all three
        // factory plans. It also returns before the division, so an overallTime of 0 with
        // non-negative part times never divides by zero.
        if (missingTime <= 0) {
            return referenceTime * 1000;
        }

        // The float cast keeps the share fractional; integer division would give 0 for every
        // position shorter than the overall time.
        return referenceTime * 1000
                + Math.round(missingTime * ((float) referenceTime / recommendedOverallTime) * 1000.0f);
    }

    public int calculateTotalTimeSeconds() {
        return bottomCenterTime + topCenterTime +
                bottomLeftTime + topLeftTime +
                bottomRightTime + topRightTime;
    }

    // Static factory methods
    public static BrushingPlan getDefaultBrushingPlan() {
        // The parts sum to 22 + 22 + 16 + 16 + 22 + 22 = 120, equal to overallTime, so the
        // adjusted times equal the raw ones. Each call builds a new plan with LOCAL_ID, no user
        // and no dates.
        return new BrushingPlan(BrushingPlan.LOCAL_ID,
                22, 22, // Left top, bottom
                16, 16, // Center top, bottom
                22, 22, // Right top, bottom
                120, null, null, null);
    }

    public static BrushingPlan getBrushingPlanForSessionLength(int sessionLength) {
        // Every case returns a new plan whose parts sum exactly to its overall time (132 + 48 =
        // 180, and 180 + 60 = 240). An unrecognized length fails with an AssertionError.
        switch (sessionLength) {
            case SessionLength.TWO_MINUTES:
                return getDefaultBrushingPlan();

            case SessionLength.THREE_MINUTES:
                return new BrushingPlan(BrushingPlan.LOCAL_ID,
                        33, 33,
                        24, 24,
                        33, 33,
                        180, null, null, null);

            case SessionLength.FOUR_MINUTES:
                return new BrushingPlan(BrushingPlan.LOCAL_ID,
                        45, 45,
                        30, 30,
                        45, 45,
                        240, null, null, null);

            default:
                throw new AssertionError("Unknown sessionLength: " + sessionLength);
        }
    }

    /**
     * Realm accessors, as User has them, for the callers that go through them.
     */
    public int realmGet$topLeftTime() {
        return topLeftTime;
    }

    public int realmGet$bottomLeftTime() {
        return bottomLeftTime;
    }

    public int realmGet$topCenterTime() {
        return topCenterTime;
    }

    public int realmGet$bottomCenterTime() {
        return bottomCenterTime;
    }

    public int realmGet$topRightTime() {
        return topRightTime;
    }

    public int realmGet$bottomRightTime() {
        return bottomRightTime;
    }

    public int realmGet$overallTime() {
        return overallTime;
    }

    public void realmSet$userId(Integer userId) {
        this.userId = userId;
    }

    // Static state
    public static final int LOCAL_ID = -1;
}
