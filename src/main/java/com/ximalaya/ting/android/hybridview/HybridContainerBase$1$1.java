/*
 * Retry listener for a failed page load. A click does not run the work directly: onClick builds an
 * AspectJ JoinPoint from the static part made once at class load. It packs the listener, the view
 * and the join point into a RetryClickClosure and hands it to ViewClickAspect.aroundClick. The
 * closure then calls handleClick, which reports the click to PluginAgent, logs it and calls
 * retry() on the container reached through owner.
 */
package com.ximalaya.ting.android.hybridview;

import android.util.Log;
import android.view.View;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.reflect.Factory;

class HybridContainerBase$1$1
  implements View.OnClickListener
{
  private static final org.aspectj.lang.JoinPoint.StaticPart clickStaticPart;
  final HybridContainerBase$1 owner;

  static
  {
    AppMethodBeat.i(32365);
    Factory localFactory = new Factory("HybridContainerView.java", HybridContainerBase$1$1.class);
    clickStaticPart = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.hybridview.HybridContainerView$1$1", "android.view.View", "v", "", "void"), 240);
    AppMethodBeat.o(32365);
  }

  HybridContainerBase$1$1(HybridContainerBase$1 param1)
  {
    this.owner = param1;
  }

  static final void handleClick(HybridContainerBase$1$1 listener, org.aspectj.lang.JoinPoint joinPoint)
  {
    AppMethodBeat.i(32366);
    PluginAgent.aspectOf().onClick(joinPoint);
    Log.d(HybridView.TAG, "set click retry");
    // retry() is abstract in HybridContainerBase, so the concrete container subclass decides what
    // a retry does.
    listener.owner.container.retry();
    AppMethodBeat.o(32366);
  }

  @Override
  public void onClick(View paramView)
  {
    try
    {
      AppMethodBeat.i(32364);
      org.aspectj.lang.JoinPoint localJoinPoint = Factory.makeJP(clickStaticPart, this, this, paramView);
      ViewClickAspect.getInstance();
      // The order matters: RetryClickClosure.run reads index 0 as the listener and index 2 as the
      // join point.
      Object[] arrayOfObject = { this, paramView, localJoinPoint };
      ViewClickAspect.aroundClick(new RetryClickClosure(arrayOfObject).linkClosureAndJoinPoint(69648));
      AppMethodBeat.o(32364);
    }
    catch (Throwable localThrowable)
    {
      // The unchecked generic cast is erased, so any Throwable from the advice, checked ones
      // included, is rethrown unchanged instead of being wrapped.
      throw sneakyThrow(localThrowable);
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
