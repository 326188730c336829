/*
 * Record for one file or folder from a size scan, holding its path, size, file count and
 * last-modified time. toJson turns it into one JSON object, which ApmFileSizeUploadItem adds to
 * its fileList array.
 */
package com.ximalaya.ting.android.apm.files.model;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApmFileSizeItem {
    private String filePath;
    public long fileSize;
    private boolean isFile;
    public long fileCount;//如果是文件夹，该值用于记录文件数量
    public long lastModifyTime;

    /**
     * Only the path and file flag are set here; fileSize, fileCount and lastModifyTime start at 0
     * and are assigned through the public fields.
     */
    public ApmFileSizeItem(String filePath, boolean isFile) {
        this.filePath = filePath;
        this.isFile = isFile;
    }

    @Override
    public final String toString() {
        AppMethodBeat.i(9456);
        String string = "ApmFileSizeItem{"
                + "filePath='" + filePath + '\''
                + ", fileSize=" + fileSize
                + ", isFile=" + isFile
                + ", fileCount=" + fileCount
                + ", lastModifyTime=" + lastModifyTime
                + '}';
        AppMethodBeat.o(9456);
        return string;
    }


    /**
     * If a put throws JSONException, the trace is printed and the object is returned holding only
     * the keys added before the failure.
     */
    final JSONObject toJson() {
        AppMethodBeat.i(9457);
        JSONObject json = new JSONObject();
        try {
            json.put("filePath", filePath);
            json.put("fileSize", fileSize);
            json.put("isFile", isFile);
            json.put("fileCount", fileCount);
            json.put("lastModifyTime", lastModifyTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(9457);
        return json;
    }
}
