/*
 * Keeps the track list, the current index and the play mode behind one lock, so the service's play
 * and completion code see a consistent index. setPlayList and resetPlayList replace the whole
 * state, and setCurrIndex moves the index only within bounds. getNextIndex and getPreIndex compute
 * a target from mode and index without moving it; the caller moves it through setCurrIndex.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The play list of the track player: its tracks, the current index and the play mode that picks
 * the next track.
 */
public class XmPlayListControl {

    public enum PlayMode {
        PLAY_MODEL_SINGLE,
        PLAY_MODEL_SINGLE_LOOP,
        PLAY_MODEL_LIST,
        PLAY_MODEL_LIST_LOOP,
        PLAY_MODEL_RANDOM
    }

    /**
     * Its own copy of the tracks: setPlayList copies in and getPlayList copies out.
     */
    private final List<Track> mPlayList = new ArrayList<>();
    private Map<String, String> mParams;
    /**
     * -1 means no current track; setPlayList, setCurrIndex and resetPlayList keep it at -1 or a
     * valid position.
     */
    private int mPlayIndex = -1;
    private PlayMode mPlayMode = PlayMode.PLAY_MODEL_LIST;
    private final Random mRandom = new Random();

    public synchronized void setPlayList(Map<String, String> params, List<Track> list) {
        mParams = params;
        mPlayList.clear();
        if (list != null) {
            mPlayList.addAll(list);
        }
        // A new list starts at its first track: 5 tracks give index 0, an empty or null list gives
        // -1.
        mPlayIndex = mPlayList.isEmpty() ? -1 : 0;
    }

    public synchronized List<Track> getPlayList() {
        return new ArrayList<>(mPlayList);
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public synchronized int getPlayListSize() {
        return mPlayList.size();
    }

    public synchronized void resetPlayList() {
        mPlayList.clear();
        mParams = null;
        mPlayIndex = -1;
    }

    public synchronized int getCurrIndex() {
        return mPlayIndex;
    }

    public synchronized boolean setCurrIndex(int index) {
        if (index < 0 || index >= mPlayList.size()) {
            return false;
        }
        mPlayIndex = index;
        return true;
    }

    public synchronized Track getCurrSound() {
        if (mPlayIndex < 0 || mPlayIndex >= mPlayList.size()) {
            return null;
        }
        return mPlayList.get(mPlayIndex);
    }

    public synchronized void updateTrackInPlayList(Track track) {
        if (track == null) {
            return;
        }
        // indexOf matches by Track.equals, so the new object replaces an equal older one at the
        // same position.
        int index = mPlayList.indexOf(track);
        if (index >= 0) {
            mPlayList.set(index, track);
        }
    }

    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    public void setPlayMode(PlayMode mode) {
        // null is ignored and the previous mode kept.
        if (mode != null) {
            mPlayMode = mode;
        }
    }

    /**
     * The index to play after the current one, -1 when none. isAuto is true when the current
     * track has ended by itself; only then does single loop repeat it.
     */
    public synchronized int getNextIndex(boolean isAuto) {
        int size = mPlayList.size();
        if (size == 0) {
            return -1;
        }
        // Example with 3 tracks at index 2: list gives -1, list loop 0, single loop 2 when auto
        // and 0 when skipped, single -1 either way.
        switch (mPlayMode) {
            case PLAY_MODEL_SINGLE:
                return isAuto ? -1 : nextInList(size, false);
            case PLAY_MODEL_SINGLE_LOOP:
                return isAuto ? mPlayIndex : nextInList(size, true);
            case PLAY_MODEL_LIST_LOOP:
                return nextInList(size, true);
            case PLAY_MODEL_RANDOM:
                // May return the current index, so random mode can repeat a track.
                return mRandom.nextInt(size);
            case PLAY_MODEL_LIST:
            default:
                return nextInList(size, false);
        }
    }

    public synchronized int getPreIndex() {
        int size = mPlayList.size();
        if (size == 0) {
            return -1;
        }
        if (mPlayIndex > 0) {
            return mPlayIndex - 1;
        }
        // At index 0 only list-loop mode wraps to the last track; single loop and random do not.
        return mPlayMode == PlayMode.PLAY_MODEL_LIST_LOOP ? size - 1 : -1;
    }

    /**
     * With index -1 this yields 0.
     */
    private int nextInList(int size, boolean loop) {
        if (mPlayIndex + 1 < size) {
            return mPlayIndex + 1;
        }
        return loop ? 0 : -1;
    }
}
