// Stand-in for the ijkplayer fork's native library loader hook (ijkplayer is not served).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
