package com.ximalaya.android.resource.offline.model;

import java.io.InputStream;

/**
 * Plain holder; it never opens, reads or closes the stream.
 */
public final class ResourceStream {

    public String fileName;
    public String mimeType;
    public InputStream stream;

    public ResourceStream(String fileName, String mimeType, InputStream stream) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.stream = stream;
    }

}
