/*
 * Connects Flutter's "XMSVGAPlayer" platform views to SvgPlatformView. The constructor registers a
 * factory, and Flutter calls create each time it builds such a view.
 */
package com.ximalaya.android.sleeping.flutter.channels.svg;

import android.content.Context;

import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Dispatcher that MainActivity registers on "XMSVGAPlayer": registers the "XMSVGAPlayer" view
 * type, whose views (SvgPlatformView) each answer on "XMSVGAPlayer/&lt;id&gt;". The plugin channel
 * itself has no methods.
 */
public final class SvgPlugin extends MethodChannelDispatcher {

    public SvgPlugin(final PluginRegistry.Registrar registrar) {
        super(registrar);
        // Creation arguments are decoded with StandardMessageCodec, but create ignores them.
        registrar.platformViewRegistry().registerViewFactory("XMSVGAPlayer", new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                // Each view gets the registrar's messenger and its own viewId, so views of the
                // same type answer on separate channels.
                return new SvgPlatformView(context, registrar.messenger(), viewId, registrar);
            }
        });
    }

    @Override
    public String channelName() {
        return "XMSVGAPlayer";
    }

    @Override
    public void registerChannels() {
    }
}
