package com.ximalaya.commonaspectj;

/**
 * 平台点击的拦截器
 */
public interface ClickInterceptor {
    /**
     * 是否支持点击响应
     */
    public boolean allow();
}
