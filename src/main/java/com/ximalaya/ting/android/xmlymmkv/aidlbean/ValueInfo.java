/*
 * Parcelable holder for a typed value, its timestamp, a Bundle payload and a sync flag, so it can
 * be passed between processes. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.ximalaya.ting.android.xmlymmkv.aidlbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class ValueInfo implements Parcelable {

    public int valueType;

    public long timeStamp;

    public Bundle bundle;

    public boolean needsSync;

    public ValueInfo() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them: int, long, Bundle, then the flag
     * as an int. Only 1 counts as true.
     */
    public ValueInfo(Parcel parcel) {
        AppMethodBeat.i(6411);
        valueType = parcel.readInt();
        timeStamp = parcel.readLong();
        bundle = parcel.readBundle();
        needsSync = 1 == parcel.readInt();
        AppMethodBeat.o(6411);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        AppMethodBeat.i(6412);
        parcel.writeInt(valueType);
        parcel.writeLong(timeStamp);
        parcel.writeBundle(bundle);
        parcel.writeInt(needsSync ? 1 : 0);
        AppMethodBeat.o(6412);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ValueInfo> CREATOR;

    static {
        AppMethodBeat.i(6413);
        // The Creator rebuilds each instance through the Parcel constructor. newArray returns a
        // null-filled array of the given size.
        CREATOR = new Parcelable.Creator() {
            @Override
            public final Object createFromParcel(Parcel parcel) {
                AppMethodBeat.i(6449);
                ValueInfo info = new ValueInfo(parcel);
                AppMethodBeat.o(6449);
                return info;
            }

            @Override
            public final Object[] newArray(int size) {
                return new ValueInfo[size];
            }
        };
        AppMethodBeat.o(6413);
    }

}
