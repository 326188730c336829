/*
 * Restarts playback after the player service dies mid-play. A status listener keeps a static flag
 * of whether sound was playing. onServiceDisconnected records when the disconnect happened. On
 * reconnection, onServiceConnectedAndLastIsKilled checks that flag, the disconnect time and a
 * restart-rate counter. It then loads the saved history play list from shared preferences through
 * a queued task and hands it to XmPlayerManager. All state is static, so every caller in the
 * process shares it.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class HandlerPlayerProcessDiedUtil {
    /**
     * Wall-clock time of the last disconnect. It is zero until onServiceDisconnected first runs,
     * so a reconnect before any disconnect falls outside the 5-second window.
     */
    private static long mLastDisconnectedTime;
    public static boolean mLastIsPlaying;
    /**
     * Time of the last restart decision. Starting at zero makes the first check fall outside 5
     * seconds, which resets the counter.
     */
    private static long mLastRestartPlayTime = 0;
    /**
     * Number of restarts that each followed the previous one within 5 seconds.
     */
    private static int mShortRestartCount = 0;
    /**
     * Keeps mLastIsPlaying in step with whatever player this is registered with. It is set true
     * only on start and false on pause, stop, error or completion; other events leave it
     * unchanged.
     */
    public static IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        public final void onPlayStart() {
            HandlerPlayerProcessDiedUtil.mLastIsPlaying = true;
        }

        public final void onPlayPause() {
            HandlerPlayerProcessDiedUtil.mLastIsPlaying = false;
        }

        public final void onPlayStop() {
            HandlerPlayerProcessDiedUtil.mLastIsPlaying = false;
        }

        public final boolean onError(XmPlayerException xmPlayerException) {
            HandlerPlayerProcessDiedUtil.mLastIsPlaying = false;
            return false;
        }

        public final void onSoundPrepared() {
        }

        public final void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel2) {
        }

        public final void onBufferingStart() {
        }

        public final void onBufferingStop() {
        }

        public final void onBufferProgress(int i) {
        }

        public final void onPlayProgress(int i, int i2) {
        }

        public final void onSoundPlayComplete() {
            HandlerPlayerProcessDiedUtil.mLastIsPlaying = false;
        }
    };

    static {
        AppMethodBeat.i(42915);
        AppMethodBeat.o(42915);
    }

    public static void onServiceDisconnected() {
        AppMethodBeat.i(42912);
        // Only records the time; the restart check on reconnection compares against it.
        mLastDisconnectedTime = System.currentTimeMillis();
        AppMethodBeat.o(42912);
    }

    public static void onServiceConnectedAndLastIsKilled(final Context context) {
        AppMethodBeat.i(42913);
        // Debug builds never auto-restart.
        if (ConstantsOpenSdk.isDebug) {
            AppMethodBeat.o(42913);
            return;
        }
        // Resume only when the player died within 5s of disconnecting while it was playing
        if (System.currentTimeMillis() - mLastDisconnectedTime > 5000 || !mLastIsPlaying) {
            AppMethodBeat.o(42913);
            return;
        }
        // Example: restarts at 0s, 3s, 6s, 9s and 12s give counts 0, 1, 2, 3 and 4, so the fifth
        // is skipped. The first resets to 0 because mLastRestartPlayTime starts at zero. Any gap
        // over 5 seconds resets the count to 0.
        if (System.currentTimeMillis() - mLastRestartPlayTime <= 5000) {
            mShortRestartCount++;
        } else {
            mShortRestartCount = 0;
        }
        // Stamped even when the restart below is skipped, so a continuing burst stays throttled
        // until a gap of more than 5 seconds.
        mLastRestartPlayTime = System.currentTimeMillis();
        // Cleared before replaying, so another reconnect restarts nothing unless the listener sees
        // playback start in between.
        mLastIsPlaying = false;
        // Stop restarting after too many restarts in quick succession
        if (mShortRestartCount <= 3) {
            loadHistoryPlayListToPlayerOnMainProcess(context, new IDataCallBack<CommonTrackList<Track>>() {
                public void onSuccess(CommonTrackList<Track> commonTrackList) {
                    AppMethodBeat.i(43098);
                    // A null list, sent when nothing is saved or parsing fails, plays nothing;
                    // errors are ignored.
                    if (commonTrackList != null) {
                        XmPlayerManager.getInstance(context).playList(commonTrackList.getTracks(), commonTrackList.getPlayIndex());
                    }
                    AppMethodBeat.o(43098);
                }

                public void onError(int i, String str) {
                }
            });
        }
        AppMethodBeat.o(42913);
    }

    /**
     * Reads the saved play list and index inside a runnable given to MyAsyncTask.execute. The
     * callback is therefore invoked from that runnable, on whatever thread MyAsyncTask runs it.
     */
    public static void loadHistoryPlayListToPlayerOnMainProcess(final Context context, final IDataCallBack<CommonTrackList<Track>> iDataCallBack) {
        AppMethodBeat.i(42914);
        MyAsyncTask.execute(new Runnable() {
            public void run() {
                AppMethodBeat.i(43095);
                try {
                    // The preferences file ting_play_private_data holds the list as JSON under
                    // history_play_list and the position under history_play_index.
                    SharedPreferencesUtil instance = new SharedPreferencesUtil(context, "ting_play_private_data", 0);
                    String string = instance.getString("history_play_list");
                    if (!TextUtils.isEmpty(string)) {
                        try {
                            // The TypeToken carries the Track element type, so Gson builds Track
                            // objects rather than generic maps.
                            CommonTrackList commonTrackList = (CommonTrackList) new Gson().fromJson(string, new TypeToken<CommonTrackList<Track>>() {
                            }.getType());
                            // The stored index replaces any index parsed from the JSON and
                            // defaults to 0 when absent.
                            commonTrackList.setPlayIndex(instance.getInt("history_play_index", 0));
                            iDataCallBack.onSuccess(commonTrackList);
                            return;
                        } catch (Exception e) {
                            // A parse failure is only printed and then falls through to deliver
                            // null.
                            e.printStackTrace();
                            LoginStatusService loginStatusService = (LoginStatusService) ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
                            if (loginStatusService != null) {
                                StringBuilder stringBuilder = new StringBuilder("setHistoryPlayListToPlayer");
                                stringBuilder.append(e);
                            }
                        }
                    }
                    // Reached when the stored string is empty or parsing failed.
                    if (iDataCallBack != null) {
                        iDataCallBack.onSuccess(null);
                    }
                } finally {
                    AppMethodBeat.o(43095);
                }
            }
        });
        AppMethodBeat.o(42914);
    }
}
