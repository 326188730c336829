/*
 * Describes one tappable button on a firework popup: a jump URL, an action, a jump type and two
 * corner points, and it can travel in a Parcel.
 */
package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class FireworkButton implements Parcelable {
    /**
     * url 地址
     */
    public String jumpUrl;
    /**
     * 跳转的目标
     */
    public String action;
    /**
     * 跳转类型
     */
    public int jumpType;

    /**
     * Corners of the button area. The convenience constructor sets (0,0) and (1,1), but Gson does
     * not run that constructor because the class has no no-arg constructor, so a coordinate left
     * out of the JSON stays 0.
     */
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    public FireworkButton(String jumpUrl, int jumpType) {
        this.jumpUrl = jumpUrl;
        this.jumpType = jumpType;
        // Buttons built from the legacy jumpUrl/jumpType pair carry no action.
        action = null;
        //x1 y1 默认值 0，x2 y2 默认值 1
        x1 = 0;
        y1 = 0;
        x2 = 1;
        y2 = 1;
    }

    /**
     * Reads in the same order that writeToParcel writes: two strings, an int, then four floats.
     */
    protected FireworkButton(Parcel in) {
        AppMethodBeat.i(6147);
        jumpUrl = in.readString();
        action = in.readString();
        jumpType = in.readInt();
        x1 = in.readFloat();
        y1 = in.readFloat();
        x2 = in.readFloat();
        y2 = in.readFloat();
        AppMethodBeat.o(6147);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(6148);
        dest.writeString(jumpUrl);
        dest.writeString(action);
        dest.writeInt(jumpType);
        dest.writeFloat(x1);
        dest.writeFloat(y1);
        dest.writeFloat(x2);
        dest.writeFloat(y2);
        AppMethodBeat.o(6148);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FireworkButton> CREATOR = new Creator<FireworkButton>() {
        @Override
        public FireworkButton createFromParcel(Parcel in) {
            AppMethodBeat.i(6111);
            FireworkButton dialog = new FireworkButton(in);
            AppMethodBeat.o(6111);
            return dialog;
        }

        @Override
        public FireworkButton[] newArray(int size) {
            AppMethodBeat.i(6112);
            FireworkButton[] dialogs = new FireworkButton[size];
            AppMethodBeat.o(6112);
            return dialogs;
        }
    };
}
