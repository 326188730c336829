package com.huawei.hms.c;

import java.util.Locale;

/**
 * Stand-in for the HMS SDK's ROM-region check (obfuscated name kept as its callers write it;
 * Huawei repository only, not in the repo): a() is true on a China ROM, judged here by the
 * device's default locale region.
 */
public final class g {
    private g() {
    }

    public static boolean a() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
