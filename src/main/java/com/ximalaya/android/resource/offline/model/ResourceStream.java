/*
 * Groups a resource's MIME type, encoding and content stream, stored exactly as passed to the
 * constructor.
 */
package com.ximalaya.android.resource.offline.model;

import java.io.InputStream;

public final class ResourceStream {

    public String mimeType;
    public String encoding;
    public InputStream stream;

    public ResourceStream(String mimeType, String encoding, InputStream stream) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.stream = stream;
    }

}
