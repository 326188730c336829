// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewRegistry (the embedding is not served
// by any registry). Implemented by PlatformViewRegistryImpl.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Keeps factory under viewTypeId; false (and nothing kept) when the type is already taken. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
