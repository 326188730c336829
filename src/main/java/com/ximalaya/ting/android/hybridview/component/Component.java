/*
 * Describes a downloadable hybrid component: its id, download url, md5, version, flags and the raw
 * JSON it came from, plus its parsed CompConfig. Every path is rooted at a base directory from
 * getBaseDir, which subclasses override. The version directory is baseDir/id/version and holds
 * config.json. The config is loaded at once when config JSON is passed in; otherwise hasConfig and
 * getPage load it later through loadConfig, which gets the text from getConfigJson and stores the
 * result with setConfig. Equality uses id, version and md5, and compareVersion orders versions.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Component implements Parcelable {

    public String id;

    public String url;

    public String md5;

    public int down;

    public String version;

    public String depVersion;

    public CompConfig config;

    /**
     * isPackageTypeOne checks for the value 1. The constructors set it to 0 unless the JSON says
     * otherwise.
     */
    private int packageType;

    public int isForce;

    public int isCard;

    /**
     * The JSON text this component was built from. For the id/version constructors it is a
     * synthetic object built from the default field values.
     */
    public String rawJson;

    /**
     * Config JSON text. When it is empty, getConfigJson reads config.json from the version
     * directory and stores the text here on success.
     */
    public String configJson;

    public String degradeUrl;

    private String hostRoot = null;
    private String baseDir = null;

    /**
     * "id" and "url" are required and throw JSONException when missing; the other keys fall back
     * to 0 or "". baseDir must be set before loadConfig runs, because loadConfig resolves the
     * version directory from it.
     */
    public Component(JSONObject json, String configJson) throws JSONException {
        AppMethodBeat.i(32295);
        this.id = json.getString("id");
        this.url = json.getString("url");
        this.md5 = json.optString("md5");
        this.down = json.optInt("down", 0);
        this.version = json.optString("version");
        this.depVersion = json.optString("depversion");
        this.packageType = json.optInt("packagetype", 0);
        this.isForce = json.optInt("isforce", 0);
        this.isCard = json.optInt("isCard", 0);
        this.degradeUrl = json.optString("degradeUrl");
        this.rawJson = json.toString();
        this.configJson = configJson;
        // getBaseDir can be overridden and is called here during construction, so a subclass
        // override runs before the subclass's own field initialisers.
        this.baseDir = getBaseDir();
        this.hostRoot = ComponentManager.SingletonHolder.getInstance().externalDir;
        if (!TextUtils.isEmpty(this.configJson)) {
            loadConfig();
        }
        AppMethodBeat.o(32295);
    }

    /**
     * Passing a byte makes overload resolution pick the private byte constructor, which forwards
     * to the char constructor that does the work.
     */
    public Component(String id, String version)  {
        this(id, version, (byte) 0);
    }

    /**
     * Builds a component from only an id and a version. Every other field takes its default, and
     * rawJson is assembled from those defaults. No config is loaded here, so hasConfig or getPage
     * loads it later from config.json under the version directory.
     */
    private Component(String id, String version, char ignore) {
        AppMethodBeat.i(32294);
        this.id = id;
        this.url = null;
        this.md5 = null;
        this.down = 0;
        this.version = version;
        this.depVersion = null;
        this.packageType = 0;
        this.isForce = 0;
        this.isCard = 0;
        this.degradeUrl = null;

        try {
            JSONObject defaultJson = new JSONObject();
            defaultJson.put("id", this.id);
            // JSONObject.put with a null value removes the key, so "url" and "md5" are absent from
            // this rawJson.
            defaultJson.put("url", this.url);
            defaultJson.put("md5", this.md5);
            defaultJson.put("down", this.down);
            defaultJson.put("version", this.version);
            if (!TextUtils.isEmpty(this.depVersion)) {
                defaultJson.put("depversion", this.depVersion);
            }

            defaultJson.put("packagetype", this.packageType);
            defaultJson.put("isforce", this.isForce);
            defaultJson.put("isCard", this.isCard);
            if (!TextUtils.isEmpty(this.degradeUrl)) {
                defaultJson.put("degradeUrl", this.degradeUrl);
            }

            this.rawJson = defaultJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.baseDir = getBaseDir();
        this.hostRoot = ComponentManager.SingletonHolder.getInstance().externalDir;
        AppMethodBeat.o(32294);
    }

    private Component(String id, String version, byte ignore) {
        this(id, version, '\0');
    }

    public final boolean isPackageTypeOne() {
        return this.packageType == 1;
    }

    public final boolean hasConfig() {
        // Every return path calls AppMethodBeat.o with the same number passed to AppMethodBeat.i
        // at entry, so any new early return needs the same pairing. A call after a failed load
        // tries again, because nothing records the failure.
        AppMethodBeat.i(32296);
        if (this.config != null) {
            AppMethodBeat.o(32296);
            return true;
        } else {
            this.loadConfig();
            if (this.config != null) {
                AppMethodBeat.o(32296);
                return true;
            } else {
                AppMethodBeat.o(32296);
                return false;
            }
        }
    }

    /**
     * Synchronized together with setConfig, so the config and the copied arrays are replaced under
     * the same lock. When getConfigJson reads from file, it has already parsed and stored a
     * config; this method then parses the same text again and stores it again.
     */
    private synchronized boolean loadConfig() {
        AppMethodBeat.i(32297);
        String json = getConfigJson();
        if (TextUtils.isEmpty(json)) {
            AppMethodBeat.o(32297);
            return false;
        } else {
            try {
                setConfig(new CompConfig(new JSONObject(json), getVersionDir()));
            } catch (JSONException e) {
                // Returns false on malformed JSON and leaves any earlier config in place.
                Log.w("comp", "fail to read conig from json " + this.configJson, e);
                AppMethodBeat.o(32297);
                return false;
            }
            AppMethodBeat.o(32297);
            return true;
        }
    }

    /**
     * Returns the cached text when there is some. Otherwise it reads versionDir/config.json, but
     * only when baseDir is set and the file is non-empty; File.length returns 0 for a missing
     * file. On success it parses and stores the config and caches the text, so later calls skip
     * the disk. Any read or parse error returns null and leaves configJson empty.
     */
    public final String getConfigJson() {
        AppMethodBeat.i(32298);
        String json;
        if (!TextUtils.isEmpty(this.configJson)) {
            json = this.configJson;
            AppMethodBeat.o(32298);
            return json;
        } else {
            File configFile;
            if (TextUtils.isEmpty(this.baseDir)) {
                configFile = null;
            } else {
                String versionDir = getVersionDir();
                configFile = new File(versionDir, "config.json");
            }

            if (configFile != null && configFile.length() > 0L) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(configFile);
                    json = IoUtils.readString(fis);
                    // The read is logged only when HybridEnv.isDebug() is true.
                    if (HybridEnv.isDebug()) {
                        Log.d("comp", "read (" + configFile + ") ");
                    }

                    CompConfig config = new CompConfig(new JSONObject(json), getVersionDir());
                    setConfig(config);
                    this.configJson = json;
                } catch (Exception e) {
                    Log.w("comp", "fail to read config from file " + configFile, e);
                    json = null;
                } finally {
                    // Runs on every outcome. closeQuietly receives null when the FileInputStream
                    // constructor threw.
                    IoUtils.closeQuietly(fis);
                    AppMethodBeat.o(32298);
                }

                return json;
            } else {
                AppMethodBeat.o(32298);
                return null;
            }
        }
    }

    /**
     * With baseDir "/files/comps", id "abc" and version "1.2.0" the result is
     * "/files/comps/abc/1.2.0". It is null when baseDir is empty.
     */
    public final String getVersionDir() {
        AppMethodBeat.i(32299);
        if (TextUtils.isEmpty(this.baseDir)) {
            AppMethodBeat.o(32299);
            return null;
        } else {
            String dir = this.baseDir + File.separator + this.id + File.separator + this.version;
            AppMethodBeat.o(32299);
            return dir;
        }
    }

    /**
     * Same as getVersionDir without the version segment, so it is the parent of every version
     * directory for this id.
     */
    public final String getComponentDir() {
        AppMethodBeat.i(32300);
        if (TextUtils.isEmpty(this.baseDir)) {
            AppMethodBeat.o(32300);
            return null;
        } else {
            String dir = this.baseDir + File.separator + this.id;
            AppMethodBeat.o(32300);
            return dir;
        }
    }

    /**
     * Copies of the config's arrays, set by setConfig. getPage treats a null pages as "config not
     * loaded yet".
     */
    private String[] resources;
    private CompPage[] pages;
    private String[] https;

    private synchronized void setConfig(CompConfig config) {
        this.config = config;
        this.pages = config.pages;
        this.https = config.https;
        this.resources = config.resources;
    }

    /**
     * Returns null for an empty name or when no page matches. While pages is still null it first
     * tries loadConfig, so the first lookup may read config.json from disk. The first page whose
     * name equals pageName wins.
     */
    public final CompPage getPage(String pageName) {
        AppMethodBeat.i(32301);
        if (TextUtils.isEmpty(pageName)) {
            AppMethodBeat.o(32301);
            return null;
        } else {
            if (this.pages == null) {
                this.loadConfig();
            }

            if (this.pages != null) {
                CompPage[] pageArray = this.pages;
                int length = pageArray.length;

                for (int index = 0; index < length; ++index) {
                    CompPage page = pageArray[index];
                    if (page.getName().equals(pageName)) {
                        AppMethodBeat.o(32301);
                        return page;
                    }
                }
            }

            AppMethodBeat.o(32301);
            return null;
        }
    }

    /**
     * Both components must have the same id, or an IllegalArgumentException is thrown. An empty
     * version on the other side counts as older, so the result is true even when both versions are
     * empty; an empty version on this side alone gives false. Otherwise it is true only when
     * compareVersion is positive: "1.10" against "1.9" is newer, "1.2" against "1.2.0" is not.
     */
    public final boolean isNewerThan(Component component) {
        AppMethodBeat.i(32302);
        if (component == null) {
            IllegalArgumentException e = new IllegalArgumentException("component is null, why are you comparing..");
            AppMethodBeat.o(32302);
            throw e;
        } else if (!this.id.equals(component.id)) {
            IllegalArgumentException e = new IllegalArgumentException("component id not match, why are you comparing..");
            AppMethodBeat.o(32302);
            throw e;
        } else if (TextUtils.isEmpty(component.version)) {
            AppMethodBeat.o(32302);
            return true;
        } else if (TextUtils.isEmpty(this.version)) {
            AppMethodBeat.o(32302);
            return false;
        } else if (compareVersion(this.version, component.version) > 0) {
            AppMethodBeat.o(32302);
            return true;
        } else {
            AppMethodBeat.o(32302);
            return false;
        }
    }

    /**
     * Uses only id, which stays consistent with equals because components that are equal always
     * have equal ids.
     */
    public int hashCode() {
        AppMethodBeat.i(32303);
        int hashCode = this.id.hashCode();
        AppMethodBeat.o(32303);
        return hashCode;
    }

    public boolean equals(Object o) {
        AppMethodBeat.i(32304);
        if (o == null) {
            AppMethodBeat.o(32304);
            return false;
        } else if (o == this) {
            AppMethodBeat.o(32304);
            return true;
        } else if (!(o instanceof Component)) {
            AppMethodBeat.o(32304);
            return false;
        } else {
            Component component = (Component) o;
            // TextUtils.equals treats two nulls as equal, so two components built from the same id
            // and version, with null md5, compare equal.
            if (TextUtils.equals(this.md5, component.md5) && TextUtils.equals(this.version, component.version) && this.id.equals(component.id)) {
                AppMethodBeat.o(32304);
                return true;
            } else {
                AppMethodBeat.o(32304);
                return false;
            }
        }
    }

    public String toString() {
        AppMethodBeat.i(32305);
        String sb = "{id:" +
                this.id +
                ", url:" +
                this.url +
                ", md5:" +
                this.md5 +
                ", down:" +
                this.down +
                ", version:" +
                this.version +
                ", config:" +
                this.config;
        AppMethodBeat.o(32305);
        return sb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the fields in this exact order. config goes through
     * writeParcelable, which records its class so it can be read back with CompConfig's class
     * loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(32306);
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeInt(this.down);
        dest.writeString(this.version);
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.depVersion);
        dest.writeInt(this.packageType);
        dest.writeInt(this.isForce);
        dest.writeInt(this.isCard);
        dest.writeString(this.rawJson);
        dest.writeString(this.configJson);
        dest.writeString(this.degradeUrl);
        AppMethodBeat.o(32306);
    }

    /**
     * baseDir and hostRoot are not in the parcel and stay null here, so getVersionDir and
     * getComponentDir return null on a rebuilt component. pages and https are copied from the
     * parcelled config, so getPage works without reloading.
     */
    protected Component(Parcel in) {
        AppMethodBeat.i(32307);
        hostRoot = null;
        baseDir = null;
        this.id = in.readString();
        this.url = in.readString();
        this.md5 = in.readString();
        this.down = in.readInt();
        this.version = in.readString();
        this.config = in.readParcelable(CompConfig.class.getClassLoader());
        this.depVersion = in.readString();
        this.packageType = in.readInt();
        this.isForce = in.readInt();
        this.isCard = in.readInt();
        this.rawJson = in.readString();
        this.configJson = in.readString();
        this.degradeUrl = in.readString();
        if (this.config != null) {
            this.pages = this.config.pages;
            this.https = this.config.https;
        }
        AppMethodBeat.o(32307);
    }

    /**
     * Root for every path: the manager's internal directory. DebugComponent replaces it.
     */
    protected String getBaseDir() {
        AppMethodBeat.i(32308);
        String baseDir = ComponentManager.SingletonHolder.getInstance().internalDir;
        AppMethodBeat.o(32308);
        return baseDir;
    }

    public static final Creator<Component> CREATOR;

    static {
        AppMethodBeat.i(32310);
        CREATOR = new Creator<Component>() {
            public Component createFromParcel(Parcel in) {
                AppMethodBeat.i(32311);
                Component component = new Component(in);
                AppMethodBeat.o(32311);
                return component;
            }

            public Component[] newArray(int size) {
                return new Component[size];
            }
        };
        AppMethodBeat.o(32310);
    }

    // Compares dot-separated versions part by part, numerically where possible, otherwise as text
    private static int compareVersion(String version, String targetVersion) {
        AppMethodBeat.i(32309);
        // A null version ranks below any non-null one.
        if (version == null && targetVersion == null) {
            AppMethodBeat.o(32309);
            return 0;
        } else if (version == null) {
            AppMethodBeat.o(32309);
            return -1;
        } else if (targetVersion == null) {
            AppMethodBeat.o(32309);
            return 1;
        } else {
            // Parts are compared only up to the shorter length: "1.10" against "1.9" compares 10
            // with 9 and returns 1. When either part is not an integer, the two parts are compared
            // as strings and the raw compareTo value is returned. That value can be any non-zero
            // int, and isNewerThan checks only its sign.
            String pattern = "\\.";
            String[] currentVersionSplit = version.split(pattern);
            String[] packageVersionSplit = targetVersion.split(pattern);
            int currentVersionLen = currentVersionSplit.length;
            int packageVersionLen = packageVersionSplit.length;
            int standardLen = Math.min(currentVersionLen, packageVersionLen);

            for (int i = 0; i < standardLen; ++i) {
                int currentV;
                int packageV;
                try {
                    currentV = Integer.parseInt(currentVersionSplit[i]);
                    packageV = Integer.parseInt(packageVersionSplit[i]);
                } catch (Exception e) {
                    int compareVal = currentVersionSplit[i].compareTo(packageVersionSplit[i]);
                    if (compareVal != 0) {
                        AppMethodBeat.o(32309);
                        return compareVal;
                    }
                    continue;
                }

                if (currentV > packageV) {
                    AppMethodBeat.o(32309);
                    return 1;
                }

                if (currentV < packageV) {
                    AppMethodBeat.o(32309);
                    return -1;
                }
            }

            // When every shared part is equal, the version with more parts is greater, so "1.2.0"
            // ranks above "1.2".
            if (currentVersionLen > packageVersionLen) {
                AppMethodBeat.o(32309);
                return 1;
            } else if (currentVersionLen < packageVersionLen) {
                AppMethodBeat.o(32309);
                return -1;
            } else {
                AppMethodBeat.o(32309);
                return 0;
            }
        }
    }
}
