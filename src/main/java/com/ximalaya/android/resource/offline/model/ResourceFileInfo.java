/*
 * Describes one file of a bundle, parsed from a file-list JSON entry or built directly, and
 * creates the ResourceDownloadTask that fetches it. getFullPath resolves the file under its
 * bundle's directory and returns null when the resolved path leaves that directory or the offline
 * resource root.
 */
package com.ximalaya.android.resource.offline.model;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.core.DownloadListener;
import com.ximalaya.android.resource.offline.core.cache.ResourceException;
import com.ximalaya.android.resource.offline.download.DownloadProvider;
import com.ximalaya.android.resource.offline.download.DownloadTask;
import com.ximalaya.android.resource.offline.download.ResourceDownloadTask;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 代表资源文件 具体到每一个文件的信息
 */
public final class ResourceFileInfo implements DownloadProvider {

    // 相对地址
    public String filePath;
    private String matchCondition;
    public String md5;
    public String mimeType;
    /**
     * Read from "op" with a default of 0. The five-argument constructor sets it to 1.
     */
    public int operation;
    public String url;
    public ResourceBundleInfo bundle;
    /**
     * Set only after getFullPath's checks pass. A rejected path is not cached, so it is checked
     * again on every call.
     */
    private String cachedPath;

    public int priority = 0;
    public int retryCount = 0;

    /**
     * ResourceCleaner compares this value to keep the newest record per url.
     */
    public long timestamp = 0;
    public long lastAccessTime;

    /**
     * "filePath", "md5", "mimeType" and "url" are required. Any exception while reading is
     * rethrown as a ResourceException.
     */
    public ResourceFileInfo(ResourceBundleInfo bundle, JSONObject json) {
        AppMethodBeat.i(1982);
        try {
            filePath = json.getString("filePath");
            matchCondition = json.optString("matchCond", null);
            md5 = json.getString("md5");
            mimeType = json.getString("mimeType");
            operation = json.optInt("op", 0);
            url = json.getString("url");
            this.bundle = bundle;
        } catch (Exception e) {
            AppMethodBeat.o(1982);
            throw new ResourceException(e);
        }
        AppMethodBeat.o(1982);
    }

    public ResourceFileInfo(String filePath, String md5, String mimeType, String url, ResourceBundleInfo bundle) {
        this.filePath = filePath;
        this.md5 = md5;
        this.mimeType = mimeType;
        operation = 1;
        this.url = url;
        this.bundle = bundle;
    }

    @Override
    public DownloadTask createTask(DownloadListener listener) {
        AppMethodBeat.i(1985);
        DownloadTask task = new ResourceDownloadTask(this, listener);
        AppMethodBeat.o(1985);
        return task;
    }

    @Override
    public String getName() {
        AppMethodBeat.i(1984);
        // Joins the bundle name and the url with "$$", so bundle "home" and url "a.js" give
        // "home$$a.js". bundle must be non-null.
        String name = String.format("%s$$%s", bundle.bundleName, url);
        AppMethodBeat.o(1984);
        return name;
    }

    /**
     * 完整地址
     */
    public String getFullPath() {
        // Returns null when there is no bundle, or when the canonical path is not inside both the
        // bundle directory and the offline root. For example, a filePath of "../x" resolves
        // outside the bundle directory and gives null.
        AppMethodBeat.i(1983);
        if (bundle == null) {
            AppMethodBeat.o(1983);
            return null;
        }
        if (cachedPath == null) {
            String dir = bundle.getDir();
            String fullPath = dir + filePath;
            String rootPath = ResourceEnv.getApplication().getExternalCacheDir() + File.separator
                + ResourceEnv.getOfflineResDir();
            if (!isInside(new File(dir), new File(fullPath))
                || !isInside(new File(rootPath), new File(fullPath))) {
                AppMethodBeat.o(1983);
                return null;
            }
            cachedPath = fullPath;
        }
        AppMethodBeat.o(1983);
        return cachedPath;
    }

    /**
     * A separator is appended to the base path so that "/r/res" does not match "/r/resX/a". A
     * target equal to the base gives false, and so does any IOException from canonicalization.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
