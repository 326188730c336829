/*
 * Sits between one IMediaPlayer and its ISimplePlayerService. The player's prepared and info
 * callbacks go to the service, which decides what follows, while completion, buffering, seek and
 * error callbacks go straight to every registered ISimplePlayerStatusListener. The service calls
 * the notify methods itself to announce the state changes it drives, such as start, pause, stop
 * and progress. Registration and notification share one copy-on-write list, so they need no lock.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer;

import com.ximalaya.ting.android.opensdk.player.simplePlayer.base.IMediaPlayer;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes a media player's callbacks for one simple player service: prepare and info go to the
 * service, the rest and the service's own notifications go out to the status listeners.
 */
public class SimplePlayerListenerProxy implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

    private final ISimplePlayerService mService;
    /**
     * Each loop below walks a snapshot of this list, so a listener may add or remove listeners
     * from inside a callback; the change takes effect from the next notification.
     */
    private final List<ISimplePlayerStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public SimplePlayerListenerProxy(ISimplePlayerService service) {
        mService = service;
    }

    public void addPlayerStatusListenr(ISimplePlayerStatusListener listener) {
        // Duplicates are found with contains, that is with equals, so a listener registered twice
        // is still called once; null is ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(ISimplePlayerStatusListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void notifyPrepared(String url) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onSoundPrepared(url);
        }
    }

    public void notifyStart(String url) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onPlayStart(url);
        }
    }

    public void notifyPause(String url) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onPlayPause(url);
        }
    }

    public void notifyStop(String url) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onPlayStop(url);
        }
    }

    public void notifyProgress(int currPos, int duration) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onPlayProgress(currPos, duration);
        }
    }

    public void notifyBufferStart(String url) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onBufferingStart(url);
        }
    }

    /**
     * The url is not passed on, because onBufferingStop takes no argument.
     */
    public void notifyBufferStop(String url) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onBufferingStop();
        }
    }

    public void notifyError(int what, String msg) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onError(what, msg);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mService.onPrepared(mp);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // The service's answer goes back to the player as whether the info was handled.
        return mService.onInfo(mp, what, extra);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // The url is asked of the service at completion time, so listeners get whatever data
        // source the service holds at that moment.
        String url = mService.getDataSource();
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onPlayComplete(url);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onBufferProgress(percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        for (ISimplePlayerStatusListener listener : mListeners) {
            listener.onSeekComplete();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // what and extra are folded into one message, e.g. what 100 and extra 0 become "what 100
        // extra 0"; the listeners' own boolean answers are ignored. Returning true tells the
        // platform player the error is handled, so it does not follow up with a completion
        // callback.
        notifyError(what, "what " + what + " extra " + extra);
        return true;
    }
}
