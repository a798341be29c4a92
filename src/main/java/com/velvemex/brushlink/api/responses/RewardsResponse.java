/*
 * Rewards response that can be parcelled: the available points, then three typed lists of dental
 * rewards (current, redeemed and historical), read back in the same order they are written.
 */
package com.velvemex.brushlink.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvemex.brushlink.api.entities.DentalReward;

import java.util.ArrayList;

public class RewardsResponse extends AbstractResponse implements Parcelable {
    public int availablePoints;
    public ArrayList<DentalReward> rewards;
    public ArrayList<DentalReward> redeemed;
    public ArrayList<DentalReward> historical;

    public RewardsResponse() {
    }

    protected RewardsResponse(Parcel in) {
        availablePoints = in.readInt();
        // createTypedArrayList rebuilds each element with DentalReward.CREATOR and returns null
        // for a list written as null, so the null check in hasRewards still matters after
        // unparceling.
        rewards = in.createTypedArrayList(DentalReward.CREATOR);
        redeemed = in.createTypedArrayList(DentalReward.CREATOR);
        historical = in.createTypedArrayList(DentalReward.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(availablePoints);
        dest.writeTypedList(rewards);
        dest.writeTypedList(redeemed);
        dest.writeTypedList(historical);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RewardsResponse> CREATOR = new Creator<RewardsResponse>() {
        @Override
        public RewardsResponse createFromParcel(Parcel in) {
            return new RewardsResponse(in);
        }

        @Override
        public RewardsResponse[] newArray(int size) {
            return new RewardsResponse[size];
        }
    };

    /**
     * Looks only at the rewards list; redeemed and historical entries do not count.
     */
    public boolean hasRewards() {
        return rewards != null && !rewards.isEmpty();
    }
}
