// Stand-in for the QQ SDK's utilities (the QQ SDK is not on Maven Central): a(context) the app's
// label; b() external storage mounted; d(context) a large (tablet) screen; e(text) empty;
// f(context, version) the QQ app is below version (or absent); g(text) an http(s) URL; h(path) an
// existing local file; a(text, n) the first n characters.
package com.tencent.open.d;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class j {
    public static String a(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? null : label.toString();
    }

    public static boolean b() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean d(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean e(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean f(Context context, String version) {
        return h.c(context, version) < 0;
    }

    public static boolean g(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    public static boolean h(String path) {
        return path != null && new File(path).isFile();
    }

    public static String a(String text, int length) {
        return text == null || text.length() <= length ? text : text.substring(0, length);
    }
}
