/*
 * Carries one leak's class name, reference path and retained bytes across processes. writeToParcel
 * and the Parcel constructor must move the same fields in the same order, and CREATOR is how
 * Android rebuilds the object.
 */
package com.ximalaya.ting.android.mm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One leaked instance found in a heap dump: its class, the reference path from a GC root and the
 * bytes it retains. Sent from the analysis process in a broadcast, hence Parcelable.
 */
public class LeakPath implements Parcelable {
    public String className;
    public String path;
    public long leakRetainedSize;

    public LeakPath() {
    }

    /**
     * Reads className, then path, then leakRetainedSize, the order writeToParcel writes them;
     * adding or reordering a field on one side only shifts every later read.
     */
    protected LeakPath(Parcel in) {
        className = in.readString();
        path = in.readString();
        leakRetainedSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(path);
        dest.writeLong(leakRetainedSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LeakPath> CREATOR = new Creator<LeakPath>() {
        @Override
        public LeakPath createFromParcel(Parcel in) {
            return new LeakPath(in);
        }

        @Override
        public LeakPath[] newArray(int size) {
            return new LeakPath[size];
        }
    };
}
