/*
 * Fans each playback status callback out to a shared list of IVideoPlayStatusListener objects, so
 * one object can be handed to the player while several listeners observe it. getInstance creates a
 * single instance lazily and reuses it. Each callback method checks the list, walks it by index in
 * insertion order, skips null entries and forwards its arguments unchanged.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmplaysdk.video.player.IVideoPlayStatusListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放状态回调管理
 */
public class PlayStatusDispatcher implements IVideoPlayStatusListener {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PlayStatusDispatcher instance;
    private List<IVideoPlayStatusListener> listeners;

    public static PlayStatusDispatcher getInstance() {
        AppMethodBeat.i(41118);
        // The unsynchronized check skips locking once the instance exists; the second check inside
        // the lock stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (PlayStatusDispatcher.class) {
                if (instance == null)
                    instance = new PlayStatusDispatcher();
            }
        }
        AppMethodBeat.o(41118);
        return instance;
    }

    private PlayStatusDispatcher() {
        AppMethodBeat.i(41119);
        // Starts empty, so until listeners are added every callback returns without forwarding
        // anything.
        listeners = new ArrayList<>();
        AppMethodBeat.o(41119);
    }

    @Override
    public void onStart(String url) {
        AppMethodBeat.i(41120);
        if (!isNullOrEmpty(listeners)) {
            // The size is re-read on every iteration, so the loop follows the list as it stands at
            // each step.
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onStart(url);
            }
        }
        AppMethodBeat.o(41120);
    }


    @Override
    public void onPause(String url, long current, long total) {
        AppMethodBeat.i(41121);
        if (!isNullOrEmpty(listeners)) {
            // current and total pass through exactly as received; the dispatcher never interprets
            // them.
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onPause(url, current, total);
            }
        }
        AppMethodBeat.o(41121);
    }

    @Override
    public void onStop(String url, long current, long total) {
        AppMethodBeat.i(41122);
        if (!isNullOrEmpty(listeners)) {
            // Same forwarding pattern as onPause, applied to the stop arguments.
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onStop(url, current, total);
            }
        }
        AppMethodBeat.o(41122);
    }

    @Override
    public void onComplete(String url, long total) {
        AppMethodBeat.i(41123);
        if (!isNullOrEmpty(listeners)) {
            // Only the total is forwarded on completion.
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onComplete(url, total);
            }
        }
        AppMethodBeat.o(41123);
    }

    @Override
    public void onError(String url, long current, long total) {
        AppMethodBeat.i(41124);
        if (!isNullOrEmpty(listeners)) {
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onError(url, current, total);
            }
        }
        AppMethodBeat.o(41124);
    }

    @Override
    public void onProgress(String url, long current, long total) {
        AppMethodBeat.i(41125);
        if (!isNullOrEmpty(listeners)) {
            // Forwarded on every call with no throttling, so listeners receive each progress
            // update the player reports.
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onProgress(url, current, total);
            }
        }
        AppMethodBeat.o(41125);
    }

    @Override
    public void onRenderingStart(String url, long now) {
        AppMethodBeat.i(41126);
        if (!isNullOrEmpty(listeners)) {
            // now is passed through untouched to each listener.
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onRenderingStart(url, now);
            }
        }
        AppMethodBeat.o(41126);
    }

    @Override
    public void onBlockingStart(String url) {
        AppMethodBeat.i(41127);
        if (!isNullOrEmpty(listeners)) {
            // Blocking start and blocking end are forwarded separately; the dispatcher keeps no
            // state pairing them.
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onBlockingStart(url);
            }
        }
        AppMethodBeat.o(41127);
    }

    @Override
    public void onBlockingEnd(String url) {
        AppMethodBeat.i(41128);
        if (!isNullOrEmpty(listeners)) {
            for (int i = 0; i < listeners.size(); i++) {
                IVideoPlayStatusListener listener = listeners.get(i);
                if (listener != null)
                    listener.onBlockingEnd(url);
            }
        }
        AppMethodBeat.o(41128);
    }

    private static boolean isNullOrEmpty(List list) {
        AppMethodBeat.i(41129);
        boolean nullOrEmpty = false;
        // Treats a null list the same as an empty one, so the callbacks need no separate null
        // check.
        if (list == null || list.isEmpty()) {
            nullOrEmpty = true;
        }
        AppMethodBeat.o(41129);
        return nullOrEmpty;
    }


}
