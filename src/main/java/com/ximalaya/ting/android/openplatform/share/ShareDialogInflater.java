/*
 * Around closure that replays a captured inflate call. run ignores its own args and unpacks the
 * constructor's state array as target dialog, LayoutInflater, boxed int, parent ViewGroup and join
 * point, in that order. It then returns the view from ShareDialog.inflate_aroundBody0.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class ShareDialogInflater extends AroundClosure {
    public ShareDialogInflater(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(40390);
        Object[] state = this.state;
        View inflate_aroundBody0 = ShareDialog.inflate_aroundBody0(
                (ShareDialog) state[0],
                (LayoutInflater) state[1],
                Conversions.intValue(state[2]),
                (ViewGroup) state[3],
                (JoinPoint) state[4]);
        AppMethodBeat.o(40390);
        return inflate_aroundBody0;
    }
}
