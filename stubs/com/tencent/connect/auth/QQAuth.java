// Stand-in for the QQ SDK's sign-in state (the QQ SDK is not on Maven Central): a is the app's
// token; accessToken/openId/expiresAt hold a signed-in session, none until a sign-in succeeds.
package com.tencent.connect.auth;

public class QQAuth {
    public final QQToken a;
    String accessToken;
    String openId;
    long expiresAt;

    public QQAuth(QQToken token) {
        this.a = token;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && expiresAt > System.currentTimeMillis();
    }

    public void logout() {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }
}
