/*
 * Handles the Flutter "init" call. It disposes every player held in the shared PlayerRegistry,
 * removes all of their entries, and then replies with a null success.
 */
package com.ximalaya.android.sleeping.flutter.channels.handlers;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.android.sleeping.flutter.channels.player.ChannelPlayer;
import com.ximalaya.android.sleeping.flutter.channels.player.PlayerRegistry;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles initialization calls.
 */
public final class InitHandler implements ChannelHandler {
    @Override public List<String> methodNames() {
        AppMethodBeat.i(1264);
        List<String> singletonList = Collections.singletonList("init");
        AppMethodBeat.o(1264);
        return singletonList;
    }

    @Override public void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1265);
        PlayerRegistry registry = PlayerRegistry.Holder.getInstance();
        registrar.context();
        // Entries are deleted through the iterator, which is the supported way to remove entries
        // from a map while walking its entry set.
        Iterator<Map.Entry<Long, ChannelPlayer>> iterator = registry.players.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, ChannelPlayer> next = iterator.next();
            ChannelPlayer value = next.getValue();
            // A null player is skipped, but its entry is still removed, so the map is always empty
            // after the loop.
            if (value != null) {
                value.dispose();
            }
            iterator.remove();
        }
        // With an empty registry the loop does nothing, and the call still succeeds.
        result.success(null);
        AppMethodBeat.o(1265);
    }

    @Override
    public void attach(PluginRegistry.Registrar registrar) {}
}
