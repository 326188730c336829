/*
 * Checks the core channel plumbing with a made-up handler. A MethodChannelDispatcher registered
 * through ChannelRegistrar answers Dart calls by routing each method to the handler that lists it.
 * An XMEventChannel forwards events only between a Dart listen and cancel, and ends the channel on
 * end of stream. The handler replies immediately, twice, or from a worker thread to exercise each
 * reply path.
 */
package com.ximalaya.android.sleeping.flutter.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.android.sleeping.flutter.DartSide;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelCoreTest {

    /** Replies as the method name says: at once, twice, or from a worker thread. */
    static final class Replier implements ChannelHandler {
        /**
         * Set by attach; methodNames returns nothing while it is still null.
         */
        PluginRegistry.Registrar attached;

        @Override
        public void attach(PluginRegistry.Registrar registrar) {
            attached = registrar;
        }

        @Override
        public List<String> methodNames() {
            // attach comes first, so a handler may use the registrar here
            return attached == null ? Arrays.<String>asList() : Arrays.asList("echo", "twice", "later");
        }

        @Override
        public void handle(PluginRegistry.Registrar registrar, MethodCall call, final MethodChannel.Result result) {
            if (call.method.equals("echo")) {
                result.success(call.arguments);
            } else if (call.method.equals("twice")) {
                // Replies twice on purpose, success then error, to check that only the first one
                // is delivered.
                result.success("first");
                result.error("late", "second reply", null);
            } else {
                // The reply is made on a thread named worker, and join keeps handle from returning
                // until that reply has been made.
                Thread worker = new Thread(() -> result.success("from " + Thread.currentThread().getName()), "worker");
                worker.start();
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Binds the Replier under the channel name test when registerChannels is called.
     */
    static final class TestDispatcher extends MethodChannelDispatcher {
        TestDispatcher(PluginRegistry.Registrar registrar) {
            super(registrar);
        }

        @Override
        public String channelName() {
            return "test";
        }

        @Override
        public void registerChannels() {
            register(new Replier());
        }
    }

    @Test
    public void registrarPutsDispatcherOnItsChannelAndRepliesOnce() {
        DartSide dart = new DartSide();
        ChannelRegistrar channels = new ChannelRegistrar();
        // The registrar field is filled before register, and the dispatcher is built on that same
        // registrar.
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new TestDispatcher(channels.registrar));

        assertEquals(3.5, dart.call("test", "echo", 3.5));
        // missing is not among the Replier's method names, so the call is answered as not
        // implemented.
        assertSame(DartSide.NOT_IMPLEMENTED, dart.call("test", "missing", null));
        // only the first reply reaches Dart (the stand-in, as Flutter, refuses a second one)
        assertEquals("first", dart.call("test", "twice", null));
        // a reply made off the main thread is handed to the main thread
        assertEquals("from worker", dart.call("test", "later", null));
    }

    @Test
    public void eventChannelSendsOnlyWhileDartListens() throws Exception {
        DartSide dart = new DartSide();
        final XMEventChannel events = new XMEventChannel(dart.view.getPluginRegistry().registrarFor("xm"), "Ev");

        // Sent before Dart listens, so it must not appear in the events.
        events.success("before listen");
        assertEquals(null, dart.call("Ev", "listen", null));
        events.success(1);
        // An event from another thread; idling the main looper afterwards delivers it, giving
        // Ev:2.
        Thread worker = new Thread(() -> events.success(2));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, dart.call("Ev", "cancel", null));
        // Dropped because the listener was cancelled, and the following listen does not replay it.
        events.success("after cancel");
        assertEquals(null, dart.call("Ev", "listen", null));
        events.endOfStream();
        // Dropped because the stream has ended, leaving exactly 1, 2 and the end marker.
        events.success("after end");

        assertEquals(Arrays.asList("Ev:1", "Ev:2", "Ev:<end>"), dart.events);
        // the channel is unbound after the end of the stream
        assertTrue(!dart.messenger.channelNames().contains("Ev"));
    }
}
