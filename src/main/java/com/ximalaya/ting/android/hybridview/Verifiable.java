/*
 * One check that reports whether a condition is currently satisfied.
 */
package com.ximalaya.ting.android.hybridview;

public abstract interface Verifiable
{
  public abstract boolean isSatisfied();
}
