/*
 * XORs data with a key that repeats over its UTF-8 bytes, so data byte i uses key byte i %
 * keyLength; with a 3-byte key, byte 4 uses key byte 1. An empty key leaves the data unchanged,
 * and xorBytes edits the passed array in place and returns it.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.UnsupportedEncodingException;

public final class XorCodec {

    public static String xorString(String msg, String key) {
        AppMethodBeat.i(5898);
        String result = "";
        try {
            byte[] bytesMsg = msg.getBytes("UTF-8");
            byte[] bytesKey = key.getBytes("UTF-8");
            // n is forced to 0 for an empty key, which avoids a modulo by zero.
            for (int i = 0, n = bytesKey.length == 0 ? 0 : bytesMsg.length; i < n; i++) {
                bytesMsg[i] = (byte) (bytesMsg[i] ^ bytesKey[i % bytesKey.length]);
            }
            result = new String(bytesMsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5898);
        return result;
    }

    public static byte[] xorBytes(byte[] bytes, String keyStr) {
        AppMethodBeat.i(5899);
        try {
            byte[] keyBytes = keyStr.getBytes("UTF-8");
            for (int i = 0, n = keyBytes.length == 0 ? 0 : bytes.length; i < n; i++) {
                bytes[i] = (byte) (bytes[i] ^ keyBytes[i % keyBytes.length]);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5899);
        return bytes;
    }
}
