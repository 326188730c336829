/*
 * Reports whether authorize login through the package com.ximalaya.ting.android can be used. The
 * package must be installed, its authorize activity must resolve to a package whose signature
 * matches the expected hash, and its version code must be at least 288.
 */
package com.ximalaya.ting.authlogin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class AuthLoginChecker {
    public AuthLoginChecker() {
    }

    public static boolean isAuthorizeLoginAvailable(Context context) {
        AppMethodBeat.i(2090);
        String targetPkg = "com.ximalaya.ting.android";
        if (!isAuthAppInstalled(context)) {
            AppMethodBeat.o(2090);
            return false;
        } else {
            Intent intent = new Intent();
            intent.setClassName(targetPkg, "com.ximalaya.ting.android.host.activity.login.XmAuthorizeActivity");
            // The signature check looks at whichever package the explicit component resolves to;
            // both checks must pass.
            if (AuthSignatureUtil.isIntentHandlerTrusted(context, intent) && AuthSignatureUtil.isVersionSupported(context, targetPkg)) {
                AppMethodBeat.o(2090);
                return true;
            } else {
                AppMethodBeat.o(2090);
                return false;
            }
        }
    }

    private static boolean isAuthAppInstalled(Context context) {
        AppMethodBeat.i(2091);
        PackageInfo info = null;

        try {
            String pkgName = "com.ximalaya.ting.android";
            int flags = 0;
            // Flags 0 are enough because only the package's presence matters;
            // NameNotFoundException leaves info null and the result false.
            info = context.getPackageManager().getPackageInfo(pkgName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info == null) {
            AppMethodBeat.o(2091);
            return false;
        } else {
            AppMethodBeat.o(2091);
            return true;
        }
    }
}
