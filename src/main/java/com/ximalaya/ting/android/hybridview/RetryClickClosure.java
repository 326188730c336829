package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Unpacks the state array built in onClick: slot 0 is the listener and slot 2 the join point.
 */
public final class RetryClickClosure extends org.a.b.a.a_2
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
    HybridContainerBase$1$1.handleClick((HybridContainerBase$1$1) arrayOfObject[0], (org.a.a.a_2) arrayOfObject[2]);
    AppMethodBeat.o(32335);
    return null;
  }
}
