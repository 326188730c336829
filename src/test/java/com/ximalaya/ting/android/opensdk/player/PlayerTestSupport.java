/*
 * Shared helpers for the player tests: starting the backend with the media endpoints, fetching a
 * url's bytes, giving the MediaPlayer shadow the duration of a served WAV, advancing the main
 * looper's clock, and tearing down the player service and the XmPlayerManager singleton between
 * tests.
 */
package com.ximalaya.ting.android.opensdk.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import backend.BackendServer;
import backend.MediaEndpoints;

/** Shared set-up of the player tests: the media server and the MediaPlayer shadow's media info. */
final class PlayerTestSupport {

    static BackendServer server() {
        BackendServer server = BackendServer.start();
        MediaEndpoints.register(server);
        return server;
    }

    static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, so the loop ends on any count that is not
            // positive.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The MediaPlayer shadow learns the url's duration from the WAV file the server sends. */
    static String mediaInfoFromServer(String url) throws IOException {
        byte[] wav = fetch(url);
        // Bytes 28 to 31 of a canonical WAV header hold the byte rate in little-endian order; each
        // byte is masked so it is not sign-extended.
        int byteRate = (wav[28] & 0xff) | (wav[29] & 0xff) << 8 | (wav[30] & 0xff) << 16 | (wav[31] & 0xff) << 24;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / byteRate), 0));
        return url;
    }

    static void idle(long ms) {
        // idleFor moves the shadow clock forward and runs the messages that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Ends the in-process player service and forgets the manager, so each test starts fresh. */
    static void releasePlayer() throws Exception {
        XmPlayerService service = XmPlayerService.getPlayerSrvice();
        if (service != null) {
            // onDestroy is called directly because no framework stops the service in these tests.
            service.onDestroy();
        }
        Field instance = XmPlayerManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Reflection clears the private static singleton so that the next getInstance builds a new
        // manager.
        instance.set(null, null);
    }
}
