package com.ximalaya.ting.android.configurecenter.base;

import android.content.Context;

import com.ximalaya.ting.android.configurecenter.exception.ServerConfigException;

import java.util.List;
import java.util.Map;

/**
 * Config center contract. Update and push handling throw ServerConfigException when the server
 * reports an error, and the query methods come from IQuery.
 */
public interface IConfigureCenter extends IQuery {

    /**
     * 初始化
     *
     * @param context         上下文
     * @param createSignature 签名说明
     * @return 返回接口
     */
    IConfigureCenter init(Context context, ICreateSignature createSignature);

    /**
     * 更新设置
     *
     * @param context    当前上下文
     * @param groupNames 指定要更新的配置组
     * @throws ServerConfigException 服务端错误
     */
    void update(Context context, String... groupNames) throws ServerConfigException;

    /**
     * 注册配置中心的配置获取回调
     */
    void registerConfigFetchCallback(ConfigFetchCallback configCallback);

    /**
     * 取消注册配置中心的配置获取回调
     */
    void unRegisterConfigFetchCallback(ConfigFetchCallback configCallback);

    /**
     * 移除异步配置回调
     *
     * @param callback 异步配置回调接口
     */
    void removeAsyncConfigCallback(AsyncConfigCallback callback);

    /**
     * 设置环境
     *
     * @param environment 需要切换的环境
     */
    void setEnvironment(@Environment int environment);

    /**
     * 切换环境
     */
    void switchEnvironment(Context context, @Environment int environment);

    /**
     * 获取当前环境
     *
     * @return 当前环境
     */
    @Environment
    int getEnvironment();

    /**
     * 处理推送中心的配置
     *
     * @param context    上下文
     * @param pushString 推送字符串
     */
    void handlePushInfo(Context context, String pushString) throws ServerConfigException;

    /**
     * Int markers for the environment. The values are not contiguous (1, 4, 6), so compare them
     * only against these named constants. ConfigUrls treats every value other than TEST and UAT as
     * online.
     */
    @interface Environment {

        /**
         * 线上环境
         */
        int ENVIRONMENT_ON_LINE = 1;

        /**
         * 测试环境
         */
        int ENVIRONMENT_TEST = 4;

        /**
         * uat环境
         */
        int ENVIRONMENT_UAT = 6;
    }

    /**
     * 删除配置缓存
     */
    void removeConfigSettings(Context context);

    /**
     * 保存abtestcookie
     *
     * @param abTestCookie List
     */
    void saveAbTestCookie(Context context, List<String> abTestCookie);

    /**
     * 保存abtestcookie
     *
     * @param abTestCookie Map
     */
    void saveAbTestCookie(Context context, Map<String, String> abTestCookie);

    /**
     * 获取abTestCookie
     *
     * @return abTestCookie
     */
    String getAbTestCookie(Context context);

    /**
     * 获取xabtestbucketids字符串
     *
     * @return xabtestbucketids
     */
    String getXABTestBucketIds(Context context);

    /**
     * 配置中心异步获取回调
     */
    interface ConfigFetchCallback {
        /**
         * 配置更新请求错误回调
         */
        void onRequestError();

        /**
         * 成功更新配置的回调
         */
        void onUpdateSuccess();
    }

    /**
     * Delivers config items that arrive asynchronously. The value is a plain Object, so the
     * receiver has to check its type before using it.
     */
    interface AsyncConfigCallback {

        /**
         * 异步配置项过来的时候
         *
         * @param groupName 配置组
         * @param key       配置名
         * @param value     配置内容
         */
        void onData(String groupName, String key, Object value);

    }

}
