/*
 * Keeps one process-wide instance, built on the first getInstance call with the context unused,
 * that holds ad status listeners in a copy-on-write list and a playing flag. Null and already
 * added listeners are not added again; pauseAd only clears the flag.
 */
package com.ximalaya.ting.android.opensdk.player.advertis;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sound ads of the player. Stand-in for the ad service: no ad is ever fetched, so none plays;
 * the listeners are kept for the ad events.
 */
public class XmAdsManager {
    private static volatile XmAdsManager sInstance;
    /**
     * Copy-on-write so listeners can be added or removed while another thread iterates them.
     */
    private final List<IXmAdsStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mAdsPlaying;

    private XmAdsManager(Context context) {
    }

    public static XmAdsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmAdsManager.class) {
                if (sInstance == null) {
                    sInstance = new XmAdsManager(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isAdsPlaying() {
        return mAdsPlaying;
    }

    public void pauseAd() {
        mAdsPlaying = false;
    }

    public void addAdsStatusListener(IXmAdsStatusListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAdsStatusListener(IXmAdsStatusListener listener) {
        mListeners.remove(listener);
    }
}
