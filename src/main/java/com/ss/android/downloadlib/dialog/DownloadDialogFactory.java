/*
 * Adapts the downloader's dialog-builder contract onto an alert-dialog library.
 * createDialogBuilder returns a builder whose setters fill an AlertDialogInfo.Builder and keep the
 * caller's listeners. create() then attaches a callback that forwards positive, negative and
 * cancel events to those listeners, hands the built info to the UI factory from AdSettings, and
 * wraps the returned Dialog in DialogWrapper, which shows it at once. Each method brackets its
 * work with AppMethodBeat.i and AppMethodBeat.o using one id, calling o before every return or
 * throw.
 */
package com.ss.android.downloadlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.downloadlib.addownload.AdSettings;
import com.ss.android.socialbase.appdownloader.config.AppDialog;
import com.ss.android.socialbase.appdownloader.config.DefaultDialogProvider;
import com.ss.android.socialbase.appdownloader.config.DialogBuilder;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DownloadDialogFactory extends DefaultDialogProvider {
    /**
     * Holds the simple class name, assigned once when the class is initialized.
     */
    private static String TAG;

    static {
        AppMethodBeat.i(19374);
        TAG = DownloadDialogFactory.class.getSimpleName();
        AppMethodBeat.o(19374);
    }

    /**
     * 自定义创建dialog builder
     */
    @Override
    public DialogBuilder createDialogBuilder(final Context context) {
        // Each call returns a fresh anonymous builder with its own listener fields and
        // AlertDialogInfo.Builder, so separate builders never share state. Text from resource ids
        // is resolved through the given context when each setter runs, not when the dialog is
        // created.
        AppMethodBeat.i(19373);
        DialogBuilder dialogBuilder = new DialogBuilder() {


            // Stays null until its setter runs; the callback in create() checks for null before
            // forwarding, so a button without a listener does nothing.
            DialogInterface.OnClickListener positiveListener;

            DialogInterface.OnClickListener negativeListener;
            DialogInterface.OnCancelListener cancelListener;

            private com.ss.android.alert.api.model.AlertDialogInfo.Builder builder;

            {
                AppMethodBeat.i(18552);
                // Created in the instance initializer so every setter can write to it before
                // create() is called.
                builder = new com.ss.android.alert.api.model.AlertDialogInfo.Builder(context);
                AppMethodBeat.o(18552);
            }

            @Override
            public DialogBuilder setTitle(int i) {
                AppMethodBeat.i(18553);
                builder.title = context.getResources().getString(i);
                AppMethodBeat.o(18553);
                return this;
            }

            @Override
            public DialogBuilder setMessage(String msg) {
                // Stored as given, with no resource lookup.
                builder.message = msg;
                return this;
            }

            @Override
            public DialogBuilder setPositiveButton(int i, DialogInterface.OnClickListener onClickListener) {
                AppMethodBeat.i(18554);
                builder.positiveText = context.getResources().getString(i);
                this.positiveListener = onClickListener;
                AppMethodBeat.o(18554);
                return this;
            }

            @Override
            public DialogBuilder setNegativeButton(int i, DialogInterface.OnClickListener onClickListener) {
                AppMethodBeat.i(18555);
                builder.negativeText = context.getResources().getString(i);
                this.negativeListener = onClickListener;
                AppMethodBeat.o(18555);
                return this;
            }

            @Override
            public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
                this.cancelListener = onCancelListener;
                return this;
            }

            @Override
            public DialogBuilder setNotCancelable() {
                // This is the only place cancelable is changed; otherwise the
                // AlertDialogInfo.Builder keeps its own starting value.
                builder.cancelable = false;
                return this;
            }

            @Override
            public AppDialog create() {
                AppMethodBeat.i(18556);
                // The callback reads the listener fields when an event fires, not when create()
                // runs.
                builder.callback = new com.ss.android.alert.api.model.AlertDialogInfo.Callback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        AppMethodBeat.i(18921);
                        if (positiveListener != null) {
                            // Passes -1, the value of DialogInterface.BUTTON_POSITIVE, so
                            // listeners written for platform dialogs see the usual button id.
                            positiveListener.onClick(dialog, -1);
                        }
                        AppMethodBeat.o(18921);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        AppMethodBeat.i(18922);
                        if (negativeListener != null) {
                            // Passes -2, the value of DialogInterface.BUTTON_NEGATIVE.
                            negativeListener.onClick(dialog, -2);
                        }
                        AppMethodBeat.o(18922);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppMethodBeat.i(18923);
                        // A cancel event with a null dialog is dropped rather than forwarded.
                        if (cancelListener != null && dialog != null) {
                            cancelListener.onCancel(dialog);
                        }
                        AppMethodBeat.o(18923);
                    }
                };
                AdSettings.checkInit();
                builder.dialogType = 3;
                Dialog appDialog = AdSettings.getUiFactory().createDialog(builder.build());
                // The wrapper's constructor shows the dialog, so create() returns a dialog that is
                // already visible. If the factory returns null, the wrapper never shows anything
                // and reports that it is not showing.
                AppDialog appDialog1 = new DialogWrapper(appDialog);
                AppMethodBeat.o(18556);
                return appDialog1;
            }
        };
        AppMethodBeat.o(19373);
        return dialogBuilder;
    }

    /**
     * Adapts an android Dialog to AppDialog. With a null dialog, show() does nothing and
     * isShowing() returns false.
     */
    static class DialogWrapper implements AppDialog {
        private Dialog dialog;

        public DialogWrapper(Dialog dialog) {
            AppMethodBeat.i(25052);
            if (dialog != null) {
                this.dialog = dialog;
                show();
            }
            AppMethodBeat.o(25052);
        }

        @Override
        public void show() {
            AppMethodBeat.i(25053);
            Dialog dialog1 = this.dialog;
            if (dialog1 != null) {
                // Pairs this dialog with the static part below so that PluginAgent.afterDialogShow
                // learns which dialog was shown.
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, dialog1);
                try {
                    dialog1.show();
                } catch (Throwable e) {
                    // If show() throws, the hook and the closing o call still run, and then the
                    // throwable is rethrown unchanged.
                    PluginAgent.aspectOf().afterDialogShow(joinPoint);
                    AppMethodBeat.o(25053);
                    throw e;
                }
                PluginAgent.aspectOf().afterDialogShow(joinPoint);
            }
            AppMethodBeat.o(25053);
        }

        @Override
        public boolean isShowing() {
            AppMethodBeat.i(25054);
            if (this.dialog != null) {
                boolean isShowing = this.dialog.isShowing();
                AppMethodBeat.o(25054);
                return isShowing;
            }
            AppMethodBeat.o(25054);
            return false;
        }


        private static final /* synthetic */ JoinPoint.StaticPart ajc$tjp_0;

        static {
            AppMethodBeat.i(25055);
            Factory factory = new Factory("NewDownloadDepend.java", DialogWrapper.class);
            // Describes a public method call to Dialog.show that takes no parameters and returns
            // void. It is built once when the class loads and reused by every show().
            ajc$tjp_0 = factory.makeSJP("method-call",
                    factory.makeMethodSig("1", "show", "android.app.Dialog", "", "", "", "void"), 156);
            AppMethodBeat.o(25055);
        }
    }

}
