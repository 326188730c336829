/*
 * Checks packages against one fixed expected signature hash and reads version codes for authorize
 * login. A trust check asks the package manager for a package's signatures and compares the
 * LoginResultDispatcher.digestHex string of each with the expected value in matchesSignature. The
 * package can come from resolving an intent or from a name. This app's own hash is produced for
 * the outgoing request, and a version check sets a lower bound on the host app's version code.
 */
package com.ximalaya.ting.authlogin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class AuthSignatureUtil {
    static boolean isIntentHandlerTrusted(Context context, Intent intent) {
        AppMethodBeat.i(2084);
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            AppMethodBeat.o(2084);
            return false;
        } else {
            // Resolving first means the check covers the package that would actually handle the
            // intent; an intent that resolves to nothing fails.
            ResolveInfo ri = pm.resolveActivity(intent, 65536);
            if (ri == null) {
                AppMethodBeat.o(2084);
                return false;
            } else {
                String pkgName = ri.activityInfo.packageName;

                try {
                    // Flags 64 ask for the signatures that matchesSignature reads.
                    int flags = 64;
                    PackageInfo info = pm.getPackageInfo(pkgName, flags);
                    Signature[] signatures = info.signatures;
                    boolean isTrusted = matchesSignature(signatures, "22a001357629de32518a24508149689f");
                    AppMethodBeat.o(2084);
                    return isTrusted;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    AppMethodBeat.o(2084);
                    return false;
                }
            }
        }
    }

    static boolean isPackageTrusted(Context context, String pkgName) {
        AppMethodBeat.i(2085);
        // A null or empty name fails at once, without a package lookup.
        if (TextUtils.isEmpty(pkgName)) {
            AppMethodBeat.o(2085);
            return false;
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                AppMethodBeat.o(2085);
                return false;
            } else {
                try {
                    int flags = 64;
                    PackageInfo info = pm.getPackageInfo(pkgName, flags);
                    Signature[] signatures = info.signatures;
                    boolean isTrusted = matchesSignature(signatures, "22a001357629de32518a24508149689f");
                    AppMethodBeat.o(2085);
                    return isTrusted;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    AppMethodBeat.o(2085);
                    return false;
                }
            }
        }
    }

    static String getSignatureHash(Context context) {
        AppMethodBeat.i(2086);

        String packageName;
        try {
            packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            int flags = 64;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            // Only the first signature is hashed; a failed lookup, an empty array or any other
            // exception gives an empty string.
            Signature signature = packageInfo.signatures[0];
            String hash = LoginResultDispatcher.digestHex(signature.toByteArray());
            packageName = hash;
        } catch (Exception e) {
            AppMethodBeat.o(2086);
            return "";
        }

        AppMethodBeat.o(2086);
        return packageName;
    }

    private static boolean matchesSignature(Signature[] signatures, String targetSign) {
        AppMethodBeat.i(2087);
        // A null array counts as no match; any one matching signature is enough.
        if (signatures != null) {
            for (Signature signature : signatures) {
                String signHash = LoginResultDispatcher.digestHex(signature.toByteArray());
                if (signHash.equals(targetSign)) {
                    AppMethodBeat.o(2087);
                    return true;
                }
            }

            AppMethodBeat.o(2087);
            return false;
        } else {
            AppMethodBeat.o(2087);
            return false;
        }
    }

    static boolean isVersionSupported(Context context, String pkgName) {
        AppMethodBeat.i(2088);
        // Example: version code 287 gives false and 288 gives true; a package that is not
        // installed reads as 0 and also fails.
        if (getVersionCode(context, pkgName) >= 288) {
            AppMethodBeat.o(2088);
            return true;
        } else {
            AppMethodBeat.o(2088);
            return false;
        }
    }

    private static int getVersionCode(Context context, String pkgName) {
        AppMethodBeat.i(2089);

        int versionCode;
        try {
            PackageManager pm = context.getPackageManager();
            int flags = 0;
            PackageInfo info = pm.getPackageInfo(pkgName, flags);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        }

        AppMethodBeat.o(2089);
        return versionCode;
    }
}
