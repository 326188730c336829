/*
 * Registers four dispatchers that define no methods. It checks that each is bound to its own
 * channel (Channel, XmSettings, XmShare and ImagePicker) and answers a call, here open, as not
 * implemented.
 */
package com.ximalaya.android.sleeping.flutter.channels;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.common.ChannelPlugin;
import com.ximalaya.android.sleeping.flutter.channels.imagepicker.ImagePickerPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.XmSettingsPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.XmSharePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDispatchersTest {

    /** The dispatchers the app names without methods take their own channels and answer not implemented. */
    @Test
    public void methodlessDispatchersTakeTheirChannels() {
        DartSide dart = new DartSide();
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        // All four share one registrar from the same view, so their channels live on one
        // messenger.
        channels.register(new ChannelPlugin(channels.registrar));
        channels.register(new XmSettingsPlugin(channels.registrar));
        channels.register(new XmSharePlugin(channels.registrar));
        channels.register(new ImagePickerPlugin(channels.registrar));

        for (String name : new String[]{"Channel", "XmSettings", "XmShare", "ImagePicker"}) {
            assertTrue(name, dart.messenger.channelNames().contains(name));
            // open is an arbitrary method name; with no handlers registered, it is answered as not
            // implemented.
            assertSame(name, DartSide.NOT_IMPLEMENTED, dart.call(name, "open", null));
        }
    }
}
