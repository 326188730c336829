package com.alipay.guard.base.core.util.crypto;

/**
 * Stand-in for the Alipay security SDK's key-bytes decoder (not served on Maven Central).
 * It restores no hidden value: it only returns the bytes of its argument.
 */
public final class KeyBytesHelper {
    private KeyBytesHelper() {
    }

    public static byte[] generateKeyBytes(String encoded) {
        return encoded.getBytes();
    }
}
