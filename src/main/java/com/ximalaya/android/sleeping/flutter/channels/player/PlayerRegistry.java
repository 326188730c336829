/*
 * One shared map from texture id to ChannelPlayer, reached through getInstance, plus the asset
 * prefix that PlayerPlugin writes for the handlers to read.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The image/GIF textures alive on the Flutter side, by texture id. The handlers (create, init,
 * dispose, onShow, onHide) fill and empty it; MainActivity pauses and resumes its players.
 */
public class PlayerRegistry {
    /**
     * A ConcurrentHashMap lets handlers and MainActivity use the map from different threads. It
     * rejects null keys and null values.
     */
    public final Map<Long, ChannelPlayer> players = new ConcurrentHashMap<>();

    /**
     * Prefix that turns a Flutter asset path ("assets/...") into a URL Glide can load; set by
     * PlayerPlugin.
     */
    public String assetsPath;

    public static PlayerRegistry getInstance() {
        return Holder.getInstance();
    }

    public void put(long textureId, ChannelPlayer player) {
        // Putting an id that is already present replaces its player without disposing the old one.
        players.put(textureId, player);
    }

    public static final class Holder {
        /**
         * Built when Holder is first loaded, which is the first getInstance call.
         */
        private static final PlayerRegistry INSTANCE = new PlayerRegistry();

        public static PlayerRegistry getInstance() {
            return INSTANCE;
        }
    }
}
