/*
 * AspectJ around-closure whose run passes the CmccLoginActivity$2 instance in state slot 0 and the
 * JoinPoint in slot 2 to CmccLoginActivity$2.a.
 */
package com.chuanglan.shanyan_sdk.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class CmccLoginCallback2 extends AroundClosure {
	public CmccLoginCallback2(Object inflater[]) {
		super(inflater);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(38560);
		Object[] state = this.state;
		// Slot 1 is not read, and run always returns null.
		CmccLoginActivity$2.a(((CmccLoginActivity$2)state[0]), ((JoinPoint)state[2]));
		AppMethodBeat.o(38560);
		return null;
	}
}
