/*
 * A LinearLayout subclass whose static initializer builds two AspectJ static join point
 * descriptors, each for a call to LayoutInflater.inflate(int, ViewGroup), and sets the static
 * sourceTag string. Apart from that, it declares only a fixed title size getter and a protected
 * constructor.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.widget.LinearLayout;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DefaultPageTipView extends LinearLayout {
    private static final JoinPoint.StaticPart inflateCall1;
    private static final JoinPoint.StaticPart inflateCall2;

    private static  String sourceTag;

    static {
        AppMethodBeat.i(32193);
        // The Factory is keyed by the source file name and the class, and each makeSJP records a
        // call's signature: declaring type, parameter types and names, and return type.
        Factory factory = new Factory("DefaultPageTipView.java", DefaultPageTipView.class);
        inflateCall1 = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 137);
        inflateCall2 = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 198);
        sourceTag = "srcomp";
        AppMethodBeat.o(32193);
    }

    private int getTitleDp() {
        return 16;
    }

    protected DefaultPageTipView() {
        super(null);
    }

}
