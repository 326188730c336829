/*
 * Streams local broadcasts with the action hybrid_global_msg to the Flutter event stream
 * HybridBroadcast. A receiver is registered with LocalBroadcastManager when Dart starts listening.
 * It is unregistered when the listener cancels or the Flutter view is destroyed, and the receiver
 * field is the state those three callbacks share.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

//接受android发送过来的事件

public final class HybridBroadcastChannel extends
        XMEventChannel implements PluginRegistry.ViewDestroyListener {
    private PluginRegistry.Registrar registrar;
    /**
     * Null until the first onListen and again after onCancel; the same instance must be passed to
     * unregisterReceiver.
     */
    private HybridBroadcastReceiver receiver;

    public HybridBroadcastChannel(PluginRegistry.Registrar registrar) {
        super(registrar, "HybridBroadcast");
        AppMethodBeat.i(1796);
        this.registrar = registrar;
        // Registering here lets onViewDestroy drop the receiver when the host view goes away.
        registrar.addViewDestroyListener(this);
        AppMethodBeat.o(1796);
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        AppMethodBeat.i(1797);
        super.onListen(arguments, events);
        IntentFilter filter = new IntentFilter();
        filter.addAction("hybrid_global_msg");
        // Created only once and handed this channel; an existing receiver is reused on later
        // calls.
        if (receiver == null) {
            receiver = new HybridBroadcastReceiver(this);
        }
        LocalBroadcastManager.getInstance(registrar.context()).registerReceiver(receiver, filter);
        AppMethodBeat.o(1797);
    }

    @Override
    public final void onCancel(Object arguments) {
        AppMethodBeat.i(1798);
        LocalBroadcastManager.getInstance(registrar.context()).unregisterReceiver(receiver);
        receiver = null;
        super.onCancel(arguments);
        AppMethodBeat.o(1798);
    }

    @Override
    public final boolean onViewDestroy(FlutterNativeView flutterNativeView) {
        AppMethodBeat.i(1799);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(registrar.context()).unregisterReceiver(receiver);
        }
        AppMethodBeat.o(1799);
        // False reports to the registry that the native view was not retained.
        return false;
    }
}
