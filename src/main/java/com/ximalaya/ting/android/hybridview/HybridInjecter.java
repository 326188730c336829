/*
 * Reads the asset ya/ya.js from the application set in HybridEnv and runs it as a javascript:
 * string in the page's WebView. On API 19 and up it tries evaluateJavascript, and falls back to
 * loadUrl if that throws IllegalStateException or on older APIs. Read time and total inject time
 * are logged. Only IOException is caught, so a missing application surfaces as an exception after
 * the stream is closed in finally.
 */
package com.ximalaya.ting.android.hybridview;

import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class HybridInjecter
{
  public static void injectScript(HybridPage paramHybridPage)
  {
    AppMethodBeat.i(32410);
    InputStream localInputStream = null;
    try
    {
      long l = System.currentTimeMillis();
      // HybridEnv.setApplication must have been called; a null application throws
      // NullPointerException, which this method does not catch.
      localInputStream = HybridEnv.getApplication().getAssets().open("ya/ya.js");
      String str1 = IoUtils.readString(localInputStream);
      Log.e("HybridInjecter", " read time : " + (System.currentTimeMillis() - l));
      WebView localWebView = paramHybridPage.getWebView();
      String str2 = "javascript:" + str1;
      // With no WebView the script is still read and timed, but nothing runs.
      if (localWebView != null)
      {
        boolean evaluated = false;
        // 19 is the first API level that has WebView.evaluateJavascript.
        if (Build.VERSION.SDK_INT >= 19)
        {
          try
          {
            // The null callback discards whatever the script returns.
            localWebView.evaluateJavascript(str2, null);
            evaluated = true;
          }
          catch (IllegalStateException localIllegalStateException)
          {
            localIllegalStateException.printStackTrace();
          }
        }
        // fall back to loading the script as a javascript: URL
        if (!evaluated)
          localWebView.loadUrl(str2);
      }
      Log.e("HybridInjecter", "inject time: " + (System.currentTimeMillis() - l));
      Log.e("HybridInjecter", "加载----------: ");
    }
    catch (IOException localIOException)
    {
      Log.e("HybridInjecter", "inject script:'ya/ya.js' failed", localIOException);
    }
    finally
    {
      // Runs on success and on failure, so the asset stream is released on every path.
      IoUtils.closeQuietly((Closeable) localInputStream);
      AppMethodBeat.o(32410);
    }
  }
}
