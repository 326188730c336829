/*
 * Click listener whose onClick does not run the cancel logic itself. It builds an AspectJ join
 * point for the click and hands the listener, the view and that join point to ViewClickAspect
 * through a ShareDialogInvoker closure. handleClick is the static body with the actual work: it
 * reports the click, runs the dialog's cancel callback if one is set, and dismisses the dialog.
 * Any Throwable from onClick is rethrown unchanged.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.view.View;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the cancel button: it reports the cancellation, then dismisses the dialog.
 */
class CancelClickListener implements View.OnClickListener {
   /**
    * Static description of the onClick execution, built once in the static block and reused for
    * every click's join point.
    */
   private static final JoinPoint.StaticPart joinPoint;
   final ShareDialog outer;

   static {
      AppMethodBeat.i(40575);
      Factory factory = new Factory("ShareDialog.java", CancelClickListener.class);
      joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.openplatform.share.ShareDialog$4", "android.view.View", "v", "", "void"), 216);
      AppMethodBeat.o(40575);
   }

   CancelClickListener(ShareDialog outer) {
      this.outer = outer;
   }

   /**
    * Static so it can be called with the listener and its join point as arguments; it reads the
    * dialog's mOnCancelListener field directly.
    */
   static final void handleClick(CancelClickListener listener, JoinPoint clickJoinPoint) {
      AppMethodBeat.i(40576);
      // The click is reported to PluginAgent before the cancel logic runs.
      PluginAgent.aspectOf().onClick(clickJoinPoint);
      // The cancel callback is invoked here by hand, because dismiss does not trigger the dialog's
      // OnCancelListener and so would not reach it.
      if(listener.outer.mOnCancelListener != null) {
         listener.outer.mOnCancelListener.onCancel2();
      }

      // Dismissed only after the callback, so the callback runs while the dialog is still showing.
      listener.outer.dismiss();
      AppMethodBeat.o(40576);
   }

   @Override
   public void onClick(View view) {
      try {
         AppMethodBeat.i(40574);
         JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, view);
         ViewClickAspect.getInstance();
         Object[] closureState = new Object[]{this, view, clickJoinPoint};
         // The click is routed through ViewClickAspect. The closure state order is listener,
         // clicked view, then join point.
         ViewClickAspect.aroundClick(new ShareDialogInvoker(closureState).linkClosureAndJoinPoint(69648));
         AppMethodBeat.o(40574);
      } catch (Throwable thrown) {
         // Rethrows the caught Throwable unchanged, checked exceptions included, without wrapping
         // it.
         throw rethrow(thrown);
      }
   }

   /**
    * The generic cast is unchecked at runtime, so any Throwable passes through although onClick
    * declares no checked exceptions. The RuntimeException return type is never produced and only
    * lets the caller write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
