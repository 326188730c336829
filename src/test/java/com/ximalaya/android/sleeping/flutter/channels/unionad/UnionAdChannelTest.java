/*
 * Registers UnionAdChannel and subscribes to its event channel before calling it, so the end of a
 * reward video load is recorded in dart.events. The method call answers null at once. The load's
 * outcome arrives afterwards as a single event naming onFail and the code id 945.
 */
package com.ximalaya.android.sleeping.flutter.channels.unionad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionAdChannelTest {

    /** The Kotlin ad channel, registered as MainActivity registers it, answers Dart and reports the load's end. */
    @Test
    public void rewardVideoLoadIsAnsweredAtOnceAndItsEndComesAsAnEvent() {
        DartSide dart = new DartSide();
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new UnionAdChannel(channels.registrar));
        // Listening first gives the load's end event a receiver; the call's own reply carries
        // nothing about the outcome.
        dart.call("flutter_unionad/adevent", "listen", null);

        Map<String, Object> params = new HashMap<>();
        params.put("androidCodeId", "945");
        params.put("rewardAmount", 3);
        assertNull(dart.call("flutter_unionad", "loadRewardVideoAd", params));
        // Exactly one event is expected: the failure, with nothing before it.
        assertEquals(1, dart.events.size());
        String event = dart.events.get(0);
        // On failure the event text is shown, so the recorded form can be seen.
        assertTrue(event, event.startsWith("flutter_unionad/adevent:") && event.contains("onAdMethod=onFail")
                && event.contains("945"));

        // The SDK version query answers with this fixed string.
        assertEquals("stand-in", dart.call("flutter_unionad", "getSDKVersion", null));
    }
}
