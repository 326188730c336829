/*
 * Handles the Flutter "onShow" call. It finds the player registered under the given id, calls its
 * onShow, and always replies with a null success once the argument casts.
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
 * Handles onShow calls.
 */
public final class OnShowHandler implements ChannelHandler {
    @Override public List<String> methodNames() {
        AppMethodBeat.i(764);
        List<String> singletonList = Collections.singletonList("onShow");
        AppMethodBeat.o(764);
        return singletonList;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(765);
        // The argument must unbox as an Integer. A null argument or another type throws here,
        // before result is answered.
        int playerId = (int) call.arguments;
        // The player is read but left in the registry. The key is widened to long to match the
        // Long keys, and an unknown id only skips onShow.
        ChannelPlayer channelPlayer = PlayerRegistry.Holder.getInstance().players.get((long) playerId);
        if (channelPlayer != null) {
            channelPlayer.onShow();
        }
        result.success(null);
        AppMethodBeat.o(765);
    }

    @Override
    public void attach(PluginRegistry.Registrar registrar) {}
}
