package com.ximalaya.ting.android.shareservice.base;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.shareservice.AbstractShareType;
import com.ximalaya.ting.android.shareservice.ShareConfig;
import com.ximalaya.ting.android.shareservice.ShareModel;

import java.util.List;

/**
 * <p>分享服务接口</p>
 */
public interface IShareService {
    /**
     * 初始化
     */
    void init(Context applicationContext);

    /**
     * 初始化
     */
    void init(Context context,ShareConfig config);

    /**
     * 根据名字获取对应的分享方式
     *
     * @param name 分享方式名称
     */
    AbstractShareType queryShareType(String name);

    /**
     * 释放分享方式的回调
     *
     * @param dstType  分享方式
     */
    void releaseShareTypeCallback(IShareDstType dstType);

    /**
     * 指定第三方分享
     *
     * @param dstType  例如微信好友
     * @param callBack 分享结果回调
     */
    void share(IShareDstType dstType, Activity activity,
               ShareModel shareContent, IShareResultCallBack callBack);

    /**
     * 指定第三方分享
     *
     * @param dstTypeName 例如微信好友
     * @param callBack 分享结果回调
     */
    void share(String dstTypeName, Activity activity,
               ShareModel shareContent, IShareResultCallBack callBack);

    /**
     * 获取所有分享方式
     */
    List<AbstractShareType> getShareDstTypes();

    /**
     * 对分享方式排序
     */
    void sortShareDstType(List<AbstractShareType> list);

    /**
     * 添加分享方式，例如微信
     */
    void addShareType(AbstractShareType type);

}
