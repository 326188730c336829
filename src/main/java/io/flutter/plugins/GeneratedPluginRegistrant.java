package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;
import com.vallenix.bubble.flutterbubble.FlutterBubblePlugin;
import jp.co.quarevex.sqlite_viewer.SqliteViewerPlugin;
import com.opensource.svgaplayer_flutter.SvgaplayerFlutterPlugin;

/**
 * Generated file. Do not edit.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(PluginRegistry registry) {
    if (alreadyRegisteredWith(registry)) {
      return;
    }
    FlutterBubblePlugin.registerWith(registry.registrarFor("com.vallenix.bubble.flutterbubble.FlutterBubblePlugin"));
    SqliteViewerPlugin.registerWith(registry.registrarFor("jp.co.quarevex.sqlite_viewer.SqliteViewerPlugin"));
    SvgaplayerFlutterPlugin.registerWith(registry.registrarFor("com.opensource.svgaplayer_flutter.SvgaplayerFlutterPlugin"));
  }

  private static boolean alreadyRegisteredWith(PluginRegistry registry) {
    final String key = GeneratedPluginRegistrant.class.getCanonicalName();
    if (registry.hasPlugin(key)) {
      return true;
    }
    registry.registrarFor(key);
    return false;
  }
}
