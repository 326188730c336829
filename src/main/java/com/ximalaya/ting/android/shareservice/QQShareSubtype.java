/*
 * Final QQ share type that adds nothing and inherits all behaviour from QQShareType.
 */
package com.ximalaya.ting.android.shareservice;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;

public final class QQShareSubtype extends QQShareType {
    public QQShareSubtype(IShareDstType.IShareTypeEnum typeEnum) {
        super(typeEnum);
    }

}
