/*
 * Holds an invitation's identifier and company name so Android can pass it between components as a
 * Parcel, with the two strings written and read back in the same order.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {

    public String identifier;
    public String companyName;

    public Invitation() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping either list would
     * put each value into the other field.
     */
    protected Invitation(Parcel in) {
        identifier = in.readString();
        companyName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(companyName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in);
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
