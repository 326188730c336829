/*
 * Progress dialog that swaps ProgressDialog's own layout for a custom one inflated anew on each
 * show. The title and message are stored in fields and written into the fresh view in show(), and
 * the setters also update the view directly once it exists. Both cancel and dismiss set the
 * dismissed flag, and show() and dismiss() print and swallow Exceptions instead of propagating
 * them.
 */
package com.ximalaya.ting.android.openplatform.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LoadingDialog extends ProgressDialog {
    /**
     * Static description of the inflate call; each show() passes it to LayoutInflaterAspect.
     */
    private static final JoinPoint.StaticPart INFLATE_STATIC_PART;

    private String message;
    private String title;
    /**
     * Null until the first show(), and inflated again on every show.
     */
    private View contentView;
    private boolean indeterminate = false;
    private boolean dismissed = false;
    /**
     * Starts true and turns false on the first non-empty setTitle; no member sets it back to true.
     */
    private boolean titleHidden = true;
    /**
     * Marks the dialog dismissed when it is cancelled.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface arg0) {
            AppMethodBeat.i(40792);
            dismissed = true;
            AppMethodBeat.o(40792);
        }
    };

    static {
        AppMethodBeat.i(39754);
        Factory factory = new Factory("MyProgressDialog.java", LoadingDialog.class);
        INFLATE_STATIC_PART = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                        "resource:root", "", "android.view.View"), 83);
        AppMethodBeat.o(39754);
    }

    public LoadingDialog(Context context) {
        super(context);
        AppMethodBeat.i(39749);
        // Set here, not in show(), so that a caller's own cancel listener set later is kept; a
        // cancel marks the dialog dismissed through dismiss() either way.
        setOnCancelListener(cancelListener);
        AppMethodBeat.o(39749);
    }

    @Override
    public void setMessage(CharSequence msg) {
        AppMethodBeat.i(39750);
        // Overrides without calling super, so ProgressDialog's built-in message is not used; a
        // null message becomes an empty string.
        message = (msg == null) ? "" : msg.toString();
        if (null != contentView)
            ((TextView) contentView.findViewById(R.id.msg_tv)).setText(message);
        AppMethodBeat.o(39750);
    }

    @Override
    public void setTitle(CharSequence msg) {
        AppMethodBeat.i(39751);
        // For example, setTitle("A") followed by setTitle(null) stores "", but titleHidden stays
        // false, so show() leaves an empty title row visible.
        if (!TextUtils.isEmpty(msg))
            titleHidden = false;
        title = (msg == null) ? "" : msg.toString();
        if (null != contentView)
            ((TextView) contentView.findViewById(R.id.title_tv)).setText(title);
        AppMethodBeat.o(39751);
    }

    @SuppressLint("NewApi")
    @Override
    public void show() {
        try {
            AppMethodBeat.i(39752);
            try {
                // super.show() comes first so that the window exists; its content is then replaced
                // by the freshly inflated layout.
                super.show();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                int layoutId = R.layout.framework_progress_dialog;
                // Inflate through the layout inflater aspect
                JoinPoint joinPoint = Factory.makeJP(INFLATE_STATIC_PART, this, inflater, Integer.valueOf(layoutId), null);
                LayoutInflaterAspect.getInstance();
                // Holds the receiver, the inflater, the layout id, a null root and the join point,
                // in that order, for the closure the aspect runs.
                Object[] state = {this, inflater, layoutId, null, joinPoint};
                contentView = (View) LayoutInflaterAspect.aroundLayoutInflate(new InflateViewTask(state).linkClosureAndJoinPoint(4112));

                if (getWindow() != null) {
                    getWindow().setContentView(contentView);
                    // A transparent window background, so only the custom layout's own background
                    // shows.
                    getWindow().setBackgroundDrawableResource(R.color.framework_transparent);
                    getWindow().setGravity(Gravity.CENTER);
                }
                // With neither a title nor a message, a default loading text fills the message
                // view. Both branches make the title row visible, and the titleHidden check below
                // hides it again unless a non-empty title was set.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                    contentView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
                    ((TextView) contentView.findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(title) ? "" : title);
                    ((TextView) contentView.findViewById(R.id.msg_tv)).setText("加载中...");
                } else {
                    contentView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
                    ((TextView) contentView.findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(title) ? "" : title);
                    ((TextView) contentView.findViewById(R.id.msg_tv)).setText(message);
                }
                ((ProgressBar) contentView.findViewById(R.id.host_progress_bar)).setIndeterminate(indeterminate);
                // Dims what is behind the window to 0.5; the check holds on API 14 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setDimAmount(0.5f);
                }
                if (titleHidden) {
                    contentView.findViewById(R.id.title_tv).setVisibility(View.GONE);
                    contentView.findViewById(R.id.title_border).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // An Exception here can leave the dialog showing with partly set content; it is
                // printed and swallowed, and the exit mark is emitted before returning.
                e.printStackTrace();
                AppMethodBeat.o(39752);
                return;
            }
            AppMethodBeat.o(39752);
        } catch (Throwable thrown) {
            // Errors and other throwables that are not Exceptions reach this point and are
            // rethrown unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * A plain inflate with the given root; with a null root, the view comes back without a parent.
     */
    static final View inflateView(LayoutInflater inflater, int resource, ViewGroup root) {
        AppMethodBeat.i(39755);
        View view = inflater.inflate(resource, root);
        AppMethodBeat.o(39755);
        return view;
    }

    @Override
    public void dismiss() {
        AppMethodBeat.i(39753);
        try {
            // Locks on the class object, so dismiss calls on all LoadingDialog instances run one
            // at a time.
            synchronized (LoadingDialog.class) {
                // Set before super.dismiss, so the flag is true even if the dismiss throws.
                dismissed = true;
                try {
                    super.dismiss();
                } catch (Exception e) {
                    // Exceptions from the framework's dismiss are printed and swallowed, so
                    // callers never see them.
                    e.printStackTrace();

                }
            }
        } finally {
            AppMethodBeat.o(39753);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The erased cast lets any throwable, checked or not, pass through unchanged; the method
        // never returns a value.
        throw (E) thrown;
    }
}
