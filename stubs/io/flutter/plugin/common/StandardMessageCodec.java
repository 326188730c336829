// Stand-in for Flutter's io.flutter.plugin.common.StandardMessageCodec (the engine is not served by
// any registry): the codec handed to platform-view factories.
package io.flutter.plugin.common;

/**
 * Encodes nothing, unlike Flutter's.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
