/*
 * Describes one angle rule that is stored through Realm and passed between Android components as a
 * Parcelable. It holds a hand, position and section key, a sensor value range from..to, and a
 * quality score. Callers test a reading with the four-argument matches, which checks the key with
 * the three-argument form and then checks the range. A range whose from exceeds to wraps past the
 * top of the scale.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvemex.brushlink.api.enums.BrushingHand;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class Angle implements Parcelable, RealmModel {
    public int id;
    public int quality;
    public int position;
    public int section;
    public int hand;
    public float from;
    public float to;

    public Date createdAt;
    public Date updatedAt;

    public Angle() {

    }

    /**
     * Leaves id at 0 and both dates null. The argument order (hand first, quality last) differs
     * from the field order.
     */
    public Angle(int hand, int position, int section, float from, float to, int quality) {
        this.quality = quality;
        this.position = position;
        this.section = section;
        this.hand = hand;
        this.from = from;
        this.to = to;
    }

    /**
     * Reads the seven values in exactly the order writeToParcel writes them. Reordering either
     * side alone shifts every later field.
     */
    protected Angle(Parcel in) {
        id = in.readInt();
        quality = in.readInt();
        position = in.readInt();
        section = in.readInt();
        hand = in.readInt();
        from = in.readFloat();
        to = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(quality);
        dest.writeInt(position);
        dest.writeInt(section);
        dest.writeInt(hand);
        dest.writeFloat(from);
        dest.writeFloat(to);
    }

    /**
     * Position and section must match exactly; only the hand check is loosened.
     */
    public boolean matches(int hand, int position, int section) {
        // Hand 2 matches any hand
        if (this.hand != BrushingHand.ANY && this.hand != hand) {
            return false;
        }

        if (this.position != position) {
            return false;
        }

        if (this.section != section) {
            return false;
        }

        return true;
    }

    public boolean matches(int hand, int position, int section, int sensorValue) {
        if (!matches(hand, position, section)) {
            return false;
        }

        // Both bounds are inclusive, and the int reading is widened to float for the comparison.
        // For example, with from 30 and to 60, the readings 30 and 60 both match.
        if (sensorValue >= from && sensorValue <= to) {
            return true;
        }

        // Ranges that wrap around, i.e. from is greater than to
        if (from > to) {
            // For example, from 300 and to 60 accepts 350 and 30 but rejects 100. When from equals
            // to, only that exact value matches, and it was already caught above.
            if (sensorValue >= from || sensorValue <= to) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<Angle> CREATOR = new Creator<Angle>() {
        @Override
        public Angle createFromParcel(Parcel in) {
            return new Angle(in);
        }

        @Override
        public Angle[] newArray(int size) {
            return new Angle[size];
        }
    };

    /**
     * Realm accessors, as User has them, for the callers that go through them.
     */
    public int realmGet$quality() {
        return quality;
    }

    public float realmGet$from() {
        return from;
    }

    public float realmGet$to() {
        return to;
    }
}
