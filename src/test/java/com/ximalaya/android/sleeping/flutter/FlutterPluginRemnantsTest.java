/*
 * Registers the generated plugins twice on one Flutter view. It then checks that each of the three
 * plugin channels answers getPlatformVersion with the Android release string and answers any other
 * method as not implemented.
 */
package com.ximalaya.android.sleeping.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Build;

import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginRemnantsTest {

    /** GeneratedPluginRegistrant puts the three plugin remnants on their channels, once. */
    @Test
    public void registrantPutsThePluginsOnTheirChannels() {
        DartSide dart = new DartSide();
        GeneratedPluginRegistrant.registerWith(dart.view.getPluginRegistry());
        // A second call (MainActivity recreated on the same engine) must not take the keys again.
        GeneratedPluginRegistrant.registerWith(dart.view.getPluginRegistry());

        for (String channel : new String[]{"svgaplayer_flutter", "flutter_bubble", "sqlite_viewer"}) {
            // Each assertion carries the channel as its message, so a failure names the plugin at
            // fault.
            assertEquals(channel, "Android " + Build.VERSION.RELEASE, dart.call(channel, "getPlatformVersion", null));
            assertSame(channel, DartSide.NOT_IMPLEMENTED, dart.call(channel, "getPlatformName", null));
        }
    }
}
