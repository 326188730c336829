/*
 * AspectJ around-closure for a click handler in VideoController. Its state holds the controller,
 * the clicked View and the JoinPoint, and run forwards them to onClick_aroundBody4, always
 * returning null because the handler yields no value.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VideoController$AjcClosure5 extends AroundClosure {
    public VideoController$AjcClosure5(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] inputState) throws Throwable {
        AppMethodBeat.i(41058);
        Object[] state = this.state;
        VideoController.onClick_aroundBody4((VideoController) state[0], (View) state[1], (JoinPoint) state[2]);
        AppMethodBeat.o(41058);
        return null;
    }
}
