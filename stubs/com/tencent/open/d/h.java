// Stand-in for the QQ SDK's app-version helper (the QQ SDK is not on Maven Central).
// a(context, package): the installed version name, null when the package is absent;
// c(context, version): the QQ app's version compared with version (-1 when QQ is absent);
// a(v1, v2): dotted versions compared part by part (a null v1 is lower).
package com.tencent.open.d;

import android.content.Context;

public class h {
    public static String a(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static int c(Context context, String version) {
        return a(a(context, "com.tencent.mobileqq"), version);
    }

    public static int a(String v1, String v2) {
        if (v1 == null) {
            return v2 == null ? 0 : -1;
        }
        if (v2 == null) {
            return 1;
        }
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            int n1 = i < p1.length ? number(p1[i]) : 0;
            int n2 = i < p2.length ? number(p2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
