/*
 * Asks the user to enable the app's notifications and reports the answer to waiting
 * PermissionCallback objects. showPermissionDialog queues the callback in a shared static list and
 * creates a new dialog only when none is showing. Declining or pressing back calls
 * notifyListeners(false), which dismisses the dialog, calls every queued callback and empties the
 * list. Accepting instead calls openNotificationSettings, which attaches a headless
 * PermissionFragment to the activity and launches a settings screen from it, trying several
 * intents in turn. The dialog, fragment and callback list are static and shared by all callers,
 * and the two synchronized methods touch them under the class lock.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationManagerCompat;

import com.ss.android.socialbase.appdownloader.ResourceUtils;
import com.ss.android.socialbase.appdownloader.config.PermissionCallback;
import com.ss.android.socialbase.appdownloader.view.PermissionFragment;
import com.ss.android.socialbase.downloader.d.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadExecutors;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification permission request logic: shows a request dialog and opens the settings screens.
 */
public class NotificationPermissionHelper {
    /**
     * Fragment tag, the simple class name, used to find a PermissionFragment that is already
     * attached instead of adding a second one.
     */
    private static final String tag;
    /**
     * Most recent PermissionFragment found or added; every settings launch calls
     * startActivityForResult on it.
     */
    private static PermissionFragment fragment;
    /**
     * The dialog currently shown, or null once it is answered; lets later requests reuse a dialog
     * that is still showing.
     */
    private static AlertDialog dialog;
    /**
     * Callbacks waiting for the current request; notifyListeners drains it.
     */
    private static List<PermissionCallback> listeners;

    static {
        AppMethodBeat.i(26756);
        tag = NotificationPermissionHelper.class.getSimpleName();
        listeners = new ArrayList<PermissionCallback>();
        AppMethodBeat.o(26756);
    }

    /**
     * @return if the notification permission is enable.
     */
    public static boolean isNotificationEnabled() {
        AppMethodBeat.i(26752);
        try {
            boolean enable = NotificationManagerCompat.from(DownloadExecutors.getAppContext()).areNotificationsEnabled();
            AppMethodBeat.o(26752);
            return enable;
        } catch (Throwable e) {
            e.printStackTrace();
            AppMethodBeat.o(26752);
            return true;
        }
    }


    /**
     * @param result the permission request result.
     */
    public static synchronized void notifyListeners(boolean result) {
        AppMethodBeat.i(26753);
        try {
            // Closes a dialog still on screen, so a result arriving from outside the dialog does
            // not leave it open, and the next request builds a fresh one.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            // Null entries are skipped; a true result calls onGranted and a false result calls
            // onDenied on each queued callback.
            for (PermissionCallback listener : listeners) {
                if (listener != null) {
                    if (result) {
                        listener.onGranted();
                    } else {
                        listener.onDenied();
                    }
                }
            }
            // Emptied so that each callback hears only one result.
            listeners.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(26753);
    }

    /**
     * show the reqeust permission dialog, the registered listeners will be called when permission request handle done.
     *
     * @param activity the open settings need a activity to show
     * @param listener the permission request result listener.
     */
    public static synchronized void showPermissionDialog(final Activity activity, final PermissionCallback listener) {
        AppMethodBeat.i(26754);
        try {
            if (activity != null && !activity.isFinishing()) {
                final int titleId = ResourceUtils.getStringId(DownloadExecutors.getAppContext(), "tt_appdownloader_notification_request_title");
                final int msgId = ResourceUtils.getStringId(DownloadExecutors.getAppContext(), "tt_appdownloader_notification_request_message");
                final int yesBtnId = ResourceUtils.getStringId(DownloadExecutors.getAppContext(), "tt_appdownloader_notification_request_btn_yes");
                final int noBtnId = ResourceUtils.getStringId(DownloadExecutors.getAppContext(), "tt_appdownloader_notification_request_btn_no");
                // Queued even when a dialog is already showing, so one answer settles every
                // waiting caller.
                listeners.add(listener);
                // A dialog that is still showing is reused; otherwise a new one replaces any stale
                // reference.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle(titleId)
                            .setMessage(msgId)
                            .setPositiveButton(yesBtnId, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppMethodBeat.i(19904);
                                    // Uses the listener from the call that built this dialog, then
                                    // clears the static reference so a later request builds a new
                                    // dialog.
                                    openNotificationSettings(activity, listener);
                                    dialog.cancel();
                                    NotificationPermissionHelper.dialog = null;
                                    AppMethodBeat.o(19904);
                                }
                            })
                            .setNegativeButton(noBtnId, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppMethodBeat.i(18410);
                                    // Declining settles all queued callbacks as denied and
                                    // dismisses the dialog.
                                    notifyListeners(false);
                                    AppMethodBeat.o(18410);
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    AppMethodBeat.i(19639);
                                    // BACK is consumed on both key down and key up, so the
                                    // platform never handles it; denial is reported only on
                                    // ACTION_UP, giving one notification per press.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        if (event.getAction() == KeyEvent.ACTION_UP) {
                                            notifyListeners(false);
                                        }
                                        AppMethodBeat.o(19639);
                                        return true;
                                    }
                                    AppMethodBeat.o(19639);
                                    return false;
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            } else {
                // No usable activity can host the dialog, so this callback is denied directly and
                // never queued.
                listener.onDenied();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any failure while building or showing the dialog settles the queued callbacks as
            // denied.
            notifyListeners(false);
        }
        AppMethodBeat.o(26754);
    }

    /**
     * open notification settings
     *
     * @param activity the open settings need a activity to show
     * @param listener the permission request result listener.
     */
    public static void openNotificationSettings(Activity activity, final PermissionCallback listener) {
        AppMethodBeat.i(26755);
        try {
            // Without a usable activity the settings screen cannot open, so the callback is
            // reported granted instead.
            if (activity == null || activity.isFinishing()) {
                listener.onGranted();
            } else {
                final FragmentManager manager = activity.getFragmentManager();
                // Reuses a fragment already attached under tag, so repeated requests do not stack
                // fragments.
                fragment = (PermissionFragment) manager.findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new PermissionFragment();
                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state; executing pending transactions at once attaches the
                    // fragment before its context is read below, and a failure there is only
                    // logged.
                    manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
                    try {
                        manager.executePendingTransactions();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // app notification settings screen
                    Context context = fragment.getAttachedContext();
                    Intent settingsIntent;
                    // A null context leaves the intent null; whatever the launch throws sends
                    // control on to the next attempt.
                    if (context == null) {
                        settingsIntent = null;
                    } else {
                        settingsIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                        String packageName = context.getPackageName();
                        // The package name and, below, the uid go under several extra keys, so a
                        // settings screen that reads any one of those keys finds this app.
                        settingsIntent.putExtra("package", packageName);
                        settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                        settingsIntent.putExtra("app_package", packageName);
                        int uid = context.getApplicationInfo().uid;
                        settingsIntent.putExtra("uid", uid);
                        settingsIntent.putExtra("app_uid", uid);
                    }
                    // Request code 1000 is used for every launch in this method, so the fragment
                    // sees the same code whichever screen opened.
                    fragment.startActivityForResult(settingsIntent, 1000);
                } catch (Throwable throwable) {
                    try {
                        // vendor permission manager, else the app details screen
                        Context context = fragment.getAttachedContext();
                        Intent permissionIntent = null;
                        if (context != null) {
                            String packageName = context.getPackageName();
                            // Matches the lowercased manufacturer by substring; each match targets
                            // that vendor's permission activity and passes the package name as an
                            // extra.
                            if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
                                String manufacturer = Build.MANUFACTURER.toLowerCase();
                                if (manufacturer.contains(DownloadConfig.COLOR_OS_VENDOR)) {
                                    permissionIntent = new Intent();
                                    permissionIntent.putExtra("packageName", packageName);
                                    permissionIntent.setComponent(new ComponentName("com.color.safecenter",
                                            "com.color.safecenter.permission.PermissionManagerActivity"));
                                } else if (manufacturer.contains("vivo")) {
                                    permissionIntent = new Intent();
                                    permissionIntent.putExtra("packagename", packageName);
                                    // SDK 25 and above use one permission-manager activity, and
                                    // older releases use another.
                                    if (Build.VERSION.SDK_INT >= 25) {
                                        permissionIntent.setComponent(new ComponentName("com.vivo.permissionmanager",
                                                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
                                    } else {
                                        permissionIntent.setComponent(new ComponentName("",
                                                "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
                                    }
                                } else if (manufacturer.contains("") && Build.VERSION.SDK_INT < 25) {
                                    permissionIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                                    permissionIntent.putExtra("packageName", packageName);
                                    permissionIntent.setComponent(new ComponentName("",
                                            "com.meizu.safe.security.AppSecActivity"));
                                }
                            }
                            // With no vendor match, falls back to the platform app details screen
                            // for this package URI.
                            if (permissionIntent == null) {
                                Uri uri = Uri.parse("package:" + context.getPackageName());
                                permissionIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                            }
                        }
                        fragment.startActivityForResult(permissionIntent, 1000);
                    } catch (Throwable throwable1) {
                        // Second fallback goes straight to the app details screen, the same target
                        // the previous attempt ends on when no vendor intent applies.
                        try {
                            Context context = fragment.getAttachedContext();
                            Intent detailsIntent = null;
                            if (context != null) {
                                Uri uri = Uri.parse("package:" + context.getPackageName());
                                detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                            }
                            fragment.startActivityForResult(detailsIntent, 1000);
                        } catch (Throwable th) {
                            // Last resort is the fragment's own default settings intent; a throw
                            // here reaches the outer catch.
                            fragment.startActivityForResult(PermissionFragment.getDefaultSettingsIntent(), 1000);
                        }
                    }
                }
            }
        } catch (Throwable throwable2) {
            // Any failure not handled above is logged and the callback is reported granted; a
            // throw from the callback itself is only logged.
            try {
                throwable2.printStackTrace();
                listener.onGranted();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(26755);
    }
}
