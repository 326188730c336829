/*
 * Callback contract through which a QQ share passes its Tencent IUiListener to the page hosting
 * the share.
 */
package com.ximalaya.ting.android.shareservice.base;

import com.tencent.tauth.IUiListener;

/**
 * Told the QQ listener of a share, so the page can hand QQ's activity result back to it.
 */
public interface ISDKShareLifeCycleListener {
    void setTencentIUIListener(IUiListener uiListener);
}
