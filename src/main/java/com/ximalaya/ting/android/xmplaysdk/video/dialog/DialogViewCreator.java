/*
 * Unpacks the closure's captured state array and forwards its layout inflater, layout id and
 * parent view to VideoGestureDialog.inflateView, returning the inflated view as the closure's
 * result.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around-closure that performs the woven layout inflation of the dialog content.
public final class DialogViewCreator extends AroundClosure {
   public DialogViewCreator(Object[] state) {
      super(state);
   }

   @Override
   public final Object run(Object[] args) {
      AppMethodBeat.i(41130);
      Object[] state = this.state;
      // Slot 0 of the state is not read here; slots 1 to 3 must hold the inflater, the boxed int
      // layout id and the parent, in that order.
      View view = VideoGestureDialog.inflateView((LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3]);
      AppMethodBeat.o(41130);
      return view;
   }
}
