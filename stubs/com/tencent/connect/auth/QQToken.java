// Stand-in for the QQ SDK's app token (the QQ SDK is not on Maven Central): a is the app id.
package com.tencent.connect.auth;

public class QQToken {
    public final String a;

    public QQToken(String appId) {
        this.a = appId;
    }
}
