/*
 * AspectJ around-closure for a second inflation call in VideoController. It has the same six-slot
 * state as the first closure but forwards to inflate_aroundBody2, returning the View produced
 * there.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VideoController$AjcClosure3 extends AroundClosure {
    public VideoController$AjcClosure3(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        AppMethodBeat.i(41053);
        Object[] self = this.state;
        // Slot order must match the body method's parameters; only slots 2 and 4 need unboxing
        // through Conversions.
        View inflate_aroundBody2 = VideoController.inflate_aroundBody2((VideoController) self[0], (LayoutInflater) self[1], Conversions.intValue(self[2]), (ViewGroup) self[3], Conversions.booleanValue(self[4]), (JoinPoint) self[5]);
        AppMethodBeat.o(41053);
        return inflate_aroundBody2;
    }
}
