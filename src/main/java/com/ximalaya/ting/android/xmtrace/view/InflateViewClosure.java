/*
 * Wraps a pending layout inflation as an AspectJ around-closure. When the inflate aspect proceeds,
 * run performs the inflation and returns the inflated view as its result.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Closure Methods
public final class InflateViewClosure extends AroundClosure {
	public InflateViewClosure(Object[] state) {
		super(state);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(5469);
		Object[] state = this.state;
		// Indices 1 to 3 must match the order onCreateView packs: inflater, boxed layout id,
		// container; Conversions.intValue unboxes the id.
		View view = TraceSettingDialog.inflateView((LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3]);
		AppMethodBeat.o(5469);
		return view;
	}
}
