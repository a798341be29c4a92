/*
 * Dentist response that can travel in a Parcel: it writes the dentist, then three dates, and the
 * Parcel constructor reads them back in that same order, so the two methods must change together.
 */
package com.velvemex.brushlink.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvemex.brushlink.api.entities.Dentist;

import eu.oblalix.toolkit.util.ParcelUtils;

import java.util.Date;

public class DentistResponse extends AbstractResponse implements Parcelable {
    public Dentist dentist;
    public Date openFrom;
    public Date openTo;
    public Date lastVisit;

    public DentistResponse() {
    }

    protected DentistResponse(Parcel in) {
        dentist = in.readParcelable(Dentist.class.getClassLoader());
        openFrom = ParcelUtils.readDate(in);
        openTo = ParcelUtils.readDate(in);
        lastVisit = ParcelUtils.readDate(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested parcelable is written with flags 0 rather than the caller's flags.
        dest.writeParcelable(dentist, 0);
        ParcelUtils.writeDate(dest, openFrom);
        ParcelUtils.writeDate(dest, openTo);
        ParcelUtils.writeDate(dest, lastVisit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild this type from a Parcel.
     */
    public static final Creator<DentistResponse> CREATOR = new Creator<DentistResponse>() {
        @Override
        public DentistResponse createFromParcel(Parcel in) {
            return new DentistResponse(in);
        }

        @Override
        public DentistResponse[] newArray(int size) {
            return new DentistResponse[size];
        }
    };

    /**
     * True when a dentist was received; the three dates are not checked.
     */
    public boolean hasDentist() {
        return dentist != null;
    }
}
