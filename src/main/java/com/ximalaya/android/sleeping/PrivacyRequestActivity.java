/*
 * Gates startup on privacy consent. With consent already recorded it opens MainActivity and
 * finishes; otherwise it shows a blank white screen under a privacy dialog whose two bracketed
 * phrases carry spans for the service agreement and the privacy policy. Agree initializes the SDK
 * and moves on, while disagree swaps in a warning dialog whose back button restores the privacy
 * dialog and whose exit button finishes. Every button click enters onClick, which hands a closure
 * to ViewClickAspect so that handleClick does the work.
 */
package com.ximalaya.android.sleeping;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.android.sleep.R;
import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.openplatform.manager.activation.DeviceActivator;
import com.ximalaya.ting.android.openplatform.util.StatusBarUtil;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PrivacyRequestActivity extends AppCompatActivity implements DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * Privacy dialog while it is showing; null once the disagree branch or goToMain dismisses it.
	 */
	private Dialog privacyDialog;
	/**
	 * Warning dialog while it is showing; null once showPrivacyDialog or goToMain dismisses it.
	 */
	private Dialog warningDialog;

	/**
	 * Starts an ACTION_VIEW activity for the parsed url; startActivity throws
	 * ActivityNotFoundException when no app handles that Uri.
	 */
	static void openUrl(PrivacyRequestActivity activity, String url) {
		AppMethodBeat.i(1252);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
		AppMethodBeat.o(1252);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppMethodBeat.i(1246);
		AppMethodBeat.create(this);
		super.onCreate(savedInstanceState);
		// A launcher MAIN intent reaching an activity that is not its task's root means the task
		// already exists, so finishing returns the user there instead of stacking a second consent
		// screen.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				AppMethodBeat.o(1246);
				return;
			}
		}
		StatusBarUtil.checkDarkModeSupport(getWindow());
		// With consent already given, skip the dialogs, go straight to MainActivity and drop this
		// screen.
		if (MainApplication.getInstance().isPrivacyPermitted()) {
			goToMain();
			finish();
			AppMethodBeat.o(1246);
			return;
		}

		// A plain white view fills the window behind the dialog, since no layout is set otherwise.
		final View contentView = new View(this);
		contentView.setBackgroundColor(Color.WHITE);
		setContentView(contentView);
		showPrivacyDialog();
		AppMethodBeat.o(1246);
	}

	@Override
	public void onClick(View v) {
		// The click is not handled here: the activity, view and a fresh join point are packed into
		// an ActivityClickClosure for ViewClickAspect.aroundClick, and handleClick runs only when
		// that closure's run is invoked. Throwables are rethrown unchanged through sneakyThrow.
		try {
			AppMethodBeat.i(1247);
			JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
			ViewClickAspect.getInstance();
			ViewClickAspect.aroundClick(new ActivityClickClosure(new Object[] {this, v, joinPoint}).linkClosureAndJoinPoint(69648));
			AppMethodBeat.o(1247);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * After reporting the click to PluginAgent, dispatches on view id across both dialogs'
	 * buttons; ids other than agree, disagree, exit and back do nothing.
	 */
	static final void handleClick(PrivacyRequestActivity _this, View v, JoinPoint joinPoint) throws Throwable {
		AppMethodBeat.i(1254);
		PluginAgent.aspectOf().onClick(joinPoint);
		int id = v.getId();
		// Agree initializes the SDK before MainActivity starts, then finishes so this screen is
		// not left behind.
		if (id == R.id.agree) {
			MainApplication.getInstance().initSdk();
            _this.goToMain();
			_this.finish();
			AppMethodBeat.o(1254);
		} else if (id == R.id.disagree) {
			//此处由于隐私弹窗和警告弹窗都是仍由同一个 activity 控制的，因此需自己调用 dismiss 而不能调用 cancel，避免 cancel 将 activity 给 finish 掉
			if (_this.privacyDialog != null) {
				_this.privacyDialog.dismiss();
				_this.privacyDialog = null;
			}
			// Disagree inflates the warning layout through LayoutInflaterAspect, passing the
			// activity, inflater, layout id, null root and false flag in the order
			// WarningViewInflateClosure reads them back.
			final Dialog dialog;
			final LayoutInflater inflater = LayoutInflater.from(_this);
			final JoinPoint inflateJoinPoint = Factory.makeJP(warningInflateJoinPoint, _this, inflater,
                    new Object[] {R.layout.dialog_privacy_warning, null, false});
			LayoutInflaterAspect.getInstance();
			final View view = (View) LayoutInflaterAspect.aroundLayoutInflate(new WarningViewInflateClosure(
                    new Object[] {_this, inflater, R.layout.dialog_privacy_warning, null, false, inflateJoinPoint}).linkClosureAndJoinPoint(4112));
			view.findViewById(R.id.back).setOnClickListener(_this);
			view.findViewById(R.id.exit).setOnClickListener(_this);
			dialog = new Dialog(_this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			dialog.setOnCancelListener(_this);
			// Not cancelable, so the back key cannot close it and the user must pick back or exit;
			// a cancel that happens anyway still finishes the activity.
			dialog.setCancelable(false);
			final Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);
			final WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			final JoinPoint showJoinPoint = Factory.makeJP(PrivacyRequestActivity.warningDialogShowJoinPoint, _this, dialog);
			// PluginAgent gets afterDialogShow whether show succeeds or throws; warningDialog is
			// set only when show succeeds.
			try {
				dialog.show();
			} catch (Throwable t) {
				PluginAgent.aspectOf().afterDialogShow(showJoinPoint);
				AppMethodBeat.o(1254);
				throw t;
			}
			PluginAgent.aspectOf().afterDialogShow(showJoinPoint);
			_this.warningDialog = dialog;
			AppMethodBeat.o(1254);
		} else if (id == R.id.exit) {
			_this.finish();
			AppMethodBeat.o(1254);
		} else {
			if (id == R.id.back) {
				_this.showPrivacyDialog();
			}
			AppMethodBeat.o(1254);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AppMethodBeat.i(1248);
		finish();
		AppMethodBeat.o(1248);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		AppMethodBeat.i(1249);
		super.onWindowFocusChanged(hasFocus);
		AppMethodBeat.at(this, hasFocus);
		AppMethodBeat.o(1249);
	}

	/**
	 * Builds and shows a fresh privacy dialog on each call, first dismissing any warning dialog;
	 * it runs at first launch and from the warning's back button.
	 */
	private void showPrivacyDialog() {
		try {
			AppMethodBeat.i(1250);
			//此处由于隐私弹窗和警告弹窗都是仍由同一个 activity 控制的，因此需自己调用 dismiss 而不能调用 cancel，避免 cancel 将 activity 给 finish 掉
			if (warningDialog != null) {
				warningDialog.dismiss();
				warningDialog = null;
			}
			final LayoutInflater inflater = LayoutInflater.from(this);
			final JoinPoint inflateJoinPoint = Factory.makeJP(privacyInflateJoinPoint, this, inflater,
                    new Object[] {R.layout.dialog_privacy, null, false});
			LayoutInflaterAspect.getInstance();
			final View view = (View) LayoutInflaterAspect.aroundLayoutInflate(new PrivacyViewInflateClosure(
                    new Object[] {this, inflater, R.layout.dialog_privacy, null, false, inflateJoinPoint}).linkClosureAndJoinPoint(4112));
			final TextView privacy = view.findViewById(R.id.privacy);
			// The matchers below search a separate copy of this same literal, so their indices fit
			// ss only while both strings stay identical.
			final SpannableString ss = new SpannableString("欢迎来到星河安眠！\n\n在使用我们的产品和服务前，请您先阅读并了解《用户服务协议》和《隐私政策》。\n\n我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。\n");
			Pattern pattern = Pattern.compile("用户服务协议");
			Matcher matcher = pattern.matcher("欢迎来到星河安眠！\n\n在使用我们的产品和服务前，请您先阅读并了解《用户服务协议》和《隐私政策》。\n\n我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。\n");
			if (matcher.find()) {
				// Each phrase sits inside 《 》, so the span widens by one char on each side to
				// cover the brackets: a match at k..k+6 for the six-char 用户服务协议 gives a span from
				// k-1 to k+7.
				int start = matcher.start() - 1;
				int end = matcher.end() + 1;
				ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ServiceAgreementSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrivacy)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			pattern = Pattern.compile("隐私政策");
			matcher = pattern.matcher("欢迎来到星河安眠！\n\n在使用我们的产品和服务前，请您先阅读并了解《用户服务协议》和《隐私政策》。\n\n我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。\n");
			if (matcher.find()) {
				// The same widening applies to the four-char 隐私政策: a match at k..k+4 becomes
				// k-1..k+5.
				int start = matcher.start() - 1;
				int end = matcher.end() + 1;
				ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new PrivacyAgreementSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrivacy)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			privacy.setMovementMethod(LinkMovementMethod.getInstance());     //设置点击事件生效
			privacy.setText(ss);
			view.findViewById(R.id.agree).setOnClickListener(this);
			view.findViewById(R.id.disagree).setOnClickListener(this);
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			dialog.setOnCancelListener(this);
			dialog.setCancelable(false);
			final Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);
			final WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// horizontalMargin is a fraction of the container width, so 0.2 asks for a 20% margin
			// around the MATCH_PARENT window; the warning dialog sets none.
			lp.horizontalMargin = 0.2f;
			window.setAttributes(lp);
			final JoinPoint showJoinPoint = Factory.makeJP(PrivacyRequestActivity.privacyDialogShowJoinPoint, this, dialog);
			try {
				dialog.show();
			} catch (Throwable t) {
				PluginAgent.aspectOf().afterDialogShow(showJoinPoint);
				AppMethodBeat.o(1250);
				throw t;
			}
			PluginAgent.aspectOf().afterDialogShow(showJoinPoint);
			privacyDialog = dialog;
			AppMethodBeat.o(1250);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Plain inflate reached through PrivacyViewInflateClosure; inflateWarningView does the same
	 * for the warning layout's closure.
	 */
	static final View inflatePrivacyView(LayoutInflater layoutInflater, int resId, ViewGroup viewGroup, boolean bool) {
		AppMethodBeat.i(1255);
		View view = layoutInflater.inflate(resId, viewGroup, bool);
		AppMethodBeat.o(1255);
		return view;
	}

	static final View inflateWarningView(LayoutInflater layoutInflater, int resId, ViewGroup viewGroup, boolean bool) {
		AppMethodBeat.i(1256);
		View view = layoutInflater.inflate(resId, viewGroup, bool);
		AppMethodBeat.o(1256);
		return view;
	}

	/**
	 * Dismisses and clears whichever dialog is up, then starts MainActivity with no transition
	 * animation; callers finish this activity themselves.
	 */
	private void goToMain() {
		AppMethodBeat.i(1251);
		if (privacyDialog != null) {
			privacyDialog.dismiss();
			privacyDialog = null;
		}
		if (warningDialog != null) {
			warningDialog.dismiss();
			warningDialog = null;
		}
		DeviceActivator.updateImei(this);
		Intent intent = new Intent(this, MainActivity.class);
		Intent oldIntent = getIntent();
		if (null != oldIntent) {
			Uri uri = oldIntent.getData();
			// An incoming data Uri is passed on only when its scheme is idk and its host is open;
			// any other scheme or host is dropped, and MainActivity starts with no data.
			if (null != uri && "idk".equals(uri.getScheme()) && "open".equals(uri.getHost())) {
				intent.setData(uri);
			}
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		AppMethodBeat.o(1251);
	}

	// Rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site and the cast is erased, so the
		// original throwable leaves unchanged; the method never returns, and its return type only
		// lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

	/**
	 * Static join point descriptions, built once in the static block and paired with runtime
	 * objects by Factory.makeJP: one for onClick's execution, plus one LayoutInflater.inflate call
	 * and one Dialog.show call for each dialog.
	 */
	private static final JoinPoint.StaticPart onClickJoinPoint;
	private static final JoinPoint.StaticPart privacyDialogShowJoinPoint;
	private static final JoinPoint.StaticPart privacyInflateJoinPoint;
	private static final JoinPoint.StaticPart warningDialogShowJoinPoint;
	private static final JoinPoint.StaticPart warningInflateJoinPoint;

	static {
		AppMethodBeat.i(1253);
		Factory factory = new Factory("PrivacyRequestActivity.java", PrivacyRequestActivity.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.android.sleeping.PrivacyRequestActivity", "android.view.View", "v", "", "void"), 71);
		privacyInflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 100);
		privacyDialogShowJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show", "android.app.Dialog", "", "", "", "void"), 153);
		warningInflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 162);
		warningDialogShowJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show", "android.app.Dialog", "", "", "", "void"), 178);
		AppMethodBeat.o(1253);
	}
}
