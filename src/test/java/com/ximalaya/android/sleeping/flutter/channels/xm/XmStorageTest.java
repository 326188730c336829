/*
 * Drives the "xm" method channel's storage handlers from the Dart side and checks that the values
 * land in the "flutter_storage" shared preferences. A dispatcher that registers only three plugins
 * is attached through ChannelRegistrar. The test then calls setStorage, getStorage and
 * removeStorage in that order, so each step reads the state the step before it left.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;
import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.EventLibraryPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.StoragePlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.WechatDebugPlugin;

import io.flutter.plugin.common.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XmStorageTest {

    /** The "xm" handlers that build without the parts XmPluginChannel's other handlers wait for. */
    static final class XmHandlers extends MethodChannelDispatcher {
        XmHandlers(PluginRegistry.Registrar registrar) {
            super(registrar);
        }

        @Override
        public String channelName() {
            return "xm";
        }

        @Override
        public void registerChannels() {
            // Only these three plugins answer on "xm" in this test, which is why getStorageKeys at
            // the end finds no handler.
            register(new EventLibraryPlugin());
            register(new StoragePlugin());
            register(new WechatDebugPlugin());
        }
    }

    @Test
    public void storageKeepsStringsInFlutterStorage() {
        DartSide dart = new DartSide();
        ChannelRegistrar channels = new ChannelRegistrar();
        // The registrar comes from the Dart side's plugin registry under "xm" and is stored before
        // XmHandlers is built with it, so ChannelRegistrar and the dispatcher hold the same
        // registrar.
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new XmHandlers(channels.registrar));

        Map<String, Object> entry = new HashMap<>();
        entry.put("key", "lastMix");
        entry.put("data", "{\"rain\":0.5}");
        // setStorage takes a map with "key" and "data" and replies null. The JSON text is stored
        // as a plain string, which is why getStorage and the preferences return it unchanged.
        assertEquals(null, dart.call("xm", "setStorage", entry));
        assertEquals("{\"rain\":0.5}", dart.call("xm", "getStorage", "lastMix"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("flutter_storage", Context.MODE_PRIVATE);
        assertEquals("{\"rain\":0.5}", prefs.getString("lastMix", null));

        // After removal the key is gone from the preferences, but getStorage answers an empty
        // string for it, not null.
        assertEquals(null, dart.call("xm", "removeStorage", "lastMix"));
        assertFalse(prefs.contains("lastMix"));
        assertEquals("", dart.call("xm", "getStorage", "lastMix"));
        // No registered plugin handles getStorageKeys, so the call comes back as the
        // not-implemented marker.
        assertSame(DartSide.NOT_IMPLEMENTED, dart.call("xm", "getStorageKeys", null));
    }
}
