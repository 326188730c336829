/*
 * Static helpers between Flutter-side data and the player manager. convertMap turns an argument
 * map into a model object, using a Gson instance that has the SubordinatedAlbum and Announcer
 * adapters registered. The play methods hand track lists to the manager. Two mapping functions
 * translate play modes to and from the integer codes 0 to 3.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PlayerHelper {

    /**
     * Package visible and not final; convertMap rebuilds it with the same adapters if it is ever
     * found null.
     */
    static Gson gson;

    static {
        AppMethodBeat.i(1785);
        gson = new GsonBuilder()
                .registerTypeAdapter(SubordinatedAlbum.class, new SubordinatedAlbumAdapter())
                .registerTypeAdapter(Announcer.class, new AnnouncerJsonAdapter())
                .create();
        AppMethodBeat.o(1785);
    }

    public static <T> T convertMap(Map<String, Object> map, Class<T> cls) {
        AppMethodBeat.i(1780);
        T t = null;
        try {
            if (gson == null) {
                gson = new GsonBuilder()
                        .registerTypeAdapter(SubordinatedAlbum.class, new SubordinatedAlbumAdapter())
                        .registerTypeAdapter(Announcer.class, new AnnouncerJsonAdapter())
                        .create();
            }
            // The map becomes JSON text through JSONObject and is then parsed by Gson into cls, so
            // nested maps and lists turn into nested JSON before parsing.
            JSONObject json = new JSONObject(map);
            t = gson.fromJson(json.toString(), cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(1780);
        return t;
    }

    public static void playTrack(Context context, Track track) {
        AppMethodBeat.i(1781);
        if (track == null) {
            AppMethodBeat.o(1781);
            return;
        }
        // Breakpoint resume is turned off before the one-element list is played from index 0.
        XmPlayerManager.getInstance(context).setBreakpointResume(false);
        XmPlayerManager.getInstance(context.getApplicationContext()).playList(Collections.singletonList(track), 0);
        AppMethodBeat.o(1781);
    }

    public static void playTracksAt(Context context, List<Track> playList, int index) {
        AppMethodBeat.i(1782);
        if (playList == null || playList.isEmpty()) {
            Log.e("PlayerHelper", "playTrack: track list is null or empty");
            AppMethodBeat.o(1782);
            return;
        }
        XmPlayerManager.getInstance(context).setBreakpointResume(false);
        // Same steps as playTrack but with a whole list and a caller-chosen start index; a null or
        // empty list is only logged.
        XmPlayerManager.getInstance(context.getApplicationContext()).playList(playList, index);
        AppMethodBeat.o(1782);
    }

    public static void playTracks(Context context, List<Track> playList) {
        AppMethodBeat.i(1783);
        if (playList == null || playList.isEmpty()) {
            Log.e("PlayerHelper", "playTrack: track list is null or empty");
            AppMethodBeat.o(1783);
            return;
        }
        // Unlike the other two, this only sets the list through setPlayList with a null first
        // argument and leaves breakpoint resume as it was.
        XmPlayerManager.getInstance(context.getApplicationContext()).setPlayList(null, playList);
        AppMethodBeat.o(1783);
    }


    /**
     * Codes 0 to 3 map to list, single loop, random and list loop; any other code, e.g. 7, falls
     * back to list order.
     */
    public static XmPlayListControl.PlayMode toPlayMode(int code) {
        switch (code) {
            case 0:
            default:
                return XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
            case 1:
                return XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP;
            case 2:
                return XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM;
            case 3:
                return XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
        }
    }

    /**
     * Inverse of toPlayMode: PLAY_MODEL_LIST and any mode without a case stay at 0, so
     * toPlayMode(toPlayModeCode(m)) returns m for the four modes mapped there.
     */
    public static int toPlayModeCode(XmPlayListControl.PlayMode playMode) {
        AppMethodBeat.i(1784);
        int code = 0;
        switch (playMode) {
            case PLAY_MODEL_SINGLE_LOOP:
                code = 1;
                break;
            case PLAY_MODEL_RANDOM:
                code = 2;
                break;
            case PLAY_MODEL_LIST_LOOP:
                code = 3;
        }
        AppMethodBeat.o(1784);
        return code;
    }
}
