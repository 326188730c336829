/*
 * Routes the four storage bridge action names to their handler classes, so pages can set, get and
 * remove host-scoped entries in the component cache, or clear all of them.
 */
package com.ximalaya.ting.android.hybridview.storage;

import com.ximalaya.ting.android.hybridview.jsapi.ActionRouter;

/**
 * 提供localStorage的读取与写入
 */
public class StorageModule extends ActionRouter {

    public StorageModule() {
        super();
        registerActionClass("setStorage", SetStorageAction.class);      //在本地保存对应的数据
        registerActionClass("getStorage", GetStorageAction.class);      //取出对应key的数据
        registerActionClass("removeStorage", RemoveStorageAction.class);//移除对应key的数据
        registerActionClass("clearStorage", ClearStorageAction.class);  //移除所有数据
    }
}
