/*
 * Robolectric tests of the video player view and its inner video view, played from a local HTTP
 * server. The shadowed media player reports an 8000 ms clip. setUp publishes a 4096-byte file,
 * sets the shadow's media info provider and builds a resumed activity to host the views. Each test
 * starts playback and idles the main looper so prepare, start and seek callbacks run. The recorder
 * listener appends to a shared list, so tests compare the exact callback order and arguments.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ximalaya.ting.android.xmplaysdk.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.VideoEndpoints;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerTest {
    /**
     * JUnit builds a new test instance per method, so this list starts empty in every test and
     * holds one string per callback, in call order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only start and pause put their arguments into the string, which is where expected entries
     * such as "pause 1000/8000" come from; rendering and blocking callbacks record nothing.
     */
    private final IVideoPlayStatusListener recorder = new IVideoPlayStatusListener() {
        @Override public void onStart(String url) { events.add("start " + url); }
        @Override public void onPause(String url, long current, long total) { events.add("pause " + current + "/" + total); }
        @Override public void onStop(String url, long current, long total) { events.add("stop"); }
        @Override public void onComplete(String url, long total) { events.add("complete"); }
        @Override public void onError(String url, long current, long total) { events.add("error"); }
        @Override public void onProgress(String url, long current, long total) { events.add("progress"); }
        @Override public void onRenderingStart(String url, long now) { }
        @Override public void onBlockingStart(String url) { }
        @Override public void onBlockingEnd(String url) { }
    };
    private String url;
    private Activity activity;

    @Before
    public void setUp() {
        BackendServer server = BackendServer.start();
        VideoEndpoints.register(server);
        // The bytes are all zero and do not matter for duration, which comes from the shadow's
        // provider set below.
        url = server.baseUrl() + VideoEndpoints.publish("show.mp4", new byte[4096]);
        // MediaInfo(8000, 0) gives an 8000 ms duration and no preparation delay, and the lambda
        // ignores its data source, so every source gets it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // setup() drives the activity to resumed, so views set as its content get attached and
        // laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main-looper tasks that are due without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsWithItsControllerPausesByButtonAndSeeks() throws Throwable {
        VideoPlayer player = new VideoPlayer(activity);
        activity.setContentView(player);
        player.setVideoSource(new VideoSource("show", url));
        // The idle that follows runs the prepare completion, after which isPlaying and the 8000 ms
        // duration are visible.
        player.start();
        idle();

        assertTrue(player.isPlaying());
        assertEquals(8000, player.getDuration());
        View play = player.findViewById(R.id.video_iv_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(player.findViewById(R.id.seek_bar).isEnabled());

        // The shadow moves the current position to the seek target at once, so 3000 reads back
        // with no time passing.
        player.seekTo(3000);
        idle();
        assertEquals(3000, player.getCurrentPosition());
        // what the user sees: the video view with its controller over the (black, frameless) video surface; -Dshots names the folder
        Bitmap layer = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        // The controller is drawn onto a transparent layer first and then over black, so the saved
        // image is black wherever the video surface draws nothing.
        player.draw(new Canvas(layer));
        Bitmap shot = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(android.graphics.Color.BLACK);
        canvas.drawBitmap(layer, 0, 0, null);
        // Without a shots property the image goes to the JVM temp directory; each run overwrites
        // the same file name.
        File file = new File(System.getProperty("shots", System.getProperty("java.io.tmpdir")), "video-player.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Clicking the play icon while playing pauses playback, and the player records that the
        // user caused the pause.
        play.performClick();
        idle();
        assertFalse(player.isPlaying());
        assertTrue(player.isPauseByUser());
    }

    @Test
    public void aVideoWithoutDurationPlaysWithoutCrashing() throws Throwable {
        // Duration 0 replaces the 8000 from setUp for this test only, since setUp sets the
        // provider again before each test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(0, 0));
        VideoPlayer player = new VideoPlayer(activity);
        activity.setContentView(player);
        player.setVideoSource(new VideoSource("show", url));
        player.start();
        idle();

        // the progress tick ran on a zero duration and the clip ended without a crash
        assertFalse(player.isPlaying());
    }

    /**
     * Drives the inner view directly. The list equality also proves no progress event ran between
     * start and pause, since idle() never advanced the clock.
     */
    @Test
    public void videoViewTellsItsPlayStatusListeners() {
        VideoView view = new VideoView(activity);
        activity.setContentView(view);
        view.addPlayStatusListener(recorder);
        view.setVideoURI(android.net.Uri.parse(url));
        view.start();
        idle();
        view.seekTo(1000);
        idle();
        view.pause();

        assertEquals(List.of("start " + url, "pause 1000/8000"), events);
        // Once the listener is removed, a second start must record nothing, so the count stays at
        // the two earlier events.
        view.removePlayStatusListener(recorder);
        view.start();
        assertEquals(2, events.size());
    }

    /**
     * Plays the whole clip with no listener, then attaches one after it ends. Three more seconds
     * must yield no events, so no progress tick is left running once playback stopped.
     */
    @Test
    public void progressTicksEndWithTheClipWhenNoListenerIsRegistered() {
        VideoView view = new VideoView(activity);
        activity.setContentView(view);
        view.setVideoURI(android.net.Uri.parse(url));
        view.start();
        idle();
        // Nine seconds passes the 8000 ms duration, so the shadow reaches completion.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
        assertFalse(view.isPlaying());

        view.addPlayStatusListener(recorder);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(List.of(), events);
    }
}
