/*
 * Closure that replays a PrivacyRequestActivity click: run ignores its argument and calls
 * handleClick with the captured state's activity (index 0), view (1) and join point (2), always
 * returning null.
 */
package com.ximalaya.android.sleeping;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class ActivityClickClosure extends AroundClosure {
	public ActivityClickClosure(Object[] a) {
		super(a);
	}

	@Override
	public final java.lang.Object run(java.lang.Object[] state) throws Throwable {
		AppMethodBeat.i(1245);
		Object[] args = this.state;
		PrivacyRequestActivity.handleClick((PrivacyRequestActivity) args[0], (View) args[1], (JoinPoint) args[2]);
		AppMethodBeat.o(1245);
		return null;
	}
}
