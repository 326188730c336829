/*
 * An AroundClosure that holds, in order, the activity, the clicked view and the join point built
 * in BasePlayActivity.onClick. Its run method ignores its arguments, passes that stored state to
 * dispatchClick and returns null.
 */
package com.ximalaya.ting.android.openplatform.player;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class ClickClosure extends AroundClosure {
    public ClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(40584);
        Object[] state = this.state;
        BasePlayActivity.dispatchClick((BasePlayActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        AppMethodBeat.o(40584);
        return null;
    }
}
