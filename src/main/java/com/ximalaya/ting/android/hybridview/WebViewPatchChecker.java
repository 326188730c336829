/*
 * Decides from the API level and the installed Android System WebView version code whether a patch
 * applies. Each decided answer is stored in a static field, so later calls return it at once.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

// 检查已安装的 Android System WebView 版本，结果会被缓存
public final class WebViewPatchChecker {
	/**
	 * Null until an answer has been decided and cached.
	 */
	private static Boolean cachedResult;

	public static boolean isWebViewPatchNeeded(Context context) {
		AppMethodBeat.i(32442);
		if (cachedResult != null) {
			boolean r = cachedResult;
			AppMethodBeat.o(32442);
			return r;
		}
		if (Build.VERSION.SDK_INT < 21) {
			cachedResult = false;
			AppMethodBeat.o(32442);
			return false;
		}
		// A null context returns false without caching, so a later call that passes a context
		// still runs the check.
		if (context == null) {
			AppMethodBeat.o(32442);
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo webViewPkg = pm.getPackageInfo("com.google.android.webview", 0);
			Log.d("comp_webview_patch", "Android System WebView version name: " + webViewPkg.versionName);
			Log.d("comp_webview_patch", "Android System WebView version code: " + webViewPkg.versionCode);
			// Version codes up to and including this threshold give false, and higher ones give
			// true.
			if (webViewPkg.versionCode <= 246011700) {
				cachedResult = false;
				AppMethodBeat.o(32442);
				return false;
			}
			cachedResult = true;
			AppMethodBeat.o(32442);
			return cachedResult;
		} catch (PackageManager.NameNotFoundException ne) {
			Log.e("webbug", "Android System WebView is not found");
			cachedResult = false;
			AppMethodBeat.o(32442);
			return cachedResult;
		} catch (Exception e) {
			cachedResult = true;
			AppMethodBeat.o(32442);
			return cachedResult;
		} catch (Error e) {
			cachedResult = true;
			AppMethodBeat.o(32442);
			return cachedResult;
		}
	}
}
