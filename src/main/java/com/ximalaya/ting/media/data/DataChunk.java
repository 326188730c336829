/*
 * Holds the bytes fetched from a URL at a given offset, or the error that fetch hit, and answers
 * whether it can serve a position.
 */
package com.ximalaya.ting.media.data;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class DataChunk {

    public final String url;

    public final long offset;
    public Exception error;
    public byte[] data;

    public DataChunk(String url, long offset) {
        this.url = url;
        this.offset = offset;
    }

    public DataChunk(String url, long offset, Exception error) {
        this.url = url;
        this.offset = offset;
        this.error = error;
    }

    public final int size() {
        return this.data == null ? 0 : this.data.length;
    }

    public final boolean covers(String url, long position) {
        AppMethodBeat.i(44471);
        // An error chunk matches any position on its URL. Otherwise the range runs from offset
        // inclusive to offset plus length exclusive, so offset 100 with 50 bytes covers 100 to
        // 149. A chunk with no error needs data set first.
        boolean result = this.url.equals(url) && (this.error != null || (this.offset <= position && position < this.offset + (long) this.data.length));
        AppMethodBeat.o(44471);
        return result;
    }

    public final void setData(byte[] bytes, int length) {
        AppMethodBeat.i(44472);
        this.data = new byte[length];
        System.arraycopy(bytes, 0, this.data, 0, length);
        AppMethodBeat.o(44472);
    }
}
