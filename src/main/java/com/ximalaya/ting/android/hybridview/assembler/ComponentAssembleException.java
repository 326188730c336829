/*
 * Carries an integer error code for a failed component install or delta merge, with an optional
 * detail message passed to the superclass. getErrorMsg turns the code into a short Chinese label
 * for display.
 */
package com.ximalaya.ting.android.hybridview.assembler;

/**
 * 安装、增量合成一体化
 */
public final class ComponentAssembleException extends Exception {
    /**
     * zip包不存在
     */
    static final int LOCAL_PACKAGED_FILE_NOT_FOUND = 101;
    /**
     * Thrown by both install methods when the Component argument is null.
     */
    static final int COMPONENT_NOT_FOUND = 102;
    /**
     * 增量更新找不到对应老版本
     */
    static final int DELTA_DEP_VERSION_NOT_EXIST = 103;
    static final int DELTA_INTEGRITY_CHECK_FAILED = 104;
    /**
     * Raised by installDelta when an IOException escapes the copy-and-merge step.
     */
    static final int DELTA_COPY_FAILED = 105;
    /**
     * 组件包config.json缺失
     */
    static final int CONFIG_MISS = 106;
    /**
     * Raised by both install methods when ZipUtils.unzip throws, and the IOException message
     * becomes the detail message.
     */
    static final int UNZIP_FAILED = 107;
    static final int CAUSED_BY_SECURITY_EXCEPTION = 108;
    static final int DISK_SPACE_INSUFFICIENT = 109;
    static final int RENAME_FAILED = 111;
    static final int ZIP_FILE_CORRUPTED = 112;
    static final int DELTA_DEPENDENT_VERSION_NOT_FOUND = 113;

    /**
     * Set once by a constructor. Any int is accepted, including values that match no case in
     * getErrorMsg.
     */
    private int assembleError;

    public ComponentAssembleException(int errorCode, String errorDescription) {
        super(errorDescription);
        assembleError = errorCode;
    }

    /**
     * Leaves the superclass message null, so getMessage() has no detail. Use getErrorMsg for text.
     */
    public ComponentAssembleException(int errorCode) {
        assembleError = errorCode;
    }

    public final int getErrorCode() {
        return assembleError;
    }

    /**
     * Maps the stored code to a fixed label. An unmatched code such as 0 or 110 matches no case
     * and keeps the default 未知错误.
     */
    public final String getErrorMsg() {
        String errorMsg = "未知错误";
        switch (assembleError) {
            case LOCAL_PACKAGED_FILE_NOT_FOUND:
                errorMsg = "zip包不存在";
                break;
            case COMPONENT_NOT_FOUND:
                errorMsg = "component不存在";
                break;
            case DELTA_DEP_VERSION_NOT_EXIST:
                errorMsg = "增量更新找不到对应老版本";
                break;
            case DELTA_INTEGRITY_CHECK_FAILED:
                errorMsg = "增量更新包校验失败";
                break;
            case DELTA_COPY_FAILED:
                errorMsg = "复制失败";
                break;
            case CONFIG_MISS:
                errorMsg = "组件包config.json缺失";
                break;
            case UNZIP_FAILED:
                errorMsg = "解压失败";
                break;
            case CAUSED_BY_SECURITY_EXCEPTION:
                errorMsg = "无权限";
                break;
            case DISK_SPACE_INSUFFICIENT:
                errorMsg = "磁盘空间不足";
                break;
            case RENAME_FAILED:
                errorMsg = "重命名失败";
                break;
            case ZIP_FILE_CORRUPTED:
                errorMsg = "保存到数据库失败";
                break;
            case DELTA_DEPENDENT_VERSION_NOT_FOUND:
                errorMsg = "增量更新老版本被篡改";
                break;
        }
        return errorMsg;
    }
}
