/*
 * Installs a downloaded bundle zip into that bundle's directory. install unzips the zip into a
 * new, randomly suffixed folder under off_tmp in the external cache directory, and requires
 * fileList.json to be present there. It then moves over the old files that the new package lacks,
 * deletes the old directory and renames the temporary folder into its place. Each failing step
 * raises a PackageException with its own code, and a finally block deletes the temporary folder on
 * every path.
 */
package com.ximalaya.android.resource.offline.download;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.utils.StorageUtils;
import com.ximalaya.android.resource.offline.utils.OfflineLog;
import com.ximalaya.android.resource.offline.utils.ZipUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import lombok.SneakyThrows;

/**
 * 解压缩、清理垃圾文件等
 */
public final class PackageInstaller {

    private File tempDir;

    public PackageInstaller() {
        AppMethodBeat.i(1933);
        // Root for the temporary unpack folders; each install makes its own subfolder here.
        tempDir = new File(ResourceEnv.getApplication().getExternalCacheDir() + File.separator, "off_tmp");
        AppMethodBeat.o(1933);
    }

    @SneakyThrows
    public final synchronized void install(final File zip, ResourceBundleInfo bundleInfo) {
        AppMethodBeat.i(1934);

        // Thrown through @SneakyThrows, so callers get it without a throws clause.
        if (zip == null) {
            AppMethodBeat.o(1934);
            throw new PackageException(PackageException.ERROR_ON_NO_ZIP_FILE);
        }

        String bundleName = bundleInfo.bundleName;
        String version = bundleInfo.version;

        File bnDir = bundleInfo == null ? null : new File(bundleInfo.getDir());
        // Only the parent is created, because the bundle directory itself is later produced by
        // renaming the temporary folder.
        if (!bnDir.exists()) {
            File parentFile = bnDir.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
        }

        Random random = new Random(System.currentTimeMillis());
        // nextInt(61440) + 4096 spans 4096 to 65535, so the suffix is always four hex digits, from
        // 1000 to ffff.
        File tmpDir = new File(tempDir, bundleName + "." + version + "." + Integer.toHexString(random.nextInt(61440) + 4096));
        // Clears any leftover folder with the same name before unzipping into it.
        StorageUtils.deleteFile(tmpDir);
        tmpDir.mkdirs();

        try {

            try {
                // 解压
                ZipUtils.unzip(zip.getAbsolutePath(), tmpDir.getAbsolutePath());
            } catch (IOException e) {
                AppMethodBeat.o(1934);
                // The IOException message is kept, and the finally block still removes the partial
                // unzip.
                throw new PackageException(PackageException.ERROR_ON_UNZIP, e.getMessage());
            }

            // 验证解压后的文件是否符合规则

            File entry = new File(tmpDir, "fileList.json");
            // A package without fileList.json at its top level is rejected before the existing
            // install is touched.
            if (!entry.exists()) {
                AppMethodBeat.o(1934);
                throw new PackageException(PackageException.ERROR_ON_UNZIP_INVALID_FILES);
            }
            OfflineLog.debug("unzip comp package: " + bundleName + "(" + bundleInfo.version + ") success");
            File[] oldFiles = bnDir.listFiles();
            if (oldFiles != null) {
                File newFile;
                // Top-level merge: an old entry whose name also exists in the new package is
                // deleted, and any other entry is moved in, so files dropped from the new package
                // survive the update.
                for (File file : oldFiles) {
                    String name = file.getName();
                    newFile = new File(tmpDir, name);
                    if (newFile.exists()) {
                        file.delete();
                    } else {
                        file.renameTo(newFile);
                    }
                }
            }

            // 成功后再删除原文件
            StorageUtils.deleteFile(bnDir);

            // 将解出的新文件从临时文件名重命名为正式名
            if (!tmpDir.renameTo(bnDir)) {
                AppMethodBeat.o(1934);
                throw new PackageException(PackageException.ERROR_ON_RENAME_FILE, "rename " + tmpDir.getAbsolutePath() + " --> " + bnDir.getAbsolutePath() + " failed");
            }
            OfflineLog.debug("rename from " + tmpDir.getAbsolutePath() + " --> " + bnDir.getAbsolutePath() + " succeed");

        } finally {
            // 删除tmp文件夹
            StorageUtils.deleteFile(tmpDir);
            AppMethodBeat.o(1934);
        }
    }
}
