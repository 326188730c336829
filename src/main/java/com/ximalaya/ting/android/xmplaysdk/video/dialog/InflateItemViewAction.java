/*
 * Closure that inflates one ResolutionAdapter row when LayoutInflaterAspect proceeds. It reads the
 * inflater, layout id, parent and attachToRoot flag from slots 1 to 4 of its stored state,
 * unboxing the id and the flag, and returns the new row view.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class InflateItemViewAction extends AroundClosure {
    public InflateItemViewAction(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(41109);
        Object[] state = this.state;
        View view = ResolutionAdapter.inflateView((LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]));
        AppMethodBeat.o(41109);
        return view;
    }
}
