/*
 * Handles the Flutter "onHide" call. It looks up the player registered under the given id, calls
 * its onHide, and replies with a null success.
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
 * Handles onHide calls.
 */
public final class OnHideHandler implements ChannelHandler {
    @Override public List<String> methodNames() {
        AppMethodBeat.i(1414);
        List<String> singletonList = Collections.singletonList("onHide");
        AppMethodBeat.o(1414);
        return singletonList;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(1415);
        // This needs a boxed Integer argument. A null argument or one of any other type makes the
        // cast throw, and no reply is sent.
        int playerId = (int) call.arguments;
        // get is used rather than remove, so the player stays registered. The long widening
        // matches the Long keys, and an unknown id just skips the call.
        ChannelPlayer channelPlayer = PlayerRegistry.Holder.getInstance().players.get((long) playerId);
        if (channelPlayer != null) {
            channelPlayer.onHide();
        }
        result.success(null);
        AppMethodBeat.o(1415);
    }

    @Override
    public void attach(PluginRegistry.Registrar registrar) {}
}
