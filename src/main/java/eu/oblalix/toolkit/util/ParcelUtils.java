/*
 * Writes nullable Date and Integer values to a Parcel, using the type's minimum value as a null
 * marker that the read methods turn back into null; reads must follow the order of the writes.
 */
package eu.oblalix.toolkit.util;

import android.os.Parcel;

import java.util.Date;

public class ParcelUtils {
    public static void writeDate(Parcel parcel, Date date) {
        parcel.writeLong(date != null ? date.getTime() : Long.MIN_VALUE);
    }

    public static Date readDate(Parcel parcel) {
        long dateAsLong = parcel.readLong();
        return dateAsLong != Long.MIN_VALUE ? new Date(dateAsLong) : null;
    }

    public static void writeInteger(Parcel parcel, Integer integer) {
        parcel.writeInt(integer != null ? integer : Integer.MIN_VALUE);
    }

    public static Integer readInteger(Parcel parcel) {
        int i = parcel.readInt();
        return i != Integer.MIN_VALUE ? i : null;
    }
}
