/*
 * Carries one sleep segment: a state code plus its start and end times in seconds. It is built
 * from the service's maps in SleepReport and passed to the client listener. It can also be written
 * into a Parcel and read back from one.
 */
package com.ximalaya.android.sleepreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.android.sleepreport.utils.NoProguard;

@NoProguard
public class SleepReportState implements Parcelable {
    private float startTimeInSeconds;
    private float endTimeInSeconds;
    private int state;

    public float getStartTimeInSeconds() {
        return startTimeInSeconds;
    }

    public void setStartTimeInSeconds(float startTimeInSeconds) {
        this.startTimeInSeconds = startTimeInSeconds;
    }

    public float getEndTimeInSeconds() {
        return endTimeInSeconds;
    }

    public void setEndTimeInSeconds(float endTimeInSeconds) {
        this.endTimeInSeconds = endTimeInSeconds;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (start, end, state) must match the read order in the Parcel constructor,
        // or the fields are read back in the wrong places.
        dest.writeFloat(this.startTimeInSeconds);
        dest.writeFloat(this.endTimeInSeconds);
        dest.writeInt(this.state);
    }

    public SleepReportState() {
    }

    protected SleepReportState(Parcel in) {
        this.startTimeInSeconds = in.readFloat();
        this.endTimeInSeconds = in.readFloat();
        this.state = in.readInt();
    }

    /**
     * Used by Android to rebuild instances and arrays of them when reading a Parcel.
     */
    public static final Parcelable.Creator<SleepReportState> CREATOR = new Parcelable.Creator<SleepReportState>() {
        @Override
        public SleepReportState createFromParcel(Parcel source) {
            return new SleepReportState(source);
        }

        @Override
        public SleepReportState[] newArray(int size) {
            return new SleepReportState[size];
        }
    };
}
