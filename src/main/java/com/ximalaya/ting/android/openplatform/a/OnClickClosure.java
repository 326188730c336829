/*
 * Carries a pending click for ViewClickAspect as an AspectJ around closure. Its state holds the
 * adapter, the clicked view and the join point in that order. run passes all three to
 * HolderAdapter.dispatchClick and returns null because onClick is void.
 */
package com.ximalaya.ting.android.openplatform.a;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;

public final class OnClickClosure extends org.aspectj.runtime.internal.AroundClosure {
    public OnClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public final java.lang.Object run(java.lang.Object[] args) {
        AppMethodBeat.i(40882);
        java.lang.Object[] state = ((java.lang.Object[]) (this.state));
        HolderAdapter target = (HolderAdapter) state[0];
        View cache = (View) state[1];
        JoinPoint joinPoint = (JoinPoint) state[2];
        HolderAdapter.dispatchClick(target, cache, joinPoint);
        AppMethodBeat.o(40882);
        return null;
    }
}
