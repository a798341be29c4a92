/*
 * Insurance rewards response that can be parcelled: two int point averages, a company name and a
 * nested reward are written and read in that fixed order, so writeToParcel and the Parcel
 * constructor must stay in step.
 */
package com.velvemex.brushlink.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvemex.brushlink.api.entities.InsuranceReward;

public class InsuranceRewardsResponse extends AbstractResponse implements Parcelable {
    public int averagePoints;
    public int personalAveragePoints;
    public String companyName;
    public InsuranceReward reward;

    public InsuranceRewardsResponse() {
    }

    protected InsuranceRewardsResponse(Parcel in) {
        averagePoints = in.readInt();
        personalAveragePoints = in.readInt();
        companyName = in.readString();
        // The InsuranceReward class loader lets readParcelable find the nested type; a reward
        // written as null comes back null.
        reward = in.readParcelable(InsuranceReward.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(averagePoints);
        dest.writeInt(personalAveragePoints);
        dest.writeString(companyName);
        // Unlike DentistResponse, the nested reward is written with the caller's flags passed
        // through.
        dest.writeParcelable(reward, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InsuranceRewardsResponse> CREATOR = new Creator<InsuranceRewardsResponse>() {
        @Override
        public InsuranceRewardsResponse createFromParcel(Parcel in) {
            return new InsuranceRewardsResponse(in);
        }

        @Override
        public InsuranceRewardsResponse[] newArray(int size) {
            return new InsuranceRewardsResponse[size];
        }
    };
}
