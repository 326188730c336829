/*
 * Turns a content Uri of one of the app's own file providers into a File. getPathStrategy reads
 * the provider's paths XML once, mapping each entry's name to its base directory joined with its
 * path. It returns a strategy that looks up the Uri's first segment in that map and appends the
 * remaining segments. The resolved file is canonicalized and must stay inside its root, or an
 * IllegalArgumentException is thrown. The singleton only holds a strategy that callers build and
 * store; getPathStrategy itself keeps nothing.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Environment;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a content Uri of the app's own file provider back to its file, through the provider's
 * paths configuration (the FILE_PROVIDER_PATHS meta-data: a name per root directory and path).
 */
final class FileProviderHelper {
    private static final FileProviderHelper INSTANCE = new FileProviderHelper();
    /**
     * Meta-data key under which the provider declares its paths XML resource.
     */
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /** Built on first use by the caller and kept here. */
    PathStrategy pathStrategy;

    static FileProviderHelper getInstance() {
        return INSTANCE;
    }

    interface PathStrategy {
        File getFileForUri(Uri uri);
    }

    /**
     * The path strategy of the provider with this authority, or null when it is not installed or
     * its configuration can't be read.
     */
    static PathStrategy getPathStrategy(Context context, String authority) {
        // With no context there is no package manager to ask, so no strategy.
        if (context == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed so the returned info carries the meta-data that
            // loadXmlMetaData reads.
            ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
            if (info == null) {
                return null;
            }
            XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
            if (in == null) {
                return null;
            }
            // Filled while parsing and afterwards only read by the returned strategy.
            final Map<String, File> roots = new HashMap<>();
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                // Only start tags matter; text and end tags are skipped, and the enclosing element
                // is dropped because baseDir returns null for it.
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseDir(context, in.getName());
                String name = in.getAttributeValue(null, "name");
                String path = in.getAttributeValue(null, "path");
                // Entries with an unknown tag, no name or no available directory are dropped, and
                // a later entry with the same name replaces an earlier one. Example: files-path
                // with name docs and path pdf maps docs to the files directory's pdf folder.
                if (base != null && name != null) {
                    roots.put(name, path == null ? base : new File(base, path));
                }
            }
            in.close();
            return new PathStrategy() {
                @Override
                public File getFileForUri(Uri uri) {
                    // The first path segment names the root, the rest is the path under it.
                    List<String> segments = uri.getPathSegments();
                    // Example: a Uri with path /docs/a/b.pdf has segments docs, a and b.pdf, and
                    // with the entry above it resolves to the pdf folder's a/b.pdf.
                    if (segments.isEmpty()) {
                        throw new IllegalArgumentException("No root in " + uri);
                    }
                    File root = roots.get(segments.get(0));
                    if (root == null) {
                        throw new IllegalArgumentException("Unknown root in " + uri);
                    }
                    File file = root;
                    for (String segment : segments.subList(1, segments.size())) {
                        file = new File(file, segment);
                    }
                    try {
                        // Canonicalizing resolves ".." segments and symbolic links before the
                        // check, so a path that climbs out of its root is caught.
                        file = file.getCanonicalFile();
                        String rootPath = root.getCanonicalPath();
                        // The separator is appended so that a sibling such as /data/files2 is not
                        // taken as lying inside /data/files.
                        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
                        String filePath = file.getPath();
                        if (!filePath.equals(rootPath) && !filePath.startsWith(prefix)) {
                            throw new IllegalArgumentException("Path outside its root in " + uri);
                        }
                    } catch (IOException e) {
                        // A failure to resolve the canonical path becomes the same exception type
                        // as the other rejections.
                        throw new IllegalArgumentException("Can't resolve the path of " + uri);
                    }
                    return file;
                }
            };
        } catch (Exception e) {
            // Any failure while looking up or parsing the configuration gives null rather than a
            // partial strategy.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a paths tag to its base directory; unknown tags give null, and the external directories
     * may also be null when storage is unavailable.
     */
    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "root-path":
                // root-path makes entries relative to the file-system root.
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }
}
