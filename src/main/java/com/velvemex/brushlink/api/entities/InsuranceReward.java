/*
 * Holds four text fields describing an insurance reward and carries them between Android
 * components as a Parcelable, with no id or dates.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class InsuranceReward implements Parcelable {

    public String name;
    public String description;
    public String perks;
    public String color;

    public InsuranceReward() {

    }

    /**
     * Reads the four strings in the order writeToParcel writes them. Swapping either side alone
     * assigns one field's text to another.
     */
    protected InsuranceReward(Parcel in) {
        name = in.readString();
        description = in.readString();
        perks = in.readString();
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(perks);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InsuranceReward> CREATOR = new Creator<InsuranceReward>() {
        @Override
        public InsuranceReward createFromParcel(Parcel in) {
            return new InsuranceReward(in);
        }

        @Override
        public InsuranceReward[] newArray(int size) {
            return new InsuranceReward[size];
        }
    };

}
