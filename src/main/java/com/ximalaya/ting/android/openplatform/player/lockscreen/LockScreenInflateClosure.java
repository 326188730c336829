/*
 * Around closure that runs a wrapped layout inflation. It unpacks the captured state and passes
 * four items to LockScreenActivity.inflateView, which returns the view: the inflater (state[1]),
 * the unboxed layout id (state[2]), the parent (state[3]) and the unboxed attach flag (state[4]).
 */
package com.ximalaya.ting.android.openplatform.player.lockscreen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class LockScreenInflateClosure extends AroundClosure {
   public LockScreenInflateClosure(Object[] state) {
      super(state);
   }

   @Override
   public final Object run(Object[] args) {
      AppMethodBeat.i(40511);
      Object[] state = this.state;
      // state[0] is not read here, and the state order must match whatever built the array.
      View view = LockScreenActivity.inflateView((LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3], Conversions.booleanValue(state[4]));
      AppMethodBeat.o(40511);
      return view;
   }
}
