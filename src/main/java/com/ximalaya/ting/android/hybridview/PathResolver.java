/*
 * Maps one string to another, for callers that need paths resolved.
 */
package com.ximalaya.ting.android.hybridview;

public abstract interface PathResolver
{
  public abstract String resolve(String paramString);
}
