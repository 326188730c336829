/*
 * Describes one page of a component: its name, the file it loads, whether it needs login, a page
 * type and the directory it lives under. File URLs and file paths are built lazily from the
 * directory and file name and cached in fields. The cached values are written to the parcel, so a
 * rebuilt page keeps them. needLogin travels as an inverted int, and writeToParcel and the Parcel
 * constructor must agree on that encoding.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CompPage implements Parcelable {
    private String name;

    private String file;

    public boolean needLogin;

    /**
     * Defaults to 1. Every constructor sets it back to 1 before reading any other value.
     */
    private int pageType = 1;

    private String dir;

    private String url;

    private String filePath;

    protected CompPage(Parcel in) {
        AppMethodBeat.i(32207);
        pageType = 1;
        this.name = in.readString();
        this.file = in.readString();
        // login is written as 0 when true
        this.needLogin = in.readInt() == 0;
        this.dir = in.readString();
        this.url = in.readString();
        this.filePath = in.readString();
        pageType = in.readInt();
        AppMethodBeat.o(32207);
    }

    /**
     * "name" is required. "fileAndroid" wins over "file" when it is non-empty, and optString
     * yields "" when both are missing. "login" defaults to false and "pageType" to 1.
     */
    public CompPage(JSONObject json, String dir) throws JSONException {
        AppMethodBeat.i(32202);
        pageType = 1;
        this.name = json.getString("name");
        this.file = json.optString("fileAndroid");
        if (TextUtils.isEmpty(this.file)) {
            this.file = json.optString("file");
        }

        this.needLogin = json.optBoolean("login");
        pageType = json.optInt("pageType", 1);
        this.dir = dir;
        AppMethodBeat.o(32202);
    }

    private CompPage() {
        pageType = 1;
    }

    public String getName() {
        return name;
    }

    public final String getUrl() {
        AppMethodBeat.i(32203);
        if (TextUtils.isEmpty(this.url)) {
            String baseDir = this.dir;
            if (baseDir != null && !baseDir.endsWith(File.separator) && this.file != null && !this.file.startsWith(File.separator)) {
                baseDir += File.separator;
            }

            this.url = "file://" + baseDir + this.file;
        }

        String result = this.url;
        AppMethodBeat.o(32203);
        return result;
    }

    private String getFilePath() {
        AppMethodBeat.i(32204);
        if (TextUtils.isEmpty(this.filePath)) {
            String baseDir = this.dir;
            if (baseDir != null && !baseDir.endsWith(File.separator) && this.file != null && !this.file.startsWith(File.separator)) {
                baseDir += File.separator;
            }

            this.filePath = baseDir + this.file;
        }

        String result = this.filePath;
        AppMethodBeat.o(32204);
        return result;
    }

    public String toString() {
        AppMethodBeat.i(32205);
        String result = "{name:" + this.name + ", file:" + this.file + ", pageType:" + pageType + ", login:" + this.needLogin + "}";
        AppMethodBeat.o(32205);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(32206);
        dest.writeString(this.name);
        dest.writeString(this.file);
        dest.writeInt(this.needLogin ? 0 : 1);
        dest.writeString(this.dir);
        dest.writeString(this.url);
        dest.writeString(this.filePath);
        dest.writeInt(pageType);
        AppMethodBeat.o(32206);
    }

    public static final Creator<CompPage> CREATOR;

    static {
        AppMethodBeat.i(32209);
        CREATOR = new Creator() {
            @Override
            public CompPage createFromParcel(Parcel source) {
                AppMethodBeat.i(32475);
                CompPage compPage = new CompPage(source);
                AppMethodBeat.o(32475);
                return compPage;
            }

            @Override
            public CompPage[] newArray(int size) {
                return new CompPage[size];
            }
        };
        AppMethodBeat.o(32209);
    }

    /**
     * True only for an existing regular file, so a directory at the computed path counts as
     * missing.
     */
    public final boolean fileExists() {
        AppMethodBeat.i(32208);
        File file = new File(getFilePath());
        boolean isFile = file.exists() && file.isFile();
        AppMethodBeat.o(32208);
        return isFile;
    }

    /**
     * Declares its own name field, which hides CompPage's, so getName returns this field and not
     * the parsed one. It uses the private no-arg CompPage constructor, which it can reach because
     * the class is nested.
     */
    public static class WebPage extends CompPage {
        private String name;

        @Override
        public final String getName() {
            return this.name;
        }

        protected WebPage() {
            super();
        }
    }
}
