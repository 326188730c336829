/*
 * Tests MediaPlayerHolder's static shared player. playAt plays a URL muted from a given position,
 * and completion clears both player and currentUrl. A second playAt ends the earlier player before
 * the new URL plays. ShadowMediaPlayer needs media info registered for each data source before
 * playback, and tearDown's stopAndRelease keeps a player from surviving into the next test.
 */
package com.ximalaya.ting.android.openplatform.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.ximalaya.ting.android.player.SMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerHolderTest {

    @After
    public void tearDown() {
        MediaPlayerHolder.stopAndRelease();
    }

    /**
     * Reads SMediaPlayer's private mediaPlayer field from the currently held player, so it must
     * run while MediaPlayerHolder.player is set.
     */
    private static ShadowMediaPlayer shadowOfHeld() throws Exception {
        Field f = SMediaPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return shadowOf((MediaPlayer) f.get(MediaPlayerHolder.player));
    }

    /** The drop-track sound starts muted at its position, and completion clears the shared player. */
    @Test
    public void playAtStartsMutedAtPositionThenClearsOnCompletion() throws Exception {
        String url = "/data/drop.mp3";
        // MediaInfo(5000, 0) gives the sound a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<String> events = new ArrayList<>();
        // The listeners follow URL and start position 1200 ms; the completion one records the
        // holder's player at the moment it runs, and the error one returns false.
        MediaPlayerHolder.playAt(url, 1200,
                (XMediaplayerImpl mp) -> events.add("prepared"),
                (XMediaplayerImpl mp) -> events.add("completed:" + MediaPlayerHolder.player),
                (XMediaplayerImpl mp, int w, int e, String m) -> { events.add("error"); return false; },
                null);
        // Kept before idling, because completion later sets the holder's field to null.
        SMediaPlayer held = MediaPlayerHolder.player;
        ShadowMediaPlayer shadow = shadowOfHeld();
        // Idling lets preparation finish so playback starts at 1200 ms.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(url, MediaPlayerHolder.currentUrl);
        assertTrue(held.isPlaying());
        assertEquals(1200, held.getCurrentPosition());
        // A left volume of 0 shows the sound starts muted.
        assertEquals(0f, shadow.getLeftVolume(), 0f);

        // Let the playback run from 1200 ms to the end of the 5000 ms sound.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);

        // "completed:null" shows the holder's player is already cleared when the completion
        // listener runs.
        assertEquals("completed:null", events.get(events.size() - 1));
        assertNull(MediaPlayerHolder.currentUrl);
        assertNull(MediaPlayerHolder.player);
    }

    /** A second sound replaces the first: the held player is released before the new one plays. */
    @Test
    public void playAtReleasesThePreviousPlayer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/a.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/b.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Null listeners are passed and must be accepted.
        MediaPlayerHolder.playAt("/data/a.mp3", 0, null, null, null, null);
        // The first player's shadow is taken before the second call replaces the held player.
        ShadowMediaPlayer first = shadowOfHeld();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayerHolder.playAt("/data/b.mp3", 0, null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The END state shows release was called on the first player.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals("/data/b.mp3", MediaPlayerHolder.currentUrl);
    }
}
