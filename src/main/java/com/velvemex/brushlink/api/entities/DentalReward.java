/*
 * Carries a reward's name, value, points, offer id and four dates between Android components as a
 * Parcelable. getSomeDate picks one of those dates by a fixed priority.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import eu.oblalix.toolkit.util.ParcelUtils;

import java.util.Date;

public class DentalReward implements Parcelable {

    public int id;
    public String name;
    public double value;
    public int points;

    public Date createdAt;
    public Date updatedAt;

    public Date refundedAt;
    public Date usedAt;
    public int rewardOfferId;

    public DentalReward() {

    }

    /**
     * Dates are read in the order created, refunded, used, updated. This matches writeToParcel,
     * not the order in which the fields are declared.
     */
    protected DentalReward(Parcel in) {
        id = in.readInt();
        name = in.readString();
        value = in.readDouble();
        points = in.readInt();
        createdAt = ParcelUtils.readDate(in);
        refundedAt = ParcelUtils.readDate(in);
        usedAt = ParcelUtils.readDate(in);
        updatedAt = ParcelUtils.readDate(in);
        rewardOfferId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeDouble(value);
        dest.writeInt(points);
        ParcelUtils.writeDate(dest, createdAt);
        ParcelUtils.writeDate(dest, refundedAt);
        ParcelUtils.writeDate(dest, usedAt);
        ParcelUtils.writeDate(dest, updatedAt);
        dest.writeInt(rewardOfferId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DentalReward> CREATOR = new Creator<DentalReward>() {
        @Override
        public DentalReward createFromParcel(Parcel in) {
            return new DentalReward(in);
        }

        @Override
        public DentalReward[] newArray(int size) {
            return new DentalReward[size];
        }
    };

    /**
     * The priority is usedAt, then refundedAt, then createdAt; updatedAt is never consulted. When
     * all three are null it returns a new Date for the current time, so the result is never null.
     */
    public Date getSomeDate() {
        if (usedAt != null) {
            return usedAt;
        }

        if (refundedAt != null) {
            return refundedAt;
        }

        if (createdAt != null) {
            return createdAt;
        }

        return new Date();
    }
}
