package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;

/**
 * Holds either bytes fetched from offset onward, or an error in place of data.
 */
public final class CacheChunk {
    public final String url;
    public final long offset;
    public IOException error;
    byte[] data;

    /**
     * Creates a CacheChunk
     */
    public CacheChunk(String url, long offset) {
        this.url = url;
        this.offset = offset;
    }

    /**
     * Creates a CacheChunk indicating an error occured.
     */
    public CacheChunk(IOException error) {
        // Error chunks have a null url and offset 0, so covers must not be called on them.
        this.error = error;
        this.url = null;
        this.offset = 0;
    }

    /**
     * Get the length of the chunk's data.
     */
    public final long getLength() {
        return data == null ? 0L : data.length;
    }

    /**
     * Whether the given url and readOffset are within the chunk
     */
    public final boolean covers(String url, long readOffset) {
        AppMethodBeat.i(41061);
        boolean ret = false;
        // Half-open range: offset 100 with 50 bytes covers 100 through 149. data must be set
        // first.
        if (this.url.equals(url) && offset <= readOffset && readOffset < offset + data.length) {
            ret = true;
        }
        AppMethodBeat.o(41061);
        return ret;
    }

    /**
     * Set the chunk's data.
     */
    public final void setData(byte[] data, int length) {
        AppMethodBeat.i(41062);
        // Copies only the first length bytes, so the caller may reuse its buffer afterwards.
        this.data = new byte[length];
        System.arraycopy(data, 0, this.data, 0, length);
        AppMethodBeat.o(41062);
    }
}
