/*
 * Final WeChat share type that inherits every behaviour of WeChatShareType unchanged.
 */
package com.ximalaya.ting.android.shareservice;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;

public final class WeChatShareSubtype extends WeChatShareType {
    public WeChatShareSubtype(IShareDstType.IShareTypeEnum typeEnum) {
        super(typeEnum);
    }
}
