/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and builds text by formatting each of the 20
 * digest bytes in order; blank input or any exception gives null.
 */
package com.alipay.secure.common.core.util.crypto;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import com.alipay.b.a.a.util.StringUtils;

import java.security.MessageDigest;

/**
 * Some Sha1 operation.
 */
public final class Sha1Util {

	/**
	 * SHA-1 hash operation.
	 * @return null if s is blank or an error happened.
	 */
    public static String sha1Hex(String s) {
        AppMethodBeat.i(76);
        try {
            if (StringUtils.isBlank(s)) {
            	AppMethodBeat.o(76);
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Fixing the encoding to UTF-8 keeps the hash independent of the device's default
            // charset.
            digest.update(s.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte data : messageDigest) {
                // The result's content depends entirely on this format string, applied once per
                // digest byte.
                hexString.append(String.format("", data));
            }

            String hex = hexString.toString();
            AppMethodBeat.o(76);
            return hex;
        } catch (Exception e) {
        	AppMethodBeat.o(76);
			return null;
        }
    }
}
