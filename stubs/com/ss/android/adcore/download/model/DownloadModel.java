package com.ss.android.adcore.download.model;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's download model (not in the repo, not on Maven Central): the fields
 * ModelManager and SharedPrefsManager read, stored to and read back from JSON.
 */
public class DownloadModel {
    public long id;
    public int downloadId;
    public String packageName;
    public String downloadUrl;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("download_id", downloadId);
            json.putOpt("package_name", packageName);
            json.putOpt("download_url", downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static DownloadModel fromJson(JSONObject json) {
        DownloadModel model = new DownloadModel();
        model.id = json.optLong("id");
        model.downloadId = json.optInt("download_id");
        model.packageName = json.optString("package_name", null);
        model.downloadUrl = json.optString("download_url", null);
        return model;
    }
}
