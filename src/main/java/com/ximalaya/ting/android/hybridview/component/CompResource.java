/*
 * Records where a component's extra resources live: a directory, an id, a version and a relative
 * path, plus a combined path built once in the constructor. As a Parcelable it writes and reads
 * its five strings in the same order.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class CompResource implements Parcelable {
    private String dir;
    private String id;
    private String version;
    private String resourcePath;
    private String path;

    /**
     * relativePath must not be null, because endsWith is called on it directly. A trailing "/" is
     * added only when it is missing, so "res" and "res/" both give resourcePath "res/". With id
     * "abc" and version "1.0" the path becomes "res/abc/1.0". dir is stored but is not part of the
     * path.
     */
    public CompResource(String dir, String id, String version, String relativePath) {
        AppMethodBeat.i(32478);
        this.dir = dir;
        this.id = id;
        this.version = version;
        this.resourcePath = relativePath;
        if (!this.resourcePath.endsWith("/")) {
            this.resourcePath += "/";
        }
        this.path = resourcePath + id + "/" + version;
        AppMethodBeat.o(32478);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(32479);
        dest.writeString(this.dir);
        dest.writeString(this.id);
        dest.writeString(this.version);
        dest.writeString(this.resourcePath);
        dest.writeString(this.path);
        AppMethodBeat.o(32479);
    }

    protected CompResource(Parcel in) {
        AppMethodBeat.i(32480);
        this.dir = in.readString();
        this.id = in.readString();
        this.version = in.readString();
        this.resourcePath = in.readString();
        this.path = in.readString();
        AppMethodBeat.o(32480);
    }

    public static final Creator<CompResource> CREATOR;

    static {
        AppMethodBeat.i(32481);
        CREATOR = new Creator() {
            @Override
            public CompResource createFromParcel(Parcel source) {
                AppMethodBeat.i(32350);
                CompResource compResource = new CompResource(source);
                AppMethodBeat.o(32350);
                return compResource;
            }

            @Override
            public CompResource[] newArray(int size) {
                return new CompResource[size];
            }
        };
        AppMethodBeat.o(32481);
    }
}
