/*
 * A checked exception carrying a numeric install-failure code. PackageInstaller raises it with one
 * of the constants below, and DownloadTask raises it with -1 for unexpected assembly errors.
 * describe turns the code into a short Chinese message that is used in the reports.
 */
package com.ximalaya.android.resource.offline.download;

public final class PackageException extends Exception {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_ON_COPY = 1;
    public static final int ERROR_ON_VERIFY = 2;
    public static final int ERROR_ON_UNZIP = 3;
    public static final int ERROR_ON_UNZIP_INVALID_FILES = 4;
    public static final int ERROR_ON_RENAME_FILE = 5;
    public static final int ERROR_ON_NO_ZIP_FILE = 6;
    public static final int ERROR_ON_SAVE = 7;

    /**
     * Package-private so the download classes can read it directly when reporting.
     */
    int code;

    public PackageException(int code) {
        this.code = code;
    }

    public PackageException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final String describe() {
        // Any code outside 1 to 7, such as the -1 used by DownloadTask, falls through to the same
        // unknown-error text as ERROR_NONE.
        switch (this.code) {
            case ERROR_NONE:
            default:
                return "未知错误";
            case ERROR_ON_COPY:
                return "zip包复制失败";
            case ERROR_ON_VERIFY:
                return "zip包校验失败";
            case ERROR_ON_UNZIP:
                return "解压失败";
            case ERROR_ON_UNZIP_INVALID_FILES:
                return "bundle入口文件丢失";
            case ERROR_ON_RENAME_FILE:
                return "解压后重命名失败";
            case ERROR_ON_NO_ZIP_FILE:
                return "zip包不存在";
            case ERROR_ON_SAVE:
                return "保存到数据库失败";
        }
    }

}
