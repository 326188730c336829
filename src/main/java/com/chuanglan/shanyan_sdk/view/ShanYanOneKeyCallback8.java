/*
 * AspectJ around-closure whose run passes the ShanYanOneKeyActivity$8 instance in state slot 0 and
 * the JoinPoint in slot 2 to ShanYanOneKeyActivity$8.a.
 */
package com.chuanglan.shanyan_sdk.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class ShanYanOneKeyCallback8 extends AroundClosure {
	public ShanYanOneKeyCallback8(Object inflater[]) {
		super(inflater);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(38460);
		Object[] state = this.state;
		// Slot 1 is not read, and run always returns null.
		ShanYanOneKeyActivity$8.a(((ShanYanOneKeyActivity$8)state[0]), ((JoinPoint)state[2]));
		AppMethodBeat.o(38460);
		return null;
	}
}
