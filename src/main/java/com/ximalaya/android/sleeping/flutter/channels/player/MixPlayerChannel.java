/*
 * Bridges a Flutter method channel named "MixPlayer" to the player manager's mix player, where
 * several sounds play side by side, each addressed by a numeric key sent from Dart. dispatch reads
 * each call's argument map and checks the entries it needs. It answers through the
 * MethodChannel.Result with success, a "fail" error or notImplemented. Before any call is handled,
 * the mix player service is created and one status listener is attached whenever the manager
 * reports it is not initialised. That listener turns player callbacks into maps tagged by an
 * "event" entry and pushes them to Dart over a separate "MixPlayerEvent" event channel.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;
import com.ximalaya.android.sleeping.statistics.listener.ActivityLifecycleTracker;
import com.ximalaya.android.sleeping.statistics.listener.PlayerStatusListener;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.openplatform.util.GsonUtils;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.AudioUtils;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Times and durations cross the channel in seconds while the player works in milliseconds, so
 * several cases scale by 1000 in one direction or the other.
 */
public final class MixPlayerChannel extends MethodChannelDispatcher {

    /**
     * Shared by every callback of MixPlayerStatusListener; all pushed events go through this one
     * stream, and Dart tells them apart by the "event" value.
     */
    private final XMEventChannel eventChannel;

    public MixPlayerChannel(PluginRegistry.Registrar registrar) {
        super(registrar);
        AppMethodBeat.i(885);
        // Created with the dispatcher, so it already exists by the time dispatch first builds the
        // listener that writes to it.
        eventChannel = new XMEventChannel(registrar, "MixPlayerEvent");
        AppMethodBeat.o(885);
    }

    @Override
    public final String channelName() {
        return "MixPlayer";
    }

    @Override
    public final void registerChannels() {
    }

    /**
     * Looks the manager up on every call with the application context from MainApplication rather
     * than the registrar's context.
     */
    private static XmPlayerManager getPlayerManager() {
        AppMethodBeat.i(886);
        XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance().getApplicationContext());
        AppMethodBeat.o(886);
        return playerManager;
    }

    /**
     * Creates the mix player service each time, but adds the status listener only once, because
     * statusListener stays set afterwards; repeated calls from dispatch and prepare therefore
     * never register a second listener that would send every event twice.
     */
    private void initMixPlayer() {
        AppMethodBeat.i(887);
        getPlayerManager().createMixPlayerService();
        if (statusListener == null) {
            statusListener = new MixPlayerStatusListener();
            getPlayerManager().addMixPlayerStatusListener(statusListener);
        }
        AppMethodBeat.o(887);
    }

    @Override
    public final void dispatch(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(888);
        // Checked on every call, so whichever method arrives first, even a getter, brings the
        // service up before the switch runs.
        if (!getPlayerManager().isMixInit()) {
            initMixPlayer();
        }
        // Player keys arrive from Dart as doubles and are unboxed as double in every case that
        // takes one.
        double key;
        switch (call.method) {
            case "seek": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                // A missing entry is reported as a "fail" error, and the break leaves the switch
                // without touching the player.
                if (!argMap.containsKey("key") || !argMap.containsKey("position")) {
                    result.error("fail", "key or position isn't exist", null);
                    break;
                }

                key = (double) argMap.get("key");
                int pos = (int) argMap.get("position");
                // position arrives in seconds, the player expects milliseconds
                getPlayerManager().seekToMixPlayer(key, pos * 1000);
                result.success(null);
                break;
            }
            case "prepare": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                // mixServiceReady makes the first prepare on this channel run initMixPlayer once
                // more, even if the manager already reports itself initialised; later prepares
                // skip it.
                if (!mixServiceReady) {
                    initMixPlayer();
                    mixServiceReady = true;
                }
                if (!argMap.containsKey("key") || !argMap.containsKey("fileName")) {
                    result.error("fail", "key or fileName isn't exist", null);
                    break;
                }
                key = (double) argMap.get("key");
                String filePath = (String) argMap.get("fileName");
                if (TextUtils.isEmpty(filePath)) {
                    result.error("fail", "fileName is empty", null);
                    break;
                }
                // options may be absent; only cardId, trackId and mixAudioType are copied into the
                // data source beside url, and any other option is dropped.
                Map<String, Object> options = (Map<String, Object>) argMap.get("options");
                // newMixPlayer runs before setMixDataSource so the source is attached to the
                // player just created for this key.
                getPlayerManager().newMixPlayer(key);
                Map<String, Object> dataSource = new HashMap<>();
                dataSource.put("url", filePath);
                if (options != null) {
                    if (options.containsKey("cardId")) {
                        dataSource.put("cardId", options.get("cardId"));
                    }
                    if (options.containsKey("trackId")) {
                        dataSource.put("trackId", options.get("trackId"));
                    }
                    if (options.containsKey("mixAudioType")) {
                        dataSource.put("mixAudioType", options.get("mixAudioType"));
                    }
                }
                getPlayerManager().setMixDataSource(key, dataSource);
                result.success(null);
                break;
            }
            case "play": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                if (!argMap.containsKey("key")) {
                    result.error("fail", "key isn't exist", null);
                    break;
                }

                key = (double) argMap.get("key");
                getPlayerManager().startMixPlayer(key);
                result.success(null);
                break;
            }
            // The whole argument map is handed to the manager unchanged as its config; only a null
            // map is rejected.
            case "setPlayerInfo":
                Map<String, Object> arguments = (Map<String, Object>) call.arguments;
                if (arguments != null) {
                    getPlayerManager().setMixPlayerConfig(arguments);
                    result.success(null);
                } else {
                    result.error("fail", "null arguments", null);
                }
                break;
            case "pause": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                if (!argMap.containsKey("key")) {
                    result.error("fail", "key isn't exist", null);
                    break;
                }

                key = (double) argMap.get("key");
                getPlayerManager().pauseMixPlayer(key);
                result.success(null);
                break;
            }
            case "stop": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                if (!argMap.containsKey("key")) {
                    result.error("fail", "key isn't exist", null);
                    break;
                }

                key = (double) argMap.get("key");
                getPlayerManager().stopMixPlayer(key);
                result.success(null);
                break;
            }
            case "setVolume": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                if (!argMap.containsKey("key") || !argMap.containsKey("left") || !argMap.containsKey("right")) {
                    result.error("fail", "key or left right isn't exist", null);
                    break;
                }
                key = (double) argMap.get("key");
                double volLeft = (double) argMap.get("left");
                // right falls back to left when its value is null, e.g. left 0.8 with right null
                // gives 0.8 on both sides; both values are narrowed from double to float for the
                // manager.
                double volRight = (argMap.containsKey("right") && argMap.get("right") != null) ? (double) argMap.get("right") : volLeft;
                getPlayerManager().setMixVolume(key, (float) volLeft, (float) volRight);
                result.success(null);
                break;
            }
            case "setLooping": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                if (!argMap.containsKey("key") || !argMap.containsKey("looping")) {
                    result.error("fail", "key isn't exist", null);
                    break;
                }

                key = (double) argMap.get("key");
                boolean looping = (boolean) argMap.get("looping");
                getPlayerManager().setMixLooper(key, looping);
                result.success(null);
                break;
            }
            case "setSpeed": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                if (!argMap.containsKey("key") || !argMap.containsKey("speed")) {
                    result.error("fail", "key isn't exist", null);
                    break;
                }

                key = (double) argMap.get("key");
                double speed = (double) argMap.get("speed");
                getPlayerManager().setMixSpeed(key, (float) speed);
                result.success(null);
                break;
            }
            case "setPreferPlayDuration": {
                // Takes a bare integer of seconds rather than a map. A non-negative value is
                // scaled to milliseconds, e.g. 600 becomes 600000, while a negative value such as
                // -1 passes through unchanged.
                int duration = (int) call.arguments;
                if (duration >= 0) {
                    duration = duration * 1000;
                }
                getPlayerManager().stopMixDelay(duration);
                // The same value, in milliseconds when non-negative, is also saved to shared
                // preferences under key_player_count_down_time.
                SharedPreferencesUtil.getInstance(registrar.context()).saveLong("key_player_count_down_time", duration);
                result.success(null);
                break;
            }
            case "getCurrentTime": {
                Map<String, Object> args = (Map<String, Object>) call.arguments;
                if (!args.containsKey("key")) {
                    result.error("fail", "key isn't exist", null);
                    break;
                }

                double currTime = getPlayerManager().getMixCurPosition((double) args.get("key"));
                // The player reports milliseconds and Dart receives seconds as a double, e.g. 2500
                // becomes 2.5.
                result.success(currTime * 0.001D);
                break;
            }
            case "preferPlayerInfo": {
                MixTrack track = getPlayerManager().getMixPlayTrack();
                // The current mix track goes through Gson to JSON text and back into a map, so
                // Dart receives its fields as a plain map.
                result.success(JsonUtil.toMap(GsonUtils.gson.toJson(track)));
                break;
            }
            case "preferPlayDuration": {
                Map<String, Object> map = new HashMap<>();
                // The reply is always a map; it stays empty when the manager returns no
                // remaining-delay data.
                Map restDelayMills = getPlayerManager().getRestDelayMills();
                if (restDelayMills != null) {
                    try {
                        // left is in milliseconds and becomes whole seconds by integer division,
                        // e.g. 90500 gives 90.
                        map.put("left", ((Long) restDelayMills.get("left")).intValue() / 1000);
                        long total = (Long) restDelayMills.get("total");
                        // A negative total is sent unscaled, so Dart sees the same value it passed
                        // to setPreferPlayDuration, e.g. -1; a non-negative total is cut to
                        // seconds like left.
                        if (total < 0) {
                            map.put("total", (int) total);
                        } else {
                            map.put("total", ((Long) restDelayMills.get("total")).intValue() / 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result.success(map);
                break;
            }
            case "getSystemVolume":
                result.success(AudioUtils.getMusicVolume(MainApplication.getInstance().getApplicationContext()));
                break;
            case "setSystemVolume":
                // The argument is a fraction of the music stream's maximum, e.g. 0.5 with a
                // maximum of 15 rounds 7.5 to 8; flags 0 asks for no volume UI.
                double scale = (double) call.arguments;
                AudioManager audioManager = (AudioManager) MainApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                int audioMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.round(scale * audioMax), 0);
                result.success(null);
                break;
            case "getAllSoundKeys":
                result.success(getPlayerManager().getMixPlayerKeys());
                break;
            case "isSoundPlaying": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                if (!argMap.containsKey("key")) {
                    result.error("fail", "key isn't exist", null);
                    break;
                }

                key = (double) argMap.get("key");
                result.success(getPlayerManager().isMixPlaying(key));
                break;
            }
            // Both names share one branch and both release the player for the key.
            case "release":
            case "reset": {
                Map<String, Object> argMap = (Map<String, Object>) call.arguments;
                if (!argMap.containsKey("key")) {
                    result.error("fail", "key isn't exist", null);
                    break;
                }
                key = (double) argMap.get("key");
                getPlayerManager().releaseMixPlayer(key);
                result.success(null);
                break;
            }
            case "setWillAllStop":
                // Only sets a static flag on PlayerStatusListener to true; nothing in this class
                // sets it back to false.
                PlayerStatusListener.mixActive = true;
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
        AppMethodBeat.o(888);
    }

    /**
     * Null until initMixPlayer first runs; after that it holds the one listener this channel
     * registered with the manager.
     */
    private IMixPlayerStatusListener statusListener;
    /**
     * False until the first prepare forces initMixPlayer; it is never reset.
     */
    private boolean mixServiceReady;


    /**
     * An inner class, so its callbacks can reach eventChannel; each callback that sends anything
     * sends one map whose "event" value names what happened.
     */
    final class MixPlayerStatusListener implements IMixPlayerStatusListener {

        @Override
        public final void onMixStart() {
            AppMethodBeat.i(1557);
            Map<String, Object> args = new HashMap<>();
            args.put("event", "onMixStart");
            eventChannel.success(args);
            AppMethodBeat.o(1557);
        }

        @Override
        public final void onMixPause() {
            AppMethodBeat.i(1558);
            Map<String, Object> args = new HashMap<>();
            args.put("event", "onMixPause");
            eventChannel.success(args);
            AppMethodBeat.o(1558);
        }

        @Override
        public final void onMixSoundComplete(double key) {
        }

        @Override
        public final void onMixStop() {
            AppMethodBeat.i(1559);
            Map<String, Object> args = new HashMap<>();
            args.put("event", "onMixStop");
            eventChannel.success(args);
            AppMethodBeat.o(1559);
        }

        @Override
        public final void onMixProgressUpdate(int pos) {
            AppMethodBeat.i(1560);
            Log.d("hbtest", "onMixProgressUpdate: " + pos);
            Map<String, Object> args = new HashMap<>();
            args.put("event", "onCountDownUpdate");
            // Dart receives onCountDownUpdate with restTime read from getMixCurPercent on the
            // manager; pos itself only goes to the debug log.
            args.put("restTime", XmPlayerManager.getInstance(MainApplication.getInstance()).getMixCurPercent());
            eventChannel.success(args);
            AppMethodBeat.o(1560);
        }

        @Override
        public final void onMixComplete() {
            AppMethodBeat.i(1561);
            Map<String, Object> args = new HashMap<>();
            args.put("event", "onMixComplete");
            eventChannel.success(args);
            AppMethodBeat.o(1561);
        }

        @Override
        public final void onMixError(String message, int action, String deviceId) {
            AppMethodBeat.i(1562);
            Map<String, Object> args = new HashMap<>();
            args.put("event", "onMixError");
            // The callback's parameters are sent in order as url, code and msg, so message becomes
            // url and deviceId becomes msg.
            args.put("url", message);
            args.put("code", action);
            args.put("msg", deviceId);
            eventChannel.success(args);
            AppMethodBeat.o(1562);
        }

        @Override
        public final void onMixStatusChanged(double key, long trackId, String state) {
            AppMethodBeat.i(1563);
            // "playing" changes are not forwarded while the app is in the background
            if (!ActivityLifecycleTracker.isForeground && TextUtils.equals(state, "playing")) {
                // The early return repeats the closing AppMethodBeat call so the entry and exit
                // calls stay paired.
                AppMethodBeat.o(1563);
                return;
            }
            Map<String, Object> params = new HashMap<>();
            // trackId is not forwarded; Dart gets only the state string and the key as playerKey.
            params.put("event", "onPlayChange");
            params.put("state", state);
            params.put("playerKey", key);
            eventChannel.success(params);
            AppMethodBeat.o(1563);
        }
    }
}
