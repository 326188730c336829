// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec (the engine is not served by any
// registry). Messages cross the stand-in messenger as Java values, so no encoding members are needed.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
