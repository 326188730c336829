/*
 * Plays WAV tones served by the in-process backend through XmPlayerManager over ExoPlayer, as the
 * Flutter "Player" channel drives them. It checks event order, list position, play mode, pause, a
 * switch to a track without a url, and calls made through the registered channel itself. ExoPlayer
 * works on its own thread, so tests wait with await, which alternates advancing the main looper's
 * clock with short real sleeps. Each listener callback adds a string to events, and tests check
 * both the content and the order. tearDown destroys the player service and resets the manager
 * singleton.
 */
package com.ximalaya.ting.android.opensdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;
import com.ximalaya.android.sleeping.flutter.channels.player.AudioPlayerChannel;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.player.MediaPlayerHolder;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.MediaEndpoints;

/** Tracks played as the Flutter "Player" channel drives them: XmPlayerManager over XmExoMediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class TrackPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private String baseUrl;
    private XmPlayerManager manager;

    private final IXmPlayerStatusListener listener = new IXmPlayerStatusListener() {
        @Override public void onPlayStart() { events.add("start"); }
        @Override public void onPlayPause() { events.add("pause"); }
        @Override public void onPlayStop() { events.add("stop"); }
        @Override public void onSoundPlayComplete() { events.add("complete"); }
        @Override public void onSoundPrepared() { events.add("prepared"); }
        // Only the new track's id is recorded, for example "switch 11".
        @Override public void onSoundSwitch(PlayableModel last, PlayableModel cur) { events.add("switch " + cur.getDataId()); }
        @Override public void onBufferingStart() { }
        @Override public void onBufferingStop() { }
        @Override public void onBufferProgress(int percent) { }
        @Override public void onPlayProgress(int currPos, int duration) { events.add("progress " + currPos + "/" + duration); }
        // The message is recorded, so a missing url shows up as "error no play url".
        @Override public boolean onError(XmPlayerException e) { events.add("error " + e.getMessage()); return false; }
    };

    @Before
    public void setUp() {
        baseUrl = PlayerTestSupport.server().baseUrl();
        manager = XmPlayerManager.getInstance(context);
        // as at the app's start (OpenPlatform) and AudioPlayerChannel.registerChannels
        manager.init(true);
        manager.addPlayerStatusListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        PlayerTestSupport.releasePlayer();
    }

    /**
     * Only the id and the download url are set; the download url is what the player fetches.
     */
    private Track track(long id, String url) {
        Track track = new Track();
        track.setDataId(id);
        track.setDownloadUrl(url);
        return track;
    }

    /** ExoPlayer works on its own thread: the main looper and the clock are stepped until cond holds. */
    private static boolean await(BooleanSupplier cond) throws InterruptedException {
        // At most 400 rounds of 25 ms idled time, which is 10 s of clock and about 2 s of real
        // sleep. The sleep gives ExoPlayer's thread time to post its results.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            PlayerTestSupport.idle(25);
            Thread.sleep(5);
        }
        // The condition is checked once more so the caller can assert on it after the limit.
        return cond.getAsBoolean();
    }

    /** playList fetches the served track, prepares and starts it; pause and play mode follow. */
    @Test
    public void playsATrackFromTheServer() throws Exception {
        // Long enough that the stepped clock cannot reach its end before the checks below.
        manager.playList(Arrays.asList(track(11, baseUrl + MediaEndpoints.TONE + "?ms=60000")), 0);
        assertTrue(events.toString(), await(() -> events.contains("start")));
        // The first three events must be switch, prepared and start, in that order.
        assertEquals(Arrays.asList("switch 11", "prepared", "start"), events.subList(0, 3));
        assertEquals(11, manager.getCurrSound().getDataId());
        assertTrue(manager.isPlaying());
        assertTrue(manager.isOnlineSource());
        // The duration is the tone's full 60000 ms.
        assertEquals(60000, manager.getDuration());
        // A request for the tone path shows the track was fetched over HTTP.
        assertFalse(PlayerTestSupport.server().received(MediaEndpoints.TONE).isEmpty());

        manager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);
        assertEquals(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP, manager.getPlayMode());
        manager.pause();
        assertFalse(manager.isPlaying());
        assertTrue(events.contains("pause"));
    }

    /** Position events; at the end of a track the list goes on to the next one. */
    @Test
    public void reportsProgressAndMovesOnAtTheEnd() throws Exception {
        // Track 21 is a 2500 ms tone, and track 22 is a 2000 ms tone at 220 Hz.
        manager.playList(Arrays.asList(track(21, baseUrl + MediaEndpoints.TONE + "?ms=2500"),
                track(22, baseUrl + MediaEndpoints.TONE + "?ms=2000&hz=220")), 0);
        assertTrue(events.toString(), await(() -> events.contains("switch 22")));
        // the end position goes out before the completion, and the next track follows it
        int complete = events.indexOf("complete");
        // The event just before it reports the position equal to the duration.
        assertEquals(events.toString(), "progress 2500/2500", events.get(complete - 1));
        assertTrue(complete < events.indexOf("switch 22"));
        // Index 1 is track 22, the second in the list.
        assertEquals(1, manager.getCurrentIndex());
        // A start after the switch shows that track 22 began playing.
        assertTrue(events.toString(), await(() -> events.lastIndexOf("start") > events.indexOf("switch 22")));
    }

    /** Switching to a track without a play url stops the track that was playing. */
    @Test
    public void switchToATrackWithoutUrlStopsTheOldOne() throws Exception {
        // The second track has a null url.
        manager.playList(Arrays.asList(track(41, baseUrl + MediaEndpoints.TONE + "?ms=60000"), track(42, null)), 0);
        assertTrue(events.toString(), await(() -> events.contains("start")));
        // No await follows, so the error and the stop are checked at once.
        manager.play(1);
        assertTrue(events.toString(), events.contains("error no play url"));
        assertFalse(manager.isPlaying());
    }

    /** The "Player" channel: a listed track plays by its id and its drop player starts; rate, seek and timed pause are taken. */
    @Test
    public void playerChannelPlaysAListedTrackById() throws Exception {
        // The override points the app's urls at the backend and is cleared at the end of the test.
        UrlConfig.hostOverride = baseUrl;
        DartSide dart = new DartSide(Robolectric.buildActivity(Activity.class).setup().get());
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new AudioPlayerChannel(channels.registrar));
        Map<String, Object> rain = new HashMap<>();
        rain.put("dataId", 31);
        rain.put("downloadUrl", baseUrl + MediaEndpoints.TONE + "?ms=60000");
        Map<String, Object> waves = new HashMap<>(rain);
        waves.put("dataId", 32);
        // mediaInfoFromServer returns its url, so this tone's duration is registered with the
        // shadow as well.
        waves.put("downloadUrl", PlayerTestSupport.mediaInfoFromServer(baseUrl + MediaEndpoints.TONE + "?ms=60000&hz=220"));
        waves.put("dropPosition", 2);
        waves.put("dropEndPosition", 4);
        // setTrackList, setPlayMode and playWithTrackId each reply null.
        assertNull(dart.call("Player", "setTrackList", Collections.singletonMap("trackList", Arrays.asList(rain, waves))));
        assertNull(dart.call("Player", "setPlayMode", 1));
        // The track is picked by data id 32, the second in the list, not by index.
        assertNull(dart.call("Player", "playWithTrackId", 32));
        // The wait needs both the track's start and a player in MediaPlayerHolder.
        assertTrue(events.toString(), await(() -> events.contains("start") && MediaPlayerHolder.player != null));
        assertEquals(32, manager.getCurrSound().getDataId());
        assertNull(dart.call("Player", "setPlayRate", 1.5));
        // The rate is sent as the double 1.5 and read back as the float 1.5f.
        assertEquals(1.5f, dart.call("Player", "getPlayRate", null));
        assertNull(dart.call("Player", "seek", 3000));
        assertNull(dart.call("Player", "pausePlayInMillis", 1000));
        UrlConfig.hostOverride = null;
    }
}
