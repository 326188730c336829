/*
 * AspectJ around closure that performs the layout inflation LayoutInflaterAspect wraps for
 * DialogBuilder, and returns the inflated view as the aspect's result.
 */
package com.ximalaya.ting.android.openplatform.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class InflateClosure extends AroundClosure {
    public InflateClosure(Object[] object) {
        super(object);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(39939);
        Object[] state = this.state;
        // Reads indexes 1 to 3 of the array built in DialogBuilder's constructor;
        // Conversions.intValue unboxes the layout id stored there as an Integer.
        View view = DialogBuilder.inflateView((LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3]);
        AppMethodBeat.o(39939);
        return view;
    }
}
