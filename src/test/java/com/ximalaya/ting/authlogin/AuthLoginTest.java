/*
 * Tests the authorize-login path: whether the authorizing app counts as available, and how a state
 * response with no state is reported. Outcome keeps only the last callback as a string, so each
 * assertion compares a single value.
 */
package com.ximalaya.ting.authlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.model.AuthState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {

    static final class Outcome implements AuthResultCallback {
        String seen;

        @Override
        public void onLoginSuccess(LoginInfoModelNew model) {
            seen = "success";
        }

        @Override
        public void onLoginError(int code, String message) {
            seen = "error " + code + " " + message;
        }

        @Override
        public void onLoginCancel() {
            seen = "cancel";
        }

        @Override
        public void onLoginAbort() {
            seen = "abort";
        }
    }

    @Test
    public void authorizingAppAbsentOrUntrustedIsNotAvailable() {
        Application app = RuntimeEnvironment.getApplication();
        // With no such package installed the check is false.
        assertFalse(AuthLoginChecker.isAuthorizeLoginAvailable(app));

        // installed, new enough, but signed with another certificate: still not available
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ximalaya.ting.android";
        info.versionCode = 300;
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(info);
        assertFalse(AuthLoginChecker.isAuthorizeLoginAvailable(app));
    }

    @Test
    public void stateRequestWithoutStateEndsInErrorAndOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Outcome outcome = new Outcome();
        AuthStateCallback callback = new AuthStateCallback(outcome, app);
        // A null response is reported as code 605 with a fixed failure message.
        callback.onSuccess(null);
        assertEquals("error 605 请求失败", outcome.seen);
        // A response with ret 3 and no state passes its ret and msg straight to onLoginError.
        AuthState noState = new com.google.gson.Gson().fromJson("{\"ret\":3,\"msg\":\"未登录\"}", AuthState.class);
        callback.onSuccess(noState);
        assertEquals("error 3 未登录", outcome.seen);
        // Neither failure started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
