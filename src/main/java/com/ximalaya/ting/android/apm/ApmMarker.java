package com.ximalaya.ting.android.apm;

/**
 * 标记接口
 */
public interface ApmMarker {
}
