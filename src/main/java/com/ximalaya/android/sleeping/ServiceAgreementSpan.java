/*
 * Turns a tap on the service agreement text into opening that page in the owning
 * PrivacyRequestActivity. AppMethodBeat enter and exit calls wrap the tap, and an AspectJ join
 * point is built for it. The static part of the join point is made once when the class loads, and
 * each onClick pairs it with this span and the tapped widget.
 */
package com.ximalaya.android.sleeping;

import android.text.style.ClickableSpan;
import android.view.View;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Span over the service agreement title. A tap opens that page through the owning activity.
 */
class ServiceAgreementSpan extends ClickableSpan {

	/**
	 * The activity the page opens from. The span keeps a strong reference to it while the span
	 * exists.
	 */
	final PrivacyRequestActivity activity;

	ServiceAgreementSpan(PrivacyRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		try {
			AppMethodBeat.i(1628);
			// Both branches end in openServiceAgreement. Only the route differs, directly or
			// through ViewClickAspect.
			JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, widget);
			// click tracking only wraps spans that are also OnClickListeners
			if (this instanceof View.OnClickListener) {
				ViewClickAspect.getInstance();
				// The closure gets the span, the widget and the join point in this order.
				ViewClickAspect.aroundClick(new ServiceAgreementClickClosure(new Object[] {this, widget, joinPoint}).linkClosureAndJoinPoint(69648));
			} else {
				openServiceAgreement(this, joinPoint);
			}
			AppMethodBeat.o(1628);
		} catch (Throwable throwable) {
			// The throwable leaves onClick unwrapped. sneakyThrow only satisfies the compiler,
			// because onClick declares no checked exceptions.
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Opens the page with an ACTION_VIEW intent. Any failure to resolve a handler propagates out
	 * of onClick.
	 */
	static final void openServiceAgreement(ServiceAgreementSpan _this, JoinPoint joinPoint) {
		AppMethodBeat.i(1630);
		// Mirrors the check in onClick. The click is reported to PluginAgent only when the span is
		// also an OnClickListener.
		if (_this instanceof View.OnClickListener) {
			PluginAgent.aspectOf().onClick(joinPoint);
		}
		PrivacyRequestActivity.openUrl(_this.activity, "http://dk.starriver.example/sleep-webview/last/build/index.html#/serviceAgreementStarRiver");
		AppMethodBeat.o(1630);
	}

	// Rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static final JoinPoint.StaticPart onClickJoinPoint;

	static {
		AppMethodBeat.i(1629);
		// The signature names PrivacyRequestActivity$1 as the declaring type, with one View
		// parameter called widget, so click reports carry that name and not this class.
		Factory factory = new Factory("PrivacyRequestActivity.java", ServiceAgreementSpan.class);
		// Built once when the class loads, and shared by every instance of this span.
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.android.sleeping.PrivacyRequestActivity$1", "android.view.View", "widget", "", "void"), 113);
		AppMethodBeat.o(1629);
	}
}
