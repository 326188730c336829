/*
 * XORs bytes with a UTF-8 key repeated cyclically, so byte i uses key byte i % keyLength; a 3-byte
 * key covers positions 0, 1, 2, 0, 1 and so on.
 */
package com.ximalaya.ting.android.xmtrace.net;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.UnsupportedEncodingException;

/**
 * <p>基于EXCLUSIVE OR算法的编码模块。不过，鉴于前后两次对齐操作的相同性，也可用于解码。</p>
 */
public final class XorCodec {
    public static byte[] xorString(String s, String key) {
        AppMethodBeat.i(5345);
        byte[] enc = new byte[0];
        try {
            enc = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] k = new byte[0];
        try {
            k = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The string is encoded into a new array, so s itself is untouched. The key needs at least
        // one byte because its length is the modulus.
        for (int i = 0, n = enc.length; i < n; ++i) {
            enc[i] ^= k[i % k.length];
        }
        AppMethodBeat.o(5345);
        return enc;
    }

    /**
     * Unlike xorString, this changes and returns the caller's own array and lets the encoding
     * exception propagate.
     */
    public static byte[] xorInPlace(byte[] s, String key) throws UnsupportedEncodingException {
        AppMethodBeat.i(5346);
        byte[] k = key.getBytes("UTF-8");
        for (int i = 0, n = s.length; i < n; ++i) {
            s[i] ^= k[i % k.length];
        }
        AppMethodBeat.o(5346);
        return s;
    }
}
