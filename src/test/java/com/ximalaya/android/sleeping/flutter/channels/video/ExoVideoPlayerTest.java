/*
 * Drives ExoVideoPlayer directly, the way the video plugin would. It makes a texture under the
 * "video" registrar and an XMEventChannel named "videoEvents/1" that has a listener. A Replies
 * object collects the method results in order. A tone from BackendServer must reach bufferingEnd,
 * and reinitialising to a missing file must send an error event. A custom DartListener keeps those
 * error events apart from dart.events, and await pumps the main looper so posted player callbacks
 * run.
 */
package com.ximalaya.android.sleeping.flutter.channels.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;

import io.flutter.plugin.common.DartListener;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MediaEndpoints;

/** A video texture as a Dart video widget drives it: its events reach the event channel. */
@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerTest {

    /**
     * Records every reply in the order it arrives: the success value, "error:" plus the code, or
     * "notImplemented". Index 0 is the constructor's reply, 1 comes from setDataSource and 2 from
     * reinitialize.
     */
    private static final class Replies implements MethodChannel.Result {
        final List<Object> got = new ArrayList<>();

        @Override
        public void success(Object result) {
            got.add(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            got.add("error:" + code);
        }

        @Override
        public void notImplemented() {
            got.add("notImplemented");
        }
    }

    /**
     * Polls for up to 10 s of wall time, idling the main looper 20 ms per turn so posted callbacks
     * run. It returns the condition's last value, so a timeout shows up as a failed assertion
     * rather than an exception.
     */
    private static boolean await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    @Test
    public void aServedFileGetsReadyAndAMissingOneSendsAnErrorEvent() {
        BackendServer server = BackendServer.start();
        MediaEndpoints.register(server);
        final DartSide dart = new DartSide();
        final List<String> errors = new ArrayList<>();
        // Normal events go on to DartSide's own handler and so land in dart.events, while error
        // events are kept as "channel:code" strings.
        dart.messenger.setDartListener(new DartListener() {
            @Override
            public void onEvent(String channel, Object event) {
                dart.onEvent(channel, event);
            }

            @Override
            public void onEventError(String channel, String errorCode, String errorMessage, Object errorDetails) {
                errors.add(channel + ":" + errorCode);
            }
        });
        PluginRegistry.Registrar registrar = dart.view.getPluginRegistry().registrarFor("video");
        XMEventChannel events = new XMEventChannel(registrar, "videoEvents/1");
        // The subscription exists before the player is built, so events from its start have a
        // receiver.
        dart.call("videoEvents/1", "listen", null);
        TextureRegistry.SurfaceTextureEntry texture = registrar.textures().createSurfaceTexture();
        Replies replies = new Replies();
        ExoVideoPlayer player = new ExoVideoPlayer(registrar.context(), events, texture, replies);
        // The constructor answers synchronously with a map holding the texture's id.
        assertEquals(texture.id(), ((Map<?, ?>) replies.got.get(0)).get("textureId"));
        player.setDataSource(server.baseUrl() + MediaEndpoints.TONE + "?ms=2000", replies);
        // setDataSource answers null at once; readiness shows up only later as an event.
        assertEquals(null, replies.got.get(1));
        assertTrue(dart.events.toString(), await(() -> dart.events.contains("videoEvents/1:{event=bufferingEnd}")));
        // The server saw a request for the tone, so the buffering end came from the served file.
        assertFalse(server.received(MediaEndpoints.TONE).isEmpty());
        assertTrue(errors.isEmpty());

        player.reinitialize("file:///nonexistent/none.mp4", replies);
        // reinitialize adds its reply at once; the missing file's failure is reported later
        // through the error path.
        assertEquals(3, replies.got.size());
        assertTrue(await(() -> errors.contains("videoEvents/1:VideoError")));
        // Releases the player at the end of the test.
        player.dispose();
    }
}
