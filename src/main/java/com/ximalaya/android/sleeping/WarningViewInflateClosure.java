/*
 * Inflates the warning dialog layout via PrivacyRequestActivity.inflateWarningView and returns the
 * view. Captured state must keep handleClick's order: activity (unused), inflater, boxed layout
 * id, root, boxed attach flag; Conversions unwraps the boxed values.
 */
package com.ximalaya.android.sleeping;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class WarningViewInflateClosure extends AroundClosure {
	public WarningViewInflateClosure(Object[] a) {
		super(a);
	}

	@Override
	public final java.lang.Object run(java.lang.Object[] state) {
		AppMethodBeat.i(1257);
		Object[] args = this.state;
		View view = PrivacyRequestActivity.inflateWarningView((LayoutInflater) args[1], Conversions.intValue(args[2]), (ViewGroup) args[3],
                Conversions.booleanValue(args[4]));
		AppMethodBeat.o(1257);
		return view;
	}
}
