package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.Closeable;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide static settings. setApplication must run before getVersion, which reads the
 * application's assets.
 */
public final class HybridEnv
{
  private static Application application;
  private static String appName = "hostapp_android";
  private static String version;
  /**
   * Nothing in this class clears the flag, so once enabled it stays on for the process.
   */
  private static boolean debug;
  private static boolean online = true;
  private static CacheCondition cacheCondition;

  public static void enableDebug()
  {
    debug = true;
  }

  /**
   * Returns the debug flag. While it is on, a condition result that differs from the stored one is
   * stored and logged. The condition may be checked twice per call.
   */
  public static boolean isDebug()
  {
    AppMethodBeat.i(32428);
    if ((debug) && (online != isOnline()))
    {
      online = isOnline();
      Log.i("HybridEnv", "should remove cache data zip file");
    }
    boolean bool = debug;
    AppMethodBeat.o(32428);
    return bool;
  }

  public static void setCacheCondition(CacheCondition paramCacheCondition)
  {
    cacheCondition = paramCacheCondition;
  }

  /**
   * With no condition set, the host counts as online.
   */
  public static boolean isOnline()
  {
    AppMethodBeat.i(32429);
    if (cacheCondition != null)
    {
      boolean bool = cacheCondition.check();
      AppMethodBeat.o(32429);
      return bool;
    }
    AppMethodBeat.o(32429);
    return true;
  }

  public static String getAppName()
  {
    return appName;
  }

  public static void setAppName(String paramString)
  {
    appName = paramString;
  }

  public static void setApplication(Application paramApplication)
  {
    application = paramApplication;
  }

  public static Application getApplication()
  {
    return application;
  }

  /**
   * Computed once and then cached. On a missing asset, no match or any exception, including a null
   * application, "1.0.0" stays cached.
   */
  public static String getVersion()
  {
    AppMethodBeat.i(32430);
    if (TextUtils.isEmpty(version))
    {
      version = "1.0.0";
      InputStream localInputStream = null;
      try
      {
        localInputStream = application.getAssets().open("ya/ya.js");
        String content = IoUtils.readString(localInputStream);
        // Allows one optional whitespace character after the colon and either quote type. For
        // example, version: "2.3.4" becomes 2.3.4 once all characters except digits and dots are
        // removed.
        Matcher localMatcher = Pattern.compile("version:\\s?('|\")[0-9]+\\.[0-9]+\\.[0-9]+('|\")").matcher(content);
        if (localMatcher.find())
        {
          String str = localMatcher.group();
          if (!TextUtils.isEmpty(str))
            version = str.replaceAll("[^0-9.]", "");
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      catch (Throwable localThrowable)
      {
        IoUtils.closeQuietly((Closeable) localInputStream);
        AppMethodBeat.o(32430);
        throw localThrowable;
      }
      IoUtils.closeQuietly((Closeable) localInputStream);
    }
    String str = version;
    AppMethodBeat.o(32430);
    return str;
  }

  public static abstract interface CacheCondition
  {
    public abstract boolean check();
  }

  /**
   * Tells whether the host app runs against the online environment.
   */
  public static abstract interface HostApplicationDebugEnvStatus
  {
    public abstract boolean isOnline();
  }
}
