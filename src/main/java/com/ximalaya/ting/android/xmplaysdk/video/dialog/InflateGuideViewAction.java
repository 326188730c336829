/*
 * Closure that performs the layout inflation for GuidePopupWindow when LayoutInflaterAspect
 * proceeds. It reads the inflater, layout id and root from slots 1 to 3 of its stored state,
 * unboxing the id, and returns the inflated view as the aspect's result.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class InflateGuideViewAction extends AroundClosure {
    public InflateGuideViewAction(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(41138);
        Object[] state = this.state;
        View view = GuidePopupWindow.inflateView((LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3]);
        AppMethodBeat.o(41138);
        return view;
    }
}
