/*
 * run ignores its argument, casts state elements 0 and 2 and passes them to
 * HybridView$2$1.handleClick, then returns null.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ViewClickClosure extends org.a.b.a.a_2
{
  public ViewClickClosure(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  @Override
  public final Object run(Object[] paramArrayOfObject)
  {
    AppMethodBeat.i(32422);
    Object[] arrayOfObject = this.state;
    HybridView$2$1.handleClick((HybridView$2$1) arrayOfObject[0], (org.a.a.a_2) arrayOfObject[2]);
    AppMethodBeat.o(32422);
    return null;
  }
}
