/*
 * Wraps a deferred inflation as an AspectJ around-closure: the constructor stores the captured
 * arguments as state, and run rebuilds the call from that state.
 */
package com.ximalaya.ting.android.openplatform.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that performs the deferred layout inflation with the captured arguments.
 */
public final class InflateViewTask extends AroundClosure {
    public InflateViewTask(Object[] objArr) {
        super(objArr);
    }

    @Override
    public final Object run(Object[] objArr) {
        AppMethodBeat.i(40769);
        Object[] objArr2 = this.state;
        // Slots 1 to 3 of the stored array hold the inflater, the boxed layout int and the parent
        // group; run ignores its own argument array.
        View view = LoadingDialog.inflateView((LayoutInflater) objArr2[1], Conversions.intValue(objArr2[2]), (ViewGroup) objArr2[3]);
        AppMethodBeat.o(40769);
        return view;
    }
}
