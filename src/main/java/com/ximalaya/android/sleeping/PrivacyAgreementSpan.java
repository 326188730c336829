/*
 * Turns a tap on the privacy policy text into opening that page in the owning
 * PrivacyRequestActivity. AppMethodBeat enter and exit calls wrap the tap, and an AspectJ join
 * point is built for it. The join point's static part is made once in the class initializer, and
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
 * Span over the privacy policy title. A tap opens that page through the owning activity.
 */
class PrivacyAgreementSpan extends ClickableSpan {

	/**
	 * The activity the page opens from. The span holds a strong reference to it for as long as the
	 * span lives.
	 */
	final PrivacyRequestActivity activity;

	PrivacyAgreementSpan(PrivacyRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		try {
			AppMethodBeat.i(761);
			// Both branches end in openPrivacyAgreement. Only the route differs, directly or
			// through ViewClickAspect.
			JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, widget);
			// click tracking only wraps spans that are also OnClickListeners
			if (this instanceof View.OnClickListener) {
				ViewClickAspect.getInstance();
				// The closure is built with the span, the widget and the join point, in that
				// order.
				ViewClickAspect.aroundClick(new PrivacyAgreementClickClosure(new Object[] {this, widget, joinPoint}).linkClosureAndJoinPoint(69648));
			} else {
				openPrivacyAgreement(this, joinPoint);
			}
			AppMethodBeat.o(761);
		} catch (Throwable throwable) {
			// Any throwable from the click path leaves onClick as it was thrown, not wrapped.
			// sneakyThrow only gets it past the compiler, because onClick declares no checked
			// exceptions.
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Opens the page with an ACTION_VIEW intent. Any failure to resolve a handler propagates out
	 * of onClick.
	 */
	static final void openPrivacyAgreement(PrivacyAgreementSpan _this, JoinPoint joinPoint) {
		AppMethodBeat.i(763);
		// Same check as in onClick. Only a span that is also an OnClickListener reports the click
		// to PluginAgent.
		if (_this instanceof View.OnClickListener) {
			PluginAgent.aspectOf().onClick(joinPoint);
		}
		PrivacyRequestActivity.openUrl(_this.activity, "http://dk.starriver.example/sleep-webview/last/build/index.html#/privacyAgreementStarRiver");
		AppMethodBeat.o(763);
	}

	// Rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static final JoinPoint.StaticPart onClickJoinPoint;

	static {
		AppMethodBeat.i(762);
		// The recorded signature names PrivacyRequestActivity$2 as the declaring type, with one
		// View parameter called widget, so click reports carry that name rather than this class.
		Factory factory = new Factory("PrivacyRequestActivity.java", PrivacyAgreementSpan.class);
		// Built once when the class loads, and shared by every instance of this span.
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.android.sleeping.PrivacyRequestActivity$2", "android.view.View", "widget", "", "void"), 129);
		AppMethodBeat.o(762);
	}
}
