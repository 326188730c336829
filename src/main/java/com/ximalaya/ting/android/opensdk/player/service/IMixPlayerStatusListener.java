/*
 * Declares the mix player's callbacks: start, pause, stop, progress and completion for the whole
 * mix, per-key completion and status, and errors with url, code and message.
 */
package com.ximalaya.ting.android.opensdk.player.service;

/**
 * Events of the mix player (all sounds together, or one sound by its key).
 */
public interface IMixPlayerStatusListener {

    void onMixStart();

    void onMixPause();

    void onMixStop();

    void onMixComplete();

    void onMixProgressUpdate(int position);

    void onMixSoundComplete(double key);

    void onMixError(String url, int code, String msg);

    void onMixStatusChanged(double key, long position, String state);
}
