/*
 * Host-side hooks for the JS SDK: reporting action errors, uploading stats with a NativeResponse,
 * judging whether a URL is internal, checking an API list asynchronously and naming an asset JS
 * path.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;

public abstract interface JsSdkReporter
{
  public abstract void postJsSdkActionError(String paramString1, String paramString2);

  public abstract void doStaticUpload(HybridHost paramHybridHost, String paramString1, String paramString2, String paramString3, long paramLong, NativeResponse paramNativeResponse);

  public abstract boolean isInternalUrl(HybridHost paramHybridHost, String paramString);

  /**
   * The result arrives later through onSuccess or onError on the Callback, not as a return value.
   */
  public abstract void requestCheckJsSdkApiList(ConfigArgs paramConfigArgs, Callback<AuthorizedResult> paramCallback);

  public abstract String getAssetJsFilePath();
}
