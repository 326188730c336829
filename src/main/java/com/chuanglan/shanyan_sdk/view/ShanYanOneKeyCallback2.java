/*
 * AspectJ around-closure whose run passes the ShanYanOneKeyActivity$2 instance in state slot 0 and
 * the JoinPoint in slot 2 to ShanYanOneKeyActivity$2.a.
 */
package com.chuanglan.shanyan_sdk.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class ShanYanOneKeyCallback2 extends AroundClosure {
	public ShanYanOneKeyCallback2(Object inflater[]) {
		super(inflater);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(38735);
		Object[] state = this.state;
		// Slot 1 is not read, and run always returns null.
		ShanYanOneKeyActivity$2.a(((ShanYanOneKeyActivity$2)state[0]), ((JoinPoint)state[2]));
		AppMethodBeat.o(38735);
		return null;
	}
}
