package com.ximalaya.ting.android.xmlymmkv.component.a;

/**
 * 占位类
 */
public final class ClientPlaceholder {

}
