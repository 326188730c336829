/*
 * Builds and shows a confirm-style dialog from a custom inflated layout; callers set its texts,
 * flags and callbacks as fields before showing it. The constructor creates an AlertDialog and
 * inflates the layout through LayoutInflaterAspect. setupOkButton, setupCancelButton,
 * setButtonSeparators and hideNeutralButton then adjust the buttons, and show() displays the
 * dialog, swaps in the content view and applies the title, message and links. Button clicks go
 * through OkClickListener or CancelClickListener, which dismiss the dialog and then run okListener
 * or backCancelListener. An ExifRotationUtil flag is set while the dialog shows and cleared by the
 * dismiss listener.
 */
package com.ximalaya.ting.android.openplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.util.ExifRotationUtil;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DialogBuilder<T extends DialogBuilder> extends com.ximalaya.ting.android.firework.dialog.BaseDialogBuilder<T> {
    /**
     * Static description of the layout inflate call; the constructor passes it to
     * LayoutInflaterAspect with each inflate.
     */
    private static final JoinPoint.StaticPart INFLATE_STATIC_PART;
    public String title = "";
    /**
     * The title is written into the layout only when this is true; otherwise the title row keeps
     * the visibility the layout gives it.
     */
    public boolean titleVisible = false;
    /**
     * Shown as plain text, or reparsed as HTML in show() when a link listener is set.
     */
    public CharSequence message = "是否确认？";
    /**
     * Given its default in the constructor, before the early return for a missing context.
     */
    public String cancelText;
    public String okText = "确定";
    public String eventName;
    private String ignoreText = "忽略";
    /**
     * A color resource id that setupOkButton resolves through ContextCompat; 0 keeps the layout's
     * own color.
     */
    private int okTextColor;
    /**
     * When true, show() gives the message view a scrolling movement method as its last step.
     */
    private boolean scrollableMessage = true;
    private OnLinkClickListener linkListener;
    private boolean cancelable = true;
    /**
     * Besides being applied to the dialog, this decides whether setupCancelButton installs any
     * OnCancelListener at all.
     */
    private boolean canceledOnTouchOutside = true;

    /**
     * Run by the cancel button after it dismisses the dialog. It also runs on a back-key or
     * outside-touch cancel, through the listener setupCancelButton installs when both enable flags
     * are true.
     */
    public DialogCallback backCancelListener;
    /**
     * Used for cancels in place of backCancelListener when cancelListenerEnabled or
     * backCancelEnabled is false.
     */
    private DialogCallback secondaryCancelListener;
    public DialogCallback okListener;
    private DialogInterface.OnKeyListener keyListener;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean cancelListenerEnabled = true;
    private boolean backCancelEnabled = true;

    private Context context;
    /**
     * Package-private so the two click listeners can dismiss it; null when the constructor finds
     * no context.
     */
    AlertDialog dialog;
    public View contentView;
    private TextView messageView;
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private Button neutralButton;
    /**
     * One-shot: show() narrows the content row once and then resets this flag.
     */
    private boolean wrapContentWidth = false;

    static {
        AppMethodBeat.i(40153);
        Factory factory = new Factory("DialogBuilder.java", DialogBuilder.class);
        INFLATE_STATIC_PART = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                        "resource:root", "", "android.view.View"), 107);
        AppMethodBeat.o(40153);
    }

    @SuppressLint("NewApi")
    public DialogBuilder(Context context) {
        super(context);
        try {
            AppMethodBeat.i(40146);
            // Clears the flag that show() sets, so every dismissal, whether by a button, a cancel
            // or code, resets it.
            dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AppMethodBeat.i(39930);
                    ExifRotationUtil.setDialogShowing(false);
                    AppMethodBeat.o(39930);
                }
            };
            cancelText = "取消";
            // A null context falls back to the current activity. If there is none, dialog,
            // contentView and this.context stay null, and show() and the setup methods then return
            // without effect.
            if (null == context) {
                context = OpenPlatform.getCurrentActivity();
                if (null == context) {
                    // Every early return emits AppMethodBeat.o with the same id as the entry
                    // AppMethodBeat.i, keeping entry and exit marks paired; any new return should
                    // do the same.
                    AppMethodBeat.o(40146);
                    return;
                }
            }
            this.context = context;
            // The AlertDialog is only created here; show() replaces its content.
            dialog = new AlertDialog.Builder(context).create();

            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutId = R.layout.framework_alert_dialog;
            // Inflate through the layout inflater aspect
            JoinPoint joinPoint = Factory.makeJP(INFLATE_STATIC_PART, this, inflater, Integer.valueOf(layoutId), null);
            LayoutInflaterAspect.getInstance();
            // InflateClosure.run reads index 1 (the inflater), index 2 (the layout id) and index 3
            // (the root). The root is null, so the inflated view has no parent.
            Object[] state = {this, inflater, layoutId, null, joinPoint};
            // The aspect's result is taken as the inflated view. If it is null, the lookups below
            // are skipped and show() returns at once.
            contentView = (View) LayoutInflaterAspect.aroundLayoutInflate(new InflateClosure(state).linkClosureAndJoinPoint(4112));

            if (contentView != null) {
                messageView = contentView.findViewById(R.id.msg_tv);
                titleView = contentView.findViewById(R.id.title_tv);
                cancelButton = contentView.findViewById(R.id.cancel_btn);
                okButton = contentView.findViewById(R.id.ok_btn);
                neutralButton = contentView.findViewById(R.id.neutral_btn);
            }
            AppMethodBeat.o(40146);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressLint("NewApi")
    public final void show() {
        AppMethodBeat.i(40147);
        // Returns silently unless the context is an Activity that is not finishing and the
        // constructor produced both the dialog and its view.
        if (!(context instanceof Activity )
                || ((Activity) context).isFinishing() || dialog == null || contentView == null) {
            AppMethodBeat.o(40147);
            return;
        }
        super.onShow();
        ExifRotationUtil.setDialogShowing(true);
        // Set again on every show, so the ExifRotationUtil flag set just above is cleared whenever
        // this dialog goes away.
        dialog.setOnDismissListener(dismissListener);
        // Shown first: an AlertDialog sets up its own layout when shown, which the content view
        // below then replaces.
        dialog.show();
        // Centers the window and dims what is behind it to 0.5 on the 0 to 1 dim scale.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setDimAmount(0.5f);
            dialog.getWindow().setContentView(contentView);
        }
        // Applied after showing and read from the fields, so setter calls made before show() take
        // effect.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Narrows the content row to the width of its content for this show only, because the flag
        // is cleared right after.
        if (wrapContentWidth) {
            LinearLayout contentLL = contentView.findViewById(R.id.content_ll);
            ViewGroup.LayoutParams layoutParams = contentLL.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentLL.setLayoutParams(layoutParams);
            wrapContentWidth = false;
        }
        if (null != keyListener) {
            dialog.setOnKeyListener(keyListener);
        }
        if (titleVisible) {
            ((TextView) contentView.findViewById(R.id.title_tv)).setText(title);
            contentView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
        }
        if (null != linkListener) {
            TextView messageView = contentView.findViewById(R.id.msg_tv);
            final OnLinkClickListener listener = linkListener;
            // The message is reparsed as HTML from its string form, so any spans already on a
            // CharSequence message are dropped. For example, "<a href='u'>here</a>" becomes "here"
            // with one URLSpan over 0..4.
            messageView.setText(Html.fromHtml(message.toString()));
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = messageView.getText();
            if (text instanceof Spannable) {
                int len = text.length();
                Spannable spanText = (Spannable) messageView.getText();
                URLSpan[] spans = spanText.getSpans(0, len, URLSpan.class);
                // Copies the text and then clears all its spans, so only the replacement link
                // spans survive; bold and other HTML styling are lost.
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                ssb.clearSpans();
                for (URLSpan span : spans) {
                    UrlClickSpan myURLSpan = new UrlClickSpan(span.getURL(), listener);
                    // Each URLSpan keeps its range, but clicks now go to a UrlClickSpan that holds
                    // the same URL and the listener.
                    ssb.setSpan(myURLSpan, spanText.getSpanStart(span), spanText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                messageView.setText(ssb);
            }
        } else {
            ((TextView) contentView.findViewById(R.id.msg_tv)).setText(message);
        }
        // This runs after the link branch, so when both apply, the scrolling method replaces
        // LinkMovementMethod on the message view.
        if (scrollableMessage) {
            ((TextView) contentView.findViewById(R.id.msg_tv)).setMovementMethod(ScrollingMovementMethod.getInstance());

        }

        AppMethodBeat.o(40147);
    }

    @Override
    public final void onShow() {
        AppMethodBeat.i(40148);
        super.onShow();
        AppMethodBeat.o(40148);
    }

    /**
     * Span that stands in for each URLSpan in the message. onClick goes through ViewClickAspect
     * only when the span also implements View.OnClickListener. Otherwise it calls handleClick
     * directly, which reports to PluginAgent only under that same condition.
     */
    static class UrlClickSpan extends ClickableSpan {
        private static final JoinPoint.StaticPart CLICK_STATIC_PART;

        static {
            AppMethodBeat.i(40267);
            Factory factory = new Factory("DialogBuilder.java", UrlClickSpan.class);
            CLICK_STATIC_PART = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.openplatform.view.DialogBuilder$MyURLSpan",
                            "android.view.View", "widget", "", "void"), 762);
            AppMethodBeat.o(40267);
        }

        UrlClickSpan(String url, OnLinkClickListener listener) {
            this.url = url;
            this.listener = listener;
        }

        private String url;
        private OnLinkClickListener listener;

        /**
         * Reached from onClick, or from UrlClickClosure when the aspect runs it; its only effect
         * is the PluginAgent report.
         */
        static final void handleClick(UrlClickSpan span, JoinPoint joinPoint) {
            AppMethodBeat.i(40268);
            if (span instanceof View.OnClickListener) {
                PluginAgent.aspectOf().onClick(joinPoint);
            }
            AppMethodBeat.o(40268);
        }

        @Override
        public void onClick(View view) {
            try {
                AppMethodBeat.i(40266);
                JoinPoint joinPoint = Factory.makeJP(CLICK_STATIC_PART, this, this, view);
                if (this instanceof View.OnClickListener) {
                    // Route the click through the click tracking aspect
                    ViewClickAspect.getInstance();
                    // UrlClickClosure reads index 0 (the span) and index 2 (the join point) from
                    // this array.
                    Object[] state = {this, view, joinPoint};
                    ViewClickAspect.aroundClick(new UrlClickClosure(state).linkClosureAndJoinPoint(69648));
                } else {
                    handleClick(this, joinPoint);
                }
                AppMethodBeat.o(40266);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

    }

    /**
     * Shows 0, 1 or 2 button separators; any other count leaves both separators unchanged.
     */
    public final void setButtonSeparators(int num) {
        AppMethodBeat.i(40149);
        if (null == contentView) {
            AppMethodBeat.o(40149);
            return;
        }
        if (num == 0) {
            contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.GONE);
            contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
        } else if (num == 1) {
            contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
        } else if (num == 2) {
            contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.VISIBLE);

        }
        AppMethodBeat.o(40149);
    }

    /**
     * Writes okText to ok_btn, makes the button visible and attaches an OkClickListener, which
     * dismisses the dialog and then calls okListener. Does nothing if the constructor returned
     * early.
     */
    public final void setupOkButton() {
        AppMethodBeat.i(40150);
        if (contentView == null || context == null) {
            AppMethodBeat.o(40150);
            return;
        }
        Button okButton = contentView.findViewById(R.id.ok_btn);
        okButton.setText(okText);
        if (okTextColor != 0) {
            okButton.setTextColor(ContextCompat.getColor(context, okTextColor));
        }
        okButton.setOnClickListener(new OkClickListener(this));
        okButton.setVisibility(View.VISIBLE);
        AppMethodBeat.o(40150);
    }


    public final void hideNeutralButton() {
        AppMethodBeat.i(40151);
        if (contentView == null) {
            AppMethodBeat.o(40151);
            return;
        }
        contentView.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
        AppMethodBeat.o(40151);
    }

    /**
     * enable either shows cancel_btn with cancelText and a CancelClickListener, or hides it.
     * Separately, when canceledOnTouchOutside is true this installs an OnCancelListener for
     * back-key and outside-touch cancels. It uses backCancelListener when both enable flags are
     * true, else secondaryCancelListener; when canceledOnTouchOutside is false, no cancel listener
     * is set here.
     */
    public final void setupCancelButton(boolean enable) {
        AppMethodBeat.i(40152);
        if (contentView == null || dialog == null) {
            AppMethodBeat.o(40152);
            return;
        }
        if (enable) {
            Button cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new CancelClickListener(this));
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        }
        if (canceledOnTouchOutside) {
            if (cancelListenerEnabled && backCancelEnabled) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        AppMethodBeat.i(40926);
                        // Reads the field at cancel time, so a listener set after
                        // setupCancelButton is still used.
                        if (null != backCancelListener) {
                            DialogCallback callback = backCancelListener;
                            callback.onExecute();
                        }
                        AppMethodBeat.o(40926);
                    }
                });
            } else {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        AppMethodBeat.i(40712);
                        // Like the branch above, this reads the field when the cancel happens, not
                        // when the listener is installed.
                        if (null != secondaryCancelListener) {
                            DialogCallback callback = secondaryCancelListener;
                            callback.onExecute();
                        }
                        AppMethodBeat.o(40712);
                    }
                });
            }
        }
        AppMethodBeat.o(40152);
    }


    /** Settings the server-alert caller (CommonRequestM.requestErrorDoSomething) makes before show(). */
    public T setTitleVisible(boolean visible) {
        // Each setter stores its value and returns this cast to T, so calls chain with the
        // subclass type. The values take effect only when show() or a setup method reads them.
        this.titleVisible = visible;
        return (T) this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return (T) this;
    }

    public T setOkBtn(String text, DialogCallback listener) {
        // Stores the callback OkClickListener runs after dismissing; only setupOkButton wires up
        // the button itself.
        this.okText = text;
        this.okListener = listener;
        return (T) this;
    }

    public T setCancelText(String text) {
        this.cancelText = text;
        return (T) this;
    }

    public T setBackCancelListener(DialogCallback listener) {
        // Also read by the OnCancelListener from setupCancelButton, at the moment of the cancel.
        this.backCancelListener = listener;
        return (T) this;
    }

    /** Name of the show event ("dialog_builder_show_confirm"/"_warning"). */
    public T setEvnetName(String eventName) {
        this.eventName = eventName;
        return (T) this;
    }

    @Override
    public final Dialog getDialog() {
        // Null when the constructor returned early for lack of a context.
        return dialog;
    }

    /**
     * Called from InflateClosure.run when LayoutInflaterAspect proceeds; with a null root, the
     * view comes back without a parent.
     */
    static final View inflateView(LayoutInflater inflater, int resource, ViewGroup root) {
        AppMethodBeat.i(40154);
        View view = inflater.inflate(resource, root);
        AppMethodBeat.o(40154);
        return view;
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The cast is unchecked and erased, so the original throwable, checked or not, propagates
        // unchanged. The method never returns; callers write throw rethrow(...) only so the
        // compiler treats that path as ending.
        throw (E) thrown;
    }

    /**
     * Run after a button has dismissed the dialog, or from the dialog's OnCancelListener.
     */
    public interface DialogCallback {
        void onExecute();
    }

    /**
     * Each UrlClickSpan holds one of these; it declares no methods.
     */
    public interface OnLinkClickListener {

    }
}
