/*
 * Builds dialogs of a caller-chosen AlertDialog subclass while keeping the standard
 * AlertDialog.Builder API for titles, buttons and listeners. The Builder reads the parameters that
 * the base builder collected, from a private field by reflection. It then asks the subclass's
 * createDialog for a fresh dialog, reads that dialog's private alert controller the same way, and
 * applies the parameters to it. Cancel, dismiss and key listeners are then copied onto the dialog
 * by hand. Callers must finish with create() or build() and show the returned dialog, because
 * Builder.show() always throws.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;

@SuppressWarnings("RestrictedApi")
public class MyAlertDialog extends AlertDialog {

    /**
     * Theme id 0 leaves the choice to the superclass, which then uses the alert dialog theme of
     * the context.
     */
    public MyAlertDialog(@NonNull Context context) {
        super(context, 0);
    }

    /**
     * The cancelable flag and the cancel listener are applied after the superclass has built the
     * dialog with the default theme.
     */
    public MyAlertDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    public MyAlertDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @CallSuper
    @Override
    public void show() {
        super.show();
    }

    @CallSuper
    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static abstract class Builder<T extends Builder> extends AlertDialog.Builder {

        public AlertController.AlertParams params;

        public boolean isBottomDialog = false;
        public boolean isRetainInstance = false;
        /**
         * Theme handed to createDialog by build() and create(). It stays 0 unless set, and it is
         * separate from the themeResId given to the constructor.
         */
        public int dialogThemeResId;

        public Builder(@NonNull Context context) {
            super(context);
        }

        public Builder(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }


        /**
         * Runs the same steps as create(), but the return type is inferred at the call site. The
         * cast is unchecked, so a mismatched target type fails with ClassCastException where the
         * result is assigned.
         */
        public <D extends MyAlertDialog> D build() {
            // read the builder's params
            AlertController.AlertParams params = getParams();
            // use custom dialog
            MyAlertDialog dialog = createDialog(params.mContext, dialogThemeResId);
            AlertController alert = getAlertCtr(dialog);
            // init ctr
            params.apply(alert);
            dialog.setCancelable(params.mCancelable);
            // Touch-outside cancelling is switched on only for cancelable dialogs.
            if (params.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.mOnCancelListener);
            dialog.setOnDismissListener(params.mOnDismissListener);
            // Skipped when null, so a key listener set elsewhere is not cleared.
            if (params.mOnKeyListener != null) {
                dialog.setOnKeyListener(params.mOnKeyListener);
            }
            //noinspection unchecked
            return (D) dialog;
        }

        /**
         * Subclasses return a new dialog for the given context and theme, and build() and create()
         * configure it afterwards.
         */
        public abstract <D extends MyAlertDialog> D createDialog(Context context, int themeResId);

        /**
         * Returns the AlertController held in AlertDialog's private mAlert field. If the field is
         * missing or unreadable, it prints the stack trace and returns null.
         */
        public AlertController getAlertCtr(MyAlertDialog dialog) {
            Class superClass = dialog.getClass().getSuperclass();
            if (superClass == AlertDialog.class) {
                // ok
            } else {
                // getDeclaredField sees only fields declared on the exact class, so the loop
                // climbs to AlertDialog itself. For a subclass of MyAlertDialog it passes
                // MyAlertDialog and stops at AlertDialog.
                while (superClass != null && superClass != AlertDialog.class) {
                    superClass = superClass.getSuperclass();
                }
            }
            try {
                Field field = superClass.getDeclaredField("mAlert");
                field.setAccessible(true);
                return (AlertController) field.get(dialog);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;

        }

        public AlertController.AlertParams getParams() {
            try {
                // The parameters live in a field declared on AlertDialog.Builder, so the lookup
                // uses that class rather than the runtime class. On failure it prints the stack
                // trace and returns null.
                Field field = AlertDialog.Builder.class.getDeclaredField("P");
                field.setAccessible(true);
                return (AlertController.AlertParams) field.get(this);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Overrides create() so that the standard builder calls yield the custom dialog instead of
         * a plain AlertDialog.
         */
        @Override
        public MyAlertDialog create() {
            // read the builder's params
            AlertController.AlertParams params = getParams();
            // use custom dialog
            MyAlertDialog dialog = createDialog(params.mContext, dialogThemeResId);
            AlertController alert = getAlertCtr(dialog);
            // init ctr
            params.apply(alert);
            dialog.setCancelable(params.mCancelable);
            if (params.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.mOnCancelListener);
            dialog.setOnDismissListener(params.mOnDismissListener);
            if (params.mOnKeyListener != null) {
                dialog.setOnKeyListener(params.mOnKeyListener);
            }
            return dialog;
        }

        /**
         * Throws UnsupportedOperationException on every call; show the dialog returned by create()
         * or build() instead.
         */
        @Deprecated
        @Override
        public AlertDialog show() {
            throw new UnsupportedOperationException("you should use MyAlertDialog#show()");
        }
    }
}
