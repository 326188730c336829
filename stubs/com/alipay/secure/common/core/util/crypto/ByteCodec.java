package com.alipay.secure.common.core.util.crypto;

/**
 * Stand-in for the Alipay security SDK's string decoder used by AesCipher (not in the repo,
 * not served on Maven Central). It restores no hidden value: it only returns the bytes of its argument.
 */
final class ByteCodec {
    private ByteCodec() {
    }

    static byte[] decode(String encoded) {
        return encoded.getBytes();
    }
}
