/*
 * Robolectric tests for the lock screen, each building LockScreenActivity its own way. The first
 * runs the real start path: it clears the player and lock-screen singletons, points the app at a
 * local BackendServer and calls OpenPlatform.initialize. It then plays a served tone on loop,
 * broadcasts screen-off and screen-on, and expects the activity to be started with a pause icon
 * and the track title, writing a PNG of its window. The playingSteadily helper drives the main
 * looper until playback has settled. The other two tests build the activity directly, to check its
 * clock and controls and its SlideView.
 */
package com.ximalaya.ting.android.openplatform.player.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.android.sleeping.StartCommand;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.player.LockScreenPlayerManager;
import com.ximalaya.ting.android.openplatform.view.SlideView;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;
import backend.ImageEndpoints;
import backend.MediaEndpoints;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenActivityTest {

    /** The app's start (OpenPlatform.initialize: the player and the lock-screen manager on it); a served sound plays, the screen goes off, then on. */
    @Test
    public void theLockScreenOpensWhenTheScreenGoesOffWhileASoundPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: no manager left by another test's application
        ReflectionHelpers.setStaticField(LockScreenPlayerManager.class, "instance", null);
        // Cleared together with the lock-screen manager, so that OpenPlatform.initialize and
        // getInstance below build their objects against this test's application; the finally block
        // clears it again for the next test.
        ReflectionHelpers.setStaticField(XmPlayerManager.class, "sInstance", null);
        // The app is pointed at the server before initialize runs, so whatever the start reaches
        // over the network goes to the local server.
        StartCommand.pointAppAt(BackendServer.start());
        OpenPlatform.initialize(app);
        XmPlayerManager player = XmPlayerManager.getInstance(app);
        // Robolectric's Settings shadow reports the draw-over-other-apps permission as granted for
        // the rest of this test.
        ShadowSettings.setCanDrawOverlays(true);
        String base = BackendServer.start().baseUrl();
        Track track = new Track();
        track.setDataId(31);
        track.setTrackTitle("Rain on the roof");
        // The cover and the download URL both lead to BackendServer endpoints, so the activity can
        // load a real cover and the player a real stream; the query carries the parameters those
        // endpoints read.
        track.setCoverUrlLarge(base + ImageEndpoints.IMAGE + "cover.png?w=64&h=64&color=ff335577");
        track.setDownloadUrl(base + MediaEndpoints.TONE + "?ms=60000");
        try {
            // a sleep sound on repeat: the host's audio device runs through a file far faster than real time
            player.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);
            player.playList(Collections.singletonList(track), 0);
            // playing, and still playing once the player's thread has settled with the clock standing still
            for (int i = 0; i < 400 && !playingSteadily(player); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            }
            // Asserted after the loop, because the loop also ends when its 400 passes run out.
            assertTrue(player.isPlaying());

            // Idling the main looper delivers the broadcast to the receivers registered during
            // initialize; the static isScreenOff flag shows it arrived.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(LockScreenPlayerManager.isScreenOff);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records each startActivity call; null here would mean the screen-on
            // broadcast started no activity.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

            // The activity is built from the recorded intent so it gets the same extras, and setup
            // runs it through create, start and resume; the loop that follows waits again for the
            // player to settle.
            LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
            for (int i = 0; i < 400 && !playingSteadily(player); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            }
            ImageView playOrPause = activity.findViewById(R.id.host_lock_screen_play_or_pause);
            // The pause icon stands for a sound that is playing, so this ties the button to the
            // player's state.
            assertEquals(R.drawable.host_ic_lock_screen_pause, shadowOf(playOrPause.getDrawable()).getCreatedFromResId());
            assertEquals("Rain on the roof", ((TextView) activity.findViewById(R.id.host_lock_screen_track_title)).getText().toString());
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size after setup laid it out; native graphics mode
            // makes draw render real pixels into it.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The PNG goes to the directory in the "shots" system property, or to the temp
            // directory when that is not set.
            File file = new File(System.getProperty("shots", System.getProperty("java.io.tmpdir")), "lock-screen.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Runs even when an assertion fails: the player service is destroyed if it was
            // started, and the manager singleton is cleared so later tests do not find a player
            // still running.
            XmPlayerService service = XmPlayerService.getPlayerSrvice();
            if (service != null) {
                service.onDestroy();
            }
            ReflectionHelpers.setStaticField(XmPlayerManager.class, "sInstance", null);
        }
    }

    /**
     * Sleeps 300 ms of real time while playing, which gives the player thread time to stop if it
     * is going to, and only 5 ms otherwise. It then drains the main looper and reads the state
     * again, so true means the player was playing both before and after the wait.
     */
    private static boolean playingSteadily(XmPlayerManager player) throws InterruptedException {
        Thread.sleep(player.isPlaying() ? 300 : 5);
        shadowOf(Looper.getMainLooper()).idle();
        return player.isPlaying();
    }

    @Test
    public void theLockScreenOpensWithItsClockAndPlayControls() throws Exception {
        // OpenPlatform.initialize keeps the application
        Field field = OpenPlatform.class.getDeclaredField("application");
        // The static field is set directly so the activity finds an application without initialize
        // starting the player or any network calls.
        field.setAccessible(true);
        field.set(null, RuntimeEnvironment.getApplication());
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        TextView time = activity.findViewById(R.id.host_lock_screen_time);
        assertNotNull(time);
        // The clock must read as two digits, a colon and two digits, for example "07:45".
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.host_lock_screen_play_or_pause).getVisibility());
        assertNotNull(activity.findViewById(R.id.host_lock_screen_play_next));
    }

    /** The lock screen's slide frame builds its content container as the layout type set on it. */
    @Test
    public void slideViewContentTakesTheLayoutTypeSetAfterConstruction() {
        // The activity is only built, not set up: it serves as the Context for the SlideView.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).get();
        SlideView slideView = new SlideView(activity, R.color.framework_transparent);
        // The layout type is set after the constructor; the assertions expect type 2 to give a
        // LinearLayout content view and two children in the frame.
        slideView.setContentViewLayoutType(2);

        assertTrue(slideView.getContentView() instanceof LinearLayout);
        assertEquals(2, slideView.getChildCount());
    }
}
