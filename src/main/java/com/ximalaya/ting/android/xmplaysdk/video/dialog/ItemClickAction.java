/*
 * Closure that carries out a row tap in ChooseResolutionDialog once ViewClickAspect proceeds. It
 * reads the dialog from slot 0, the position from slot 3 and the JoinPoint from slot 5 of its
 * state and passes them to applySelection. The row id in slot 4 is unboxed but not used.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class ItemClickAction extends AroundClosure {
    public ItemClickAction(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(41240);
        Object[] state = this.state;
        ChooseResolutionDialog dialog = (ChooseResolutionDialog) state[0];
        int position = Conversions.intValue(state[3]);
        Conversions.longValue(state[4]);
        ChooseResolutionDialog.applySelection(dialog, position, (JoinPoint) state[5]);
        AppMethodBeat.o(41240);
        return null;
    }
}
