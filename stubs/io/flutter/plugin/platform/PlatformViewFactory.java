// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewFactory (the embedding is not served
// by any registry).
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    /**
     * Flutter exposes it via getCreateArgsCodec; here nothing reads it.
     */
    private final MessageCodec<Object> createArgsCodec;

    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
        this.createArgsCodec = createArgsCodec;
    }

    /** args are the creation parameters the Dart side sent (a Map for a Dart map), or null. */
    public abstract PlatformView create(Context context, int viewId, Object args);
}
