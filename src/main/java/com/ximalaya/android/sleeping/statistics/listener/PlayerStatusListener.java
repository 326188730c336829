/*
 * Every callback follows one path: it takes the model from the shared XmPlayerManager, or the one
 * the callback passes, packs type, state and model into a Bundle, and hands it to
 * StatisticsManager as message 3. Track and mix events keep separate tick timestamps, so each
 * player produces its own once-a-minute PLAYING events, and a start resets only its own player's
 * tick.
 */
package com.ximalaya.android.sleeping.statistics.listener;

import android.os.Bundle;
import android.os.Parcelable;

import com.ximalaya.android.sleeping.statistics.StatisticsManager;
import com.ximalaya.android.sleeping.statistics.common.LogType;
import com.ximalaya.android.sleeping.statistics.common.PlayState;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;

/**
 * Registered by StatisticsManager on both the track player and the mix player. Turns their events
 * into play events for the history (message 3 with "type", "state" and "playableModel"): START,
 * one PLAYING per minute of play, STOP on pause, stop, completion or switch, and UPDATEINFO when
 * the mix list changes.
 */
public class PlayerStatusListener implements IXmPlayerStatusListener, IMixPlayerStatusListener {
    /**
     * Raised by the mix channel ("setWillAllStop") before the whole mix stops; single players of the
     * mix removed meanwhile are then not recorded as a list change. Cleared by the mix stop.
     */
    public static volatile boolean mixActive;

    /**
     * Tick interval in milliseconds: 60 * 1000 = 60,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private long trackTickTime;
    private long mixTickTime;

    /**
     * Fetched on every call from the OpenPlatform application rather than cached.
     */
    private static XmPlayerManager player() {
        return XmPlayerManager.getInstance(OpenPlatform.getApplication());
    }

    private static void post(int type, PlayState state, Parcelable model) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("state", state.value);
        bundle.putParcelable("playableModel", model);
        StatisticsManager.getInstance().sendMessage(3, bundle);
    }

    /**
     * Only Track instances are reported, and any other model, including null, returns without
     * posting. The position comes from the player at post time. A track whose album exists with an
     * id above 0 is logged as an album play; one with no album or an id of 0 is logged as a
     * single.
     */
    private static void postTrack(PlayableModel model, PlayState state) {
        if (!(model instanceof Track)) {
            return;
        }
        Track track = (Track) model;
        track.setCurPlayPos(player().getPlayCurrPositon());
        int type = track.getAlbum() != null && track.getAlbum().getAlbumId() > 0
                ? LogType.TYPE_ALBUM.value : LogType.TYPE_SINGLE.value;
        post(type, state, track);
    }

    /**
     * Nothing is posted when the player has no current mix track.
     */
    private static void postMix(PlayState state) {
        MixTrack mixTrack = player().getMixPlayTrack();
        if (mixTrack != null) {
            post(LogType.TYPE_MIX.value, state, mixTrack);
        }
    }

    @Override
    public void onPlayStart() {
        // Resetting the tick here makes the first PLAYING arrive a full minute after START.
        trackTickTime = System.currentTimeMillis();
        postTrack(player().getCurrSound(), PlayState.START);
    }

    @Override
    public void onPlayPause() {
        postTrack(player().getCurrSound(), PlayState.STOP);
    }

    @Override
    public void onPlayStop() {
        postTrack(player().getCurrSound(), PlayState.STOP);
    }

    @Override
    public void onSoundPlayComplete() {
        postTrack(player().getCurrSound(), PlayState.STOP);
    }

    @Override
    public void onSoundPrepared() {
    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        // Only the outgoing model is posted; curModel is not reported here.
        postTrack(lastModel, PlayState.STOP);
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onBufferProgress(int percent) {
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        long now = System.currentTimeMillis();
        // Example: START at t = 0 sets the tick to 0. Progress at 59,999 ms posts nothing, while
        // progress at 60,000 ms posts PLAYING and moves the tick to 60,000, so the next one needs
        // t of at least 120,000.
        if (now - trackTickTime >= MINUTE) {
            trackTickTime = now;
            postTrack(player().getCurrSound(), PlayState.PLAYING);
        }
    }

    @Override
    public boolean onError(XmPlayerException exception) {
        postTrack(player().getCurrSound(), PlayState.STOP);
        // Returns false after posting STOP; the error itself is not used further.
        return false;
    }

    @Override
    public void onMixStart() {
        mixTickTime = System.currentTimeMillis();
        postMix(PlayState.START);
    }

    @Override
    public void onMixPause() {
        postMix(PlayState.STOP);
    }

    @Override
    public void onMixStop() {
        // Cleared before posting, so after this stop later mix status changes are recorded as list
        // updates again.
        mixActive = false;
        postMix(PlayState.STOP);
    }

    @Override
    public void onMixComplete() {
        postMix(PlayState.STOP);
    }

    @Override
    public void onMixProgressUpdate(int position) {
        long now = System.currentTimeMillis();
        if (now - mixTickTime >= MINUTE) {
            mixTickTime = now;
            postMix(PlayState.PLAYING);
        }
    }

    @Override
    public void onMixSoundComplete(double key) {
    }

    @Override
    public void onMixError(String url, int code, String msg) {
    }

    @Override
    public void onMixStatusChanged(double key, long position, String state) {
        // While mixActive is set, status changes count as part of a whole-mix stop and produce no
        // UPDATEINFO.
        if (!mixActive) {
            postMix(PlayState.UPDATEINFO);
        }
    }
}
