package com.huawei.hms.update.ssl;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the HMS update module's socket factory provider (Huawei repository only, not in the
 * repo): hands out the platform's default SSL socket factory, which SslSocketHelper installs.
 */
final class SocketFactoryProvider {
    private SocketFactoryProvider() {
    }

    static SocketFactory getSocketFactory() {
        return SSLSocketFactory.getDefault();
    }
}
