/*
 * Around-advice closure for the close click. run ignores its argument and unpacks the state array
 * that HybridContainerBase$1$2.onClick packed. It passes element 0 as the listener and element 2
 * as the join point to handleClick, then returns null because the advised onClick is void.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ReloadClickClosure extends org.aspectj.runtime.internal.AroundClosure
{
  public ReloadClickClosure(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  @Override
  public final Object run(Object[] paramArrayOfObject)
  {
    AppMethodBeat.i(32426);
    Object[] arrayOfObject = this.state;
    HybridContainerBase$1$2.handleClick((HybridContainerBase$1$2) arrayOfObject[0], (org.aspectj.lang.JoinPoint) arrayOfObject[2]);
    AppMethodBeat.o(32426);
    return null;
  }
}
