/*
 * AspectJ around-closure whose run passes the CTCCPrivacyProtocolActivity$1 instance in state slot
 * 0 and the JoinPoint in slot 2 to CTCCPrivacyProtocolActivity$1.a.
 */
package com.chuanglan.shanyan_sdk.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class PrivacyProtocolCall extends AroundClosure {
	public PrivacyProtocolCall(Object inflater[]) {
		super(inflater);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(38324);
		Object[] state = this.state;
		// Slot 1 is not read, and run always returns null.
		CTCCPrivacyProtocolActivity$1.a(((CTCCPrivacyProtocolActivity$1)state[0]), ((JoinPoint)state[2]));
		AppMethodBeat.o(38324);
		return null;
	}
}
