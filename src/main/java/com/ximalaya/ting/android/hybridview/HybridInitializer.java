/*
 * Registers JavaScript action providers in the shared ProviderRegistry.instance. Constructing the
 * class registers the built-in set, and the static helpers let callers add providers by instance
 * or by class, or add single actions, without constructing it.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.jsapi.ActionRouter;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.hybridview.jsapi.ProviderRegistry;
import com.ximalaya.ting.android.hybridview.jsapi.navigation.NavigationActions;
import com.ximalaya.ting.android.hybridview.storage.StorageModule;
import com.ximalaya.ting.android.hybridview.jsapi.keyboard.KeyboardActions;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class HybridInitializer
{
  public HybridInitializer(Application application)
  {
    AppMethodBeat.i(32461);
    Log.i("InitProvider", "init Actions");
    // Three built-in providers are registered by class, under the names "page", "localStorage" and
    // "ui", each paired with its router class.
    addProvider("page", NavigationActions.class);
    addProvider("localStorage", StorageModule.class);
    addProvider("ui", KeyboardActions.class);
    AppMethodBeat.o(32461);
  }

  /**
   * Two overloads register a provider: this one takes a ready instance, and the one below takes a
   * class for ProviderRegistry to handle.
   */
  public static void addProvider(String paramString, ActionRouter paramActionRouter)
  {
    AppMethodBeat.i(32462);
    ProviderRegistry.instance.registerProvider(paramString, paramActionRouter);
    AppMethodBeat.o(32462);
  }

  public static void addProvider(String paramString, Class<? extends ActionRouter> paramClass)
  {
    AppMethodBeat.i(32463);
    ProviderRegistry.instance.registerProviderClass(paramString, paramClass);
    AppMethodBeat.o(32463);
  }

  /**
   * Adds one PageJsAction keyed by two names, without a whole ActionRouter; the registry decides
   * how the names combine.
   */
  public static void addAction(String paramString1, String paramString2, PageJsAction paramPageJsAction)
  {
    AppMethodBeat.i(32464);
    ProviderRegistry.instance.registerAction(paramString1, paramString2, paramPageJsAction);
    AppMethodBeat.o(32464);
  }
}
