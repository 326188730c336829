// Stand-in for the in-house ijkplayer fork's media data source interface (ijkplayer is not served).
// Only the members the project's sources call or implement.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    void open(String url, String resolvedUrl) throws IOException;

    /** Copies bytes at position into buffer; returns the count, 0 for "not yet", negative at end or on failure. */
    int readAt(long position, byte[] buffer, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;

    void release();

    String getUri();

    int getBufferPercentage();

    double getNetSpeed();
}
