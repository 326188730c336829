/*
 * Sets up the image-texture channel. Construction stores the asset URL prefix in the shared
 * PlayerRegistry before any handler runs, and registerChannels attaches the five handlers that
 * answer its calls.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;
import com.ximalaya.android.sleeping.flutter.channels.handlers.CreateImagePlugin;
import com.ximalaya.android.sleeping.flutter.channels.handlers.DisposeHandler;
import com.ximalaya.android.sleeping.flutter.channels.handlers.InitHandler;
import com.ximalaya.android.sleeping.flutter.channels.handlers.OnHideHandler;
import com.ximalaya.android.sleeping.flutter.channels.handlers.OnShowHandler;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Dispatcher that MainActivity registers on "ImagePlayer" ("Player" is AudioPlayerChannel's):
 * images and GIFs drawn onto Flutter textures, through the handlers init, create, dispose,
 * onShow and onHide.
 */
public final class PlayerPlugin extends MethodChannelDispatcher {

    public PlayerPlugin(PluginRegistry.Registrar registrar) {
        // super runs first, then the prefix is set on the shared registry. A second PlayerPlugin
        // would overwrite the same prefix.
        super(registrar);
        // Flutter's assets lie in the APK's assets under the registrar's asset key.
        PlayerRegistry.getInstance().assetsPath = "file:///android_asset/" + registrar.lookupKeyForAsset("");
    }

    @Override
    public String channelName() {
        return "ImagePlayer";
    }

    @Override
    public void registerChannels() {
        // Each handler is a new object, and registration order follows this list.
        register(new InitHandler());
        register(new CreateImagePlugin());
        register(new DisposeHandler());
        register(new OnShowHandler());
        register(new OnHideHandler());
    }
}
