/*
 * Holds a dentist's contact and practice details and passes them between Android components as a
 * Parcelable. The Parcel constructor reads the fourteen fields back in the order writeToParcel
 * writes them. getFullAddress turns the address fields into one multi-line string.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import eu.oblalix.toolkit.util.ParcelUtils;

import java.util.Date;

public class Dentist implements Parcelable {

    public int id;
    public String email;

    public String firstName;
    public String lastName;

    public String avatarUri;
    /**
     * Boxed, so it may be null; it goes through ParcelUtils.writeInteger and readInteger rather
     * than the plain int calls.
     */
    public Integer principalId;

    public Date createdAt;
    public Date updatedAt;

    public String addressLine_1;
    public String addressLine_2;

    public String city;
    public String postalCode;
    public String practiceName;
    public String phoneNumber;

    public Dentist() {

    }

    protected Dentist(Parcel in) {
        id = in.readInt();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        avatarUri = in.readString();
        principalId = ParcelUtils.readInteger(in);
        createdAt = ParcelUtils.readDate(in);
        updatedAt = ParcelUtils.readDate(in);
        addressLine_1 = in.readString();
        addressLine_2 = in.readString();
        city = in.readString();
        postalCode = in.readString();
        practiceName = in.readString();
        phoneNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(avatarUri);
        ParcelUtils.writeInteger(dest, principalId);
        ParcelUtils.writeDate(dest, createdAt);
        ParcelUtils.writeDate(dest, updatedAt);
        dest.writeString(addressLine_1);
        dest.writeString(addressLine_2);
        dest.writeString(city);
        dest.writeString(postalCode);
        dest.writeString(practiceName);
        dest.writeString(phoneNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dentist> CREATOR = new Creator<Dentist>() {
        @Override
        public Dentist createFromParcel(Parcel in) {
            return new Dentist(in);
        }

        @Override
        public Dentist[] newArray(int size) {
            return new Dentist[size];
        }
    };

    public String getFullAddress() {
        StringBuilder builder = new StringBuilder();

        if (addressLine_1 != null) {
            builder.append(addressLine_1);
        }

        if (addressLine_2 != null) {
            // An empty-string part appends nothing, so the next part still gets no newline before
            // it.
            if (builder.length() > 0) {
                builder.append("\n");
            }

            builder.append(addressLine_2);
        }

        if (city != null) {
            if (builder.length() > 0) {
                builder.append("\n");
            }

            builder.append(city);
        }

        if (postalCode != null) {
            if (builder.length() > 0) {
                builder.append("\n");
            }

            builder.append(postalCode);
        }

        return builder.toString();
    }
}
