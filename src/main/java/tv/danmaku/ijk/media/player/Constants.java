/*
 * Holds one global, mutable debug switch that starts enabled.
 */
package tv.danmaku.ijk.media.player;

public class Constants {
    public static boolean isDebug = true;
}
