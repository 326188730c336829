/*
 * Handles the Flutter method "removeRequestCache". It takes a "url" argument and deletes the entry
 * stored for that URL in the request cache, the same cache that CachedDataCallback writes and
 * reads, then replies with success(null).
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request;

import android.text.TextUtils;

import com.ximalaya.android.sleeping.cache.RequestCacheService;
import com.ximalaya.android.sleeping.flutter.channels.AbstractChannelHandler;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Collections;
import java.util.List;

public final class RemoveCacheChannel extends AbstractChannelHandler {

    @Override
    public final List<String> methodNames() {
        AppMethodBeat.i(1428);
        List<String> strings = Collections.singletonList("removeRequestCache");
        AppMethodBeat.o(1428);
        return strings;
    }

    @Override
    public final void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(1429);
        String url = call.argument("url");
        // TextUtils.isEmpty covers both a missing argument (null) and an empty string; either one
        // gets error code "-1", and the cache is left untouched.
        if (TextUtils.isEmpty(url)) {
            result.error("-1", "链接为空", null);
            AppMethodBeat.o(1429);
            return;
        }
        RequestCacheService.InstanceHolder.getInstance().removeCache(url);
        result.success(null);
        AppMethodBeat.o(1429);
    }
}
