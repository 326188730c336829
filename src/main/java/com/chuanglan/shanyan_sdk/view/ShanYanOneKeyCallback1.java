/*
 * AspectJ around-closure whose run passes the ShanYanOneKeyActivity$1 instance in state slot 0 and
 * the JoinPoint in slot 2 to ShanYanOneKeyActivity$1.a.
 */
package com.chuanglan.shanyan_sdk.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class ShanYanOneKeyCallback1 extends AroundClosure {
	public ShanYanOneKeyCallback1(Object inflater[]) {
		super(inflater);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(37851);
		Object[] state = this.state;
		// Slot 1 is not read, and run always returns null.
		ShanYanOneKeyActivity$1.a(((ShanYanOneKeyActivity$1)state[0]), ((JoinPoint)state[2]));
		AppMethodBeat.o(37851);
		return null;
	}
}
