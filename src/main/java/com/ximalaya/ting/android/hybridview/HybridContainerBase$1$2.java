/*
 * Each click turns into an AspectJ join point that travels through ViewClickAspect.aroundClick in
 * a ReloadClickClosure. The closure's run unpacks the listener and join point and calls
 * handleClick. handleClick then reaches the container through owner.
 */
package com.ximalaya.ting.android.hybridview;

import android.view.View;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener whose work is close() on the container. It goes through ViewClickAspect and
 * ReloadClickClosure, like the retry listener.
 */
class HybridContainerBase$1$2
  implements View.OnClickListener
{
  private static final org.aspectj.lang.JoinPoint.StaticPart clickStaticPart;
  final HybridContainerBase$1 owner;

  static
  {
    AppMethodBeat.i(32432);
    Factory localFactory = new Factory("HybridContainerView.java", HybridContainerBase$1$2.class);
    // Built once in the static initializer and shared by every instance; only the per-click
    // JoinPoint is created fresh in onClick.
    clickStaticPart = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.hybridview.HybridContainerView$1$2", "android.view.View", "v", "", "void"), 247);
    AppMethodBeat.o(32432);
  }

  HybridContainerBase$1$2(HybridContainerBase$1 param1)
  {
    // The enclosing load-error callback; its container field is what handleClick closes.
    this.owner = param1;
  }

  /**
   * Reports to PluginAgent first. close() throws IllegalStateException if the container has no
   * handler yet.
   */
  static final void handleClick(HybridContainerBase$1$2 listener, org.aspectj.lang.JoinPoint joinPoint)
  {
    AppMethodBeat.i(32433);
    PluginAgent.aspectOf().onClick(joinPoint);
    listener.owner.container.close();
    AppMethodBeat.o(32433);
  }

  @Override
  public void onClick(View paramView)
  {
    try
    {
      AppMethodBeat.i(32431);
      org.aspectj.lang.JoinPoint localJoinPoint = Factory.makeJP(clickStaticPart, this, this, paramView);
      ViewClickAspect.getInstance();
      // ReloadClickClosure.run depends on this order, taking element 0 as the listener and element
      // 2 as the join point.
      Object[] arrayOfObject = { this, paramView, localJoinPoint };
      ViewClickAspect.aroundClick(new ReloadClickClosure(arrayOfObject).linkClosureAndJoinPoint(69648));
      AppMethodBeat.o(32431);
    }
    catch (Throwable localThrowable)
    {
      // The erased generic cast lets a checked Throwable escape onClick without being declared or
      // wrapped.
      throw sneakyThrow(localThrowable);
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
