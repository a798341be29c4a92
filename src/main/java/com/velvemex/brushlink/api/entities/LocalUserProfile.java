/*
 * Holds a detached copy of a user's profile fields, taken from a User and passed between Android
 * components as a Parcel. Strings go through Parcel directly, and the nullable Integer fields go
 * through the ParcelUtils readInteger and writeInteger pair. The Parcel constructor and
 * writeToParcel share one fixed field order.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import eu.oblalix.toolkit.util.ParcelUtils;

public class LocalUserProfile implements Parcelable {

    public String firstName;
    public String lastName;
    public Integer yearOfBirth;
    public Integer brushingHand;
    public Integer brushType;
    public String gender;
    public Integer startBrushPosition;

    public LocalUserProfile() {
    }

    /**
     * Copies through the User accessors, so a Realm-backed User supplies its stored values. The
     * copy keeps those values after the User changes, and a null user throws NullPointerException.
     */
    public LocalUserProfile(User user) {
        firstName = user.realmGet$firstName();
        lastName = user.realmGet$lastName();
        yearOfBirth = user.realmGet$yearOfBirth();
        brushingHand = user.realmGet$brushingHand();
        brushType = user.realmGet$brushType();
        gender = user.realmGet$gender();
        startBrushPosition = user.realmGet$startBrushPosition();
    }

    protected LocalUserProfile(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        // Each Integer must be read with the ParcelUtils call that matches the one used to write
        // it, in the same slot, or every later field shifts.
        yearOfBirth = ParcelUtils.readInteger(in);
        brushingHand = ParcelUtils.readInteger(in);
        brushType = ParcelUtils.readInteger(in);
        gender = in.readString();
        startBrushPosition = ParcelUtils.readInteger(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        ParcelUtils.writeInteger(dest, yearOfBirth);
        ParcelUtils.writeInteger(dest, brushingHand);
        ParcelUtils.writeInteger(dest, brushType);
        dest.writeString(gender);
        ParcelUtils.writeInteger(dest, startBrushPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins the non-empty names with one space: "X" and "Y" give "X Y", "X" with a null or empty
     * last name gives "X", and when both are missing it returns an empty string, never null.
     */
    public String getFullName() {
        if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty())
            return firstName + " " + lastName;
        else if (firstName != null && !firstName.isEmpty())
            return firstName;
        else if (lastName != null && !lastName.isEmpty())
            return lastName;
        else
            return "";
    }

    public static final Creator<LocalUserProfile> CREATOR = new Creator<LocalUserProfile>() {
        @Override
        public LocalUserProfile createFromParcel(Parcel in) {
            return new LocalUserProfile(in);
        }

        @Override
        public LocalUserProfile[] newArray(int size) {
            return new LocalUserProfile[size];
        }
    };
}
