/*
 * Callers look up a strategy by type code here, then drive it through AbLoginStrategy.login.
 */
package com.ximalaya.ting.android.loginservice.base;

import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy;

/**
 * Supplies the third-party login strategy for a login type (1 Weibo, 2 QQ, 4 WeChat).
 */
public interface IThirdLoginStrategyFactory {
    AbLoginStrategy getLoginStrategyByType(int type);
}
