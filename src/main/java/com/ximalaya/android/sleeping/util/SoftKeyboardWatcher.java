/*
 * Holds the target Activity and shared static state for soft-keyboard tracking. getListener reads
 * the weakly referenced listener, returning null when none was set or it has been collected.
 */
package com.ximalaya.android.sleeping.util;

import android.app.Activity;
import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;

public final class SoftKeyboardWatcher {
    public interface Listener {

    }

    /**
     * A WeakReference, so registering a listener does not keep it from garbage collection.
     */
    public static WeakReference<Listener> listenerRef;
    public static boolean keyboardShown;
    public View contentView;
    public Activity activity;
    int lastVisibleHeight;
    public static volatile int watcherCount;
    static Listener getListener(){
        AppMethodBeat.i(680);
        WeakReference<Listener> ref = listenerRef;
        if (ref == null) {
            AppMethodBeat.o(680);
            return null;
        }
        Listener listener = ref.get();
        AppMethodBeat.o(680);
        return listener;
    }

    public SoftKeyboardWatcher(Activity activity) {
        this.activity = activity;
    }
}
