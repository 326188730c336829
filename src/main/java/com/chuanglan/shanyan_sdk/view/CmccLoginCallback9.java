/*
 * AspectJ around-closure whose run passes the CmccLoginActivity$9 instance in state slot 0 and the
 * JoinPoint in slot 2 to CmccLoginActivity$9.a.
 */
package com.chuanglan.shanyan_sdk.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class CmccLoginCallback9 extends AroundClosure {
	public CmccLoginCallback9(Object inflater[]) {
		super(inflater);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(38550);
		Object[] state = this.state;
		// Slot 1 is not read, and run always returns null.
		CmccLoginActivity$9.a(((CmccLoginActivity$9)state[0]), ((JoinPoint)state[2]));
		AppMethodBeat.o(38550);
		return null;
	}
}
