/*
 * AspectJ around-closure whose run passes the CmccLoginActivity$3 instance in state slot 0 and the
 * JoinPoint in slot 2 to CmccLoginActivity$3.a.
 */
package com.chuanglan.shanyan_sdk.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class CmccLoginCallback3 extends AroundClosure {
	public CmccLoginCallback3(Object inflater[]) {
		super(inflater);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(38040);
		Object[] state = this.state;
		// Slot 1 is not read, and run always returns null.
		CmccLoginActivity$3.a(((CmccLoginActivity$3)state[0]), ((JoinPoint)state[2]));
		AppMethodBeat.o(38040);
		return null;
	}
}
