/*
 * Holds one chunk of the upload. The constructor reads the next 512,000 bytes from the source or,
 * when fewer are left, all remaining bytes flagged as last. Example: a 1,200,000-byte file gives
 * 512,000, 512,000, then a last block of 176,000 bytes.
 */
package com.ximalaya.ting.android.apm.upload;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.EOFException;
import java.io.IOException;

import okio.BufferedSource;
import okio.ByteString;

/**
 * 上传文件分块实体类
 *
 */
final class UploadBlock {
    ByteString data;
    boolean last;
    int attempts = 0;

    UploadBlock(BufferedSource source) throws IOException {
        AppMethodBeat.i(5859);
        if (source == null) {
            IOException iOException = new IOException("source == null");
            AppMethodBeat.o(5859);
            throw iOException;
        }
        try {
            data = source.readByteString(512000L);
            last = false;
        } catch (EOFException exception) {
            // less than a full block left: read the rest as the last block
            data = source.readByteString();
            last = true;
        }
        AppMethodBeat.o(5859);
    }
}
