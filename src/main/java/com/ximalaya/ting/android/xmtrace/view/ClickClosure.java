/*
 * Wraps a pending click on the trace settings dialog as an AspectJ around-closure. When the click
 * aspect proceeds, run unpacks the dialog, view and join point from the state array and calls
 * handleClick.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Closure Methods
public final class ClickClosure extends AroundClosure {
	public ClickClosure(Object[] state) {
		super(state);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(5335);
		Object[] state = this.state;
		// The casts rely on the order onClick packs the array: dialog, clicked view, join point.
		TraceSettingDialog.handleClick((TraceSettingDialog) state[0], (View) state[1], (JoinPoint) state[2]);
		AppMethodBeat.o(5335);
		return null;
	}
}
