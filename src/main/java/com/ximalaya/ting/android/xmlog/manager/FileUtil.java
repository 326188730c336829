/*
 * Static helpers that list, filter, prune and order the files of one log directory. Listing
 * methods return null rather than an empty list when there is nothing to return, so callers must
 * check for null. The oldest-first ordering from FileLastModifiedSort decides both which files are
 * ready for upload (all but the newest) and which are deleted first when the directory grows past
 * the 8 MiB cap.
 */
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {

    /**
     * 获取可以上传的文件（按时间排序后去掉最后一个）
     */
    public static ArrayList<File> getCanUploadFiles(String fileDir) {
        AppMethodBeat.i(35450);
        File dir = new File(fileDir);
        File[] files = dir.listFiles();
        // A single file is never returned, because the newest entry is always held back.
        // Directories are not filtered out here. For example, entries modified at times 1, 2 and 3
        // give a list holding 1 and 2.
        if (files != null && files.length > 1) {
            Arrays.sort(files, new FileLastModifiedSort());
            ArrayList<File> fileList = new ArrayList<>();
            fileList.addAll(Arrays.asList(files));
            // After the ascending sort the last element is the newest; on a time tie it is the
            // smaller file.
            fileList.remove(fileList.size() - 1);

            AppMethodBeat.o(35450);
            return fileList;
        }
        AppMethodBeat.o(35450);
        return null;
    }

    /**
     * 获取文件夹下所有文件
     */
    public static ArrayList<File> getAllFile(String fileDir) {
        AppMethodBeat.i(35451);
        File dir = new File(fileDir);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            ArrayList<File> fileList = new ArrayList<>(files.length);
            fileList.addAll(Arrays.asList(files));

            AppMethodBeat.o(35451);
            return fileList;
        }
        AppMethodBeat.o(35451);
        return null;
    }

    /**
     * 获取文件夹下所有文件
     */
    public static ArrayList<File> getAllFile(File dir) {
        AppMethodBeat.i(35452);
        // Unlike the String overload, this one checks the directory first and returns null for a
        // missing or non-directory path.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            AppMethodBeat.o(35452);
            return null;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            ArrayList<File> fileList = new ArrayList<>(files.length);
            fileList.addAll(Arrays.asList(files));

            AppMethodBeat.o(35452);
            return fileList;
        }
        AppMethodBeat.o(35452);
        return null;
    }

    /**
     * 删除文件夹下的文件，只保留xmlog开头的文件
     */
    public static void cleanUnFormalFile(String fileDir) {
        AppMethodBeat.i(35453);
        File dir = new File(fileDir);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only regular files are considered, so subdirectories survive whatever their
                // names. The result of delete is ignored.
                if (file.isFile()) {
                    if (!file.getName().startsWith("xmlog")) {
                        file.delete();
                    }
                }
            }
        }
        AppMethodBeat.o(35453);
    }

    /**
     * Equals 8,388,608 bytes (8 MiB). It is kept as a float, so the int total is widened before
     * the comparison.
     */
    private final static float MAX_SPACE_FILE_SIZE = 1024 * 1024 * 8;

    /**
     * 移除超过空间大小限制的缓存文件
     */
    public static void removeSpaceCache(String fileDir) {
        AppMethodBeat.i(35454);
        File dir = new File(fileDir);
        File[] files = dir.listFiles();
        if (files != null && filesSize(files) > MAX_SPACE_FILE_SIZE) {
            // 清除最老的40%的文件
            int size = (int) Math.ceil(files.length * 0.4);
            Arrays.sort(files, new FileLastModifiedSort());
            long totalClean = 0;
            for (int i = 0; i < size; i++) {
                File file = files[i];
                // A directory among the oldest entries uses up one of the deletion slots but is
                // not removed.
                if (file.isFile()) {
                    // The length is added before delete, so the logged total counts files even
                    // when their deletion fails.
                    totalClean += file.length();
                    file.delete();
                }
            }
            XmLogger.syncLog(XmLogger.Builder.buildLog("ctrace", "xlog_localClean")
                    .putInt("trigger", 1)
                    .putString("length", String.valueOf(totalClean))
            );
        }
        AppMethodBeat.o(35454);
    }

    /**
     * Sums only regular files, so directories add nothing. The array must be non-null.
     */
    public static int filesSize(File[] files) {
        AppMethodBeat.i(35455);
        int fileSize = 0;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                fileSize += file.length();
            }
        }
        AppMethodBeat.o(35455);
        return fileSize;
    }

    static class FileLastModifiedSort implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            AppMethodBeat.i(35558);
            int code = 0;
            // 按修改时间升序；时间相同时，较大的文件在前
            if (lhs.lastModified() > rhs.lastModified()) {
                code = 1;
            } else if (lhs.lastModified() == rhs.lastModified()) {
                if (lhs.length() > rhs.length()) {
                    code = -1;
                } else if (lhs.length() < rhs.length()) {
                    code = 1;
                }
            } else {
                code = -1;
            }
            AppMethodBeat.o(35558);
            return code;
        }
    }

}
