/*
 * Turns a component's JSON config into an id, version, optional API version, a page list, https
 * and resources string arrays, an optional resource location and a default UA number, and carries
 * that data across processes as a Parcelable. The JSON constructor passes the same directory to
 * every CompPage and to the CompResource, so they can build paths under it. writeToParcel and the
 * Parcel constructor must keep the same field order. Arrays are written with a count in front, so
 * absent and empty arrays both travel as 0 and come back as null.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompConfig implements Parcelable {

    private String id;

    private String version;

    /**
     * Package-private so that Component.setConfig and Component(Parcel) can copy it. It is null
     * when the JSON has no "pages" array.
     */
    CompPage[] pages;

    private String apiVersion;

    String[] https;

    String[] resources;

    private CompResource resource;

    public int defaultUa;

    /**
     * "id" and "version" are required: getString throws JSONException when either is missing, and
     * Component.loadConfig catches that and reports a failed load. Every page entry must be an
     * object with a "name", or CompPage's constructor throws and the whole config fails.
     */
    public CompConfig(JSONObject json, String dir)throws JSONException {
        AppMethodBeat.i(32214);
        this.id = json.getString("id");
        this.version = json.getString("version");
        // The null fallback keeps apiVersion null, not an empty string, when the key is absent.
        this.apiVersion = json.optString("apiVersion", null);

        JSONArray pagesJSON = json.optJSONArray("pages");
        if (pagesJSON != null) {
            List<CompPage> tmpPages = new ArrayList<>();
            for (int i = 0; i < pagesJSON.length(); ++i) {
                JSONObject pageJSON = pagesJSON.getJSONObject(i);
                tmpPages.add(new CompPage(pageJSON, dir));
            }

            this.pages = tmpPages.toArray(new CompPage[0]);
        }

        JSONArray httpsJSON = json.optJSONArray("https");
        if (httpsJSON != null) {
            https = new String[httpsJSON.length()];
            for (int i = 0; i < httpsJSON.length(); i++) {
                String httpsUrl = httpsJSON.getString(i);
                https[i] = httpsUrl;
            }
        }

        JSONArray resourcesJSON = json.optJSONArray("resources");
        if (resourcesJSON != null) {
            resources = new String[resourcesJSON.length()];
            for (int i = 0; i < resourcesJSON.length(); i++) {
                String resource = resourcesJSON.getString(i);
                resources[i] = resource;
            }
        }

        // optString returns "" for a missing key, so the isEmpty check skips the CompResource both
        // when the key is absent and when its value is an empty string.
        String resourcePath = json.optString("resource_path");
        if (!TextUtils.isEmpty(resourcePath)) {
            resource = new CompResource(dir, this.id, this.version, resourcePath);
        }

        defaultUa = json.optInt("default_ua", 0);
        AppMethodBeat.o(32214);
    }

    /**
     * Each page is followed by ", ", so two pages print as "page:[{..}, {..}, ]}". A null page
     * array prints as "page:[]}".
     */
    public String toString() {
        AppMethodBeat.i(32215);
        StringBuilder sb = new StringBuilder();
        sb.append("{id:");
        sb.append(this.id);
        sb.append(", version:");
        sb.append(this.version);
        sb.append(", apiVersion:");
        sb.append(this.apiVersion);
        sb.append(", page:[");
        if (this.pages != null) {
            for (CompPage page : this.pages) {
                sb.append(page);
                sb.append(", ");
            }
        }
        sb.append("]}");
        String result = sb.toString();
        AppMethodBeat.o(32215);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(32216);
        dest.writeString(this.id);
        dest.writeString(this.version);
        dest.writeTypedArray(this.pages, flags);
        dest.writeString(this.apiVersion);
        // The Parcel constructor reads this count back to size the array before readStringArray
        // fills it. Null and zero-length arrays are both written as 0.
        if (this.https != null && this.https.length > 0) {
            dest.writeInt(this.https.length);
            dest.writeStringArray(this.https);
        } else {
            dest.writeInt(0);
        }

        if (this.resources != null && this.resources.length > 0) {
            dest.writeInt(this.resources.length);
            dest.writeStringArray(this.resources);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.defaultUa);
        AppMethodBeat.o(32216);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. resource is not in the
     * parcel, so it stays null on this path.
     */
    protected CompConfig(Parcel in) {
        AppMethodBeat.i(32217);
        this.id = in.readString();
        this.version = in.readString();
        this.pages = in.createTypedArray(CompPage.CREATOR);
        this.apiVersion = in.readString();
        int httpsLength = in.readInt();
        // A count of 0 becomes null, so a config that had an empty "https" array arrives as null
        // after the round trip.
        if (httpsLength <= 0) {
            https = null;
        } else {
            https = new String[httpsLength];
            in.readStringArray(https);
        }

        int resourceLength = in.readInt();
        if (resourceLength <= 0) {
            resources = null;
        } else {
            resources = new String[resourceLength];
            in.readStringArray(resources);
        }

        defaultUa = in.readInt();
        AppMethodBeat.o(32217);
    }

    public static final Creator<CompConfig> CREATOR;

    static {
        AppMethodBeat.i(32218);
        CREATOR = new Creator() {
            @Override
            public CompConfig createFromParcel(Parcel source) {
                AppMethodBeat.i(32274);
                CompConfig compConfig = new CompConfig(source);
                AppMethodBeat.o(32274);
                return compConfig;
            }

            @Override
            public CompConfig[] newArray(int size) {
                return new CompConfig[size];
            }
        };
        AppMethodBeat.o(32218);
    }
}
