/*
 * Registers SvgPlugin and creates an "XMSVGAPlayer" platform view with id 3. It then drives that
 * view over "XMSVGAPlayer/3", its own channel named from the view type and id. setUrl without a
 * url must fail with -1. An asset url must be mapped into the Flutter asset folder, with no
 * drawable for an asset that is absent.
 */
package com.ximalaya.android.sleeping.flutter.channels.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;
import com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer.SvgViewImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import io.flutter.plugin.platform.PlatformView;

/** The "XMSVGAPlayer" view type that SvgPlugin registers, driven over each view's own channel. */
@RunWith(RobolectricTestRunner.class)
public class SvgPluginTest {

    @Test
    public void eachViewAnswersSetUrlOnItsOwnChannel() {
        DartSide dart = new DartSide();
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new SvgPlugin(channels.registrar));
        // Id 3 is what the channel name below ends in; no creation params are passed.
        PlatformView view = dart.view.getPluginRegistry().getPlatformViewRegistry().createView("XMSVGAPlayer", 3, null);
        View svg = view.getView();
        assertTrue(svg instanceof SvgViewImpl);
        // no url: error -1 and nothing loaded
        assertEquals("error:-1:no url", dart.call("XMSVGAPlayer/3", "setUrl", Collections.emptyMap()));
        // an asset url is mapped to the bundled asset key; a missing file still answers success
        assertNull(dart.call("XMSVGAPlayer/3", "setUrl", Collections.singletonMap("url", "assets/anim/none.svga")));
        // The Dart-side asset path gets the "flutter_assets/" prefix in front of it.
        assertEquals("flutter_assets/assets/anim/none.svga", ((SvgViewImpl) svg).assetName);
        // The call answered success, yet nothing was drawn because the asset is absent.
        assertNull(((SvgViewImpl) svg).getDrawable());
    }
}
