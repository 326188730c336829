/*
 * Handles the Flutter "dispose" call. It removes the player registered under the given id from the
 * shared PlayerRegistry, disposes that player, and replies with a null success.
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
import java.util.List;

/**
 * Handles dispose calls.
 */
public final class DisposeHandler implements ChannelHandler {
    @Override public List<String> methodNames() {
        AppMethodBeat.i(768);
        List<String> singletonList = Collections.singletonList("dispose");
        AppMethodBeat.o(768);
        return singletonList;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(769);
        // The argument must be a boxed Integer. A null argument or one of another type makes this
        // cast throw before any reply is sent.
        int playerId = (int) call.arguments;
        // The id is widened to long because the registry keys are Long. An unknown or already
        // disposed id yields null, and that call still gets a success reply.
        ChannelPlayer channelPlayer = PlayerRegistry.Holder.getInstance().players.remove((long) playerId);
        if (channelPlayer != null) {
            channelPlayer.dispose();
        }
        result.success(null);
        AppMethodBeat.o(769);
    }

    @Override
    public void attach(PluginRegistry.Registrar registrar) {}
}
