package com.ximalaya.android.resource.offline;

/**
 *
 * 标签接口
 *
 */


public interface OfflineTag {

}
