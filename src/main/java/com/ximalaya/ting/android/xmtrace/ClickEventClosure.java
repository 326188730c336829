/*
 * Carries a saved collector, view and join point so that around-advice can run the click handling
 * by calling run, which passes them to ClickEventCollector.onClickAdvice and returns null.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class ClickEventClosure
  extends AroundClosure
{
  public ClickEventClosure(Object[] state)
  {
    super(state);
  }
  
  @Override
  public final Object run(Object[] state)
  {
    AppMethodBeat.i(5644);
    // The slot order must match the array built in ClickEventCollector.onClick: collector, view,
    // then join point.
    ClickEventCollector.onClickAdvice((ClickEventCollector)this.state[0], (View)this.state[1], (JoinPoint)this.state[2]);
    AppMethodBeat.o(5644);
    return null;
  }
}
