package com.ximalaya.ting.android.openplatform.player.lockscreen;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the intercepted click body. state[0] must be the CountDownClickListener and state[2]
 * its click join point.
 */
public final class LockScreenDismissClosure extends AroundClosure {
   public LockScreenDismissClosure(Object[] state) {
      super(state);
   }

   @Override
   public final Object run(Object[] args) {
      AppMethodBeat.i(40818);
      Object[] state = this.state;
      // state[1] is not read here; only the listener and the join point reach onClickBody.
      CountDownClickListener.onClickBody((CountDownClickListener)state[0], (JoinPoint)state[2]);
      AppMethodBeat.o(40818);
      return null;
   }
}
