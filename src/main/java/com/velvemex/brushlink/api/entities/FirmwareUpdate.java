/*
 * Describes a firmware release, with its build number, a required build number, a version label,
 * release notes and a file URL, and carries it between Android components as a Parcelable.
 */
package com.velvemex.brushlink.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class FirmwareUpdate implements Parcelable {

    public int id;
    public int buildNumber;
    public int requiredBuildNumber;
    public String versionString;
    public String releaseNotes;
    public String fileUrl;

    public FirmwareUpdate() {

    }

    /**
     * Reads the three ints and then the three strings in the same order that writeToParcel,
     * declared further down, writes them. Both sides must change together.
     */
    protected FirmwareUpdate(Parcel in) {
        id = in.readInt();
        buildNumber = in.readInt();
        requiredBuildNumber = in.readInt();
        versionString = in.readString();
        releaseNotes = in.readString();
        fileUrl = in.readString();
    }

    public static final Creator<FirmwareUpdate> CREATOR = new Creator<FirmwareUpdate>() {
        @Override
        public FirmwareUpdate createFromParcel(Parcel in) {
            return new FirmwareUpdate(in);
        }

        @Override
        public FirmwareUpdate[] newArray(int size) {
            return new FirmwareUpdate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(buildNumber);
        dest.writeInt(requiredBuildNumber);
        dest.writeString(versionString);
        dest.writeString(releaseNotes);
        dest.writeString(fileUrl);
    }
}
