/*
 * Acts as the Dart end of a FlutterView for tests. It invokes methods on named channels through
 * the view's FlutterNativeView and turns each asynchronous reply into a plain return value.
 * Channel events and end-of-stream notices arrive as listener calls and are kept as strings.
 * Replies are collected by draining the Robolectric main looper, and optionally by polling for
 * replies made on other threads.
 */
package com.ximalaya.android.sleeping.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.flutter.plugin.common.DartListener;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test side of the Flutter stand-in: plays Dart over a FlutterView's messenger and keeps what comes back. */
public final class DartSide implements DartListener {
    /**
     * Tests match this with assertSame, so it is compared by reference rather than by text.
     */
    public static final Object NOT_IMPLEMENTED = "<notImplemented>";

    public final FlutterView view;
    public final FlutterNativeView messenger;
    /** "channel:event" for every event the app sends to Dart. */
    public final List<String> events = new ArrayList<>();

    public DartSide() {
        this(RuntimeEnvironment.getApplication());
    }

    /** A Flutter view on the given context (an activity gives the plugins' registrars that activity). */
    public DartSide(Context context) {
        messenger = new FlutterNativeView(context);
        view = new FlutterView(context, null, messenger);
        // Registering itself as listener routes events into the events list; a test that sets
        // another listener stops this recording.
        messenger.setDartListener(this);
    }

    /** Calls channel.method and returns the reply: the value, "error:code:message", or NOT_IMPLEMENTED. */
    public Object call(String channel, String method, Object arguments) {
        return call(channel, method, arguments, 0);
    }

    /** As call, but waits up to waitMillis for a reply that comes from another thread. */
    public Object call(String channel, String method, Object arguments, long waitMillis) {
        // A copy-on-write list, since a reply may be added by another thread while this thread
        // checks it.
        final List<Object> replies = new java.util.concurrent.CopyOnWriteArrayList<>();
        messenger.callFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("error:" + errorCode + ":" + errorMessage);
            }

            @Override
            public void notImplemented() {
                replies.add(NOT_IMPLEMENTED);
            }
        });
        // Runs whatever the handler posted to the main thread, so a reply handed over there
        // arrives before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls every 20 ms until a reply comes or the deadline passes; with waitMillis 0 the loop
        // body never runs.
        for (long end = System.currentTimeMillis() + waitMillis; replies.isEmpty() && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one reply is required: none means no answer in time, and two means the channel
        // replied twice.
        if (replies.size() != 1) {
            throw new AssertionError(channel + "." + method + " replied " + replies.size() + " times");
        }
        return replies.get(0);
    }

    @Override
    public void onEvent(String channel, Object event) {
        // The event is turned to text with its toString, so a map event shows as, for example,
        // DownloadEvent:{progress=100, ...}.
        events.add(channel + ":" + event);
    }

    @Override
    public void onEndOfStream(String channel) {
        events.add(channel + ":<end>");
    }
}
