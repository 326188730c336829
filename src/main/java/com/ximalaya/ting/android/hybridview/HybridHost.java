/*
 * A host that owns a WebView, exposes its activity and view, keeps HybridListeners and reports
 * whether it is still usable on screen.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.Set;

public abstract interface HybridHost
{
  public abstract WebView getWebView();

  public abstract Activity getActivity();

  public abstract View getView();

  public abstract Set<HybridListener> getListeners();

  public abstract void addListener(HybridListener listener);

  public abstract boolean isAttached();
}
