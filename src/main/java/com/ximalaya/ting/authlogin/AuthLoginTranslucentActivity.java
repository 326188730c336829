/*
 * Activity that runs one authorize round trip with the host app. AuthStateCallback starts it with
 * a registry key and an auth state. onCreate looks up the pending callback, gives it a weak
 * reference to this activity and launches the host's authorize activity for a result.
 * onActivityResult turns that result into a success, error or cancel on the callback, first
 * exchanging a returned auth code for login data on success. The forwarder then finishes this
 * activity once an outcome is delivered.
 */
package com.ximalaya.ting.authlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.LoginEncryptUtil;
import com.ximalaya.ting.android.loginservice.LoginRequest;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AuthLoginTranslucentActivity extends Activity {
    private AuthResultCallback callback;

    public AuthLoginTranslucentActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(2082);
        AppMethodBeat.create(this);
        super.onCreate(savedInstanceState);
        if (this.getIntent() == null) {
            this.finish();
            AppMethodBeat.o(2082);
        } else {
            // A missing extra gives key 0, which finds a callback only if one was stored under 0.
            long authKey = this.getIntent().getLongExtra("authorize_key", 0L);
            this.callback = AuthSessionRegistry.getInstance().pendingCallbacks.get(authKey);
            String authState = this.getIntent().getStringExtra("auth_state_xm_auth");
            // With no callback or no state there is nothing to report to, so the activity just
            // finishes. The cast below holds because AuthStateCallback is the only code here that
            // fills pendingCallbacks, and it stores AuthResultForwarder instances.
            if (this.callback != null && authState != null) {
                ((AuthResultForwarder)this.callback).activityRef = new WeakReference<>(this);

                try {
                    Intent intent = new Intent();
                    intent.setPackage("com.ximalaya.ting.android");
                    intent.setClassName("com.ximalaya.ting.android", "com.ximalaya.ting.android.host.activity.login.XmAuthorizeActivity");
                    intent.putExtra("key_login_from_xm_auth", true);
                    intent.putExtra("auth_state_xm_auth", authState);
                    intent.putExtra("package_name", this.getPackageName());
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("auth_state_xm_auth", authState);
                    // The map repeats the state and package name from the extras and adds this
                    // app's signature hash; the value built from it by getSignatureNative travels
                    // as auth_se_xm_auth.
                    paramMap.put("se", AuthSignatureUtil.getSignatureHash(this));
                    paramMap.put("package_name", this.getPackageName());
                    intent.putExtra("auth_se_xm_auth", LoginEncryptUtil.getInstance().getSignatureNative(this, paramMap));
                    // Request code 4097 is matched again in onActivityResult.
                    this.startActivityForResult(intent, 4097);
                    AppMethodBeat.o(2082);
                } catch (Throwable throwable) {
                    // Any failure while building or launching the request is reported as a cancel,
                    // which through the forwarder also removes the pending entry.
                    this.callback.onLoginCancel();
                    this.finish();
                    throwable.printStackTrace();
                    AppMethodBeat.o(2082);
                }

            } else {
                this.finish();
                AppMethodBeat.o(2082);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppMethodBeat.i(2083);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4097) {
            // -1 is Activity.RESULT_OK. The host's signature is checked again before the auth code
            // is used, and on a mismatch the method returns without notifying the callback.
            if (resultCode == -1) {
                if (!AuthSignatureUtil.isPackageTrusted(this, "com.ximalaya.ting.android")) {
                    AppMethodBeat.o(2083);
                    return;
                }

                String authCode = data.getStringExtra("auth_code");
                // The success or error of this exchange goes to the forwarder, which then finishes
                // this activity.
                LoginRequest.authLogin(LoginService.getInstance().getRquestData(), authCode, new IDataCallBackUseLogin<LoginInfoModelNew>() {
                    @Override
                    public void onSuccess(LoginInfoModelNew object) {
                        AppMethodBeat.i(2077);
                        AuthLoginTranslucentActivity.this.callback.onLoginSuccess(object);
                        AppMethodBeat.o(2077);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        AppMethodBeat.i(2076);
                        AuthLoginTranslucentActivity.this.callback.onLoginError(code, msg);
                        AppMethodBeat.o(2076);
                    }
                });
            } else if (resultCode == 0) {
                // Result 0, Activity.RESULT_CANCELED, becomes a cancel; result codes other than
                // -1, 0 and -100 produce no callback.
                this.callback.onLoginCancel();
            } else if (resultCode == -100) {
                // The custom result -100 carries an error code, -1 when absent, and a description.
                int errorCode = data.getIntExtra("error_code", -1);
                String errorMessage = data.getStringExtra("error_desc");
                this.callback.onLoginError(errorCode, errorMessage);
            }
        }

        AppMethodBeat.o(2083);
    }
}
