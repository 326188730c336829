/*
 * Drives the mix player through XmPlayerManager the way the Flutter channel does. Each sound is a
 * WAV tone from the in-process media server, played by Robolectric's MediaPlayer shadow. Each
 * sound is created and given a data source under a double key, and is then started, paused,
 * stopped, looped or released by that key, while one listener turns every mix event into a string
 * in events. Time moves only when the main looper is idled, so the positions, count-downs and
 * completions all follow the idle calls. Uploader factories are cleared around each test, and
 * tearDown destroys the player service and forgets the manager, so each test builds a fresh one.
 */
package com.ximalaya.ting.android.opensdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import android.os.HandlerThread;

import com.ximalaya.ting.android.opensdk.model.history.XmPlayRecord;
import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.statistic.IPlayStatisticsUploaderFactory;
import com.ximalaya.ting.android.opensdk.player.statistic.IUploaderEventListener;
import com.ximalaya.ting.android.opensdk.player.statistic.IXmPlayStatisticUploader;
import com.ximalaya.ting.android.opensdk.player.statistic.PlayStatisticsUploaderManager;
import com.ximalaya.ting.android.opensdk.player.statistic.XmStatisticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.MediaEndpoints;

/** The mix player as the Flutter "MixPlayer" channel drives it through XmPlayerManager. */
@RunWith(RobolectricTestRunner.class)
public class MixPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests assert on this list by exact string match, so the format of each listener line
     * matters.
     */
    private final List<String> events = new ArrayList<>();
    private String baseUrl;
    private XmPlayerManager manager;

    private final IMixPlayerStatusListener listener = new IMixPlayerStatusListener() {
        @Override public void onMixStart() { events.add("start"); }
        @Override public void onMixPause() { events.add("pause"); }
        @Override public void onMixStop() { events.add("stop"); }
        @Override public void onMixComplete() { events.add("complete"); }
        @Override public void onMixProgressUpdate(int position) { events.add("progress " + position); }
        @Override public void onMixSoundComplete(double key) { events.add("soundComplete " + key); }
        @Override public void onMixError(String url, int code, String msg) { events.add("error " + code + " " + url); }
        // The key's double form gives text such as "1.0 prepared" or "3.0 error".
        @Override public void onMixStatusChanged(double key, long position, String state) { events.add(key + " " + state); }
    };

    @Before
    public void setUp() {
        baseUrl = PlayerTestSupport.server().baseUrl();
        // no uploader factories left by other classes' OpenPlatform.initialize in this sandbox
        PlayStatisticsUploaderManager.release();
        // After tearDown has cleared the singleton, this returns a new manager for each test.
        manager = XmPlayerManager.getInstance(context);
        // what MixPlayerChannel.initMixPlayer does before its first call
        if (!manager.isMixInit()) {
            manager.createMixPlayerService();
            manager.addMixPlayerStatusListener(listener);
        }
    }

    @After
    public void tearDown() throws Exception {
        PlayerTestSupport.releasePlayer();
        PlayStatisticsUploaderManager.release();
    }

    private void prepare(double key, String url) throws IOException {
        // Urls containing "bad" skip the media-info fetch; the error test registers a shadow
        // exception for them instead.
        if (!url.contains("bad")) {
            // Gives the shadow the tone's duration, which the completion and progress checks
            // depend on.
            PlayerTestSupport.mediaInfoFromServer(url);
        }
        // The player for a key is created before its data source is set under the same key.
        manager.newMixPlayer(key);
        Map<String, Object> source = new HashMap<>();
        source.put("url", url);
        // This trackId comes back later through getMixPlayTrack, stored as a long.
        source.put("trackId", 7);
        manager.setMixDataSource(key, source);
    }

    /** prepare, play, progress, volume/loop/speed, pause and stop of a served sound, by its key. */
    @Test
    public void playsPausesAndStopsASoundByKey() throws IOException {
        prepare(1.0, baseUrl + MediaEndpoints.TONE + "?ms=5000");
        manager.setMixLooper(1.0, true);
        manager.startMixPlayer(1.0);
        // A short idle lets the posted prepare and start run on the main looper.
        PlayerTestSupport.idle(10);
        assertTrue(events.toString(), events.contains("start"));
        assertTrue(events.toString(), events.contains("1.0 prepared"));
        assertTrue(manager.isMixPlaying(1.0));
        assertTrue(manager.isMixerPlaying());

        PlayerTestSupport.idle(1500);
        assertTrue(events.toString(), events.contains("1.0 playing"));
        long position = manager.getMixCurPosition(1.0);
        // After 1510 ms of idled time, the position must fall within the second that runs from
        // 1000 to 2000 ms.
        assertTrue("position " + position, position >= 1000 && position < 2000);
        assertEquals(-2, manager.getMixCurPercent()); // no count-down set
        manager.setMixVolume(1.0, 0.5f, 0.5f);
        manager.setMixSpeed(1.0, 1.5f);
        // Only key 1.0 exists in this test.
        assertEquals(1, manager.getMixPlayerKeys().size());
        assertEquals(7L, manager.getMixPlayTrack().getTrackIds()[0]);

        manager.pauseMixPlayer(1.0);
        // Pausing must stop the key at once, with no idle needed.
        assertFalse(manager.isMixPlaying(1.0));
        assertTrue(events.toString(), events.contains("pause"));
        manager.stopMixPlayer(1.0);
        assertTrue(events.toString(), events.contains("stop"));
        // Releasing removes the key, so no keys are left.
        manager.releaseMixPlayer(1.0);
        assertTrue(manager.getMixPlayerKeys().isEmpty());
    }

    /** The count-down (stopMixDelay) stops every sound when it runs out and reports the mix complete. */
    @Test
    public void countDownStopsTheMix() throws IOException {
        prepare(1.0, baseUrl + MediaEndpoints.TONE + "?ms=10000");
        prepare(2.0, baseUrl + MediaEndpoints.TONE + "?ms=10000&hz=220");
        // A 3000 ms count-down is set before either sound starts.
        manager.stopMixDelay(3000);
        manager.startMixPlayer(1.0);
        manager.startMixPlayer(2.0);
        PlayerTestSupport.idle(1500);
        assertTrue(manager.isMixerPlaying());
        Map<String, Long> rest = manager.getRestDelayMills();
        // The map holds the total set and the time left, both in milliseconds.
        assertEquals(3000L, (long) rest.get("total"));
        // After 1500 ms of idle, the time left must be strictly between 0 and 3000.
        assertTrue("left " + rest.get("left"), rest.get("left") < 3000 && rest.get("left") > 0);

        // Idled time now totals 4500 ms, past the 3000 ms count-down, while both 10-second sounds
        // are far from their ends; only the count-down can stop them.
        PlayerTestSupport.idle(3000);
        assertFalse(manager.isMixerPlaying());
        assertTrue(events.toString(), events.contains("complete"));
        // A finished count-down reports nothing left.
        assertEquals(0L, (long) manager.getRestDelayMills().get("left"));
        // a finished count-down keeps the mix from starting again until a new one is set
        manager.playMixPlayer();
        assertFalse(manager.isMixerPlaying());
    }

    /** A sound that reaches its end without looping completes the mix; one that fails reports its url. */
    @Test
    public void soundEndAndSoundError() throws IOException {
        // A 1000 ms tone without looping, which the 1500 ms idle carries past its end.
        prepare(1.0, baseUrl + MediaEndpoints.TONE + "?ms=1000");
        manager.startMixPlayer(1.0);
        PlayerTestSupport.idle(1500);
        assertTrue(events.toString(), events.contains("complete"));
        // "complete" is the mix event; "1.0 complete" is that sound's own state.
        assertTrue(events.toString(), events.contains("1.0 complete"));

        String broken = baseUrl + MediaEndpoints.TONE + "?ms=bad";
        // The shadow throws on this data source, so preparing the sound fails without any network.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        prepare(3.0, broken);
        manager.startMixPlayer(3.0);
        // The error is checked right after start, with no idle, and carries code -1 and the
        // sound's url.
        assertTrue(events.toString(), events.contains("error -1 " + broken));
        assertTrue(events.toString(), events.contains("3.0 error"));
    }

    /** A sound set to loop before its first start plays on past its end. */
    @Test
    public void loopedSoundPlaysOnPastItsEnd() throws IOException {
        prepare(5.0, baseUrl + MediaEndpoints.TONE + "?ms=1000");
        // Looping is set before the first start.
        manager.setMixLooper(5.0, true);
        manager.startMixPlayer(5.0);
        // 2500 ms is more than twice the tone's 1000 ms length.
        PlayerTestSupport.idle(2500);
        assertFalse(events.toString(), events.contains("5.0 complete"));
        assertTrue(manager.isMixPlaying(5.0));
    }

    /** Two sounds of different lengths: the mix completes once, when the longer one ends. */
    @Test
    public void mixCompletesOnceAfterItsLongerSound() throws IOException {
        prepare(1.0, baseUrl + MediaEndpoints.TONE + "?ms=3000");
        prepare(2.0, baseUrl + MediaEndpoints.TONE + "?ms=1000&hz=220");
        manager.startMixPlayer(1.0);
        manager.startMixPlayer(2.0);
        PlayerTestSupport.idle(1500);
        // contains matches whole strings, so "complete" here means only the mix event. At 1500 ms
        // the 1000 ms sound has ended, but the 3000 ms sound still holds the mix open.
        assertTrue(events.toString(), events.contains("2.0 complete") && !events.contains("complete"));
        PlayerTestSupport.idle(2000);
        assertTrue(events.toString(), events.contains("1.0 complete"));
        // At 3500 ms both sounds have ended, and the mix completion was reported exactly once.
        assertEquals(events.toString(), 1, Collections.frequency(events, "complete"));
    }

    /** Each stretch a sound plays goes to the play-statistics uploaders as a play record. */
    @Test
    public void playedStretchGoesToTheUploaders() throws IOException {
        final List<Object[]> uploads = new ArrayList<>();
        // Added after setUp's release, so this is the only factory; each uploader records its type
        // and data when upload runs.
        PlayStatisticsUploaderManager.getInstance().addUploaderFactory(new IPlayStatisticsUploaderFactory() {
            @Override
            public IXmPlayStatisticUploader newUploader(final int uploaderType, final Object data) {
                return new IXmPlayStatisticUploader() {
                    @Override public void setUploaderType(int type) { }
                    @Override public void setEventListener(IUploaderEventListener listener) { }
                    @Override public void upload() { uploads.add(new Object[]{uploaderType, data}); }
                };
            }

            @Override
            public void setHandlerThread(HandlerThread handlerThread) { }
        });
        prepare(4.0, baseUrl + MediaEndpoints.TONE + "?ms=5000");
        manager.startMixPlayer(4.0);
        PlayerTestSupport.idle(2500);
        // Nothing is uploaded while the sound keeps playing.
        assertTrue(uploads.isEmpty());
        manager.pauseMixPlayer(4.0);
        // Pausing closes the played stretch and uploads exactly one record.
        assertEquals(1, uploads.size());
        assertEquals(XmStatisticsManager.UPLOADER_TYPE_MIX, uploads.get(0)[0]);
        XmPlayRecord record = (XmPlayRecord) uploads.get(0)[1];
        // 2500 ms of idled play is recorded as 2 seconds.
        assertEquals(2, record.getBreakSecond());
        assertTrue(record.getEndTime() >= record.getStartTime() && record.getStartTime() > 0);
    }
}
