/*
 * Wraps the delayed layout inflation from HolderAdapter.getView as an AspectJ around closure, so
 * LayoutInflaterAspect can run code around it. run unpacks the captured arguments from the state
 * array and does the real inflate through HolderAdapter.inflateView.
 */
package com.ximalaya.ting.android.openplatform.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.Conversions;

public final class GetViewClosure extends org.aspectj.runtime.internal.AroundClosure {
    public GetViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public final java.lang.Object run(java.lang.Object[] args) {
        AppMethodBeat.i(40920);
        java.lang.Object[] state = ((java.lang.Object[]) (this.state));
        // The indices match the array built in getView. Slots 1 to 4 are the inflate arguments;
        // slot 0 (the adapter) and slot 5 (the join point) are not read here.
        LayoutInflater inflater = (LayoutInflater) state[1];
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        View localInflate = HolderAdapter.inflateView(inflater, resource, root, attachToRoot);
        AppMethodBeat.o(40920);
        return localInflate;
    }
}
