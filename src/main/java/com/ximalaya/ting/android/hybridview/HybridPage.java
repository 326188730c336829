/*
 * Declares page operations only; nothing runs here. Several methods repeat HybridHost declarations
 * with the same signatures. ResultInterceptor turns a NativeResponse into an int for startPage
 * callers.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.view.FadeCallback;
import com.ximalaya.ting.android.hybridview.view.ViewMarker;

/**
 * A host extended with navigation, messaging, closing and page info. HybridContainerBase sends
 * startPage, startActivityForResult and postMessage to its handler.
 */
public abstract interface HybridPage extends HybridHost
{
  /**
   * HybridContainerBase passes both the intent and the interceptor to its handler's
   * dispatchRequest.
   */
  public abstract void startPage(Intent paramIntent, ResultInterceptor paramResultInterceptor);

  public abstract NativeResponse startActivityForResult(Intent paramIntent);

  public abstract void postMessage(String paramString);

  @Override
  public abstract void addListener(HybridListener paramHybridListener);

  public abstract void loadUrl(String paramString);

  public abstract String getOriginUrl();

  @Override
  public abstract Activity getActivity();

  /**
   * In HybridContainerBase this throws IllegalStateException until attach has supplied a handler,
   * then releases that handler.
   */
  public abstract void close();

  public abstract ViewMarker getEventHandler();

  @Override
  public abstract boolean isAttached();

  public abstract void onDestroy();

  @Override
  public abstract WebView getWebView();

  public abstract Component getComponent();

  /**
   * HybridContainerBase returns one lazily created callback per container.
   */
  public abstract FadeCallback getClickHandler();

  public abstract String getCurrentUrl();

  public abstract String getUrl();

  public static abstract interface ResultInterceptor
  {
    public abstract int handle(NativeResponse paramNativeResponse);
  }
}
