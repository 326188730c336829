/*
 * Around-advice closure for the retry click. run ignores its argument and reads the state packed
 * by HybridContainerBase$1$1.onClick. It passes element 0 as the listener and element 2 as the
 * join point to handleClick, and returns null.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class RetryClickClosure extends org.aspectj.runtime.internal.AroundClosure
{
  public RetryClickClosure(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  @Override
  public final Object run(Object[] paramArrayOfObject)
  {
    AppMethodBeat.i(32335);
    Object[] arrayOfObject = this.state;
    HybridContainerBase$1$1.handleClick((HybridContainerBase$1$1) arrayOfObject[0], (org.aspectj.lang.JoinPoint) arrayOfObject[2]);
    AppMethodBeat.o(32335);
    return null;
  }
}
