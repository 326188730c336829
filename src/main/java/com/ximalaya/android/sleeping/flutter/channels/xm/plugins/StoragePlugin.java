/*
 * Gives Flutter a key-value string store backed by a SharedPreferencesUtil file named
 * flutter_storage. attach opens that store and must run before handle, because handle uses the
 * preferences field without a null check. handle supports getStorage, setStorage and
 * removeStorage, and answers notImplemented for any other method name.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class StoragePlugin implements ChannelHandler {
    /**
     * Set only in attach and null until then.
     */
    private SharedPreferencesUtil preferences;

    @Override
    public List<String> methodNames() {
        AppMethodBeat.i(1624);
        List<String> names = Arrays.asList("getStorage", "setStorage", "removeStorage");
        AppMethodBeat.o(1624);
        return names;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1625);
        char action = 65535;
        // Each branch compares the hash first and then confirms with equals, so a different name
        // that shares a hash still leaves action at 65535 and gets notImplemented.
        int hashCode = methodCall.method.hashCode();
        if (hashCode != -847413691) {
            if (hashCode != -688781993) {
                if (hashCode == 1089391545 && methodCall.method.equals("setStorage")) {
                    action = 1;
                }
            } else if (methodCall.method.equals("removeStorage")) {
                action = 2;
            }
        } else if (methodCall.method.equals("getStorage")) {
            action = 0;
        }
        if (action == 0) {
            // getStorage takes the key itself as the call's whole argument and returns the stored
            // string.
            result.success(this.preferences.getString((String) methodCall.arguments));
            AppMethodBeat.o(1625);
        } else if (action == 1) {
            // setStorage expects a map with "key" and "data" strings; for example, {key: "vol",
            // data: "5"} saves "5" under "vol".
            Map map = (Map) methodCall.arguments;
            this.preferences.saveString((String) map.get("key"), (String) map.get("data"));
            result.success((Object) null);
            AppMethodBeat.o(1625);
        } else if (action != 2) {
            result.notImplemented();
            AppMethodBeat.o(1625);
        } else {
            // removeStorage, like getStorage, takes the bare key as its argument.
            this.preferences.removeByKey((String) methodCall.arguments);
            result.success((Object) null);
            AppMethodBeat.o(1625);
        }
    }

    @Override
    public void attach(PluginRegistry.Registrar registrar) {
        AppMethodBeat.i(1626);
        this.preferences = new SharedPreferencesUtil(registrar.context(), "flutter_storage");
        AppMethodBeat.o(1626);
    }
}
