/*
 * Closure that calls PrivacyAgreementSpan.openPrivacyAgreement with the captured state's span
 * (index 0) and join point (index 2), skipping index 1, ignoring run's argument and returning
 * null.
 */
package com.ximalaya.android.sleeping;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class PrivacyAgreementClickClosure extends AroundClosure {
	public PrivacyAgreementClickClosure(Object[] a) {
		super(a);
	}

	@Override
	public final java.lang.Object run(java.lang.Object[] state) {
		AppMethodBeat.i(760);
		Object[] args = this.state;
		PrivacyAgreementSpan.openPrivacyAgreement((PrivacyAgreementSpan) args[0], (JoinPoint) args[2]);
		AppMethodBeat.o(760);
		return null;
	}
}
