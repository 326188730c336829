/*
 * Turns raw bytes into their padded Base64 form and returns the result as bytes rather than as a
 * String.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util.encoder;

import java.util.Base64;

/**
 * Base64 (RFC 4648 alphabet, padded) of bytes, as bytes.
 */
public class Base64Encoder {

    /**
     * Every three input bytes become four output bytes, rounded up, so five bytes give eight and
     * an empty array gives an empty array.
     */
    public byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
