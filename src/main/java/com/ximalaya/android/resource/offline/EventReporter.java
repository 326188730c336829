package com.ximalaya.android.resource.offline;

/**
 *
 * 埋点监听器
 *
 */


public interface EventReporter {

    /**
     *
     * @param type 事件类型
     * @param action 自定义事件
     * @param attribute 自定义事件属性
     */
    void report(String type, String action, String attribute);

}
